/*
 * Callback interface passing a single int type to onRefresh.
 */
package com.game.sdk.pay;

public interface OnDataRefreshListener {
    void onRefresh(int type);
}
