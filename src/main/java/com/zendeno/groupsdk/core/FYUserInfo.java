/*
 * The logged-in user as the host receives it: a user id and a sign value, which the example game
 * prints as the token.
 */
package com.zendeno.groupsdk.core;

public class FYUserInfo {
    private String userid;
    private String sign;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
