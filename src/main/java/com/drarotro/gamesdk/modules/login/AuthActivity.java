/*
 * Runs the SDK's login screens inside one activity and swaps between a welcome/auto-login screen,
 * a tourist screen, an account screen and a mobile screen with code and password tabs. onCreate
 * reads the intent extras and resets the static auto-login flag, then asks for permissions. Only
 * after every permission is granted does showLoginView pick the first screen. Each screen replaces
 * the whole content view and rebinds its own listeners, which hand login work to the presenter.
 * Screens share the loginMode field, the countdown timers, the auto-login handler, the static
 * SdkConfig flags and the static last-send timestamp; onDestroy cancels the handler and the
 * timers.
 */
package com.drarotro.gamesdk.modules.login;

import android.Manifest.permission;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.UuuoApplication;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.base.BaseActivity;
import com.drarotro.gamesdk.modules.login.contract.LoginPresenter;
import com.drarotro.gamesdk.modules.login.contract.LoginView;
import com.drarotro.gamesdk.modules.login.presenter.LoginPresenterImpl;
import com.drarotro.gamesdk.open.UGameState;
import com.drarotro.gamesdk.permission.PermissionCallback;
import com.drarotro.gamesdk.permission.PermissionsManager;
import com.drarotro.gamesdk.utils.FixMemLeak;
import com.drarotro.gamesdk.utils.HttpUtils;
import com.drarotro.gamesdk.utils.ShowMessageUtils;
import com.drarotro.gamesdk.utils.StringUtils;
import com.drarotro.gamesdk.utils.Utils;
import com.drarotro.gamesdk.weixin.base.WeChatLoginBase;

public class AuthActivity extends BaseActivity implements LoginView {
    /**
     * Set only when a WeChat button is tapped, from the presenter's getWeixinApi, so that
     * onActivityResult can forward results to it; it stays null until then.
     */
    private WeChatLoginBase wechatHandler;

    /**
     * Full 60 s cooldown for the send-code button. Each mobile-screen load builds it without
     * starting it, and only a valid send tap starts it.
     */
    private CountDownTimer mobileCodeTimer;
    /**
     * Shorter timer that finishes a cooldown begun earlier, started when the mobile screen opens
     * less than 60 s after the last send.
     */
    private CountDownTimer accountCodeTimer = null;

    /**
     * Records which screen opened the mobile view: 0 for the tourist screen, 1 for the account
     * screen. It starts at 0, so if showLoginView or the offline fallback opens the mobile view,
     * its back button leads to the tourist screen.
     */
    private int loginMode = 0;
    private LoginPresenter presenter;
    /**
     * handler and timeoutRunnable stay null until scheduleAutoLogin runs; the welcome screen's
     * buttons use them only after that call in the same method.
     */
    Handler handler;
    Runnable timeoutRunnable;

    /**
     * Both are overwritten in onCreate from intent extras before showLoginView reads them, so
     * these initial values are not the ones used.
     */
    private boolean fastLogin = true;
    private boolean switchAccount = true;

