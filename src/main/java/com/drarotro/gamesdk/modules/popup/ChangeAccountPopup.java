/*
 * Asks the user to confirm an account switch in a full-screen popup. Confirming sends a local
 * broadcast with action ACTION_INSERT and the extra data="swichLogin" through the application's
 * LocalBroadcastManager, then dismisses. The close icon and the cancel button clear
 * closeFloatPopup before dismissing. Every dismiss clears PopupManager.changeAccountPopup and
 * re-shows the floating window, then closes it again only if the flag is still true.
 */
package com.drarotro.gamesdk.modules.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.UuuoApplication;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.modules.PopupManager;

public class ChangeAccountPopup extends PopupWindow {

    private Activity activity;

    private View rootView;
    private ImageView closeView;
    private TextView confirmView;
    private TextView cancelView;
    /**
     * The close and cancel taps set this false, and showAtLocation sets it back to true; only the
     * confirm path dismisses with it true.
     */
    private boolean closeFloatPopup = true; // 关闭时是否一并关闭悬浮球窗口 false 表示保留悬浮球窗口

    public interface ChangeAccountHost {

    }

    public ChangeAccountPopup(Activity activity) {
        super(activity);
        this.activity = activity;

        // 获取布局文件并设置
        rootView = LayoutInflater.from(activity).inflate(AppInfoUtil.getResId(ChangeAccountPopup.this.activity, "layout", "new_uuuo_activity_change_account"), null);
        setContentView(rootView);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        setBackgroundDrawable(new ColorDrawable(0));
        initViews();
    }

    public ChangeAccountPopup withHost(ChangeAccountHost host) {
        return this;
    }

    private void initViews() {
        this.closeView = rootView.findViewById(AppInfoUtil.getResId(ChangeAccountPopup.this.activity, "id", "change_acc_close"));
        this.confirmView = rootView.findViewById(AppInfoUtil.getResId(ChangeAccountPopup.this.activity, "id", "confirm_tv"));
        this.cancelView = rootView.findViewById(AppInfoUtil.getResId(ChangeAccountPopup.this.activity, "id", "cancel_tv"));

        // Close and cancel behave the same way: both dismiss and leave the floating window open.
        this.closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatPopup = false;
                dismiss();
            }
        });

        this.cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatPopup = false;
                dismiss();
            }
        });

        this.confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换账号
                Intent in = new Intent(Intent.ACTION_INSERT);
                in.putExtra("data", "swichLogin");
                // LocalBroadcastManager delivers only inside this process, to receivers registered
                // on that same manager for a matching action.
                LocalBroadcastManager.getInstance(UuuoApplication.getInstance()).sendBroadcast(in);

                // Dismiss runs after the broadcast is sent, with closeFloatPopup still true.
                dismiss();

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // The manager's reference is cleared right after the window closes and before the floating
        // window is touched.
        PopupManager.changeAccountPopup = null;
        // 显示悬浮球
        if(UuuoSDK.getInstance().getFloatView()!=null){
            if(UuuoSDK.getInstance().getFloatView().getPopup()!=null){
                // 显示悬浮球窗口
                UuuoSDK.getInstance().getFloatView().getPopup().showAtLocation(new View(activity), Gravity.CENTER, 0, 0);
            }
        }
        // 需要时关闭悬浮球窗口
        if(UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && this.closeFloatPopup){
            // The floating window was shown just above, so after a confirmed switch it ends up
            // closed.
            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Resetting on every show stops a close or cancel from an earlier showing from leaking
        // into this one.
        this.closeFloatPopup = true;
        super.showAtLocation(parent, gravity, x, y);
    }
}
