/*
 * Holds the fields of a login result as public strings, with no logic of its own.
 */
package com.welletra.queueup.module.login.entity;

public class LoginResultEntity {
    public String status;
    public String statusMsg;
    public String shopId;
    public String uid;
    public String userName;
    public String userPic;
}
