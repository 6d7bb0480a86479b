/*
 * Holds server paths that OkhttpRequestUtil appends to baseUrl. No value starts with a slash
 * because the base already ends in "/v4/", so "game/msg" becomes ".../v4/game/msg". The HTTP
 * method is chosen by the caller through get or post, not by the constant.
 */
package com.game.sdk.util.okhttputils;

/**
 * Paths of the platform server, relative to OkhttpRequestUtil.baseUrl().
 */
public class ServiceInterface {
    public static final String getIndexCal = "index/cal";
    /**
     * Requested with GET by Util.getGameMsg, with gameid, appid and token as query parameters.
     */
    public static final String getGameMsg = "game/msg";
    public static final String getGameTTBText = "game/ttbtext";
    public static final String postGameUserLogin = "user/login";
    public static final String postMemberAl = "member/al";
    public static final String getGameUserLogout = "user/logout";
    public static final String getGameVerificationCode = "sms/code";
    public static final String getTrumpetTl = "trumpet/tl";
    public static final String postTrumpetTct = "trumpet/tct";
    public static final String postTrumpetAt = "trumpet/at";
    public static final String postTrumpetUn = "trumpet/un";
    public static final String getTrumpetGti = "trumpet/gti";
    public static final String isGameRealName = "realname/game";
    public static final String isUserRealName = "realname/user";
    public static final String getGamePayOrder = "pay/order";
    public static final String postIsQibiPsd = "pay/qibipwd";
    public static final String getGameVoucher = "voucher/list";
    public static final String voucher_uv = "voucher/uv";
    public static final String voucher_r = "voucher/r";
    public static final String postGameUserRegister = "user/register";
    public static final String postGameResetPassword = "user/resetpwd";
    public static final String postGameBindPhone = "user/bindphone";
    public static final String postGameOneClickLogin = "user/oneclick";
    public static final String postPayCallback = "pay/callback";
}
