/*
 * Passes every argument unchanged to HttpService.postRealNameAuth, the same call RealNameAuthPopup
 * makes directly, so success and failure reach the listener from there.
 */
package com.drarotro.gamesdk.modules.realname.impl;

import android.content.Context;

import com.drarotro.gamesdk.http.HttpService;
import com.drarotro.gamesdk.modules.realname.api.RealNameAuthApi;
import com.drarotro.gamesdk.open.UGameNetListener;

public class HttpRealNameAuthApi implements RealNameAuthApi
{
	@Override
	public void postRealNameAuth(Context context, String name, String id, UGameNetListener h)
	{
		HttpService.postRealNameAuth(context, name, id, h);
	}
}
