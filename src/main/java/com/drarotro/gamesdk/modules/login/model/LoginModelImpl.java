/*
 * Carries out the login contract by handing each request to HttpService's static calls. Before
 * every login request it clears the RoleInfo singleton, so role data from an earlier session is
 * dropped before the new outcome arrives through the listener. The SMS-code request leaves
 * RoleInfo untouched.
 */
package com.drarotro.gamesdk.modules.login.model;

import android.content.Context;

import com.drarotro.gamesdk.entity.RoleInfo;
import com.drarotro.gamesdk.entity.http.HttpResult;
import com.drarotro.gamesdk.http.HttpService;
import com.drarotro.gamesdk.modules.login.contract.LoginModel;
import com.drarotro.gamesdk.open.UGameNetListener;

public class LoginModelImpl implements LoginModel {

    public LoginModelImpl() {
    }

    @Override
    public void loginByTourist(Context context, UGameNetListener<HttpResult> uGameNetListener) {
        // Cleared before the request and not in the callback, so the old role is gone even when
        // the login fails.
        RoleInfo.getInstance().reSetNull();
        HttpService.loginByTourist(context, uGameNetListener);

    }

    @Override
    public void getMobileCode(Context context, String mobile) {
        HttpService.getMobileCode(context,mobile);
    }

    @Override
    public void loginByMobileAccount(Context context, String mobile, String pass, UGameNetListener<HttpResult> uGameNetListener) {

        RoleInfo.getInstance().reSetNull();
        HttpService.loginByMobileAccount(context, mobile,pass, uGameNetListener);

    }

    @Override
    public void loginByToken(Context context, UGameNetListener<HttpResult> uGameNetListener) {
        RoleInfo.getInstance().reSetNull();

        HttpService.loginByToken(context,   uGameNetListener);
    }

    @Override
    public void loginByMobileCode(Context context, String mobile, String code, UGameNetListener<HttpResult> uGameNetListener) {
        RoleInfo.getInstance().reSetNull();

        HttpService.loginByMobileCode(context,mobile,code, uGameNetListener);
    }
}
