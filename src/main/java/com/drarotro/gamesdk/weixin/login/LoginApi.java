/*
 * Entry point for WeChat login: getInstance keeps one instance with a weakly held context, init
 * binds it to the WeChatLoginApi backend, and login starts the request and returns that backend.
 */
package com.drarotro.gamesdk.weixin.login;

import android.content.Context;

import com.drarotro.gamesdk.weixin.WeChatLoginApi;
import com.drarotro.gamesdk.weixin.base.LoginListener;
import com.drarotro.gamesdk.weixin.base.WeChatLoginBase;

import java.lang.ref.WeakReference;

public class LoginApi {

	private static LoginApi instance;
	private static WeakReference<Context> contextRef;

	private LoginListener listener;
	private WeChatLoginBase loginApi;

	private LoginApi(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	public static LoginApi getInstance(Context context) {
		// A collected context forces a fresh instance whose backend is unset, so init must run
		// again before login.
		if (instance == null || contextRef.get() == null) {
			instance = new LoginApi(context);
		}
		return instance;
	}

	public WeChatLoginBase login() {
		// Without a prior init this is null, so nothing is sent and null is returned.
		if (loginApi != null) {
			loginApi.login(listener);
		}
		return loginApi;
	}

	public LoginApi init() {
		if (contextRef.get() == null) {
			throw new IllegalStateException("Please call LoginApi.getInstance(context), context is null");
		}
		loginApi = WeChatLoginApi.getInstance(contextRef.get());
		return this;
	}

}
