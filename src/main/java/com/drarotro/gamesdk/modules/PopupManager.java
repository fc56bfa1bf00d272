/*
 * Keeps one lazily built instance of each SDK popup in static fields and sends small JavaScript
 * calls into the page of the float view's popup WebView. Each show method builds its popup on
 * first use with an empty callback or host. It then dismisses the float view's popup if one exists
 * and shows its own popup. In landscape that popup is centred vertically at the left edge, and
 * otherwise at the right edge; the account bind popup is the exception and is always centred. The
 * refresh, level and top-up methods walk the float view, its popup and its WebView, and do nothing
 * if any link is null. Because the popups are cached, each is constructed with the Activity passed
 * on the first show call, and later calls reuse that instance.
 */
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

public class PopupManager {

    public static String defaultUserAgent = "";
    /**
     * Read and written only by showRealNameAuthPopup within this class; the other show methods
     * ignore it.
     */
    public static boolean popupShown = false;
    public static int floatPageWidth = 0;
    public static String userAgentLogInfo = "";
    /**
     * Each cached popup below is null until its show method first runs, and that instance is
     * reused by every later call.
     */
    public static SharePopup sharePopup;
    public static BindMobilePopup bindMobilePopup;
    public static UpdatePasswordPopup updatePasswordPopup;
    public static ChangeAccountPopup changeAccountPopup;
    public static RealNameAuthPopup realNameAuthPopup;
    public static CertifiedPopup certifiedPopup;
    public static AccountBindPopup accountBindPopup;

