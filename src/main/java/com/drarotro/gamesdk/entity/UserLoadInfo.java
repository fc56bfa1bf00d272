/*
 * Shared holder for the login result: user id, token, first-login and floating-window flags,
 * real-name and binding details, and a list of payment entries. One instance is created lazily by
 * getInstance with a double null check around the class lock, and any caller then reads and writes
 * it through plain accessors.
 */
package com.drarotro.gamesdk.entity;

import java.util.List;

public class UserLoadInfo {

    private String user_id;
    private String token;
    private int is_reg;     //是否首次登陆
    private int float_show;//是否显示悬浮窗
    private IdcardInfo idcard_info;//实名信息
    private BindStatus bind_status;//绑定信息
    private List<PayInfo> pay_info;     //游戏支付

    private static UserLoadInfo instance;

    public static final UserLoadInfo getInstance() {
        if (instance == null) {
            synchronized (UserLoadInfo.class) {
                if (instance == null) instance = new UserLoadInfo();
            }
        }
        return instance;
    }

    public BindStatus getBind_status() {
        return bind_status;
    }

    public int getFloat_show() {
        return float_show;
    }

    public IdcardInfo getIdcard_info() {
        return idcard_info;
    }

    public int getIs_reg() {
        return is_reg;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller are seen through the
     * shared instance.
     */
    public List<PayInfo> getPay_info() {
        return pay_info;
    }

    public String getToken() {
        return token;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setBind_status(BindStatus bind_status) {
        this.bind_status = bind_status;
    }

    public void setFloat_show(int float_show) {
        this.float_show = float_show;
    }

    public void setIdcard_info(IdcardInfo idcard_info) {
        this.idcard_info = idcard_info;
    }

    public void setIs_reg(int is_reg) {
        this.is_reg = is_reg;
    }

    /**
     * Keeps the given list reference, so later changes to that list show up here.
     */
    public void setPay_info(List<PayInfo> pay_info) {
        this.pay_info = pay_info;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
