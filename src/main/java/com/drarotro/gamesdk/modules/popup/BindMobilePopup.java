/*
 * Runs a two-step phone binding flow in one full-screen popup: the first panel takes a phone
 * number and verification code, and the second takes a password and its confirmation. Sending a
 * code starts a 60-second cooldown. Its start time is kept in the static
 * UuuoApplication._send_code_last_time, so a popup built later resumes the wait. The next button
 * calls HttpService.getMobileBindStatus before switching panels. The confirm button passes the
 * saved phone and code, plus the password, to HttpService.bindByMobile with bindListener.
 * Dismissing cancels the timers, clears PopupManager.bindMobilePopup and decides whether the
 * floating window from UuuoSDK stays open.
 */
package com.drarotro.gamesdk.modules.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.UuuoApplication;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.entity.http.HttpResult;
import com.drarotro.gamesdk.http.HttpService;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.open.UGameNetListener;
import com.drarotro.gamesdk.utils.ShowMessageUtils;
import com.drarotro.gamesdk.utils.StringUtils;
import com.drarotro.gamesdk.utils.Utils;

public class BindMobilePopup extends PopupWindow {

    private Activity activity;

    private View rootView;
    /**
     * Created unstarted in initViews and started by each accepted send tap. It is separate from
     * resendTimer, which only covers a cooldown that was already running when the popup was built.
     */
    private CountDownTimer codeTimer; // 获取验证码的倒计时
    /**
     * showAtLocation resets this to true, and only the bind_mobile_back tap sets it false. A
     * dismiss after a successful bind therefore closes the floating window as well.
     */
    private boolean closeFloatPopup = true; // 关闭时是否一并关闭悬浮球窗口 false 表示保留悬浮球窗口

    View bindMobileView;
    View setPasswordView;
    TextView sendCodeView;
    EditText mobileInput;
    EditText verifyCodeInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    ImageView passwordToggle;
    ImageView confirmPasswordToggle;

    /**
     * phone and verifyCode are written on every next tap, before validation, and the confirm tap
     * reads them later.
     */
    private String phone;
    private String verifyCode;
    /**
     * Stays null unless the popup is built during a running cooldown; dismiss cancels it and sets
     * it back to null.
     */
    private CountDownTimer resendTimer = null;
    public interface BindMobileHost {

    }

    /**
     * Inflates the layout, sizes the window to fill the screen and wires every listener through
     * initViews; nothing is shown until showAtLocation is called.
     */
    public BindMobilePopup(Activity activity) {
        super(activity);
        this.activity = activity;

        // 获取布局文件并设置
        rootView = LayoutInflater.from(activity).inflate(AppInfoUtil.getResId(BindMobilePopup.this.activity, "layout", "new_uuuo_activity_bind_mobile"), null);
        setContentView(rootView);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // Colour 0 gives a fully transparent window background, so only the layout's own
        // backgrounds show.
        setBackgroundDrawable(new ColorDrawable(0));

        initViews();
    }

    public BindMobilePopup withHost(BindMobileHost host) {
        return this;
    }

