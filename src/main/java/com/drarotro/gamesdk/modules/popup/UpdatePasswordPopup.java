/*
 * Runs a full-screen password-change window whose one layout holds three pages, shown one at a
 * time: change by old password, send an SMS code to the bound mobile, and set a new password with
 * that code. Click handlers switch pages by toggling visibility, check input locally, and send
 * requests through HttpService with one shared listener. The send-code cooldown is kept as a
 * timestamp on UuuoApplication, so it survives building a new popup. Closing always re-shows the
 * SDK float view's popup, and the closeFloatPopup flag, reset on each show, decides whether that
 * popup is closed again.
 */
package com.drarotro.gamesdk.modules.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.UuuoApplication;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.http.HttpService;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.open.UGameNetListener;
import com.drarotro.gamesdk.utils.RegexUtil;
import com.drarotro.gamesdk.utils.ShowMessageUtils;
import com.drarotro.gamesdk.utils.StringUtils;
import com.drarotro.gamesdk.utils.Utils;

public class UpdatePasswordPopup extends PopupWindow {
    /**
     * Used for every resource lookup and toast, and as the context of the anchor view built in
     * dismiss.
     */
    private Activity activity;
    private View contentView;

    // 主界面
    private RelativeLayout updatePasswordView;
    private ImageView setPasswordBackIv;
    private TextView confirmTv, forgetPasswordTv;
    private EditText oldPasswordEdit, newPasswordEdit, confirmNewPasswordEdit;

    // 发送验证码界面
    private RelativeLayout sendCodeView;
    private ImageView forgetPasswordBack;
    private TextView mobileText;
    private EditText verCodeEdit;
    private TextView nextTv;
    private TextView sendCodeTv;

    // 设置新密码界面
    private RelativeLayout setPasswordView;
    private TextView resetConfirmTv;
    private EditText resetPasswordEdit, resetConfirmPasswordEdit;
    private ImageView resetPasswordToggle, resetConfirmPasswordToggle;
    private ImageView resetPasswordBack;
    /**
     * The full 60-second cooldown, started on each send; dismiss cancels it and sets it to null.
     */
    private CountDownTimer sendCodeTimer;


    // 当前界面的标志，为 true 时关闭本界面也会关闭悬浮窗弹窗
    private boolean closeFloatPopup = true;

    /**
     * Created only when the popup opens inside an unfinished cooldown and stays null otherwise,
     * which dismiss checks before cancelling.
     */
    private CountDownTimer remainingTimer = null;

    public interface UpdatePasswordCallback {
    }

    /**
     * Inflates the layout by resource name, sizes the window to fill the screen and wires up the
     * views; focusable plus outside-touchable lets a touch outside or the back key dismiss the
     * window with closeFloatPopup still true.
     */
    public UpdatePasswordPopup(Activity mActivity) {
        super(mActivity);
        this.activity = mActivity;
        contentView = LayoutInflater.from(activity).inflate(
                AppInfoUtil.getResId(activity, "layout", "new_uuuo_activity_update_password"), null);
        setContentView(contentView);
        // 设置宽高为全屏
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setFocusable(true);
        setOutsideTouchable(true);

        update();

        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Must run after setContentView, since every view lookup goes through contentView.
        initViews();
    }

