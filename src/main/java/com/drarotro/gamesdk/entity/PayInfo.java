/*
 * A read-only payment channel: id, name and icon have no setters, so only reflection-based mapping
 * such as Gson's can fill them.
 */
package com.drarotro.gamesdk.entity;

/**
 * 支付通道 from the login's pay_info.
 */
public class PayInfo {
    private String id;
    private String name;
    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
