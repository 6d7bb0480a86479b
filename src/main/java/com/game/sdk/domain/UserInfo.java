package com.game.sdk.domain;

/**
 * The logged-in user as UserManager keeps it in memory and in preferences.
 */
public class UserInfo {
    public String imeil;
    public String deviceinfo;
    public String agent;
    public int device;
    public String appid;
    public String gameid;
    public String appuid;
    public String loginToken;
    public String username;
    public String nickname;
    public String password;
    /**
     * gid, not username, is what the game receives as the username at login.
     */
    public String gid;
    public String avatar;
    public String phone;
    public String sign;
    /**
     * Passed unchanged to LogincallBack.logintime.
     */
    public long loginTime;
    public String birthday;
    public int uid;
    public String userType;
}
