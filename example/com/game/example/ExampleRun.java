/*
 * Drives ExampleGameActivity through login and payment under Robolectric with no user input.
 * Before the activity is built it sets the SDK's manifest meta-data, marks the SIM absent, starts
 * PlatformServer and stores that server's host setting. It then moves the main looper forward in
 * small steps. After each step, report builds every activity the app asked for, so the chain of
 * screens keeps going, and prints each distinct screen, visible fragment, showing dialog and
 * latest toast. The activities list and the seen set are shared by run, report and print across
 * all steps.
 */
package com.game.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;

import com.game.sdk.util.Constants;
import com.game.sdk.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import platform.server.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric, as a device would with no one at the keys: the host's
 * manifest ids, the platform server stand-in on this machine and the host setting pointing at it.
 * It prints each screen, dialog and toast that the game reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private final Set<String> seen = new LinkedHashSet<>();
    private final List<Activity> activities = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package info is changed in place, so later reads of the application's meta-data get
        // these three ids.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle meta = new Bundle();
        meta.putString("TTW_GAMEID", "2001");
        meta.putString("TTW_APPID", "3001");
        meta.putString("TTW_AGENTID", "example");
        info.applicationInfo.metaData = meta;
        // With no SIM, showLogin sets TTWAppService.hasSimCard to false, since only
        // SIM_STATE_READY counts.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        PlatformServer server = new PlatformServer().start(0);
        try {
            // Written before the game activity is built, so the setting is already in place when
            // the SDK starts.
            Util.putString(app, Constants.SYSTEM_IP, server.hostSetting());
            activities.add(Robolectric.buildActivity(ExampleGameActivity.class).setup().get());
            // 20 × 10 = 200 steps of 100 ms looper time each give 20 seconds of main-thread time.
            // The 20 ms real sleep per step, about 4 seconds in all, gives work on other threads
            // wall-clock time.
            for (int second = 0; second < 20; second++) {
                for (int step = 0; step < 10; step++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    report(app);
                }
            }
        } finally {
            // This sits in finally, so the server stops even when an activity throws.
            server.stop();
        }
        System.out.println("[example] done; screens reached: " + seen.size());
    }

    private void report(Application app) {
        Intent next;
        // Started intents are drained in order; an activity built here may start more, and this
        // same loop picks those up.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            try {
                // An intent with no component throws NullPointerException here, and a class that
                // fails to load or set up throws too; both fall to the catch and are printed as a
                // plain intent.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(type, next).setup().get());
            } catch (Exception | LinkageError e) {
                print("intent " + next.getAction() + " " + next.getData());
            }
        }
        // Activities are never removed, so a finished one prints as closed once, and print's
        // dedupe drops every repeat after that.
        for (Activity activity : activities) {
            if (activity.isFinishing()) {
                print("closed " + activity.getClass().getSimpleName());
                continue;
            }
            print("screen " + activity.getClass().getSimpleName());
            if (activity instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    if (f.isVisible()) {
                        print("screen " + activity.getClass().getSimpleName() + " / " + f.getClass().getSimpleName());
                    }
                }
            }
        }
        // getShownDialogs also keeps dismissed dialogs, which is why isShowing is checked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                print("dialog " + dialog.getClass().getSimpleName());
            }
        }
        // Only the most recent toast is checked in each step.
        if (ShadowToast.getTextOfLatestToast() != null) {
            print("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void print(String line) {
        // LinkedHashSet.add returns false for a repeat, so each distinct line prints once, in the
        // order first seen; seen.size() at the end is that count.
        if (seen.add(line)) {
            System.out.println("[example] " + line);
        }
    }
}
