/*
 * Success report for the game: money as text and a message.
 */
package com.game.sdk.domain;

public class PaymentCallbackInfo {
    public String money;
    public String msg;
}
