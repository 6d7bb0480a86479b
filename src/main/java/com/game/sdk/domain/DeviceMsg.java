/*
 * Device details, held process-wide in TTWAppService.dm.
 */
package com.game.sdk.domain;

public class DeviceMsg {
    public String imeil;
    public String deviceinfo;
    public String userua;
}
