/*
 * View side of the real-name flow; AuthPresenter registers itself through BaseView and calls both
 * methods.
 */
package com.drarotro.gamesdk.modules.realname.api;

import com.drarotro.gamesdk.base.BaseView;

/**
 * 实名认证视图
 */
public interface AuthView extends BaseView<AuthInputListener>{
    void hideAuthInputView();

    void destroy();
}
