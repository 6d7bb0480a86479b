/*
 * Base class for Robolectric tests of the SDK. Before each test it resets the SDK's static fields,
 * declares the game's ids as manifest meta-data, marks the SIM absent, starts a PlatformServer and
 * stores its host in SYSTEM_IP so the SDK's requests reach it. After each test it stops the
 * server. Helpers drive the main looper until network answers arrive, find views by name, check
 * layout widths, open the login screen and record what the SDK reports to the game's listeners.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.game.sdk.bzlogin.BzLoginSDKManager;
import com.game.sdk.domain.JsCommonInterface;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.pay.PayDialogView;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DataHelper;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import platform.server.PlatformServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh platform server stand-in, with the SDK pointed at it through the
 * SYSTEM_IP setting and the game's ids declared as a host game declares them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    public static final String GAME_ID = "2001";
    /**
     * Classes whose non-final statics would otherwise carry state from one test into the next in
     * the same JVM.
     */
    private static final Class<?>[] STATEFUL = {TTWAppService.class, TTWSDKManager.class, UserManager.class,
            SDKLoginActivity.class, ChargeActivity.class, PayDialogView.class, JsCommonInterface.class,
            DataHelper.class, BzLoginSDKManager.class};
    /**
     * The first value seen for each field; being static, the values captured by the first test
     * serve all later tests.
     */
    private static final Map<Field, Object> INITIAL = new HashMap<>();

    protected Application app;
    protected PlatformServer server;

    @Before
    public void startServer() throws Exception {
        // Runs first, so state left by an earlier test cannot affect the setup below.
        restoreStatics();
        app = RuntimeEnvironment.getApplication();
        // Sets metaData on the app's own package entry, as a host game's manifest would.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle meta = new Bundle();
        meta.putString("TTW_GAMEID", GAME_ID);
        meta.putString("TTW_APPID", "3001");
        meta.putString("TTW_AGENTID", "default");
        info.applicationInfo.metaData = meta;
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        server = new PlatformServer().start(0);
        // Stored before any SDK call, so getGameAndAppId copies it into TTWAppService.ip and
        // baseUrl targets the server.
        Util.putString(app, Constants.SYSTEM_IP, server.hostSetting());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Puts the static fields of the SDK's stateful classes back as a fresh start has them. */
    private static void restoreStatics() throws Exception {
        for (Class<?> c : STATEFUL) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only non-final statics can be reassigned; synthetic fields are left alone.
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic()) {
                    continue;
                }
                // Lets private statics be read and written.
                f.setAccessible(true);
                if (!INITIAL.containsKey(f)) {
                    // A copy is saved so later changes to a list held in the field do not alter
                    // the remembered value.
                    INITIAL.put(f, copy(f.get(null)));
                }
                // Each test gets a fresh copy, so the saved ArrayList never becomes the one tests
                // change. Only ArrayList values are copied; other objects are put back as the same
                // instance.
                f.set(null, copy(INITIAL.get(f)));
            }
        }
    }

    private static Object copy(Object value) {
        return value instanceof ArrayList ? new ArrayList<>((ArrayList<?>) value) : value;
    }

    /** Runs the main looper until the condition holds, for network answers to arrive. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Ten-second wall-clock limit; fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // idle runs work already posted, such as TCallback.deliver, and the short sleep gives
            // OkHttp's thread time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last idle runs anything the final callback posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets posted work and delays of this length run. */
    public static void runFor(long millis) {
        // idleFor advances the looper clock, so postDelayed work due within millis runs without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static <T extends View> T view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return activity.findViewById(id);
    }

    /** Fails unless each view is laid out at least half as wide as the login card that holds it. */
    public static void assertLaidOutWide(Activity activity, String... idNames) {
        int card = view(activity, "allcontent").getWidth();
        for (String idName : idNames) {
            int width = view(activity, idName).getWidth();
            // width * 2 > card means strictly more than half: 500 px in a 1000 px card fails and
            // 501 passes.
            assertTrue(idName + " is " + width + " px wide in a card of " + card + " px", width * 2 > card);
        }
    }

    /** The start: the game's login call, then the activity that it started. */
    protected SDKLoginActivity openLogin(LoginRecorder recorder) {
        // The recorder is passed as both the login listener and the float listener.
        TTWSDKManager.getInstance(app).showLogin(app, recorder, recorder);
        Intent started = shadowOf(app).getNextStartedActivity();
        // setup runs the activity through create, start, resume and visible, so its views exist;
        // runFor(100) then lets short delayed posts run.
        SDKLoginActivity activity = Robolectric.buildActivity(SDKLoginActivity.class, started).setup().get();
        runFor(100);
        return activity;
    }

    /** A host game's login listener that keeps what it is told. */
    public static class LoginRecorder implements OnLoginListener, TTWSDKManager.OnLoginFloatShowListener {
        /**
         * The lists grow in call order; tests read them after waitFor.
         */
        public final List<LogincallBack> successes = new ArrayList<>();
        public final List<LoginErrorMsg> errors = new ArrayList<>();
        public final List<Boolean> floats = new ArrayList<>();

        @Override
        public void loginSuccess(LogincallBack logincallBack) {
            successes.add(logincallBack);
        }

        @Override
        public void loginError(LoginErrorMsg errorMsg) {
            errors.add(errorMsg);
        }

        @Override
        public void loginSuccessFloatEvent(boolean isShow) {
            floats.add(isShow);
        }
    }

    /** A host game's payment listener that keeps what it is told. */
    public static class PaymentRecorder implements OnPaymentListener {
        /**
         * Filled in call order for tests to read after waitFor.
         */
        public final List<PaymentCallbackInfo> successes = new ArrayList<>();
        public final List<PaymentErrorMsg> errors = new ArrayList<>();

        @Override
        public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
            successes.add(callbackInfo);
        }

        @Override
        public void paymentError(PaymentErrorMsg errorMsg) {
            errors.add(errorMsg);
        }
    }
}
