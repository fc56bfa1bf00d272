/*
 * Receives WeChat SDK callbacks in an Activity: onCreate and onNewIntent hand the launching intent
 * to an IWXAPI, which calls back onReq or onResp. An auth reply whose state matches
 * WeChatLoginApi.state passes its code to HttpService to log in or bind, depending on
 * SdkConfig.isWechatLogin, and then the Activity closes.
 */
package com.drarotro.gamesdk.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.UuuoApplication;
import com.drarotro.gamesdk.http.HttpService;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(UuuoApplication.getInstance().getApplicationContext(), SdkConfig.getAppId(),
				true);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery, because a reused instance
		// gets later replies here rather than through onCreate.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e("WX-SNS", "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			// Only a reply to the SDK's own latest request, carrying its state, logs in or binds.
			if (resp.errCode == 0 && WeChatLoginApi.state != null && WeChatLoginApi.state.equals(((SendAuth.Resp) resp).state)) {
				boolean isLogin = SdkConfig.isWechatLogin;
				String code = ((SendAuth.Resp) resp).code;
				// The auth code either logs the user in or binds WeChat to the current account
				if (isLogin) {
					HttpService.loginByWeiXin(code);
				} else {
					HttpService.bindByWeiXin(code);
				}
			}
		}
		// Every reply, matched or not, ends the Activity, so it never stays open after a callback.
		finish();
	}
}
