package com.drarotro.gamesdk.modules;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.tencent.smtt.sdk.ValueCallback;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.entity.RoleInfo;
import com.drarotro.gamesdk.modules.popup.AccountBindPopup;
import com.drarotro.gamesdk.modules.popup.BindMobilePopup;
import com.drarotro.gamesdk.modules.popup.CertifiedPopup;
import com.drarotro.gamesdk.modules.popup.ChangeAccountPopup;
import com.drarotro.gamesdk.modules.popup.RealNameAuthPopup;
import com.drarotro.gamesdk.modules.popup.SharePopup;
import com.drarotro.gamesdk.modules.popup.UpdatePasswordPopup;
import com.drarotro.gamesdk.open.UGameOrientation;
import com.drarotro.gamesdk.utils.LogUtils;

/**
 * Static entry point for scripting the float view's web page and for showing the SDK's side
 * popups. Each popup field is built on first use with that call's activity and reused on every
 * later call.
 */
public class PopupManager {

    public static String roleStatusJson = "";
    public static boolean popupShown = false;
    public static int state = 0;
    public static String topUpOrder = "";
    public static SharePopup roleStatusPopup;
    public static BindMobilePopup redpackPopup;
    public static UpdatePasswordPopup levelPopup;
    public static ChangeAccountPopup statusPopup;
    public static RealNameAuthPopup bindPopup;
    public static CertifiedPopup noticePopup;
    public static AccountBindPopup settingsPopup;

