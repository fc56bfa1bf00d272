/*
 * Shows a full-screen real-name form tied to play-time limiting. onCreate inflates the layout by
 * name, reads an optional pay flag and pay parameters from the intent, creates an AuthPresenter
 * with PlayTimeLimiter, and wires the buttons. The positive button checks the name and the
 * 18-character ID, then calls presenter.submitAuth. The negative button hides the form and opens a
 * tip dialog; either dialog button sends message 1 to PlayTimeLimiter and finishes the activity.
 * presenter is filled only through setPresneter, and the back key is swallowed. toPay opens
 * PayActivity with the stored parameters when pay channels exist.
 */
package com.drarotro.gamesdk.modules.realnameauth.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.base.BaseActivity;
import com.drarotro.gamesdk.entity.UserLoadInfo;
import com.drarotro.gamesdk.modules.playtime.PlayTimeLimiter;
import com.drarotro.gamesdk.modules.pay.PayActivity;
import com.drarotro.gamesdk.modules.realname.api.AuthInputListener;
import com.drarotro.gamesdk.modules.realname.api.AuthView;
import com.drarotro.gamesdk.modules.realname.presenter.AuthPresenter;
import com.drarotro.gamesdk.utils.RegexUtil;
import com.drarotro.gamesdk.utils.ShowMessageUtils;
import com.drarotro.gamesdk.view.AuthDialog;

import java.util.HashMap;

public class RealNameAuthActivity extends BaseActivity implements AuthView {
    private Button negativeButton, positiveButton;
    private EditText userNameEdit, idNumberEdit;//用户名和身份证
    private RelativeLayout authLayout;
    /**
     * Stays false unless the intent carries the "pay" extra.
     */
    private boolean payState = false;//是否支付
    private AuthInputListener presenter;
    /**
     * Read only when "pay" is present, so a lone PAY_PARA extra is ignored. It can be null, and
     * toPay forwards it as it is.
     */
    private HashMap<String, String> payParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // With a null root, the root element's layout_ attributes from the XML are not applied.
        View realNameAuthView = layoutInflater.inflate(AppInfoUtil.getResId(context, "layout", "uuuo_view_auth_realname"), null);
        setContentView(realNameAuthView);
        if (getIntent().hasExtra("pay")) {
            payState = getIntent().getBooleanExtra("pay", false);
            // The extra must be a HashMap of strings, or the cast throws.
            payParams = (HashMap<String, String>) getIntent().getSerializableExtra("PAY_PARA");
        }
        // The activity is passed both as context and as the AuthView. The instance is not stored
        // here.
        new AuthPresenter(this, this, PlayTimeLimiter.getInstance());
        initViews(realNameAuthView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //显示实名认证输入界面
        showAuthInputOnResume();
    }

    private void showAuthInputOnResume() {
        showAuthInputView();
    }

