/*
 * Failure report: a numeric code, a message and the money as text.
 */
package com.game.sdk.domain;

public class PaymentErrorMsg {
    public int code;
    public String msg;
    public String money;
}
