/*
 * Static wrapper over one SharedPreferences file in which keys, and string values, pass through
 * StringCodec.encode on write and decode on read, while ints and booleans are stored unencoded
 * under encoded keys. init must run first; until then puts are dropped and gets return defaults.
 * Each put commits through one shared editor.
 */
package com.dalvotec.lynn.sell.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
    private static final String PREFS_NAME = "SAVE_DATA_UTIL";
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    /**
     * Sentinel returned by getInt when the key is absent or init has not run.
     */
    private static final int DEFAULT_INT = -102030;

    public static void init(Context context) {
        // Only the first call with a non-null context takes effect; later calls are ignored.
        if (context != null && prefs == null) {
            prefs = context.getSharedPreferences(StringCodec.encode("SAVE_DATA_UTIL"), 0);
            editor = prefs.edit();
        }
    }

    public static void putString(String key, String value) {
    if (editor != null) {
        editor.putString(StringCodec.encode(key), StringCodec.encode(value));
        // commit blocks the calling thread until the write is stored.
        editor.commit();
    }

    }

    public static void putInt(String key, int value) {
        if (editor != null) {
            editor.putInt(StringCodec.encode(key), value);
            editor.commit();
        }

    }

    public static void putBoolean(String key, boolean value) {
        if (editor != null) {
            editor.putBoolean(StringCodec.encode(key), value);
            editor.commit();
        }

    }

    private static int getInt(String key) {
        return prefs != null ? prefs.getInt(StringCodec.encode(key), DEFAULT_INT) : DEFAULT_INT;
    }

    public static int getIntWithDefault(String key, int defValue) {
        int value = DEFAULT_INT;
        if (prefs != null) {
            value = prefs.getInt(StringCodec.encode(key), defValue);
        } else {
            value = defValue;
        }

        return value;
    }

    public static String getString(String key) {
        String value = "";
        if (prefs != null) {
            value = StringCodec.decode(prefs.getString(StringCodec.encode(key), ""));
        }

        return value;
    }

    public static String getStringWithDefault(String key, String defValue) {
        String value = "";
        if (prefs != null) {
            // Before init this returns "", not defValue; after init a missing key's defValue is
            // also run through decode.
            value = StringCodec.decode(prefs.getString(StringCodec.encode(key), defValue));
        }

        return value;
    }

    private static boolean getBoolean(String key) {
        boolean value = false;
        if (prefs != null) {
            value = prefs.getBoolean(StringCodec.encode(key), false);
        }

        return value;
    }

    public static boolean getBooleanWithDefault(String key, boolean defValue) {
        boolean value = false;
        if (prefs != null) {
            // Unlike getStringWithDefault, this returns defValue when init has not run.
            value = prefs.getBoolean(StringCodec.encode(key), defValue);
        } else {
            value = defValue;
        }

        return value;
    }
}
