/*
 * Static helpers for the SDK: package and device queries, a device id and other strings kept in
 * the sdk_settings preferences, the game's ids read from manifest meta-data into TTWAppService, a
 * post-login fetch of game settings, files in the external storage root, storage permission
 * requests, web page launches and the XOR/Base64 host encoding. getGameAndAppId copies the
 * SYSTEM_IP value that putString stores into TTWAppService.ip, where OkhttpRequestUtil.baseUrl
 * reads it. The host must therefore be stored before getGameAndAppId runs for requests to reach
 * it.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class Util {
    /**
     * Name of the preferences file behind getString and putString, and so behind the device id and
     * the SYSTEM_IP host.
     */
    private static final String SETTINGS = "sdk_settings";

    public static boolean checkPackage(Context context, String packageName) {
        // Null or empty names return false without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The installed version code of a package, or -1 when it is not installed.
     */
    public static int getAppVersion(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static String getCurrentApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        // Falls back to "" when the package manager gives no label.
        return label == null ? "" : label.toString();
    }

    /**
     * Returns the stored id if there is one; otherwise ANDROID_ID, or a random UUID when that is
     * empty.
     */
    public static String getDeviceId(Context context) {
        String id = getString(context, Constants.DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
            }
            // The first value found is stored, so later calls return it from preferences and a
            // random UUID is made only once per preferences file.
            putString(context, Constants.DEVICE_ID, id);
        }
        return id;
    }

    public static String getUserUa(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * Reads the game's ids from the meta-data the game declares in its manifest, and the host
     * address from the SYSTEM_IP setting.
     */
    public static void getGameAndAppId(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled at all.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // With no meta-data the three ids keep whatever values they already had.
            if (meta != null) {
                TTWAppService.gameid = metaString(meta, "TTW_GAMEID");
                TTWAppService.appid = metaString(meta, "TTW_APPID");
                TTWAppService.agentid = metaString(meta, "TTW_AGENTID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Read even when the meta-data lookup fails; an empty value leaves baseUrl on
        // Constants.BASE_URL.
        TTWAppService.ip = getString(context, Constants.SYSTEM_IP, "");
    }

    private static String metaString(Bundle meta, String key) {
        // Bundle.get is used instead of getString because a numeric manifest value such as 2001
        // arrives as an Integer; String.valueOf turns it into "2001", and a missing key gives "".
        Object value = meta.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Gson target for the data of the game/msg answer; Gson matches fields to JSON keys by field
     * name.
     */
    static class GameMsg {
        String group;
        String service_qq;
        String service_tel;
        ArrayList<GamePayResult.PayConfig> pay_config;
    }

    /**
     * After each login: the game's settings, the pay channels kept for ChargeActivity.
     */
    public static void getGameMsg(Context context) {
        // The application context is kept so the callback, which runs later on the main thread,
        // holds no activity.
        final Context appContext = context.getApplicationContext();
        Map<String, Object> params = new HashMap<>();
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("token", TTWAppService.loginToken);
        OkhttpRequestUtil.get(appContext, ServiceInterface.getGameMsg, params, new TCallback<GameMsg>(appContext, GameMsg.class) {
            @Override
            public void onSuccess(GameMsg response, int id) {
                // A null group becomes "", while the two service fields are copied as given and
                // may be null.
                TTWAppService.group = response.group == null ? "" : response.group;
                TTWAppService.service_qq = response.service_qq;
                TTWAppService.service_tel = response.service_tel;
                // An answer without pay_config keeps the earlier channels both in memory and in
                // preferences.
                if (response.pay_config != null) {
                    TTWAppService.payChannelConfig = response.pay_config;
                    // Saved as JSON in a separate "pay_config" preferences file; commit writes
                    // before returning.
                    appContext.getSharedPreferences("pay_config", Context.MODE_PRIVATE).edit()
                            .putString("pay_config", new Gson().toJson(response.pay_config)).commit();
                }
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                DevLog.logE("getGameMsg", code + " " + errorMsg);
            }
        });
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit makes the value readable from disk as soon as this returns.
        context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Reads a file of the external storage root, shared with the platform app; "" when absent.
     */
    public static String loadDataFromFile(Context context, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from file.length(). The loop repeats because one read may return
            // fewer bytes, and it stops early at end of stream, so only the bytes actually read
            // are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static void saveDataToFile(Context context, String data, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
        // Replaces the whole file; a failure only prints a stack trace, so the caller gets no
        // signal.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for access to the shared account file: all-files access from API 30, the storage
     * permissions before it.
     */
    public static void checkPermission(Activity activity) {
        // From API 30 all-files access is granted only on a settings screen, so the user is sent
        // there, and the flag on TTWSDKManager is set just before leaving.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                TTWSDKManager.isOpenPremissionSetting = true;
                activity.startActivity(intent);
            }
        } else if (ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        }
    }

    public static boolean isChineseChar(String str) {
        // find matches any single character in U+4E00–U+9FA5 anywhere in the string, so "ab中" is
        // true.
        return Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
    }

    public static boolean isScreenPORTRAIT(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void toastText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toFloatWebActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, FloatWebActivity.class);
        // A url starting with "http", including https, is used as is; any other value is treated
        // as a path and prefixed with H5_PROTOCOL and H5_DOMAIN.
        intent.putExtra("url", url.startsWith("http") ? url : Constants.H5_PROTOCOL + Constants.H5_DOMAIN + url);
        intent.putExtra("title", title);
        // NEW_TASK lets a non-activity context, such as the application, start the page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the same web page as toFloatWebActivity.
     */
    public static void toGetVoucherWebActivity(Context context, String title, String url) {
        toFloatWebActivity(context, title, url);
    }

    /**
     * Opens the same web page as toFloatWebActivity.
     */
    public static void toSaveMoneyActivity(Context context, String title, String url) {
        toFloatWebActivity(context, title, url);
    }

    /**
     * Hex MD5 of the first signing certificate; "" when there is none or on any error.
     */
    public static String getAppSignMd5(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest(info.signatures[0].toByteArray())) {
                // %02x prints each byte as two lowercase digits, and negative bytes come out as
                // two digits too: (byte) -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static float getAccurateFloatValue(String value) {
        try {
            // BigDecimal reads the trimmed text exactly before narrowing, so " 6.00 " gives 6.0;
            // null or unparsable input returns 0f.
            return new java.math.BigDecimal(value.trim()).floatValue();
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * The host address as the IP dialog shows it: XOR with IP_ENC_SECRET, then Base64.
     */
    public static String encryptText(String text) {
        // NO_WRAP keeps the result on one line with no trailing newline.
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decryptText(String text) {
        try {
            // Undoes encryptText: the Base64 is decoded, then the same XOR restores the bytes,
            // since XOR with the same key twice cancels out; malformed Base64 gives "".
            return new String(xor(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static byte[] xor(byte[] data) {
        byte[] key = Constants.IP_ENC_SECRET.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats over the data: with a 3-byte key, data byte 3 uses key byte 0 again.
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
