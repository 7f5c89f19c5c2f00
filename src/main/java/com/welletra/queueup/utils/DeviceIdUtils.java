package com.welletra.queueup.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welletra.queueup.manager.UserKey;

import java.security.SecureRandom;

/**
 * The terminal's device id: 12 random digits, made once and kept (it is also the username of a
 * device login).
 */
public class DeviceIdUtils {
    private static final String DEVICE_ID = "device_id";

    private static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(UserCenter.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getDeviceId(Context ctx) {
        createRandID(ctx, false);
        return getPreferences(ctx).getString(DEVICE_ID, "");
    }

    /**
     * Makes and stores a new random id when force is set or no id exists yet.
     */
    public static void createRandID(Context ctx, boolean force) {
        if (!force && getPreferences(ctx).contains(DEVICE_ID)) {
            return;
        }
        SecureRandom random = new SecureRandom();
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            id.append(random.nextInt(10));
        }
        getPreferences(ctx).edit().putString(DEVICE_ID, id.toString()).commit();
    }

    /**
     * The password UserCenter.cacheLoginInfo saved at the last login. The terminal keeps one
     * remembered password, so deviceId does not select anything.
     */
    public static String getPassword(Context ctx, String deviceId) {
        return getPreferences(ctx).getString(UserKey.LOGIN_PWD, "");
    }
}
