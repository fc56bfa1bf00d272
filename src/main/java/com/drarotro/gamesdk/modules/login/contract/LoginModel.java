/*
 * Declares the data-layer calls for signing in by guest, password, saved token and SMS code, plus
 * a request for an SMS code. Each login reports its outcome asynchronously through the
 * UGameNetListener it is given. The code request takes no listener, so its caller gets no result
 * back.
 */
package com.drarotro.gamesdk.modules.login.contract;

import android.content.Context;

import com.drarotro.gamesdk.entity.http.HttpResult;
import com.drarotro.gamesdk.open.UGameNetListener;

public interface LoginModel {

    /**
     * 游客
     *
     * @param context                Context
     * @param uGameNetListener       UGameNetListener
     */
    void loginByTourist(Context context, UGameNetListener<HttpResult> uGameNetListener);

    /**
     * Only asks the server to send a code; logging in with that code is the separate
     * loginByMobileCode call.
     */
    void getMobileCode(Context context, String mobile);

    /**
     * 账号登录
     *
     * @param context                Context
     */
    void loginByMobileAccount(Context context,
                              String mobile, String pass,
                              UGameNetListener<HttpResult> uGameNetListener);

    /**
     * token 登录
     *
     * @param context                Context
     */
    void loginByToken(Context context,
                      UGameNetListener<HttpResult> uGameNetListener);
    /**
     * 验证码登录
     *
     * @param context                Context
     */
    void loginByMobileCode(Context context,
                           String mobile, String code,
                           UGameNetListener<HttpResult> uGameNetListener);


}
