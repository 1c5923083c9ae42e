/*
 * Reads and writes single values in an Android private SharedPreferences file named by the caller,
 * fetching that file again on every call. Getters return a fixed default (false, "" or 0) when the
 * key is absent, and setters commit synchronously before returning. The presence check, removal
 * and bulk read catch any exception, print it and fall back to false, nothing or null.
 */
package com.pribenia.IdleRocket;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

/**
 * Static helpers that open the named private preferences file on every call.
 */
public class SharedPreferencesUtils {


    public static final String KEY_CONFIG = "config";

    public static boolean getBoolean(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, context.MODE_PRIVATE).getBoolean(key, false);

    }

    public static String getString(Context context, String fileName, String key) {
        // An absent key and a stored empty string both read back as "".
        return context.getSharedPreferences(fileName, context.MODE_PRIVATE).getString(key, "");
    }

    public static long getLong(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, context.MODE_PRIVATE).getLong(key, 0);
    }

    public static int getInt(Context context, String fileName, String key) {
        // Missing keys read as 0, so a stored 0 cannot be told apart from no entry; use exists for
        // that.
        return context.getSharedPreferences(fileName, context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void setBoolean(Context context, String fileName, String key, boolean value) {
        context.getSharedPreferences(fileName, context.MODE_PRIVATE).edit()
                .putBoolean(key, value).commit();
    }

    public static void setInt(Context context, String fileName, String key, int value) {
        context.getSharedPreferences(fileName, context.MODE_PRIVATE).edit()
                .putInt(key, value).commit();
    }


    public static void setLong(Context context, String fileName, String key, long value) {
        context.getSharedPreferences(fileName, context.MODE_PRIVATE).edit()
                .putLong(key, value).commit();
    }

    public static void setString(Context context, String fileName, String key, String value) {
        // A null or empty value skips the write and leaves any earlier value in place, so clearing
        // a key needs delete.
        if (!TextUtils.isEmpty(value))
            context.getSharedPreferences(fileName, context.MODE_PRIVATE).edit()
                    .putString(key, value).commit();
    }


    public static boolean exists(Context context, String fileName, String key) {
        try {
            return (context.getSharedPreferences(fileName, context.MODE_PRIVATE)).contains(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public static void delete(Context context, String fileName, String key) {
        try {
            (context.getSharedPreferences(fileName, context.MODE_PRIVATE)).edit().remove(key).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map<String, String> getAllString(Context context, String fileName) {
        Map<String, String> keyValueMap = null;
        try {
            // Generics are erased at runtime, so non-String entries pass this cast and only fail
            // when a caller reads them as String.
            keyValueMap = (Map<String, String>) (context.getSharedPreferences(fileName, context.MODE_PRIVATE)).getAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null only when getAll threw.
        return keyValueMap;
    }


}
