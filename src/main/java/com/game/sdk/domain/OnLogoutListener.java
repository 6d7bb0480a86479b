/*
 * Told by TTWSDKManager.recycle once the session flags have been cleared.
 */
package com.game.sdk.domain;

public interface OnLogoutListener {
    void logoutSuccess();
}
