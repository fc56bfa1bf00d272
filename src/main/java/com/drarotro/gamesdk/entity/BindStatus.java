/*
 * Holds two int binding flags, mobile and weixin, read and written through plain accessors with no
 * checks.
 */
package com.drarotro.gamesdk.entity;

public class BindStatus {

    private int mobile;
    private int weixin;

    public int getMobile() {
        return mobile;
    }

    public int getWeixin() {
        return weixin;
    }

    public void setMobile(int mobile) {
        this.mobile = mobile;
    }

    public void setWeixin(int weixin) {
        this.weixin = weixin;
    }
}