    public static void refreshRoleStatus(){
        // The float view is created only on request (PlayTimeLimiter does so only when float_show
        // is 1), so each link of the chain is checked; when any is null the page call is skipped
        // without notice.
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && UuuoSDK.getInstance().getFloatView().getPopup().getWebView()!=null){
            // The empty callback discards whatever the page function returns, so the caller gets
            // no confirmation that it ran.
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().evaluateJavascript("javascript:createRoleStatus()", new ValueCallback<String>() {
                @Override public void onReceiveValue(String s) { }
            });
        }
    }

    /**
     * Shows realNameAuthPopup. popupShown is set before showing and is not cleared here. Once it
     * is set, later calls only make sure the popup exists, until something else resets the flag.
     */
    public static void showRealNameAuthPopup(Activity context) {
        // Built once with the first Activity passed in; later calls use their context only for the
        // anchor View below.
        if (realNameAuthPopup==null) {
            realNameAuthPopup = new RealNameAuthPopup(context);
            // The anonymous callback overrides nothing, so it contributes no handling of its own.
            realNameAuthPopup.setCallback(new RealNameAuthPopup.AuthPopupCallback() { });

        }
        if (!popupShown) {
            popupShown = true;
            if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null){
                // Closing the float popup first means the float page is not left open under the
                // new popup.
                UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
            }
            // Landscape anchors the popup at the left edge and portrait at the right, both centred
            // vertically with zero offsets.
            if (UuuoSDK.getInstance().getOrientation() == UGameOrientation.LANDSCAPE) {
                realNameAuthPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
            } else {
                realNameAuthPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
            }
        }
    }

    public static void setTopUpResult(String result) {
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && UuuoSDK.getInstance().getFloatView().getPopup().getWebView()!=null){
            // The result is placed inside a single-quoted JavaScript string: a result of ok makes
            // the page run setTopUpH5('ok').
            String command = ("javascript:setTopUpH5('" + result + "')");
            // The full command, result included, goes to the debug log.
            LogUtils.d("order_sn:"+command);
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().evaluateJavascript(command, new ValueCallback<String>() {
                @Override public void onReceiveValue(String s) { }
            });
        }
    }

    public static void refreshLevel(){
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && UuuoSDK.getInstance().getFloatView().getPopup().getWebView()!=null){
            // The level is inserted without quotes, so the page receives it as a literal: level 12
            // becomes setLevelH5(12).
            String command = (("javascript:setLevelH5(" + RoleInfo.getInstance().getRole_level()) + ")");
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().evaluateJavascript(command, new ValueCallback<String>() {
                @Override public void onReceiveValue(String s) { }
            });
        }
    }

    /**
     * Shows accountBindPopup. Unlike the other show methods, it is centred in both orientations
     * and has no popupShown check.
     */
    public static void showAccountBindPopup(Activity context) {
        if (accountBindPopup==null) {
            accountBindPopup = new AccountBindPopup(context);
            accountBindPopup.setCallback(new AccountBindPopup.BindPopupCallback() { });

        }
        // The float popup is dismissed whenever it exists, with no popupShown guard as in the
        // real-name case.
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
        }
        // Centred on both axes whatever the orientation, with zero offsets.
        accountBindPopup.showAtLocation(new View(context), Gravity.CENTER, 0, 0);
    }

    public static void refreshBindStatus(){

        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && UuuoSDK.getInstance().getFloatView().getPopup().getWebView()!=null){
            // The page function always receives the fixed argument 's'; no status value is taken
            // from Java.
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().evaluateJavascript("javascript:updateBindStatus('s')", new ValueCallback<String>() {
                @Override public void onReceiveValue(String s) { }
            });
        }
    }

    /**
     * Shows bindMobilePopup, placed by orientation as in showRealNameAuthPopup.
     */
    public static void showBindMobilePopup(Activity context) {
        if (bindMobilePopup==null) {
            bindMobilePopup = new BindMobilePopup(context);
            // This popup and the certified, change account and share popups take a host through
            // withHost, where the others take a callback through setCallback; the host here
            // overrides nothing.
            bindMobilePopup.withHost(new BindMobilePopup.BindMobileHost() { });

        }
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
        }
        if (UuuoSDK.getInstance().getOrientation() == UGameOrientation.LANDSCAPE) {
            bindMobilePopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
        } else {
            bindMobilePopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
        }
    }
    public static void refreshBindStatusToRegRedpack(){
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && UuuoSDK.getInstance().getFloatView().getPopup().getWebView()!=null){
            LogUtils.d("xxxs updateBindStatusToRegRedpack");
            // Same null chain as the other refresh methods; the log line is written only when the
            // call is actually sent.
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().evaluateJavascript("javascript:updateBindStatusToRegRedpack()", new ValueCallback<String>() {
                @Override public void onReceiveValue(String s) { }
            });
        }
    }
    /**
     * Shows certifiedPopup, placed by orientation.
     */
    public static void showCertifiedPopup(Activity context) {
        if (certifiedPopup==null) {
            certifiedPopup = new CertifiedPopup(context);
            certifiedPopup.withHost(new CertifiedPopup.CertifiedHost() { });

        }
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
        }
        if (UuuoSDK.getInstance().getOrientation() == UGameOrientation.LANDSCAPE) {
            certifiedPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
        } else {
            certifiedPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
        }
    }

    public static void reloadWebView(){
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && UuuoSDK.getInstance().getFloatView().getPopup().getWebView()!=null){
            // Reloads the current page of the popup WebView instead of calling a page function,
            // dropping any page state earlier JavaScript calls had set.
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().reload();
        }
    }

    /**
     * Shows changeAccountPopup, placed by orientation.
     */
    public static void showChangeAccountPopup(Activity context) {
        if (changeAccountPopup==null) {
            changeAccountPopup = new ChangeAccountPopup(context);
            changeAccountPopup.withHost(new ChangeAccountPopup.ChangeAccountHost() { });

        }
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
        }
        if (UuuoSDK.getInstance().getOrientation() == UGameOrientation.LANDSCAPE) {
            changeAccountPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
        } else {
            changeAccountPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
        }
    }

    public static void refreshReddotStatus(){
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && UuuoSDK.getInstance().getFloatView().getPopup().getWebView()!=null){
            // Calls the page's updateReddotStatus with no arguments; like the other refresh calls
            // it runs only while the WebView exists.
            UuuoSDK.getInstance().getFloatView().getPopup().getWebView().evaluateJavascript("javascript:updateReddotStatus()", new ValueCallback<String>() {
                @Override public void onReceiveValue(String s) { }
            });
        }
    }

    /**
     * Shows sharePopup, placed by orientation.
     */
    public static void showSharePopup(Activity context) {
        if (sharePopup==null) {
            sharePopup = new SharePopup(context);
            sharePopup.withHost(new SharePopup.ShareHost() { });

        }
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
        }
        if (UuuoSDK.getInstance().getOrientation() == UGameOrientation.LANDSCAPE) {
            sharePopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
        } else {
            sharePopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
        }
    }

    /**
     * Shows updatePasswordPopup, placed by orientation.
     */
    public static void showUpdatePasswordPopup(Activity context) {
        if (updatePasswordPopup==null) {
            updatePasswordPopup = new UpdatePasswordPopup(context);
            // Built through setCallback with an empty callback, like the real-name and account
            // bind popups.
            updatePasswordPopup.setCallback(new UpdatePasswordPopup.UpdatePasswordCallback() { });

        }
        if (UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null){
            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
        }
        if (UuuoSDK.getInstance().getOrientation() == UGameOrientation.LANDSCAPE) {
            // This is the sixth copy of the orientation rule (real-name, bind mobile, certified,
            // change account, share, update password), so a layout change must be made in each.
            updatePasswordPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
        } else {
            updatePasswordPopup.showAtLocation(new View(context), Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
        }
    }
}
