/*
 * Callback that receives a typed result on success or a message on failure.
 */
package com.drarotro.gamesdk.open;

/**
 * 网络请求回调接口
 * 
 */
public interface UGameNetListener<T> {
	void authSuccess(T t);
	void authFail(String msg);
}