    /**
     * Like every refresh method here, this does nothing unless the float view, its popup and that
     * popup's web view all exist. The script's result is ignored.
     */
    public static void refreshRoleStatus(){
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && UuuoSDK.getInstance().getFloatView().getPopup().getWebView()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().evaluateJavascript("javascript:createRoleStatus()", new ValueCallback<String>() {
                @Override public void onReceiveValue(String s) { }
            });
        }
    }

    /**
     * Shows bindPopup, a RealNameAuthPopup. popupShown is set before showing and is not cleared
     * here. Once it is set, later calls only make sure the popup exists, until something else
     * resets the flag.
     */
    public static void showStatusPopup(Activity context) {
        if (bindPopup==null) {
            bindPopup = new RealNameAuthPopup(context);
            bindPopup.setCallback(new RealNameAuthPopup.AuthPopupCallback() { });

        }
        if (!popupShown) {
            popupShown = true;
            // The float view's own popup is closed first, so the two are not shown together.
            if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null){
                UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
            }
            // In landscape the popup sits at the left edge; in any other orientation it sits at
            // the right. Both are centred vertically.
            if (UuuoSDK.getInstance().getOrientation() == UGameOrientation.LANDSCAPE) {
                bindPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
            } else {
                bindPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
            }
        }
    }

    public static void setTopUpResult(String result) {
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && UuuoSDK.getInstance().getFloatView().getPopup().getWebView()!=null){
            // A result of abc becomes javascript:setTopUpH5('abc'); the value is placed between
            // single quotes as given.
            String command = ("javascript:setTopUpH5('" + result + "')");
            LogUtils.d("order_sn:"+command);
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().evaluateJavascript(command, new ValueCallback<String>() {
                @Override public void onReceiveValue(String s) { }
            });
        }
    }

    public static void refreshLevel(){
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && UuuoSDK.getInstance().getFloatView().getPopup().getWebView()!=null){
            // A role level of 12 becomes javascript:setLevelH5(12), passed as a bare argument.
            String command = (("javascript:setLevelH5(" + RoleInfo.getInstance().getRole_level()) + ")");
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().evaluateJavascript(command, new ValueCallback<String>() {
                @Override public void onReceiveValue(String s) { }
            });
        }
    }

    /**
     * Shows settingsPopup, an AccountBindPopup. Unlike the other show methods, it is centred in
     * both orientations and has no popupShown check.
     */
    public static void showNoticePopup(Activity context) {
        if (settingsPopup==null) {
            settingsPopup = new AccountBindPopup(context);
            settingsPopup.setCallback(new AccountBindPopup.BindPopupCallback() { });

        }
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
        }
        settingsPopup.showAtLocation(new View(context), Gravity.CENTER, 0, 0);
    }

    public static void refreshBindStatus(){

        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && UuuoSDK.getInstance().getFloatView().getPopup().getWebView()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().evaluateJavascript("javascript:updateBindStatus('s')", new ValueCallback<String>() {
                @Override public void onReceiveValue(String s) { }
            });
        }
    }

    /**
     * Shows redpackPopup, a BindMobilePopup, placed by orientation as in showStatusPopup.
     */
    public static void showBindPopup(Activity context) {
        if (redpackPopup==null) {
            redpackPopup = new BindMobilePopup(context);
            redpackPopup.withHost(new BindMobilePopup.BindMobileHost() { });

        }
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
        }
        if (UuuoSDK.getInstance().getOrientation() == UGameOrientation.LANDSCAPE) {
            redpackPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
        } else {
            redpackPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
        }
    }
    public static void refreshBindStatusToRegRedpack(){
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && UuuoSDK.getInstance().getFloatView().getPopup().getWebView()!=null){
            LogUtils.d("xxxs updateBindStatusToRegRedpack");
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().evaluateJavascript("javascript:updateBindStatusToRegRedpack()", new ValueCallback<String>() {
                @Override public void onReceiveValue(String s) { }
            });
        }
    }
    /**
     * Shows noticePopup, a CertifiedPopup, placed by orientation.
     */
    public static void showRedpackPopup(Activity context) {
        if (noticePopup==null) {
            noticePopup = new CertifiedPopup(context);
            noticePopup.withHost(new CertifiedPopup.CertifiedHost() { });

        }
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
        }
        if (UuuoSDK.getInstance().getOrientation() == UGameOrientation.LANDSCAPE) {
            noticePopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
        } else {
            noticePopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
        }
    }

    /**
     * Reloads the float popup's page. Does nothing when any link in the chain is missing.
     */
    public static void reloadWebView(){
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && UuuoSDK.getInstance().getFloatView().getPopup().getWebView()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().reload();
        }
    }

    /**
     * Shows statusPopup, a ChangeAccountPopup, placed by orientation.
     */
    public static void showLevelPopup(Activity context) {
        if (statusPopup==null) {
            statusPopup = new ChangeAccountPopup(context);
            statusPopup.withHost(new ChangeAccountPopup.ChangeAccountHost() { });

        }
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
        }
        if (UuuoSDK.getInstance().getOrientation() == UGameOrientation.LANDSCAPE) {
            statusPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
        } else {
            statusPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
        }
    }

    public static void refreshReddotStatus(){
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && UuuoSDK.getInstance().getFloatView().getPopup().getWebView()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().evaluateJavascript("javascript:updateReddotStatus()", new ValueCallback<String>() {
                @Override public void onReceiveValue(String s) { }
            });
        }
    }

    /**
     * Shows roleStatusPopup, a SharePopup, placed by orientation.
     */
    public static void showReddotPopup(Activity context) {
        if (roleStatusPopup==null) {
            roleStatusPopup = new SharePopup(context);
            roleStatusPopup.withHost(new SharePopup.ShareHost() { });

        }
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
        }
        if (UuuoSDK.getInstance().getOrientation() == UGameOrientation.LANDSCAPE) {
            roleStatusPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
        } else {
            roleStatusPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
        }
    }

    /**
     * Shows levelPopup, an UpdatePasswordPopup, placed by orientation.
     */
    public static void showSettingsPopup(Activity context) {
        if (levelPopup==null) {
            levelPopup = new UpdatePasswordPopup(context);
            levelPopup.setCallback(new UpdatePasswordPopup.UpdatePasswordCallback() { });

        }
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
        }
        if (UuuoSDK.getInstance().getOrientation() == UGameOrientation.LANDSCAPE) {
            levelPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
        } else {
            levelPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
        }
    }
}
