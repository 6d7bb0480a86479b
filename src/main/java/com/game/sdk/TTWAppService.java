/*
 * Keeps the SDK's shared session values in public static fields that SDK classes read and write,
 * so they live for the whole process and not with the service instance. The service itself only
 * records a finished login: a start intent whose "login_success" extra equals "login_success" sets
 * isLoginSuccess. TTWSDKManager.recycle clears that flag and stops the service.
 */
package com.game.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.GamePayResult;

import java.util.ArrayList;

/**
 * Holds the SDK's session state; started with "login_success" once a login has finished.
 */
public class TTWAppService extends Service {
    public static DeviceMsg dm;
    public static String gameid = "";
    public static String appid = "";
    public static String agentid = "";
    public static String loginToken = "";
    public static String swTextColor = "#F08C00";
    public static String sdkVersion = "4.0";
    public static String sdkVersion2 = "4.0.0";
    public static String group = "";
    public static String Gid = "";
    public static String register = "";
    public static String ttbRecord = "";
    public static String ttbPwd = "";
    public static int clientVersion;
    /**
     * Starts as an empty list, not null.
     */
    public static ArrayList<GamePayResult.PayConfig> payChannelConfig = new ArrayList<>();
    public static String callbackUrl = "";
    public static String orderid = "";
    public static float voucherMoney;
    public static String voucherCode = "";
    public static boolean isClientPay;
    public static String service_qq = "";
    public static String service_tel = "";
    public static String RealNameUrl = "";
    public static String ip = "";
    public static boolean hasSimCard;
    public static boolean isSwitchAccoutl;
    public static boolean isAutoLogin;
    public static boolean isLoginSuccess;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is used only through
        // startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other start, including a null intent, leaves the flag as it was.
        if (intent != null && "login_success".equals(intent.getStringExtra("login_success"))) {
            isLoginSuccess = true;
        }
        // The system does not restart the service after killing it; the static fields keep their
        // values for as long as the process lives.
        return START_NOT_STICKY;
    }
}
