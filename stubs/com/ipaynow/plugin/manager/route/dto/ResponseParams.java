/*
 * Stand-in for ipaynow's payment result (WeChat pay through ipaynow; its SDK is not served here).
 */
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    /** "00" paid, "01" failed, "02" cancelled, "03" unknown. */
    public String respCode;
    public String errorCode;
    public String respMsg;
}
