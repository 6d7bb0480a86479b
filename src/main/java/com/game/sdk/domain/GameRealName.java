/*
 * Real-name answer of five string fields, all read-only; is_skip and is_auth are kept as text, not
 * booleans.
 */
package com.game.sdk.domain;

public class GameRealName {
    private String is_skip;
    private String is_auth;
    private String web;
    private String auth_text;
    private String birthday;

    public String getIs_skip() {
        return is_skip;
    }

    public String getIs_auth() {
        return is_auth;
    }

    public String getWeb() {
        return web;
    }

    public String getAuth_text() {
        return auth_text;
    }

    public String getBirthday() {
        return birthday;
    }
}
