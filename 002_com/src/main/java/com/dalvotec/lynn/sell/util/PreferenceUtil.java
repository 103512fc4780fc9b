/*
 * Stores strings, ints and booleans in one private SharedPreferences file through static methods,
 * passing every key, and string values, through StringShifter.shiftChars before storage and
 * unshiftChars on read. init must run first; until then saves do nothing and reads return their
 * fallbacks.
 */
package com.dalvotec.lynn.sell.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * XML 配置文件
 */
public final class PreferenceUtil {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    private static final String prefsName = "SAVE_DATA_UTIL";
    private static final int invalidInt = -102030;

    //创建实例
    public static void init(Context context) {
        // Only the first call with a non-null context takes effect; later contexts are ignored.
        if (context != null && prefs == null) {
            prefs = context.getSharedPreferences(StringShifter.shiftChars(prefsName), Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    public static void saveString(String key, String value) {
        if (editor != null) {
            editor.putString(StringShifter.shiftChars(key), StringShifter.shiftChars(value));
            // commit writes synchronously, so each save blocks the calling thread until the file
            // is written.
            editor.commit();
        }
    }

    public static void saveInt(String key, int value) {
        if (editor != null) {
            // Ints and booleans are stored unshifted; only the key is encoded.
            editor.putInt(StringShifter.shiftChars(key), value);
            editor.commit();
        }
    }

    public static void saveBoolean(String key, boolean value) {
        if (editor != null) {
            editor.putBoolean(StringShifter.shiftChars(key), value);
            editor.commit();
        }
    }

    //private static将约束在同一java文件
    private static int readInt(String key) {
        if (prefs != null) {
            // Returns -102030 when the key is absent, or before init.
            return prefs.getInt(StringShifter.shiftChars(key), invalidInt);
        }
        return invalidInt;
    }

    public static int getIntOrDefault(String key, int defValue) {
        if (prefs != null) {
            return prefs.getInt(StringShifter.shiftChars(key), defValue);
        }
        return defValue;
    }

    public static String getString(String key) {
        if (prefs != null) {
            // Stored text is unshifted back to the original characters.
            return StringShifter.unshiftChars(prefs.getString(StringShifter.shiftChars(key), ""));
        }
        return "";
    }

    public static String getStringOrDefault(String key, String defValue) {
        if (prefs != null) {
            return StringShifter.unshiftChars(prefs.getString(StringShifter.shiftChars(key), defValue));
        }
        // Before init this returns the empty string, not defValue.
        return "";
    }

    //private static将约束在同一java文件
    private static boolean readBoolean(String key) {
        if (prefs != null) {
            return prefs.getBoolean(StringShifter.shiftChars(key), false);
        }
        return false;
    }

    public static boolean getBooleanOrDefault(String key, boolean defValue) {
        if (prefs != null) {
            return prefs.getBoolean(StringShifter.shiftChars(key), defValue);
        }
        return defValue;
    }
}
