package com.game.sdk;

public final class BuildConfig {
    public static final boolean IS_TEST = false;
}
