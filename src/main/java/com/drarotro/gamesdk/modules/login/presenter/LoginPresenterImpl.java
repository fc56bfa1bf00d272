/*
 * Connects the login view to LoginModelImpl and decides what each login outcome does. Every
 * successful login ends in HttpService.notifyLogin. Failures either show a message or send the
 * view back to an account form. The constructor registers this presenter with the view, so the
 * view holds it before any login call is made.
 */
package com.drarotro.gamesdk.modules.login.presenter;

import android.content.Context;

import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.entity.RoleInfo;
import com.drarotro.gamesdk.entity.http.HttpResult;
import com.drarotro.gamesdk.http.HttpService;
import com.drarotro.gamesdk.modules.login.contract.LoginModel;
import com.drarotro.gamesdk.modules.login.contract.LoginPresenter;
import com.drarotro.gamesdk.modules.login.contract.LoginView;
import com.drarotro.gamesdk.modules.login.model.LoginModelImpl;
import com.drarotro.gamesdk.open.UGameNetListener;
import com.drarotro.gamesdk.utils.LogUtils;
import com.drarotro.gamesdk.utils.SharedPreferencesUtils;
import com.drarotro.gamesdk.utils.ShowMessageUtils;
import com.drarotro.gamesdk.weixin.login.LoginApi;
import com.drarotro.gamesdk.weixin.base.WeChatLoginBase;

public class LoginPresenterImpl implements LoginPresenter {
    private LoginModel                model;


    public LoginView view;

    /**
     * The Context argument is not stored; each action takes its own Context, and the callbacks
     * capture that one.
     */
    public LoginPresenterImpl(Context context, LoginView view) {
        this.view = view;
        view.setPresneter(this);
        this.model = new LoginModelImpl();
    }

    @Override
    public void touristLogin(Context context) {
        model.loginByTourist(context, new UGameNetListener<HttpResult>() {
            @Override
            public void authSuccess(HttpResult obj) {
                // A guest login that succeeds ends the first-play state both in memory and in
                // stored preferences, writing "is_first" as "0" so the two stay in step.
                UuuoSDK.getInstance().setFirstPlay(false);
                SharedPreferencesUtils.setString(context,"is_first","0");
                HttpService.notifyLogin(context);

            }

            @Override
            public void authFail(String msg) {
                // On guest failure the account form is shown with its back button hidden, leaving
                // account login as the way forward.
                view.loadLoginByAccTourist(true);
                LogUtils.d(msg);
            }
        });
    }

    @Override
    public void sendMobileCode(Context context, String mobile) {
        model.getMobileCode(context,mobile);
    }

    @Override
    public void accountLogin(Context context, String mobile, String pass) {
        model.loginByMobileAccount(context, mobile, pass, new UGameNetListener<HttpResult>() {
            @Override
            public void authSuccess(HttpResult obj) {
                HttpService.notifyLogin(context);
            }

            @Override
            public void authFail(String msg) {
                LogUtils.d(msg);
                ShowMessageUtils.show(context, msg);
            }
        });
    }


    @Override
    public WeChatLoginBase getWeixinApi(Context context) {
        // Role data is cleared here, as the model does for its logins, because this path does not
        // go through the model.
        RoleInfo.getInstance().reSetNull();
        return LoginApi.getInstance(context).init().login();
    }

    @Override
    public void mobileCodeLogin(Context context, String mobile, String code) {
        model.loginByMobileCode(context, mobile, code, new UGameNetListener<HttpResult>() {
            @Override
            public void authSuccess(HttpResult obj) {
                HttpService.notifyLogin(context);
            }

            @Override
            public void authFail(String msg) {
                LogUtils.d(msg);
                // Any failure here shows the same fixed text instead of the server message held in
                // msg.
                ShowMessageUtils.show(context, "验证码不正确");
            }
        });
    }

    @Override
    public void tokenLogin(Context context) {
        model.loginByToken(context, new UGameNetListener<HttpResult>() {
            @Override
            public void authSuccess(HttpResult obj) {
                HttpService.notifyLogin(context);
            }

            @Override
            public void authFail(String msg) {
                LogUtils.d(msg);
                ShowMessageUtils.show(context, msg);
                // A failed token login falls back to the account form with the current-account
                // section hidden.
                view.loadLoginByAccount(true);
            }
        });
    }
}
