/*
 * Base activity for web pages: it picks the screen orientation from an intent extra or from
 * AppInfoUtil, forwards pause and resume to the web view, routes back presses through web history
 * and tears the view down on request. The webView field stays null until something assigns it, so
 * each hook checks it first.
 */
package com.drarotro.gamesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.WebView;
import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.view.X5WebView;

/**
 * webview 基类
 */

public class BaseWebActivity extends Activity {
    public Context context;
    public Activity activity;
    protected X5WebView webView;
    protected LinearLayout contentLayout;


    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseTimers();
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first; the activity itself closes only once the page has
        // nothing to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    /***
     * 在 android 8.0 (API 26) 上不设置屏幕方向
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 exactly the request is dropped, so the orientation chosen in onCreate has no
        // effect there.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        Intent intent = getIntent();
        // The extra is matched by case-sensitive substring with landscape tested first, so a value
        // such as user-landscape gives sensor landscape and returns before AppInfoUtil is
        // consulted; a value matching neither word falls through to AppInfoUtil.
        if (intent.hasExtra(AppInfoUtil.orientationKey)) {
            String strOrientation = intent.getStringExtra(AppInfoUtil.orientationKey);
            if (strOrientation.contains("landscape")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                return;
            }
            if (strOrientation.contains("portrait")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                return;
            }
        }
        AppInfoUtil.applyOrientation(this);
    }


    protected void destroyWebView() {
        // The view is removed from its parent before destroy, and the field is nulled so later
        // pause, resume and back hooks skip it.
        if (webView != null) {
            ViewGroup v = (ViewGroup) (webView.getParent());
            v.removeView(webView);
            webView.destroy();
            webView = null;
        }
        //remove webview
        if (webView != null) {
            webView.clearCache(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (contentLayout != null) {
                    contentLayout.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            } else {
                webView.removeAllViews();
                webView.destroy();
                if (contentLayout != null) {
                    contentLayout.removeView(webView);
                }
            }
            webView = null;
        }
    }

}
