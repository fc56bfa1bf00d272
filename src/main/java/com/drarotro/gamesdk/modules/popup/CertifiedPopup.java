/*
 * Shows the certified name and ID card values held in AppInfoUtil in a full-screen popup, masking
 * both before display. The text is filled in showAtLocation each time the popup is shown, and both
 * close controls just dismiss it. Every dismiss re-shows the floating window from UuuoSDK and
 * clears PopupManager.certifiedPopup.
 */
package com.drarotro.gamesdk.modules.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.utils.RegexUtil;

public class CertifiedPopup extends PopupWindow {

    private Activity activity;

    private View rootView;

    private TextView nameView;
    private TextView idCardView;

    public interface CertifiedHost {

    }

    public CertifiedPopup(Activity activity) {
        super(activity);
        this.activity = activity;

        // 获取布局文件并设置
        rootView = LayoutInflater.from(activity).inflate(AppInfoUtil.getResId(CertifiedPopup.this.activity, "layout", "new_uuuo_popu_certified"), null);
        setContentView(rootView);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        setBackgroundDrawable(new ColorDrawable(0));

        initViews();
    }

    public CertifiedPopup withHost(CertifiedHost host) {
        return this;
    }

    private void initViews() {
        // 初始化控件
        this.nameView = rootView.findViewById(AppInfoUtil.getResId(CertifiedPopup.this.activity, "id", "name_edit"));
        this.idCardView = rootView.findViewById(AppInfoUtil.getResId(CertifiedPopup.this.activity, "id", "idcard_edit"));

        rootView.findViewById(AppInfoUtil.getResId(CertifiedPopup.this.activity, "id", "close_win_iv")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootView.findViewById(AppInfoUtil.getResId(CertifiedPopup.this.activity, "id", "close_tv")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // This class has no closeFloatPopup flag, so the floating window is re-shown and left open
        // on every dismiss.
        super.dismiss();

        // 显示悬浮球
        if(UuuoSDK.getInstance().getFloatView()!=null){
            if(UuuoSDK.getInstance().getFloatView().getPopup()!=null){
                // 显示悬浮球窗口
                UuuoSDK.getInstance().getFloatView().getPopup().showAtLocation(new View(activity), Gravity.CENTER, 0, 0);
            }
        }

        PopupManager.certifiedPopup = null;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {

        // A null or empty value skips the update, and the field keeps its layout text or the text
        // from an earlier show.
        if(AppInfoUtil.certifiedName != null && !AppInfoUtil.certifiedName.equals("")){
            // The name is masked for display only; AppInfoUtil.certifiedName keeps the real value.
            String firstChar=AppInfoUtil.certifiedName.substring(0,1);
            // The slice drops the last character and firstChar is put in front. Each regex match
            // is one character, so the length is kept; a one-character name such as "A" comes out
            // as "A".
            String name = AppInfoUtil.certifiedName.substring(0,AppInfoUtil.certifiedName.length()-1);
            name = firstChar + name.replaceAll("[^x00-xff]|\\w", "*");

            this.nameView.setText(name);
        }
        if(AppInfoUtil.certifiedIdCard != null && !AppInfoUtil.certifiedIdCard.equals("")){
            // Only the displayed text is masked, through RegexUtil.idHide;
            // AppInfoUtil.certifiedIdCard is not reassigned.
            this.idCardView.setText(RegexUtil.idHide(AppInfoUtil.certifiedIdCard));
        }
        // The text is set before super.showAtLocation, so the popup appears already filled.
        super.showAtLocation(parent, gravity, x, y);
    }
}
