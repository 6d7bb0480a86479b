/*
 * Account answer with nine read-only fields. The bind-phone and reset-password screens use only
 * getMsg, showing it as a toast on success. uid is an int, while app_uid is text.
 */
package com.game.sdk.domain;

public class GameUserResult {
    private String app_username;
    private String app_sign;
    private long app_logintime;
    private int uid;
    private String mobile;
    private String app_uid;
    private String birthday;
    private String token;
    private String msg;

    public String getApp_username() {
        return app_username;
    }

    public String getApp_sign() {
        return app_sign;
    }

    public long getApp_logintime() {
        return app_logintime;
    }

    public int getUid() {
        return uid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getApp_uid() {
        return app_uid;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getToken() {
        return token;
    }

    public String getMsg() {
        return msg;
    }
}
