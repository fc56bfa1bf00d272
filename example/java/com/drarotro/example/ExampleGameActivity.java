/*
 * A minimal host game that drives FYGameSDK in the order the SDK needs: onCreate initialises it,
 * initSuccess starts login, and loginSuccess shows the float button, so each step runs only after
 * the one before it reports success. Every callback is written to standard output through print,
 * including the switch-user and logout notices that arrive through the init callback.
 */
package com.drarotro.example;

import android.app.Activity;
import android.os.Bundle;

import com.zendeno.groupsdk.core.FYGameSDK;
import com.zendeno.groupsdk.core.FYInitCallback;
import com.zendeno.groupsdk.core.FYLoginCallback;
import com.zendeno.groupsdk.core.FYResultInfo;
import com.zendeno.groupsdk.core.FYUserInfo;

/**
 * The example game: only the host's part. It starts the SDK the way a game does (init, then
 * login, then the float button) and prints each callback.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FYGameSDK sdk = FYGameSDK.defaultSDK();
        sdk.initSDK(this, new FYInitCallback() {
            @Override
            public void initSuccess() {
                print("init success");
                // Login starts inside initSuccess, so it never runs before init has finished.
                // ExampleGameActivity.this is needed because this, here, is the anonymous
                // callback.
                sdk.login(ExampleGameActivity.this, new FYLoginCallback() {
                    @Override
                    public void loginSuccess(FYUserInfo userInfo) {
                        print("login success: user id " + userInfo.getUserid() + ", token " + userInfo.getSign());
                        // Shown only after a successful login; on a login failure the button stays
                        // hidden.
                        sdk.showFloatButton();
                        print("float button shown");
                    }

                    @Override
                    public void loginFailure(FYResultInfo resultInfo) {
                        print("login failure: " + resultInfo.getMsg());
                    }
                });
            }

            @Override
            public void initFailure() {
                print("init failure");
            }

            @Override
            public void switchUser() {
                print("switch user");
            }

            @Override
            public void logout() {
                print("logout");
            }
        });
    }

    private static void print(String line) {
        System.out.println("[example game] " + line);
    }
}
