package com.welletra.queueup.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welletra.queueup.base.MyApplication;
import com.welletra.queueup.manager.UserKey;
import com.welletra.queueup.module.main.entity.MachineEntity;

/**
 * The logged-in session and the login form's remembered values, kept in SharedPreferences.
 * Getters return "" for unset values.
 */
public class UserCenter {
    /** Also read by DeviceIdUtils (device id and remembered password). */
    static final String PREFS_NAME = "user_center";

    private static SharedPreferences getPreferences() {
        return MyApplication.getInstants().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return getPreferences().getString(key, "");
    }

    public static void cacheLoginInfo(String type, String merchantId, String username, String subUid, String password,
                                      String encryptedAppKey, MachineEntity entity) {
        getPreferences().edit()
                .putString(UserKey.LOGIN_TYPE, type)
                .putString(UserKey.LOGIN_MERCHANT_ID, merchantId)
                .putString(UserKey.LOGIN_USERNAME, username)
                .putString(UserKey.LOGIN_SUB_UID, subUid)
                .putString(UserKey.LOGIN_PWD, password)
                .putString(UserKey.APP_KEY, encryptedAppKey)
                .putString(UserKey.UID, entity.uid)
                .putString(UserKey.SHOP_ID, entity.shopId)
                .putString(UserKey.MERCHANT_ID, entity.merchantId)
                .putString(UserKey.ROLE_ID, entity.roleId)
                .putString(UserKey.EMPLOYEE_NAME, entity.nickname)
                .apply();
    }

    /**
     * Drops the session (ids, app key, temp key); keeps what the login form prefills: login type,
     * merchant id, sub uid, username, remembered password and the save-password flag.
     */
    public static void logout() {
        getPreferences().edit()
                .remove(UserKey.UID)
                .remove(UserKey.SHOP_ID)
                .remove(UserKey.MERCHANT_ID)
                .remove(UserKey.ROLE_ID)
                .remove(UserKey.EMPLOYEE_NAME)
                .remove(UserKey.APP_KEY)
                .remove(UserKey.TEMP_KEY)
                .apply();
    }

    public static String getMerchantId() {
        return get(UserKey.MERCHANT_ID);
    }

    public static String getShopId() {
        return get(UserKey.SHOP_ID);
    }

    public static String getUid() {
        return get(UserKey.UID);
    }

    public static String getUserType() {
        return get(UserKey.USER_TYPE);
    }

    /** The app key, AES-encrypted with the temp key. */
    public static String getAppKey() {
        return get(UserKey.APP_KEY);
    }

    public static String getTempKey() {
        return get(UserKey.TEMP_KEY);
    }

    /**
     * A new key exchange starts a new session: the stored app key was encrypted with the previous
     * temp key and can no longer be read, so the old session is dropped first.
     */
    public static void setTempKey(String tempKey) {
        logout();
        getPreferences().edit().putString(UserKey.TEMP_KEY, tempKey).apply();
    }

    public static String getLoginType() {
        return get(UserKey.LOGIN_TYPE);
    }

    public static String getLoginSubUid() {
        return get(UserKey.LOGIN_SUB_UID);
    }

    public static String getLoginMerchantId() {
        return get(UserKey.LOGIN_MERCHANT_ID);
    }

    public static String getIsSavePassword() {
        return get(UserKey.IS_SAVE_PASSWORD);
    }

    public static void setIsSavePassword(String isSavePassword) {
        getPreferences().edit().putString(UserKey.IS_SAVE_PASSWORD, isSavePassword).apply();
    }
}
