/*
 * A plain mutable bean: each private String field has one getter and one setter that store and
 * return the value unchanged, with no validation or default, so every field stays null until it is
 * set. The same object carries both the game's request and the backend's answer, so a setter call
 * overwrites whatever the other side put there.
 */
package com.zendeno.groupsdk.core;

/**
 * An order: what the game asks for, and what the group backend answers (money in cents, attach =
 * the order id).
 */
public class FYPayInfo {
    private String userId;
    private String attach;
    /**
     * Amounts are held as text, so nothing here parses them or checks their range; a caller that
     * needs a number must parse the value itself.
     */
    private String orderMoney;
    private String money;
    private String serverId;
    private String role;
    private String level;
    private String ip;
    private String productName;
    private String productDesc;
    /**
     * Stored exactly as given; nothing in this class computes or verifies it.
     */
    private String sign;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
