/*
 * A confirmation dialog for leaving the game. onCreate inflates its layout and wires three buttons
 * to this dialog, which reports the user's choice through the UGameListener passed to the
 * constructor. The ok button dismisses and reports SUCCESS. The close button dismisses and reports
 * CANCLE. The cancel button only dismisses, with no callback, and when the listener is null
 * onClick returns before doing anything. Every style, layout, id and drawable is resolved at
 * runtime by type and name through AppInfoUtil.getResId.
 */
package com.drarotro.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.open.UGameListener;
import com.drarotro.gamesdk.open.UGameState;

/**
 * 游戏退出提示框
 */
public class GameExitDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private UGameListener<String> listener;
    private ImageView contentImage;
    private TextView okButton, cancelButton, closeButton;

    /**
     * Only the context and listener are stored here; the views are looked up later in onCreate,
     * once the layout exists.
     */
    public GameExitDialog(Context context, UGameListener<String> listener) {
        super(context, AppInfoUtil.getResId(context, "style", "uuuo_alert_dialog"));
        this.context = context;
        this.listener = listener;
    }

    /**
     * Must run after setContentView; before that, findViewById finds nothing and the
     * setOnClickListener calls below would throw.
     */
    private void initViews() {
        contentImage = findViewById(AppInfoUtil.getResId(context, "id", "image_content"));
        okButton = findViewById(AppInfoUtil.getResId(context, "id", "btn_ok"));
        cancelButton = findViewById(AppInfoUtil.getResId(context, "id", "btn_cancel"));
        closeButton = findViewById(AppInfoUtil.getResId(context, "id", "menu_close"));

        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        contentImage.setImageResource(AppInfoUtil.getResId(context, "drawable", "uuuo_exit_default"));
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Cancel dismisses silently; every other click, ok or the close button, falls through to
        // the branch that dismisses and then calls back.
        if (v.getId() == AppInfoUtil.getResId(context, "id", "btn_cancel")) {
            dismiss();
        } else {
            int resId = AppInfoUtil.getResId(context, "id", "btn_ok");
            // dismiss comes before the callback, so the listener runs with the dialog already
            // closing.
            dismiss();
            if (v.getId() == resId) {
                listener.callback(UGameState.SUCCESS, "用户确认退出", "");
            } else {
                listener.callback(UGameState.CANCLE, "用户取消操作", "");
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppInfoUtil.getResId(context, "layout", "uuuo_view_game_exit"));
        initViews();
        // Touching outside does not close the dialog, so a choice has to go through the buttons;
        // the back key is not blocked here.
        setCanceledOnTouchOutside(false);
    }
}
