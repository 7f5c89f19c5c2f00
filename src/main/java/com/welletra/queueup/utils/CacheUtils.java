/*
 * Stores and reads string and boolean settings in one private SharedPreferences file,
 * queueup_cache, looked up through the application instance on every call so callers need no
 * Context.
 */
package com.welletra.queueup.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welletra.queueup.base.MyApplication;

/**
 * App settings kept in one SharedPreferences file.
 */
public class CacheUtils {
    private static final String FILE_NAME = "queueup_cache";

    private static SharedPreferences getPreferences() {
        return MyApplication.getInstants().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after this call already sees the new value.
     */
    public static void cacheStringData(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getStringData(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void cacheBooleanData(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanData(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }
}
