/*
 * Shows a full-screen, focusable popup that offers to bind a WeChat account or a mobile number to
 * the current user. The constructor inflates the layout by resource name, finds the child views,
 * wires their clicks and then fills the status texts from the shared UserLoadInfo bind status.
 * Tapping WeChat starts the WeChat login flow, and tapping mobile hands off to PopupManager's
 * mobile-binding popup. Closing clears PopupManager's reference to this instance.
 */
package com.drarotro.gamesdk.modules.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.entity.UserLoadInfo;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.weixin.login.LoginApi;

/**
 * 账号绑定窗口
 */

public class AccountBindPopup extends PopupWindow {
	private Activity activity;
	private View contentView;
	ImageView closeIcon;
	RelativeLayout bindWechatLayout;
	TextView wechatStatusText;
	RelativeLayout bindMobileLayout;
	TextView mobileStatusText;
	TextView continuePlayText;

	public interface BindPopupCallback {

    }

	public AccountBindPopup(Activity context) {
		super(context);
		this.activity = context;
		// Layout and view ids are resolved by name at run time through AppInfoUtil, so renaming a
		// resource breaks the lookup here rather than at compile time.
		contentView = LayoutInflater.from(context).inflate(AppInfoUtil.getResId(this.activity, "layout", "new_uuuo_popu_account_bind"), null);
		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// On older Android versions a PopupWindow needs a background for touches outside it to
		// dismiss it; the transparent drawable meets that while leaving the layout's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Order matters: setClickListeners and refreshBindStatus both dereference the view fields
		// that bindViews fills.
		bindViews();
		setClickListeners();
		refreshBindStatus();
	}

	private void setClickListeners() {
		bindWechatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns off the float-on-resume flag before the WeChat login starts; this popup
				// itself stays open.
				SdkConfig.showFloatOnResume = false;
				LoginApi.getInstance(activity).init().login();
			}
		});
		bindMobileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupManager.showBindMobilePopup(activity);
			}
		});
	}

	/**
	 * Close and continue both go through the overridden dismiss, so either one also clears
	 * PopupManager's reference.
	 */
	private void bindViews () {
		closeIcon = contentView.findViewById(AppInfoUtil.getResId(activity,"id","close_win_iv"));
		continuePlayText = contentView.findViewById(AppInfoUtil.getResId(activity,"id","continue_play"));
		bindWechatLayout = contentView.findViewById(AppInfoUtil.getResId(activity,"id","bind_wechat"));
		bindMobileLayout = contentView.findViewById(AppInfoUtil.getResId(activity,"id","bind_mobile"));
		wechatStatusText = contentView.findViewById(AppInfoUtil.getResId(activity,"id","wexin_status_tv"));
		mobileStatusText = contentView.findViewById(AppInfoUtil.getResId(activity,"id","mobile_status_tv"));
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		continuePlayText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public AccountBindPopup setCallback(BindPopupCallback callback) {
		return this;
	}

	/**
	 * A value of 0 shows the bind prompt; any other value shows the bound label and makes the row
	 * unclickable. Clickable is only ever set to false here, so a later refresh that reads 0 does
	 * not make the row clickable again.
	 */
	public void refreshBindStatus(){
		if(UserLoadInfo.getInstance().getBind_status().getMobile()==0){
			mobileStatusText.setText("绑定手机号");
		}else{
			mobileStatusText.setText("已绑定");
			bindMobileLayout.setClickable(false);
		}
		if(UserLoadInfo.getInstance().getBind_status().getWeixin()==0){
			wechatStatusText.setText("绑定微信");
		}else{
			wechatStatusText.setText("已绑定");
			bindWechatLayout.setClickable(false);
		}
	}

	@Override
	public void dismiss() {
		// Only accountBindPopup is cleared here; popupShown and changeAccountPopup are left as they are.
		super.dismiss();
		PopupManager.accountBindPopup = null;
	}
}
