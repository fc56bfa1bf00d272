/*
 * Reacts to a broadcast whose "data" extra is "swichLogin" and ignores every other value. It first
 * tells the SDK's switch listener with UGameState.SWICH and clears the role info. It then posts
 * the teardown: the float view's popup is dismissed, the float view is destroyed, every view held
 * in JavaScriptInterface.map is deleted, the map is cleared, and AuthActivity is started.
 */
package com.drarotro.gamesdk.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.entity.RoleInfo;
import com.drarotro.gamesdk.jsbridge.JavaScriptInterface;
import com.drarotro.gamesdk.modules.login.AuthActivity;
import com.drarotro.gamesdk.open.UGameState;

public class SwichLoginReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("data");
        if ("swichLogin".equals(data)){
            UuuoSDK.getInstance().getSwichListener().callback(UGameState.SWICH,"用户切换账号","");

            RoleInfo.getInstance().reSetNull();
            // The no-argument Handler binds to the looper of the thread running onReceive, so the
            // teardown runs after onReceive has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (UuuoSDK.getInstance().getFloatView()!=null){
                        if (UuuoSDK.getInstance().getFloatView().getPopup()!=null){
                            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
                        }
                        UuuoSDK.getInstance().getFloatView().destory();
                    }

                    // Any exception while deleting the views is swallowed so the login screen
                    // below is still started.
                    try {
                        if (JavaScriptInterface.map.size()>0){
                            for (Integer id : JavaScriptInterface.map.keySet()) {
                                if (JavaScriptInterface.map.get(id)!=null) {
                                    JavaScriptInterface.map.get(id).deleteView();
                                }
                            }
                            JavaScriptInterface.map.clear();
                        }
                    }catch (Exception e){ }

                    Intent intent = new Intent(UuuoSDK.getInstance().getsActivity(), AuthActivity.class);
                    intent.putExtra("FAST_LOGIN", false);
                    intent.putExtra("SWICH_ACC",true);
                    UuuoSDK.getInstance().getsActivity().startActivity(intent);
                }
            });


        }
    }
}
