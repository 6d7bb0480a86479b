/*
 * Seven account fields, all read-only. The login time is held twice, as a long in logintime and as
 * text in login_time, and nothing here keeps the two in step.
 */
package com.game.sdk.domain;

public class GameSmallAccount {
    private String gid;
    private String nickname;
    private String avatar;
    private String sign;
    private long logintime;
    private String login_time;
    private String introduce;

    public String getGid() {
        return gid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSign() {
        return sign;
    }

    public long getLogintime() {
        return logintime;
    }

    public String getLogin_time() {
        return login_time;
    }

    public String getIntroduce() {
        return introduce;
    }
}
