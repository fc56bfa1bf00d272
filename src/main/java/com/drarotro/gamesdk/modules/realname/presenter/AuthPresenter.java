/*
 * Connects an AuthView to the HTTP real-name API: the constructor registers the presenter as the
 * view's input listener, and submitAuth posts the name and ID. On success, the returned ID-card
 * fields are copied into UserLoadInfo. A play_max_sec of -1 destroys the view and shows a success
 * toast; any other value hides the input and shows an anti-addiction dialog chosen by time of day.
 * The dialog buttons send message 1 on the Handler passed in and destroy the view when the status
 * is 1.
 */
package com.drarotro.gamesdk.modules.realname.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.entity.IdcardInfo;
import com.drarotro.gamesdk.entity.UserLoadInfo;
import com.drarotro.gamesdk.modules.realname.api.AuthInputListener;
import com.drarotro.gamesdk.modules.realname.api.AuthView;
import com.drarotro.gamesdk.modules.realname.api.RealNameAuthApi;
import com.drarotro.gamesdk.modules.realname.impl.HttpRealNameAuthApi;
import com.drarotro.gamesdk.open.UGameNetListener;
import com.drarotro.gamesdk.utils.LogUtils;
import com.drarotro.gamesdk.utils.ShowMessageUtils;
import com.drarotro.gamesdk.utils.Utils;
import com.drarotro.gamesdk.view.AuthDialog;

public class AuthPresenter implements AuthInputListener {
    private Activity activity;
    public AuthView view;
    private RealNameAuthApi authApi;

	private Handler handler;

    public AuthPresenter(Activity activity, AuthView view, Handler handler) {
        this.view = view;
        this.activity = activity;
        this.handler = handler;
        // Registration happens here, so the view can call submitAuth as soon as the presenter
        // exists.
        view.setPresneter(this);
        authApi = new HttpRealNameAuthApi();
    }

    @Override
    public void submitAuth(String name, String id) {
        authApi.postRealNameAuth(activity,name, id, new UGameNetListener<IdcardInfo>() {
            @Override
            public void authSuccess(IdcardInfo info) {
                UserLoadInfo.getInstance().getIdcard_info().setPlat_auth(info.getPlat_auth());
                UserLoadInfo.getInstance().getIdcard_info().setPlay_max_sec(info.getPlay_max_sec());
                UserLoadInfo.getInstance().getIdcard_info().setStatus(info.getStatus());
                // Only -1 ends the flow at this point; any other value, for example 3600, goes to
                // the dialog branch.
                if (UserLoadInfo.getInstance().getIdcard_info().getPlay_max_sec() == -1) {
                    view.destroy();
                    LogUtils.i("验证：已成年");
                    ShowMessageUtils.show(UuuoSDK.getInstance().getsActivity(), "实名认证成功");
                } else {
                    // 22:00 至次日 8:00（以分钟计）
                    if (!Utils.isCurrentInTimeScope(1320, 480)) {
                        showAuthDialog(activity, "防沉迷提示", "18周岁以下未成年用户，每日游戏时长累计不可超过限定时间，您今日已经达到系统限制时间。\n请您合理安排游戏时间，注意休息!", true);
                    } else {
                        showAuthDialog(activity, "防沉迷提示", "根据国家网络游戏规定，18周岁以下未成年用户每日22点至次日8点不能享受游戏服务，在此期间您将无法进行游戏。\n请您合理安排游戏时间，注意休息!", true);
                    }
                    // The input is hidden at once, but the view is destroyed only later by a
                    // dialog button, and only when the status is 1.
                    view.hideAuthInputView();
                }
            }

            @Override
            public void authFail(String s) {
                // Failures use the same dialog, whose buttons still check whatever status is
                // stored at that moment.
                showAuthDialog(activity, "提示", s, true);
            }
        });
    }

    private void showAuthDialog(Context context, String tip, String message, boolean is_single) {
        final AuthDialog dialog = new AuthDialog(context);
        dialog.set_title(tip).set_message(message).set_is_single(is_single).setOnClickBottomListener(new AuthDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                if (UserLoadInfo.getInstance().getIdcard_info().getStatus() == 1) {
                    // Message 1 goes to the handler given to the constructor, not to
                    // PlayTimeLimiter's instance as in RealNameAuthPopup.
                    handler.sendEmptyMessage(1);
                    view.destroy();
                }
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
                if (UserLoadInfo.getInstance().getIdcard_info().getStatus() == 1) {
                    handler.sendEmptyMessage(1);
                    view.destroy();
                }
            }
        }).show();
    }

}
