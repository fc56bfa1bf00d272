/*
 * Abstract contract for a login backend: starting a login and receiving activity results.
 */
package com.drarotro.gamesdk.weixin.base;

import android.content.Intent;

public abstract class WeChatLoginBase {

	public abstract void login(LoginListener listener);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

}
