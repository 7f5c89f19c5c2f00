/*
 * Key strings for user and login values such as ids, role, login type, credentials and the
 * remember-password flag. ROLE_ID and USER_TYPE hold the same string, so they refer to one entry.
 * SHOP_ID is camelCase, unlike the other keys.
 */
package com.welletra.queueup.manager;

public class UserKey {
    public static final String ROLE_ID = "role_id";//用户类型 2:主管；3：营业员
    public static final String MERCHANT_ID="merchant_id";//平台模式才有
    public static final String UID="uid";
    public static final String EMPLOYEE_NAME="employee_name";
    public static final String USER_TYPE="role_id";
    public static final String TEMP_KEY="temp_key";
    public static final String APP_KEY="app_key";
    public static final String LOGIN_PWD="login_pwd";
    public static final String LOGIN_USERNAME="login_username";
    public static final String LOGIN_TYPE="login_type";//1:商家端,2:门店端,3:企业端
    public static final String LOGIN_SUB_UID="login_sub_uid";
    public static final String LOGIN_MERCHANT_ID="login_merchant_id";
    public static final String SHOP_ID="shopId";
    public static final String IS_SAVE_PASSWORD="is_save_password";//是否记住密码
}
