/*
 * Receives a typed name and ID number for submission; AuthPresenter implements it.
 */
package com.drarotro.gamesdk.modules.realname.api;

/**
 * 实名认证信息提交
 */
public interface AuthInputListener {
    void submitAuth(String name, String id);
}
