package com.game.sdk.ui;

// Filled by the issue "Login screens of the first commit".
public class CountrySelecterActivity extends BaseActivity {
}