    /**
     * 延迟2.5秒后自动登录, 用户中途切换账号则取消
     */
    private void scheduleAutoLogin() {
        // The static flag is read when the delay fires, not when it is posted, so setting it to
        // true anywhere before then stops the login. First-play users get a tourist login, and
        // others get a token login.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!SdkConfig.autoLoginCancelled) {
                    //判断是否有网络
                    if (HttpUtils.isNetworkConnected(activity)) {
                        //判读是否游客登录
                        if (UuuoSDK.getInstance().getIsFirstPlay()) {
                            presenter.touristLogin(activity);
                        } else {
                            presenter.tokenLogin(activity);
                        }
                    } else {
                        // When offline, fall back to mobile login with hideOnReturn true. The
                        // network is checked only when the delay fires, not when it is scheduled.
                        loadLoginByMobileView(true);// 切换到手机登录界面
                        ShowMessageUtils.show(activity, AppInfoUtil.getResId(context, "string", "check_net"));
                    }
                }
            }
        };
        // The no-argument Handler binds to the looper of the thread making the call; this is
        // called during screen setup, so run executes on that same thread 2500 ms later.
        handler = new Handler();
        handler.postDelayed(timeoutRunnable, 2500);

    }

    private void requestPermissions() {
        String[] requestPermissions = {
                permission.READ_EXTERNAL_STORAGE,
                permission.WRITE_EXTERNAL_STORAGE,
                permission.READ_PHONE_STATE
        };
        // The callback decides the activity's fate: if everything is granted, the first screen is
        // shown; if not, the SDK login listener receives FAIL and the activity finishes without
        // showing any screen.
        PermissionsManager.getManager(this).request(requestPermissions).execute(new PermissionCallback() {
            @Override
            public void onResult(boolean allGranted) {
                if (allGranted) {
                    showLoginView();
                } else {
                    // The message is looked up by resource name at call time; the third callback
                    // argument is always empty on this path.
                    UuuoSDK.getInstance().getLoginListener().callback(UGameState.FAIL, getString(AppInfoUtil.getResId(context, "string", "reject_perm")), "");
                    doFinish();
                }
            }
        });
    }

    /**
     * Picks the first screen. switchAccount true gives the account screen with the current account
     * shown. When it is false: first play gives the tourist welcome (mode 0); an empty session
     * token gives the account screen with the current account hidden; a token with fastLogin false
     * gives the mobile screen with hideOnReturn true; a token with fastLogin true gives the user
     * welcome (mode 1).
     */
    private void showLoginView() {
        boolean showWelcome = false;
        boolean hideCurrentAccount = false;
        // 优先判断 是否是切换账号
        if (!switchAccount) {
            //判读是否第一次登陆
            if (UuuoSDK.getInstance().getIsFirstPlay()) {
                //自动登录接口
                loadLoginToastView(0);
                return;
            } else {
                //判读是否token值
                if (StringUtils.isEmpty(UuuoSDK.getInstance().getSessionToken())) {
                    hideCurrentAccount = true;
                } else {
                    if (!fastLogin) {
                        loadLoginByMobileView(true);
                        return;
                    } else {
                        showWelcome = true;
                    }
                }
            }
        }
        // showWelcome is set only on the token-plus-fastLogin path, so every other path that did
        // not return ends on the account screen.
        if (showWelcome)
            loadLoginToastView(1);
        else
            loadLoginByAccount(hideCurrentAccount);
    }

    public void doFinish() {
        activity.finish();
    }

    //游客登陆
    @Override
    public void loadLoginByAccTourist(final boolean hideBackBtn) {
        // setContentView throws away the previous screen's views and listeners, so each load must
        // bind every listener again; the window is stretched to full size each time.
        activity.setContentView(AppInfoUtil.getResId(context, "layout", "new_uuuo_activity_login_acc_tourist"));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView backView = findViewById(AppInfoUtil.getResId(context, "id", "login_acc_back"));
        if (hideBackBtn) {
            backView.setVisibility(View.GONE);
        } else {
            backView.setVisibility(View.VISIBLE);
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        //继续登陆
        findViewById(AppInfoUtil.getResId(context, "id", "continue_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static flag may have been set true by a welcome-screen button, so it is
                // cleared before the manual tourist login.
                SdkConfig.autoLoginCancelled = false;
                //普通登陆接口
                presenter.touristLogin(activity);
            }
        });
        //手机登陆
        findViewById(AppInfoUtil.getResId(context, "id", "login_mobile")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before opening the mobile view so that its back button returns here, with
                // the same hideBackBtn value.
                loginMode = 0;
                loadLoginByMobileView(hideBackBtn);
            }
        });
        //微信登陆
        findViewById(AppInfoUtil.getResId(context, "id", "login_wechat")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //微信登录标记
                SdkConfig.isWechatLogin = true;
                // The returned handler replaces any earlier one, so only the latest WeChat attempt
                // receives forwarded activity results.
                wechatHandler = presenter.getWeixinApi(activity);
            }
        });
    }

    @Override
    public void loadLoginByAccount(final boolean hideCurrentAccount) {
        activity.setContentView(AppInfoUtil.getResId(context, "layout", "new_uuuo_activity_login_account"));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //当前登录账号
        if (hideCurrentAccount) {
            // The layout is inflated fresh on every call, so the row is visible by default and is
            // hidden only when asked.
            findViewById(AppInfoUtil.getResId(context, "id", "login_now_acc")).setVisibility(View.GONE);
        }
        //继续登陆
        findViewById(AppInfoUtil.getResId(context, "id", "continue_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //游客接口
                if (UuuoSDK.getInstance().getIsFirstPlay()) {
                    // The tourist branch does not clear autoLoginCancelled, unlike the token
                    // branch below.
                    presenter.touristLogin(activity);

                    //普通登陆
                } else {
                    SdkConfig.autoLoginCancelled = false;
                    presenter.tokenLogin(activity);
                }
            }
        });
        //手机登陆
        findViewById(AppInfoUtil.getResId(context, "id", "login_mobile")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Marks the account screen as the origin for the mobile view's back button.
                loginMode = 1;
                loadLoginByMobileView(hideCurrentAccount);
            }
        });
        //微信登陆
        findViewById(AppInfoUtil.getResId(context, "id", "login_wechat")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //微信登录标记
                SdkConfig.isWechatLogin = true;
                wechatHandler = presenter.getWeixinApi(activity);
            }
        });
    }

    @Override
    public void setPresneter(LoginPresenter presneter) {
        // This is the only place the presenter field is assigned; every presenter call in the
        // screens depends on it having run first.
        this.presenter = presneter;
    }

    /**
     * hideOnReturn is not used to lay out this screen; it is only passed back to whichever screen
     * the back button opens.
     */
    public void loadLoginByMobileView(final boolean hideOnReturn) {
        activity.setContentView(AppInfoUtil.getResId(context, "layout", "new_uuuo_activity_login_mobile"));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //手机号视图
        final View mobileLoginView = findViewById(AppInfoUtil.getResId(context, "id", "mobile_login_view"));
        //密码视图
        final View passwordLoginView = findViewById(AppInfoUtil.getResId(context, "id", "password_login_view"));
        // 手机号
        final TextView chose_txt_tv1 = findViewById(AppInfoUtil.getResId(context, "id", "chose_txt_tv1"));
        // 密码
        final TextView chose_txt_tv2 = findViewById(AppInfoUtil.getResId(context, "id", "chose_txt_tv2"));
        // 手机号选中标记
        final View chose_tag_tv1 = findViewById(AppInfoUtil.getResId(context, "id", "chose_tag_tv1"));
        // 密码选中标记
        final View chose_tag_tv2 = findViewById(AppInfoUtil.getResId(context, "id", "chose_tag_tv2"));

        // 手机号
        final EditText phoneEdt = findViewById(AppInfoUtil.getResId(context, "id", "input_mobile_edit"));
        // 验证码
        final EditText yzCodeEdt = findViewById(AppInfoUtil.getResId(context, "id", "ver_code_edit"));
        // 密码登陆账号
        final EditText accountEdit_mm = findViewById(AppInfoUtil.getResId(context, "id", "input_mobile_mm_edit"));
        // 密码
        final EditText passwordEdt_mm = findViewById(AppInfoUtil.getResId(context, "id", "password_mm_edit"));

        // Both countdown timers write to this same button. The click handler below starts
        // mobileCodeTimer only while the button is enabled, which happens when no cooldown is
        // left, so the two timers never run at once.
        final TextView sendVerCodeBtn = findViewById(AppInfoUtil.getResId(context, "id", "send_yz_tv"));
        // 显示 手机号登陆
        mobileLoginView.setVisibility(View.VISIBLE);
        // The screen always opens on the mobile-code tab, whichever tab was showing before.
        passwordLoginView.setVisibility(View.GONE);
        chose_txt_tv1.setTextColor(Color.parseColor("#e47714"));
        chose_txt_tv2.setTextColor(Color.parseColor("#777777"));
        chose_tag_tv1.setVisibility(View.VISIBLE);

        chose_tag_tv2.setVisibility(View.INVISIBLE);

        // The cooldown is measured from a static timestamp, so it survives rebuilding this screen.
        // Example: a code sent 15 s ago gives sinceLastSend 15000, so the button stays disabled and
        // the timer runs the remaining 45000 ms. A timestamp of 0 means never sent; it gives a
        // large value and enables the button.
        long sinceLastSend = System.currentTimeMillis() - UuuoApplication._send_code_last_time;
        if (sinceLastSend >= 60 * 1000) {
            sendVerCodeBtn.setEnabled(true);
            sendVerCodeBtn.setText("发送验证码");
        } else {
            sendVerCodeBtn.setEnabled(false);
            // onTick shows whole seconds left, truncated, so 44999 ms shows 44秒. A timer from an
            // earlier load of this view is cancelled first.
            if (accountCodeTimer != null) {
                accountCodeTimer.cancel();
            }
            // This branch runs only when sinceLastSend is under 60000, so the duration is
            // positive; for example, 59000 ms since the last send leaves a 1000 ms timer.
            accountCodeTimer = new CountDownTimer(60 * 1000 - sinceLastSend, 1000) {
                @Override
                public void onTick(long l) {
                    sendVerCodeBtn.setText((l / 1000) + "秒");
                }

                @Override
                public void onFinish() {
                    sendVerCodeBtn.setEnabled(true);
                    sendVerCodeBtn.setText("发送验证码");
                }
            }.start();
        }
        //倒计时
        if (mobileCodeTimer != null) {
            mobileCodeTimer.cancel();
        }
        // Built here so the send handler can start it. Cancelling the previous instance first
        // stops an old timer from writing to a button that is no longer on screen.
        mobileCodeTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                sendVerCodeBtn.setText((l / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                sendVerCodeBtn.setEnabled(true);
                sendVerCodeBtn.setText("发送验证码");
            }
        };
        // 密码登陆
        findViewById(AppInfoUtil.getResId(context, "id", "fast_login_mm_tv")).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields are trimmed before the empty checks, so the presenter gets values
                // without surrounding whitespace. The account is checked first, so only one
                // message shows at a time.
                String phone = accountEdit_mm.getText().toString().trim();
                String password = passwordEdt_mm.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    ShowMessageUtils.show(activity, "请填写账号");
                } else if (StringUtils.isEmpty(password)) {
                    ShowMessageUtils.show(activity, "请填写密码");
                } else {
                    presenter.accountLogin(activity, phone, password);
                }
            }
        });
        findViewById(AppInfoUtil.getResId(context, "id", "login_mobile_iv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes to whichever screen set loginMode before opening this view, passing
                // the same hideOnReturn.
                if (loginMode == 0) {
                    loadLoginByAccTourist(hideOnReturn);
                } else {
                    loadLoginByAccount(hideOnReturn);
                }
            }
        });
        // 发送短信
        sendVerCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEdt.getText().toString().trim();
                if (Utils.isPhoneNumberValid(phone)) {
                    // The timestamp is stored before the request is sent, so the cooldown starts
                    // even if sending fails, and a reloaded screen still sees it through
                    // UuuoApplication.
                    UuuoApplication._send_code_last_time = System.currentTimeMillis();
                    // 设置为不可用
                    view.setEnabled(false);
                    // The button is disabled by hand because onTick only changes the text;
                    // onFinish enables it again 60 s later.
                    mobileCodeTimer.start();
                    presenter.sendMobileCode(activity, phone);


                } else {
                    // Nothing is sent and no cooldown starts when the number fails
                    // Utils.isPhoneNumberValid.
                    ShowMessageUtils.show(activity, "请检查手机号码是否正确");
                }
            }
        });
        //手机登陆
        findViewById(AppInfoUtil.getResId(context, "id", "fast_login_tv")).setOnClickListener(new View
                                                                                                          .OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike sending a code, this checks only that the phone and code are non-empty
                // after trimming; it runs no format check before mobileCodeLogin.
                String phone = phoneEdt.getText().toString().trim();
                String code = yzCodeEdt.getText().toString().trim();

                if (StringUtils.isEmpty(phone)) {
                    ShowMessageUtils.show(activity, "请填写手机号");
                } else if (StringUtils.isEmpty(code)) {
                    ShowMessageUtils.show(activity, "请填写验证码");
                } else {
                    presenter.mobileCodeLogin(activity, phone, code);
                }
            }
        });
        // 清除手机号
        findViewById(AppInfoUtil.getResId(context, "id", "clean_mobile_mm_iv")).setOnClickListener(new View
                                                                                                            .OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the password tab's account field; the mobile field has its own clear
                // button below.
                accountEdit_mm.setText("");
            }
        });
        // 切换密码显示
        final ImageView passwordToggle = findViewById(AppInfoUtil.getResId(context, "id",
                "clean_password_mm_iv"));
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle keys only on an input type of exactly a visible password, which
                // switches to a hidden one. Any other value, including the layout's initial one,
                // switches to visible on the first tap.
                if (passwordEdt_mm.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    // Each switch sets a new input type and swaps the icon, so the icon always
                    // matches the last switch made.
                    passwordEdt_mm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggle.setImageResource(AppInfoUtil.getResId(context, "drawable",
                            "uuuo_password_close"));

                } else {
                    passwordEdt_mm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordToggle.setImageResource(AppInfoUtil.getResId(context, "drawable",
                            "uuuo_eye_normal_black"));

                }
            }
        });
        // 清除手机号
        findViewById(AppInfoUtil.getResId(context, "id", "clean_mobile_iv")).setOnClickListener(new View
                                                                                                         .OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the mobile-code tab's phone field.
                phoneEdt.setText("");
            }
        });
        // 清除验证码
        findViewById(AppInfoUtil.getResId(context, "id", "clean_yz_iv")).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View view) {
                yzCodeEdt.setText("");
            }
        });
        //切换登陆方式
        findViewById(AppInfoUtil.getResId(context, "id", "change_yz_lay")).setOnClickListener(new View
                                                                                                       .OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching tabs only changes visibility, so text typed on either tab is kept when
                // moving between them.
                mobileLoginView.setVisibility(View.VISIBLE);
                passwordLoginView.setVisibility(View.GONE);
                chose_txt_tv1.setTextColor(Color.parseColor("#e47714"));
                chose_txt_tv2.setTextColor(Color.parseColor("#777777"));
                chose_tag_tv1.setVisibility(View.VISIBLE);
                chose_tag_tv2.setVisibility(View.INVISIBLE);
            }
        });
        //切换登陆方式
        findViewById(AppInfoUtil.getResId(context, "id", "change_mm_lay")).setOnClickListener(new View
                                                                                                       .OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirror of the handler above: it shows the password tab and moves the orange
                // highlight and marker onto it.
                passwordLoginView.setVisibility(View.VISIBLE);
                mobileLoginView.setVisibility(View.GONE);
                chose_txt_tv1.setTextColor(Color.parseColor("#777777"));
                chose_txt_tv2.setTextColor(Color.parseColor("#e47714"));
                chose_tag_tv1.setVisibility(View.INVISIBLE);
                chose_tag_tv2.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * showMode 0 shows the tourist welcome, and any other value shows the user welcome. Either
     * way, auto-login is scheduled each time this screen loads.
     */
    public void loadLoginToastView(int showMode) {
        activity.setContentView(AppInfoUtil.getResId(context, "layout", "new_uuuo_activity_fast_login"));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View parentView = findViewById(AppInfoUtil.getResId(context, "id", "contentPanel"));
        //游客登陆视图
        LinearLayout tourist_lay = findViewById(AppInfoUtil.getResId(context, "id", "welcome_trial"));
        //普通登陆
        LinearLayout user_lay = findViewById(AppInfoUtil.getResId(context, "id", "welcome_user"));
        if (showMode == 0) {
            tourist_lay.setVisibility(View.VISIBLE);
            user_lay.setVisibility(View.GONE);
            // The content panel is made visible only in mode 0; in other modes it keeps the
            // visibility set in the layout.
            parentView.setVisibility(View.VISIBLE);
        } else {
            tourist_lay.setVisibility(View.GONE);
            user_lay.setVisibility(View.VISIBLE);
        }
        //自动登陆
        scheduleAutoLogin();
        findViewById(AppInfoUtil.getResId(context, "id", "bind_username")).setOnClickListener(new View
                                                                                                       .OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons stop auto-login two ways, the static flag and removing the pending
                // runnable, then open the account screen with the current account shown.
                SdkConfig.autoLoginCancelled = true;
                handler.removeCallbacks(timeoutRunnable);
                loadLoginByAccount(false);
            }
        });
        findViewById(AppInfoUtil.getResId(context, "id", "change_username")).setOnClickListener(new View
                                                                                                         .OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same steps as bind_username, so both buttons end on the same screen.
                SdkConfig.autoLoginCancelled = true;
                handler.removeCallbacks(timeoutRunnable);
                loadLoginByAccount(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the WeChat handler first, and only if a WeChat login was started on this
        // activity.
        if (this.wechatHandler != null) {
            this.wechatHandler.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FAST_LOGIN defaults to true and SWICH_ACC defaults to false when the caller leaves them
        // out.
        fastLogin = getIntent().getBooleanExtra("FAST_LOGIN", true);
        switchAccount = getIntent().getBooleanExtra("SWICH_ACC", false);
        //登陆标记
        SdkConfig.autoLoginCancelled = false;
        // The new object is not kept here; the presenter field is set only through setPresneter.
        new LoginPresenterImpl(this, this);
        // No screen is set until the permission callback runs, so the activity shows no login
        // layout until then.
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //防止activity销毁后倒计时仍继续的问题
        if (handler != null) {
            // Removing the pending runnable keeps a delayed auto-login from running after destroy.
            // The timers are cancelled and cleared so their ticks stop updating a button that is
            // gone.
            handler.removeCallbacks(timeoutRunnable);
        }
        if (accountCodeTimer != null) {
            accountCodeTimer.cancel();
            accountCodeTimer = null;
        }
        if (mobileCodeTimer != null) {
            mobileCodeTimer.cancel();
            mobileCodeTimer = null;
        }

        // The lowercase comparison matches any letter case of the manufacturer name, but only when
        // the whole name equals huawei.
        String mf = Build.MANUFACTURER;
        if (mf != null && mf.length() > 0) {
            // 华为机型修复内存泄漏
            if ("huawei".equals(mf.toLowerCase())) {
                // This runs only when Build.MANUFACTURER lower-cases to exactly "huawei". Any
                // exception is swallowed and printed only when SdkConfig.isDebug is set.
                try {
                    FixMemLeak.fixLeak(context);
                } catch (Exception e) {
                    if (SdkConfig.isDebug) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }
}
