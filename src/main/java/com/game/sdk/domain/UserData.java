package com.game.sdk.domain;

/**
 * One saved account of upsdk.db: A account, B password, C app name, P phone.
 */
public class UserData {
    private String A;
    private String B;
    private String C;
    private String P;

    /**
     * Plain getters and setters. No check or conversion on the way in or out.
     */
    public String getA() {
        return A;
    }

    public void setA(String a) {
        A = a;
    }

    public String getB() {
        return B;
    }

    public void setB(String b) {
        B = b;
    }

    public String getC() {
        return C;
    }

    public void setC(String c) {
        C = c;
    }

    public String getP() {
        return P;
    }

    public void setP(String p) {
        P = p;
    }
}
