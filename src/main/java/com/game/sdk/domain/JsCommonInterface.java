package com.game.sdk.domain;

import com.game.sdk.TTWSDKManager;

// The real-name page's bridge: filled by the issue "Login screens of the first commit".
public class JsCommonInterface {
    public static TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
}
