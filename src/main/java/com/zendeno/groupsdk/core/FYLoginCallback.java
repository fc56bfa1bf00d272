/*
 * The login outcome: user info on success, the backend reply on failure.
 */
package com.zendeno.groupsdk.core;

public interface FYLoginCallback {
    void loginSuccess(FYUserInfo userInfo);

    void loginFailure(FYResultInfo resultInfo);
}
