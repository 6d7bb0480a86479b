package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.sdk.SdkTestCase;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameRealName;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.JsCommonInterface;
import com.game.sdk.floatwindow.RealNameWebActivity;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RealNameTest extends SdkTestCase {

    /** Asks the stand-in as the SDK does and waits for the answer. */
    private <T> T ask(SDKLoginActivity activity, String path, Map<String, Object> params, Class<T> type) {
        Object[] answer = new Object[1];
        OkhttpRequestUtil.post(activity, path, params, new TCallback<T>(activity, type) {
            @Override
            public void onSuccess(T response, int id) {
                answer[0] = response;
            }

            @Override
            public void onFaild(int code, String msg) {
                answer[0] = msg;
            }
        });
        waitFor(path, () -> answer[0] != null);
        return type.cast(answer[0]);
    }

    @Test
    public void dialogOpensThePageWhoseBridgeFinishesTheLogin() throws Exception {
        server.accounts().register("player", "pw");
        server.realName().setRealNameRequired(true);
        LoginRecorder recorder = new LoginRecorder();
        SDKLoginActivity activity = openLogin(recorder);
        Map<String, Object> params = new HashMap<>();
        params.put("username", "player");
        params.put("password", "pw");
        String token = ask(activity, ServiceInterface.postGameUserLogin, params, GameUserResult.class).getToken();
        params.put("token", token);
        GameRealName realName = ask(activity, ServiceInterface.isGameRealName, params, GameRealName.class);
        // As SmallAccountFragment does when the server asks for real-name.
        JsCommonInterface.onLoginFloatShowListener = SDKLoginActivity.onLoginFloatShowListener;
        new RealNameDialog(activity, "1", realName.getIs_skip(), realName.getWeb(), realName.getAuth_text(), token,
                activity.getResources().getIdentifier("BzsdkCustomDialog", "style", activity.getPackageName())).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int textId = activity.getResources().getIdentifier("tv_real_name_text", "id", activity.getPackageName());
        assertEquals(realName.getAuth_text(), ((TextView) dialog.findViewById(textId)).getText().toString());

        dialog.findViewById(activity.getResources().getIdentifier("btn_confirm", "id", activity.getPackageName())).performClick();
        assertTrue(activity.isFinishing());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(RealNameWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(TTWAppService.RealNameUrl.startsWith(realName.getWeb()));
        RealNameWebActivity web = Robolectric.buildActivity(RealNameWebActivity.class, page).setup().get();
        WebView webView = view(web, "screens_webview");
        assertEquals(TTWAppService.RealNameUrl, shadowOf(webView).getLastLoadedUrl());

        String birthday = "2000-01-01";
        ((JsCommonInterface) shadowOf(webView).getJavascriptInterface("android")).realNameFinish(birthday);
        assertEquals(Arrays.asList(true), recorder.floats);
        assertEquals(birthday, recorder.successes.get(0).birthday);
        assertTrue(recorder.successes.get(0).isAuthenticated);
        assertEquals("login_success", shadowOf(app).getNextStartedService().getStringExtra("login_success"));
        assertTrue(web.isFinishing());
    }
}
