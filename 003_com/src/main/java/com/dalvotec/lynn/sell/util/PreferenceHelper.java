/*
 * Keeps settings in one app-private SharedPreferences file held in static fields, so init must run
 * with a Context before any read or write. Until then puts do nothing and gets return their
 * defaults; after it, every put commits at once. Ints and booleans are stored as they are, only
 * their keys encoded.
 */
package com.dalvotec.lynn.sell.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences whose keys and string values are stored shifted by StringCodec.
 */
public final class PreferenceHelper {
    private static SharedPreferences prefs = null;
    private static SharedPreferences.Editor editor = null;

    private static final String PREFS_NAME = "SAVE_DATA_UTIL";
    /**
     * Sentinel returned by getDefaultInt when the key is absent or init has not run.
     */
    private static final int DEFAULT_INT = -102030;

    public static void init(Context context) {
        // Only the first non-null context is used; later calls keep the existing prefs and editor.
        if (context != null && prefs == null) {
            prefs = context.getSharedPreferences(StringCodec.encode(PREFS_NAME), Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    public static void putString(String key, String val) {
        if (editor != null) {
            editor.putString(StringCodec.encode(key), StringCodec.encode(val));
            // commit writes synchronously on the calling thread; its success flag is ignored.
            editor.commit();
        }
    }

    public static void putInt(String key, int val) {
        if (editor != null) {
            editor.putInt(StringCodec.encode(key), val);
            editor.commit();
        }
    }

    public static void putBoolean(String key, boolean val) {
        if (editor != null) {
            editor.putBoolean(StringCodec.encode(key), val);
            editor.commit();
        }
    }

    private static int getDefaultInt(String key) {
        if (prefs != null) {
            return prefs.getInt(StringCodec.encode(key), DEFAULT_INT);
        }
        return DEFAULT_INT;
    }

    public static int getInt(String key,int defaultValue) {
        if (prefs != null) {
            return prefs.getInt(StringCodec.encode(key), defaultValue);
        }
        return defaultValue;
    }


    public static String getString(String key) {
        if (prefs != null) {
            return StringCodec.decode(prefs.getString(StringCodec.encode(key), ""));
        }
        return "";
    }
    /**
     * The default is handed to getString and then decoded together with any stored value; without
     * init this returns "" rather than defaultVal.
     */
    public static String getStringWithDefault(String key,String defaultVal) {
        if (prefs != null) {
            return StringCodec.decode(prefs.getString(StringCodec.encode(key),defaultVal));
        }
        return "";
    }

    private static boolean getBooleanOrFalse(String key) {
        if (prefs != null) {
            return prefs.getBoolean(StringCodec.encode(key), false);
        }
        return false;
    }
    public static boolean getBoolean(String key,boolean def) {
        if (prefs != null) {
            return prefs.getBoolean(StringCodec.encode(key), def);
        }
        return def;
    }
}
