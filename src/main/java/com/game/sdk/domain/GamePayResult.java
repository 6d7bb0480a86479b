package com.game.sdk.domain;

/**
 * Answer of the pay calls: the order data (a channel's pay string or "voucherpay"/"ttbpay"),
 * the qibi texts and client version, and the payment password check.
 */
public class GamePayResult {
    private String data;
    /**
     * The payment password check result, kept as a string.
     */
    private String isright;
    private String ttb_record;
    private String ttb_pwd;
    /**
     * The client version is a number, unlike the string fields.
     */
    private int version;

    public String getData() {
        return data;
    }

    public String getIsright() {
        return isright;
    }

    public String getTtb_record() {
        return ttb_record;
    }

    public String getTtb_pwd() {
        return ttb_pwd;
    }

    public int getVersion() {
        return version;
    }

    /**
     * One pay channel of the game's settings: key names the channel, name is shown.
     */
    public static class PayConfig {
        private String key;
        private String name;

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }
    }
}
