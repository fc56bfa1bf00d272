/*
 * Reports the init outcome, and later the switch-user and logout account events, all through one
 * callback.
 */
package com.zendeno.groupsdk.core;

public interface FYInitCallback {
    void initSuccess();

    void initFailure();

    void switchUser();

    void logout();
}
