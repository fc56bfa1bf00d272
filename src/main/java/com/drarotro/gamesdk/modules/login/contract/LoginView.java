/*
 * Callbacks through which a presenter sends the screen back to an account login form after a
 * failure.
 */
package com.drarotro.gamesdk.modules.login.contract;

import com.drarotro.gamesdk.base.BaseView;

/**
 * 登录界面View接口
 */
public interface LoginView extends BaseView<LoginPresenter> {

    /**
     * 游客登录失败时回调
     */
    void loadLoginByAccTourist(boolean hideBackBtn);

    void loadLoginByAccount(boolean hideCurrentAccount);
}
