/*
 * Shows a full-screen popup where the user enters a name and an ID number for real-name
 * verification. The confirm button checks the input locally, then posts it through HttpService
 * with authListener. On success, authListener copies the returned ID-card fields into the shared
 * UserLoadInfo. If the stored status is then 1, play_max_sec is not -1 and the clock is inside the
 * night window, it shows an anti-addiction dialog whose buttons signal PlayTimeLimiter; otherwise
 * it reports success, may open the account-bind popup, and dismisses. Dismissing may re-show the
 * floating view's popup, and it resets PopupManager's shown flag and its reference to this popup.
 */
package com.drarotro.gamesdk.modules.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.entity.IdcardInfo;
import com.drarotro.gamesdk.entity.UserLoadInfo;
import com.drarotro.gamesdk.http.HttpService;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.modules.playtime.PlayTimeLimiter;
import com.drarotro.gamesdk.open.UGameNetListener;
import com.drarotro.gamesdk.utils.RegexUtil;
import com.drarotro.gamesdk.utils.ShowMessageUtils;
import com.drarotro.gamesdk.utils.Utils;
import com.drarotro.gamesdk.view.AuthDialog;

/**
 * 实名认证窗口
 */

public class RealNameAuthPopup extends PopupWindow {
	private Activity activity;
	private View contentView;
	EditText nameEditText;
	EditText idCardEditText;

	public interface AuthPopupCallback {

    }

	public RealNameAuthPopup(Activity context) {
		super(context);
		this.activity = context;
		contentView = LayoutInflater.from(context).inflate(AppInfoUtil.getResId(this.activity, "layout", "new_uuuo_popu_auth_name"), null);
		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		bindViews();
	}

	/**
	 * As a field initializer it is ready before the constructor body runs, so it exists by the
	 * time any confirm click can post.
	 */
	UGameNetListener authListener = new UGameNetListener<IdcardInfo>()
	{
		@Override
		public void authSuccess(IdcardInfo info)
		{
			// The three fields are copied one by one into the existing idcard_info object instead
			// of replacing it, so that object's other fields are left untouched.
			UserLoadInfo.getInstance().getIdcard_info().setPlat_auth(info.getPlat_auth());
			UserLoadInfo.getInstance().getIdcard_info().setPlay_max_sec(info.getPlay_max_sec());
			UserLoadInfo.getInstance().getIdcard_info().setStatus(info.getStatus());
			// 22:00 至次日 8:00（以分钟计）
			if(UserLoadInfo.getInstance().getIdcard_info().getStatus() == 1 && UserLoadInfo.getInstance().getIdcard_info().getPlay_max_sec() != -1 && Utils.isCurrentInTimeScope(1320,480)){
				showAuthDialog(activity, "防沉迷提示",
						"根据国家网络游戏规定，18周岁以下未成年用户每日22点至次日8点不能享受游戏服务，在此期间您将无法进行游戏。\n请您合理安排游戏时间，注意休息!",
						true);

			}else{
				ShowMessageUtils.show(activity,"绑定成功");
				// Runs only when the bind status exists, the play-time limit has been triggered,
				// and WeChat or mobile is still unbound. Clearing limitTriggered keeps this from
				// repeating. Setting floatViewVisible to false makes the dismiss below skip
				// re-showing the float popup, and that dismiss then sets the flag back to true.
				if(UserLoadInfo.getInstance().getBind_status()!=null&&PlayTimeLimiter.limitTriggered&&(UserLoadInfo.getInstance().getBind_status().getWeixin()==0||UserLoadInfo.getInstance().getBind_status().getMobile()==0)){
					PlayTimeLimiter.limitTriggered = false;
					PopupManager.showAccountBindPopup(UuuoSDK.getInstance().getsActivity());
					SdkConfig.floatViewVisible =false;
				}
				dismiss();
			}
		}

		@Override
		public void authFail(String s)
		{
			// On failure the server message is shown and the popup stays open, so the user can
			// correct the input and retry.
			ShowMessageUtils.show(activity,s);
		}
	};

	private void bindViews () {
		nameEditText = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "name_edit"));
		idCardEditText = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "idcard_edit"));
		View close = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "close_auth_iv"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		View confirmTv = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "confirm_tv"));
		confirmTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order on the trimmed text: name not empty, name accepted by
				// checkChinese, then ID length exactly 18. Only when all three pass is the request
				// posted. For example, "  张三 " trims to two characters and moves on to the Chinese
				// check.
				if(getName().length()>0){
					if(RegexUtil.checkChinese(getName())){
						if(getIdCard().length()==18){
							HttpService.postRealNameAuth(activity, getName(), getIdCard(), authListener);
						}else{
							// A non-empty ID of any other length is reported as mistyped.
							if(getIdCard().length()>0){
								ShowMessageUtils.show(activity, "请检查身份证号是否正确");
							}else{
								ShowMessageUtils.show(activity, "请输入身份证号");
							}

						}
					}else{
						ShowMessageUtils.show(activity, "请输入正确姓名");
					}
				}else{
					ShowMessageUtils.show(activity, "请输入姓名");
				}
			}
		});
		View cancelTv = contentView.findViewById(AppInfoUtil.getResId(activity, "id", "cancel_tv"));
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public RealNameAuthPopup setCallback(AuthPopupCallback callback) {
		return this;
	}

	/**
	 * Both buttons close the dialog and, when the stored status is 1, send message 1 to
	 * PlayTimeLimiter's handler. The auth popup itself is not dismissed here.
	 */
	private void showAuthDialog(Context context, String tip, String message, boolean is_single) {
		final AuthDialog dialog = new AuthDialog(context);
		dialog.set_title(tip).set_message(message).set_is_single(is_single).setOnClickBottomListener(new AuthDialog.OnClickBottomListener() {
				@Override
				public void onPositiveClick() {
					dialog.dismiss();
					if (UserLoadInfo.getInstance().getIdcard_info().getStatus() == 1) {
						PlayTimeLimiter.getInstance().sendEmptyMessage(1);
					}
				}

				@Override
				public void onNegtiveClick() {
					dialog.dismiss();
					if (UserLoadInfo.getInstance().getIdcard_info().getStatus() == 1) {
						PlayTimeLimiter.getInstance().sendEmptyMessage(1);
					}
				}
			}).show();
	}

	private String getIdCard() {
		return idCardEditText.getText().toString().trim();
	}

	private String getName() {
		return nameEditText.getText().toString().trim();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The float view's popup is re-shown, centred and anchored to a new View built from the
		// activity, only when a float view exists, floatViewVisible is true, and the float view
		// has a popup.
		if(UuuoSDK.getInstance().getFloatView()!=null && SdkConfig.floatViewVisible) {
			if(UuuoSDK.getInstance().getFloatView().getPopup()!=null){
				UuuoSDK.getInstance().getFloatView().getPopup().showAtLocation(new View(activity), Gravity.CENTER, 0, 0);
			}
		}

		// Reset after the check, so the next dismiss re-shows the float popup unless something
		// clears the flag again first.
		SdkConfig.floatViewVisible = true;
		PopupManager.popupShown=false;
		PopupManager.realNameAuthPopup = null;
	}
}
