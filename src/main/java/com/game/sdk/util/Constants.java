/*
 * Holds the SDK's global settings: server and web addresses that switch between test and
 * production builds, relative page paths, SharedPreferences file and key names, and the resource
 * type names given to getIdentifier. The fields are public static and mostly not final, so any
 * code can reassign them at runtime. Only the nested Resouce constants are final.
 */
package com.game.sdk.util;

import com.game.sdk.BuildConfig;

public class Constants {

    /**
     * Static fields initialize in textual order, so isTest must stay above every field whose
     * ternary reads it.
     */
    public static boolean isTest = BuildConfig.IS_TEST;

    public static String HOSTHTTPS = "https://";
    public static String HOSTHTTP = "http://";
    public static String BASE_URL = isTest ? "http://m-sdk-dev.gamesdk.example/v4/"
            : HOSTHTTPS + "m.sdk.gamesdk.example/v4/";
    // 备用域名
    public static String BACKUP_URL[] = {"m.sdk.gamesdk.example/v4/","m.sdk.gamesdk-backup.example/v4/"};
    /**
     * Holds only the scheme; H5_DOMAIN holds the host and path without one.
     */
    public static String H5_PROTOCOL = HOSTHTTP;
    public static String H5_DOMAIN = isTest ? "sdk-wap-dev.gamesdk.example/"
            : "sdk.wap.gamesdk.example/";

    /*Other*/
    public static String SW_URL_USER_AGREMENT = isTest? "http://www.dev.gamesdk-cn.example/static/p?type=user_protocol"
            :"https://www.gamesdk.example/static/p?type=user_protocol";
    public static String SW_URL_PRIVACY_AGREMENT = isTest? "http://www.dev.gamesdk-cn.example/static/p?type=user_privacy"
            :"https://www.gamesdk.example/static/p?type=user_privacy";
    /**
     * A relative path plus query with no host, so a base address has to be put in front of it
     * before use.
     */
    public static String URL_GAME_VOUCHER = "pages/voucher/list?hide=2";//代金券列表地址
    public static String URL_Float_Kefu = "pages/kefu/index?hide=2";//悬浮窗客服地址
    public static String URL_Chong_Zhi = isTest? "http://wap-v2.dev.gamesdk.example/recharge" : "http://wap-v2.gamesdk.example/recharge";
    public static String SAVE_MONEY_WEB = isTest ? "http://wap-v2.dev.gamesdk.example/savings/buy" : "http://wap-v2.gamesdk.example/savings/buy";
	/* 常量 */
	public static String PAY_MODEL = "pay_model";
	public static String SYSTEM_IP = "system_ip";
	public static String IP_ENC_SECRET ="YOUR_IP_ENC_SECRET";
	public static String PAY_POSITION = "pay_position";
    public static String CONFIG = "config";
	public static String LOGIN_USER_USERNAME = "login_user_username";
	public static String DEVICE_ID="device_id";
	public static String LOGIN_USER_PWD = "login_user_pwd";
	public static String AUTO_LOGIN_INFO = "auto_login_info";
    /**
     * Name of the SharedPreferences file that UserManager uses to read and write every user field.
     */
    public static String REAL_NAME_INFO = "real_name_info";

	//标记新版本是否是第一次安装
	public static String NEWVERSION_ISFIRST_INSTALL="new_version_isfirst_install_config";
	public static String IS_OPEN_DISCOUNT = "is_open_discount";
	public static String DISCOUNT_ID = "discount_id";
	public static String DISCOUNT_AMOUT = "discount_amout";
	public static String DISCOUNT_AMOUT_FEN = "discount_amout_fen";
	public static String DISCOUNT_AMOUT_TTB = "discount_amout_ttb";
	public static String USER_CENTER = "user_center";
	public static String GAME_ICON_CHARGE="game_coin_charge";
	/**
	 * These are plain string keys; nothing in this class ties them to a particular store.
	 */
	public static String SAVE_MONEY_CHARGE = "save_money_charge";

	/**
	 * Resource type names passed as the second argument of Resources.getIdentifier; the dialogs
	 * use LAYOUT to find their layouts.
	 */
	public class Resouce {
		/* id */
		public static final String ID = "id";

		public static final String LAYOUT = "layout";
	}
}
