/*
 * The single callback through which the SDK reports a state code, a message and a typed payload.
 */
package com.drarotro.gamesdk.open;

/**
 * SDK回调接口: state is one of UGameState.
 */
public interface UGameListener<T> {
    void callback(int state, String msg, T data);
}
