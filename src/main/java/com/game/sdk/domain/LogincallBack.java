package com.game.sdk.domain;

/**
 * What the game is told when a login succeeds.
 */
public class LogincallBack {
    public String sign;
    public long logintime;
    /**
     * JsCommonInterface fills username with the user's gid.
     */
    public String username;
    public String birthday;
    public boolean isAuthenticated;
}
