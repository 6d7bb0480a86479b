package com.game.sdk.floatwindow;

import android.app.Activity;

// Filled by the issue "Login screens of the first commit".
public class RealNameWebActivity extends Activity {
}