    private void initViews(View realNameView) {
        authLayout = realNameView.findViewById(AppInfoUtil.getResId(context, "id", "auth_real_name_rely"));
        userNameEdit = realNameView.findViewById(AppInfoUtil.getResId(context, "id", "user_name_edit"));
        idNumberEdit = realNameView.findViewById(AppInfoUtil.getResId(context, "id", "id_number_edit"));
        negativeButton = realNameView.findViewById(AppInfoUtil.getResId(context, "id", "negtive"));
        positiveButton = realNameView.findViewById(AppInfoUtil.getResId(context, "id", "positive"));
        // Declining hides the form first, so only the single-button tip dialog is visible.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAuthInputView();
                showTipDialog("防沉迷提示", "已进入防沉迷阶段，即将退出游戏。\n请您合理安排游戏时间，注意休息!", true);
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不为空
                String str = "";
                // The checks run in order: empty name, then a non-Chinese name per RegexUtil, then
                // the ID length. For example, a valid Chinese name with a 17-character ID shows
                // the "check the ID" message. Only the length of the ID is checked here. Input is
                // trimmed, so a field of spaces counts as empty.
                if (getUserName().length() > 0) {
                    //判断是否是中文
                    if (RegexUtil.checkChinese(getUserName())) {
                        //判断身份证号码
                        if (getIDNumber().length() == 18) {
                            // The return skips the toast below; the result of the submission is
                            // left to the presenter.
                            presenter.submitAuth(getUserName(), getIDNumber());
                            return;
                        } else {
                            // Any other non-empty length asks the user to check the number; an
                            // empty ID asks for it to be entered.
                            if (getIDNumber().length() > 0) {
                                str = "请检查身份证号是否正确";
                            } else {
                                str = "请输入身份证号";
                            }
                        }
                    } else {
                        str = "请输入正确姓名";
                    }
                } else {
                    str = "请输入姓名";
                }
                // Each failed tap shows exactly one message, the first check that failed.
                ShowMessageUtils.show(RealNameAuthActivity.this, str);
            }
        });
    }

    private void showTipDialog(String title, String msg, boolean is_single) {
        // The dialog is attached to the SDK's current activity, the last one resumed, which is
        // this screen when its button is tapped.
        final AuthDialog dialog = new AuthDialog(UuuoSDK.getInstance().getsActivity());
        // true makes the dialog single-button, but both callbacks are wired, so either path closes
        // the flow the same way.
        dialog.set_title(title).set_message(msg)
                .set_is_single(is_single)
                .setOnClickBottomListener(new AuthDialog.OnClickBottomListener() {
                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                        // Notifies PlayTimeLimiter with what == 1, then finishes this activity.
                        PlayTimeLimiter.getInstance().sendEmptyMessage(1);
                        destroy();
                    }

                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        PlayTimeLimiter.getInstance().sendEmptyMessage(1);
                        destroy();
                    }
                }).show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back means the screen can be left only through its buttons and the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //只提供用提示框关闭实名认证，不能隐藏返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference so the finished activity no longer points at the presenter.
        if (presenter != null) {
            presenter = null;
        }
    }

    public boolean getPayState() {
        return payState;
    }

    /**
     * 获取用户输入姓名
     */
    public String getUserName() {
        // Trimmed, so leading and trailing spaces never reach validation or submitAuth.
        return userNameEdit.getText().toString().trim();
    }

    /**
     * 获取用户输入号码
     */
    public String getIDNumber() {
        return idNumberEdit.getText().toString().trim();
    }

    /**
     * 显示实名制布局
     */
    public void showAuthInputView() {
        authLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏实名制布局
     */
    @Override
    public void hideAuthInputView() {
        authLayout.setVisibility(View.GONE);
    }

    /**
     * 消除界面
     */
    @Override
    public void destroy() {
        RealNameAuthActivity.this.finish();
    }

    /**
     * pay
     */
    public void toPay() {
        // Requires a non-null, non-empty pay-channel list whose first entry is non-null. Otherwise
        // a maintenance message is shown.
        if (UserLoadInfo.getInstance().getPay_info() != null && UserLoadInfo.getInstance().getPay_info().size() > 0
                && UserLoadInfo.getInstance().getPay_info().get(0) != null) {
            // The payment screen is started from the SDK's current activity, not from this one,
            // and payParams is passed on under the same PAY_PARA key.
            Intent payIntent = new Intent(UuuoSDK.getInstance().getsActivity(), PayActivity.class);
            payIntent.putExtra("PAY_PARA", payParams);
            UuuoSDK.getInstance().getsActivity().startActivity(payIntent);
        } else {
            ShowMessageUtils.show(context, "当前支付通道维护中！");
        }
    }

    /**
     * 重置编辑框
     */
    public void resetEditView() {
        // Clears both fields, for example so the user can retry after a rejected submission.
        userNameEdit.setText("");
        idNumberEdit.setText("");
    }

    @Override
    public void setPresneter(AuthInputListener presenter) {
        this.presenter = presenter;
    }
}
