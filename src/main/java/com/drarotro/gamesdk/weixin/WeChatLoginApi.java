/*
 * Starts WeChat authorization: getInstance hands out one shared instance held weakly, and login
 * asks the installed WeChat app for an auth code. Each request is tagged with a fresh random
 * state. The reply arrives at WXCallbackActivity, which compares it with the static state field.
 */
package com.drarotro.gamesdk.weixin;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.weixin.base.LoginListener;
import com.drarotro.gamesdk.weixin.base.WeChatLoginBase;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class WeChatLoginApi extends WeChatLoginBase {

	private static WeakReference<WeChatLoginApi> instance;
	/**
	 * The state of the latest auth request; WXCallbackActivity takes only a reply that carries it.
	 */
	static String state;
	protected IWXAPI api;

	private WeChatLoginApi(Context context) {
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(), SdkConfig.getAppId(), true);
	}

	public static WeChatLoginApi getInstance(Context context) {
		// The instance is held only weakly, so once it has been collected a new one is built with
		// its own IWXAPI.
		WeChatLoginApi login = instance == null ? null : instance.get();
		if (login == null) {
			login = new WeChatLoginApi(context);
			instance = new WeakReference<WeChatLoginApi>(login);
		}
		return login;
	}

	@Override
	public void login(LoginListener listener) {

		if (api != null && api.isWXAppInstalled()) {
			api.registerApp(SdkConfig.getAppId());

			final SendAuth.Req req = new SendAuth.Req();

			req.scope = "snsapi_userinfo";
			// A new UUID on each call overwrites the previous state, so a reply to an older
			// request no longer matches and is ignored.
			req.state = state = UUID.randomUUID().toString();

			api.sendReq(req);
		} else {
			Toast.makeText(UuuoSDK.getInstance().getsActivity(), "用户未安装微信", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