    /**
     * Finds the views of all three pages, fills in the bound mobile, opens on the send-code page,
     * restores the cooldown state and attaches every listener.
     */
    private void initViews() {

        updatePasswordView = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "update_password_view"));
        setPasswordBackIv = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "set_password_back"));
        confirmTv = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "confirm_bind_mobile"));
        forgetPasswordTv = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "forget_paswd_tv"));
        oldPasswordEdit = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "input_password_edit"));
        newPasswordEdit = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "input_password_n_edit"));
        confirmNewPasswordEdit = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "input_password_nag_edit"));

        sendCodeView = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "send_yzm_view"));
        forgetPasswordBack = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "forget_password_back"));
        mobileText = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "mobile_tv"));
        verCodeEdit = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "ver_code_edit"));
        nextTv = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "next_tv"));

        setPasswordView = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "set_password_view"));
        resetConfirmTv = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "confirm_bind_mobile1"));
        resetPasswordEdit = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "input_password_edit1"));
        resetConfirmPasswordEdit = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "input_password_ag_edit"));
        resetPasswordToggle = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "clean_password_iv"));
        resetConfirmPasswordToggle = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "clean_password_ag_iv"));
        resetPasswordBack = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "set_password_back1"));
        sendCodeTv = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "send_yz_tv"));

        // The mobile label is filled only when a bound number exists; otherwise it keeps its text
        // from the layout.
        if (!StringUtils.isEmpty(AppInfoUtil.boundMobile)) {
            mobileText.setText(RegexUtil.phoneNoHide(AppInfoUtil.boundMobile));
        }

        // The popup opens on the send-code page; the old-password page is the one hidden here, and
        // no listener below makes it visible.
        updatePasswordView.setVisibility(View.GONE);
        sendCodeView.setVisibility(View.VISIBLE);
        setPasswordView.setVisibility(View.GONE);

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so surrounding spaces neither count toward the length nor
                // reach the server.
                String oldPsw = oldPasswordEdit.getText().toString().trim();
                String newpsw = newPasswordEdit.getText().toString().trim();
                String newAgPpsw = confirmNewPasswordEdit.getText().toString().trim();
                if (!StringUtils.isEmpty(oldPsw)) {
                    // Both new entries need at least 6 characters after trimming, e.g. "abc12" (5)
                    // is rejected before the equality check; an empty old password is caught
                    // before either.
                    if (newpsw.length() >= 6 && newAgPpsw.length() >= 6) {
                        if (newpsw.equals(newAgPpsw)) {
                            // Only this branch sends a request; every other branch shows a toast
                            // and leaves the fields as typed.
                            HttpService.updatePassWord(activity, oldPsw, newpsw, authCallback);
                        } else {
                            ShowMessageUtils.show(activity, "两次密码不一致，请检查密码！");
                        }
                    } else {
                        ShowMessageUtils.show(activity, "请检查密码格式是否符合规范！");
                    }
                } else {
                    ShowMessageUtils.show(activity, "请填写旧密码！");
                }
            }
        });
        setPasswordBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag before dismiss keeps the float-view popup open, since dismiss
                // re-shows it and closes it again only while the flag is true.
                closeFloatPopup = false; // 设置为非当前界面
                UpdatePasswordPopup.this.dismiss();
            }
        });
        forgetPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the old-password page and shows the send-code page; the set-password page
                // is left as it is.
                updatePasswordView.setVisibility(View.GONE);
                sendCodeView.setVisibility(View.VISIBLE);
            }
        });
        forgetPasswordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the main page's back button: the float-view popup is left showing.
                closeFloatPopup = false; // 设置为非当前界面
                UpdatePasswordPopup.this.dismiss();
            }
        });
        // 距上次发送验证码经过的时间
        // The last send time lives on the application object, so the cooldown carries across popup
        // instances. If a code was sent 45 000 ms ago, a 15 000 ms timer resumes the countdown
        // from 15秒.
        long sinceLastSend = System.currentTimeMillis() - UuuoApplication._send_code_update_psw_time;
        // 60000 ms is the cooldown; e.g. with 70 000 ms elapsed the button is enabled right away
        // with its normal label.
        if (sinceLastSend >= 60000) {
            sendCodeTv.setEnabled(true);
            sendCodeTv.setText("发送验证码");
        } else {
            sendCodeTv.setEnabled(false);
            remainingTimer = getRemainingTimer(60000 - sinceLastSend);
            remainingTimer.start();
        }
        // Built but not started here; it starts on each accepted send tap. It ticks every 1000 ms
        // and shows whole seconds left, rounded down by integer division, e.g. 42 500 ms shows
        // 42秒.
        sendCodeTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                sendCodeTv.setText((millisUntilFinished / 1000) + "秒");
            }

            public void onFinish() {
                sendCodeTv.setEnabled(true);
                sendCodeTv.setText("发送验证码");
            }
        };

        sendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid or missing bound number only shows a toast and leaves the stored
                // timestamp and the button as they were.
                if (Utils.isPhoneNumberValid(AppInfoUtil.boundMobile)) {
                    // The timestamp is stored before the request, so the cooldown counts from the
                    // tap whatever the request returns; getMobileCode gets no listener, so this
                    // popup never sees its result.
                    UuuoApplication._send_code_update_psw_time = System.currentTimeMillis();
                    // Disabling the button blocks further sends until a timer's onFinish enables
                    // it again.
                    v.setEnabled(false);
                    sendCodeTimer.start();
                    HttpService.getMobileCode(activity, AppInfoUtil.boundMobile);
                } else {
                    ShowMessageUtils.show(activity, "请检查手机号码是否正确");
                }
            }
        });

        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String yzmStr = verCodeEdit.getText().toString().trim();
                // Checks only that a bound number exists and that a code was typed; the code
                // itself is not sent until the new password is confirmed.
                if (!StringUtils.isEmpty(AppInfoUtil.boundMobile)) {
                    if (!StringUtils.isEmpty(yzmStr)) {
                        sendCodeView.setVisibility(View.GONE);
                        setPasswordView.setVisibility(View.VISIBLE);
                    } else {
                        ShowMessageUtils.show(activity, "请输入验证码");
                    }
                } else {
                    ShowMessageUtils.show(activity, "已绑定号码异常");
                }
            }
        });

        resetPasswordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the code page without clearing the typed code, so the same code is
                // sent on the next confirm.
                sendCodeView.setVisibility(View.VISIBLE);
                setPasswordView.setVisibility(View.GONE);
            }
        });
        resetConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String resetPswStr = resetPasswordEdit.getText().toString().trim();
                String resetConfirmPswStr = resetConfirmPasswordEdit.getText().toString().trim();
                // The code is read again from the send-code page's field, which keeps its text
                // while that page is hidden.
                String yzmStr = verCodeEdit.getText().toString().trim();

                // Same rules as the main page, at least 6 characters after trimming and both
                // entries equal; no old password is asked for, as the code and the bound mobile go
                // with the request.
                if (resetPswStr.length() >= 6 && resetConfirmPswStr.length() >= 6) {
                    if (resetPswStr.equals(resetConfirmPswStr)) {
                        HttpService.forgetPswUpdate(activity, AppInfoUtil.boundMobile, yzmStr, resetPswStr, authCallback);
                    } else {
                        ShowMessageUtils.show(activity, "两次密码不一致，请检查密码！");
                    }
                } else {
                    ShowMessageUtils.show(activity, "请检查密码格式是否符合规范！");
                }
            }
        });
        // Any input type other than exactly a visible password counts as hidden, so the first tap
        // shows plain text unless the layout already uses a visible password.
        resetPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resetPasswordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    // 切换为密文显示
                    resetPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    resetPasswordToggle.setImageResource(AppInfoUtil.getResId(activity, "drawable", "uuuo_password_close"));
                } else {
                    // 切换为明文显示
                    resetPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    resetPasswordToggle.setImageResource(AppInfoUtil.getResId(activity, "drawable", "uuuo_eye_normal_black"));
                }
            }
        });
        // Works like the toggle above, on the confirmation field and its own icon.
        resetConfirmPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resetConfirmPasswordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    // 切换为密文显示
                    resetConfirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    resetConfirmPasswordToggle.setImageResource(AppInfoUtil.getResId(activity, "drawable", "uuuo_password_close"));
                } else {
                    // 切换为明文显示
                    resetConfirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    resetConfirmPasswordToggle.setImageResource(AppInfoUtil.getResId(activity, "drawable", "uuuo_eye_normal_black"));
                }
            }
        });
    }
    /**
     * Builds, without starting, a timer for whatever remains of the cooldown, ticking each 1000
     * ms; its onFinish enables the button just as the full timer does, e.g. 15 000 ms left first
     * shows 15秒 and counts down from there.
     */
    private CountDownTimer getRemainingTimer(long time) {
        CountDownTimer countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long l) {
                sendCodeTv.setText(l / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                sendCodeTv.setEnabled(true);
                sendCodeTv.setText("发送验证码");
            }
        };
        return countDownTimer;
    }

    /**
     * Shared by both flows. On failure the popup stays open and shows the server message. On
     * success the toast goes to the SDK's current activity, and the float-view popup is not closed
     * because closeFloatPopup is cleared first.
     */
    UGameNetListener authCallback = new UGameNetListener() {
        @Override
        public void authSuccess(Object data) {
            ShowMessageUtils.show(UuuoSDK.getInstance().getsActivity(), "修改成功");
            closeFloatPopup = false;
            UpdatePasswordPopup.this.dismiss();
        }

        @Override
        public void authFail(String msg) {
            ShowMessageUtils.show(activity, msg);
        }
    };

    /**
     * Returns this popup so the call can be chained; the argument is not kept.
     */
    public UpdatePasswordPopup setCallback(UpdatePasswordCallback callback) {
        return this;
    }

    /**
     * Both timers are cancelled and cleared, so no tick or finish touches the views after closing.
     * The float-view popup is always re-shown centred. It is then closed again only when closeFloatPopup
     * is still true, meaning the window was closed by an outside touch or the back key rather than
     * by a back button or a success.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (remainingTimer != null) {
            remainingTimer.cancel();  // 取消定时器
            remainingTimer = null;
        }
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();  // 取消定时器
            sendCodeTimer = null;
        }
        // The static reference in PopupManager is cleared on every dismiss, whatever closed the
        // window.
        PopupManager.updatePasswordPopup = null;
        if (UuuoSDK.getInstance().getFloatView() != null) {
            if (UuuoSDK.getInstance().getFloatView().getPopup() != null) {
                UuuoSDK.getInstance().getFloatView().getPopup().showAtLocation(new View(activity),
                        Gravity.CENTER, 0, 0);

            }
        }
        // Runs after the re-show, so when the flag is still true the float-view popup is shown and
        // then closed at once.
        if (UuuoSDK.getInstance().getFloatView() != null) {
            if (closeFloatPopup) {
                if (UuuoSDK.getInstance().getFloatView().getPopup() != null) {
                    UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
                }
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Resetting here matters because an earlier dismiss may have cleared the flag; without it,
        // an outside-touch close of a popup shown again would leave the float-view popup open.
        closeFloatPopup = true; // 设置为当前界面
        super.showAtLocation(parent, gravity, x, y);
    }
}
