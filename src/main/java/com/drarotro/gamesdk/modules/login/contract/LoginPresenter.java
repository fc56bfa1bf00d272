/*
 * Lists the login actions a view can trigger; each takes its own Context, and getWeixinApi alone
 * returns a login object instead of working through callbacks.
 */
package com.drarotro.gamesdk.modules.login.contract;

import android.content.Context;

import com.drarotro.gamesdk.weixin.base.WeChatLoginBase;

public interface LoginPresenter {
    void touristLogin(Context context);
    void sendMobileCode(Context context, String mobile);
    void accountLogin(Context context, String mobile,String pass);
    WeChatLoginBase getWeixinApi(Context context);
    void mobileCodeLogin(Context context, String mobile, String code);
    void tokenLogin(Context context);

}
