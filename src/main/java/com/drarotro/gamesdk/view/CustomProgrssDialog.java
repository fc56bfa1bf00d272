/*
 * Shows a centered loading dialog whose animated progress view runs only while the dialog is
 * shown. show looks up the view lazily and starts it. hide stops and hides the view but keeps the
 * reference, while dismiss stops it and drops the reference so the next show looks it up again.
 */
package com.drarotro.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.drarotro.gamesdk.AppInfoUtil;

/**
 * 等待提示框
 */

public class CustomProgrssDialog extends Dialog {
    private Context context;

    private LVCircular progressView;

    public CustomProgrssDialog(Context context) {
        super(context, AppInfoUtil.getResId(context, "style", "uuuo_progrss_dialog"));
        this.context = context;

        /**
         * 设置内容区域为自定义View
         */
        setContentView(AppInfoUtil.getResId(context, "layout", "uuuo_view_custom_progress_dialog"));

        /**
         * 设置Window属性
         */
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = android.view.Gravity.CENTER;

        // Back can cancel the dialog, but outside touches cannot.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

    }


    public void dismiss() {
        super.dismiss();
        if (progressView != null) {
            progressView.stopAnim();
            progressView = null;
        }
    }

    public void hide() {
        super.hide();
        if (progressView != null) {
            progressView.stopAnim();
            progressView.setVisibility(View.GONE);
        }
    }

    public void show() {
        super.show();
        // Looked up on the first show and again after each dismiss, since dismiss nulls the field.
        if (progressView == null) {
            progressView = findViewById(AppInfoUtil.getResId(context, "id", "sf_iv_progress_dialog_loading"));
        }
        progressView.startAnim();
        progressView.setVisibility(View.VISIBLE);
    }
}
