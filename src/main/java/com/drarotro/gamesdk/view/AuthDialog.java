/*
 * Shows a modal prompt with an optional title, a message and one or two buttons, set up through
 * chained setters that only store strings and flags. The stored values reach the views in
 * refreshViews, which runs at the end of onCreate and again after every show, so setter changes
 * made between shows appear on the next show. Button clicks go to an OnClickBottomListener and do
 * not close the dialog themselves. Because the back key and outside touches are ignored, closing
 * the dialog is left to the listener's code.
 */
package com.drarotro.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarotro.gamesdk.R;
import com.drarotro.gamesdk.AppInfoUtil;

/**
 * 认证弹窗
 */
public class AuthDialog extends Dialog {

    private View contentView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;
    /**
     * Public, and also settable through setOnClickBottomListener; while it is null, clicks on
     * either button do nothing.
     */
    public OnClickBottomListener onClickBottomListener;
    private String message;
    private String negtive;
    private String positive;
    private String title;
    private TextView titleView;
    /**
     * When true, only the positive button is shown, and the negative button and the divider are
     * hidden.
     */
    private boolean isSingle = false;
    // 分割线
    private View columnLine;

    public AuthDialog(Context context) {
        // The theme comes from the generated R class, while the layout and every view below are
        // looked up by resource name through AppInfoUtil.getResId.
        super(context, R.style.AuthDialog);
    }

    /**
     * The listeners read onClickBottomListener at click time, so a listener set after the dialog
     * was created still receives clicks.
     */
    private void bindClickListeners() {

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
            }
        });
    }

    private void bindViews(View contentView) {
        this.contentView = contentView;
        // Must run after setContentView, because findViewById on a Dialog searches the window's
        // current content.
        this.negativeButton = findViewById(AppInfoUtil.getResId(getContext(), "id", "negtive"));
        this.positiveButton = findViewById(AppInfoUtil.getResId(getContext(), "id", "positive"));
        this.titleView = findViewById(AppInfoUtil.getResId(getContext(), "id", "title"));
        this.messageView = findViewById(AppInfoUtil.getResId(getContext(), "id", "message"));
        this.columnLine = findViewById(AppInfoUtil.getResId(getContext(), "id", "column_line"));
    }

    private void initContentView() {
        // Inflates the layout by its resource name; this has to happen before bindViews looks up
        // the child views.
        setContentView(View.inflate(getContext(), AppInfoUtil.getResId(getContext(), "layout", "uuuo_view_dialog_small"), null));
    }

    /**
     * Copies the stored values into the views. For example, with title null and positive "OK", the
     * title view is set to GONE and takes no space, the positive button reads "OK", and the
     * negative button falls back to 取消.
     */
    private void refreshViews() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else
            titleView.setVisibility(View.GONE);
        // An empty message leaves whatever text the message view already has, either from the
        // layout or from an earlier show.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        if (!TextUtils.isEmpty(positive)) {
            positiveButton.setText(positive);
        } else {
            // An empty or null label falls back to the default on every refresh, so clearing a
            // label brings the default back.
            positiveButton.setText("确定");
        }
        if (!TextUtils.isEmpty(negtive)) {
            negativeButton.setText(negtive);
        } else {
            negativeButton.setText("取消");
        }
        // Both branches set visibility explicitly, so switching isSingle back to false between
        // shows restores the negative button and the divider.
        if (isSingle) {
            columnLine.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            columnLine.setVisibility(View.VISIBLE);
        }
    }

    public String get_message() {
        return this.message;
    }

    public String get_negtive() {
        return this.negtive;
    }

    public String get_positive() {
        return this.positive;
    }

    public String get_title() {
        return this.title;
    }

    public boolean is_is_single() {
        return this.isSingle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: the content must be set before bindViews runs, and the views must be
        // bound before refreshViews and the click listeners use them.
        initContentView();
        // Outside touches do not cancel the dialog, and onKeyDown below swallows back, so the user
        // cannot dismiss it without a button.
        setCanceledOnTouchOutside(false);
        bindViews(contentView);
        refreshViews();
        bindClickListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it neither cancels nor dismisses the dialog;
        // other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public AuthDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public AuthDialog set_is_single(boolean isSingle) {
        this.isSingle = isSingle;
        return this;
    }

    public AuthDialog set_message(String message) {
        this.message = message;
        return this;
    }

    public AuthDialog set_negtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public AuthDialog set_positive(String positive) {
        this.positive = positive;
        return this;
    }

    public AuthDialog set_title(String title) {
        this.title = title;
        return this;
    }

    /**
     * On the first call, super.show creates the dialog, and onCreate already refreshes the views.
     * The extra refresh here applies setter changes made after the dialog was created.
     */
    public void show() {
        super.show();
        refreshViews();
    }

    /**
     * Implementers decide what each button does, including whether the dialog is dismissed.
     */
    public static interface OnClickBottomListener {
        void onNegtiveClick();

        void onPositiveClick();
    }
}