    private void initViews() {
        // 初始化控件
        this.bindMobileView = rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "bind_mobile_view"));
        this.setPasswordView = rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "set_password_view"));
        this.mobileInput = rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "input_mobile_edit"));
        this.verifyCodeInput = rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "ver_code_edit"));
        this.sendCodeView = rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "send_yz_tv"));
        this.passwordInput = rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "input_password_edit"));
        this.confirmPasswordInput = rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "input_password_ag_edit"));
        this.passwordToggle = rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "clean_password_iv"));
        this.confirmPasswordToggle = rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "clean_password_ag_iv"));

        this.bindMobileView.setVisibility(View.VISIBLE);
        this.setPasswordView.setVisibility(View.GONE);

        //距离上次发送验证码的时间
        long sinceLastSend = System.currentTimeMillis()- UuuoApplication._send_code_last_time ;
        // Worked example: a code sent 20 000 ms ago gives sinceLastSend 20000. The button stays
        // disabled and resendTimer runs for the remaining 40 000 ms, showing about "40秒" down to
        // "0秒".
        if(sinceLastSend>=60*1000){
            // Exactly 60 000 ms or more since the last send counts as cooled down, so the button
            // starts enabled.
            this.sendCodeView.setEnabled(true);
            this.sendCodeView.setText("发送验证码");
        }else{
            this.sendCodeView.setEnabled(false);
            // The timer runs only for what is left of the 60-second window, and its onFinish
            // restores the same label that codeTimer's onFinish uses.
            resendTimer = new CountDownTimer(60*1000-sinceLastSend, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 39 600 ms remaining shows as 39秒.
                    sendCodeView.setText(millisUntilFinished / 1000 +"秒");
                }
                @Override
                public void onFinish() {
                    sendCodeView.setEnabled(true);
                    sendCodeView.setText("发送验证码");
                }
            }.start();
        }
        //初始化计时器 记录验证码发送频率
        codeTimer =  new CountDownTimer(60*1000, 1000) {
            // The button stays disabled while resendTimer runs, so codeTimer can only be started
            // after it has finished; in this class the two never count down together.
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeView.setText(millisUntilFinished / 1000 +"秒");
            }
            @Override
            public void onFinish() {
                sendCodeView.setEnabled(true);
                sendCodeView.setText("发送验证码");
            }
        };

        // 发送验证码
        sendCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // send verify code
                String phoneStr = mobileInput.getText().toString().trim();
                // Only a number accepted by Utils.isPhoneNumberValid starts the cooldown and the
                // request; otherwise a message appears and the button stays enabled.
                if(Utils.isPhoneNumberValid(phoneStr)){
                    // 记录最后发送验证码时间
                    UuuoApplication._send_code_last_time = System.currentTimeMillis();
                    // 先禁用发送按钮，再次发送至少60s
                    v.setEnabled(false);
                    // The cooldown starts before the request and no callback re-enables the
                    // button, so a failed request still locks it for 60 seconds.
                    codeTimer.start();
                    HttpService.getMobileCode(activity, phoneStr);
                }else{
                    ShowMessageUtils.show(activity,"请检查手机号码是否正确");
                }
            }
        });

        // 关闭绑定窗口
        rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "bind_mobile_back")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatPopup = false;
                dismiss();
            }
        });

        // 点击下一步
        rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "bind_mobile_next")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = mobileInput.getText().toString().trim();
                verifyCode = verifyCodeInput.getText().toString().trim();

                // check phone number and code
                if (StringUtils.isEmpty(phone)) {
                    ShowMessageUtils.show(activity, "请填写手机号");
                    return;
                }
                // Only emptiness is checked here; the phone format is checked only on the
                // send-code tap.
                if (StringUtils.isEmpty(verifyCode)) {
                    ShowMessageUtils.show(activity, "请填写验证码");
                    return;
                }

                // 绑定手机前检查手机号码是否被绑定
                HttpService.getMobileBindStatus(activity,phone,new UGameNetListener<HttpResult>(){
                    @Override
                    public void authSuccess(HttpResult o) {
                        // The panel switches only in the success callback; a failure leaves the
                        // phone panel up and shows the server's message.
                        bindMobileView.setVisibility(View.GONE);
                        setPasswordView.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void authFail(String msg) {
                        ShowMessageUtils.show(activity, msg);
                    }
                });

            }
        });

        // 关闭/返回设置密码面板
        rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "set_password_back")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back keeps the typed passwords. Pressing next again re-reads and rechecks
                // the phone and code.
                bindMobileView.setVisibility(View.VISIBLE);
                setPasswordView.setVisibility(View.GONE);
            }
        });

        // 确认绑定
        rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "confirm_bind_mobile")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so leading and trailing spaces are neither counted nor
                // sent to bindByMobile.
                String password = passwordInput.getText().toString().trim();
                String confirmPassword = confirmPasswordInput.getText().toString().trim();

                // check password and confirm password
                if (password.length() < 6 || confirmPassword.length() < 6) {
                    ShowMessageUtils.show(activity, "请检查密码格式是否符合规范！");
                    return;
                }
                // Example: "abc123" and "abc124" pass the length check but fail here, while
                // "abc12" was already rejected above. bindByMobile runs only when both checks
                // pass.
                if (!password.equals(confirmPassword)) {
                    ShowMessageUtils.show(activity, "两次密码不一致，请检查密码！");
                    return;
                }

                // send bind request
                HttpService.bindByMobile(activity, phone, verifyCode, password, bindListener);
            }
        });

        //清除手机输入
        rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "clean_mobile_iv")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileInput.setText("");
            }
        });

        //清除验证码输入
        rootView.findViewById(AppInfoUtil.getResId(this.activity, "id", "clean_yz_iv")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeInput.setText("");
            }
        });

        passwordToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field counts as visible only when its type is exactly TEXT |
                // VISIBLE_PASSWORD. Any other type, including the layout's starting one, switches
                // to visible on the tap, and the icon changes with it.
                if(passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggle.setImageResource(AppInfoUtil.getResId(activity,"drawable","uuuo_password_close"));
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordToggle.setImageResource(AppInfoUtil.getResId(activity,"drawable","uuuo_eye_normal_black"));
                }
            }
        });

        confirmPasswordToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmPasswordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPasswordToggle.setImageResource(AppInfoUtil.getResId(activity,"drawable","uuuo_password_close"));
                } else {
                    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmPasswordToggle.setImageResource(AppInfoUtil.getResId(activity,"drawable","uuuo_eye_normal_black"));
                }

            }
        });

    }

    // 绑定和修改密码监听类
    UGameNetListener bindListener = new UGameNetListener() {
        // As a field initializer, this runs before the constructor body and so exists before
        // initViews. On success, dismiss runs with closeFloatPopup still true, so the floating
        // window closes too.
        @Override
        public void authSuccess(Object o) {
            // 提示绑定成功
            ShowMessageUtils.show(UuuoSDK.getInstance().getsActivity(), "绑定成功");
            dismiss();
        }

        @Override
        public void authFail(String err) {
            ShowMessageUtils.show(activity, err);
        }
    };

    @Override
    public void dismiss() {
        // The window closes first and the cleanup below runs on every call. The null checks let a
        // repeated dismiss skip the timers.
        super.dismiss();

        // 取消获取验证码的计时器线程
        if(resendTimer!=null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }

        // 显示悬浮球
        if(UuuoSDK.getInstance().getFloatView()!=null){
            // The floating window is shown here every time and closed again below when
            // closeFloatPopup is true, so only a back tap leaves it visible.
            if(UuuoSDK.getInstance().getFloatView().getPopup()!=null){
                // 显示悬浮球窗口
                UuuoSDK.getInstance().getFloatView().getPopup().showAtLocation(new View(activity), Gravity.CENTER, 0, 0);
            }
        }
        // 清除绑定窗口
        PopupManager.bindMobilePopup = null;
        if(UuuoSDK.getInstance().getFloatView()!=null){
            if(UuuoSDK.getInstance().getFloatView().getPopup()!=null && this.closeFloatPopup){
                UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Resetting on each show keeps a back tap from an earlier showing from carrying over.
        this.closeFloatPopup = true;
        super.showAtLocation(parent, gravity, x, y);
    }
}
