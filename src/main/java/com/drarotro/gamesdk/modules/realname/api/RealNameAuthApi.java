/*
 * Sends a name and ID number for verification and delivers the result to the given
 * UGameNetListener.
 */
package com.drarotro.gamesdk.modules.realname.api;

import android.content.Context;

import com.drarotro.gamesdk.open.UGameNetListener;

/**
 * 实名认证请求接口
 */
public interface RealNameAuthApi {
    void postRealNameAuth(Context context,String name, String id, UGameNetListener h);
}
