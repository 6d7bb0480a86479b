/*
 * Holds one is_open string, exposed read-only through its getter.
 */
package com.game.sdk.domain;

public class GameMsgHint {
    private String is_open;

    public String getIs_open() {
        return is_open;
    }
}
