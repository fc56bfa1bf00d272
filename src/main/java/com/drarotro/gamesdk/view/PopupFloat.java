/*
 * A full-screen popup that shows the SDK's main page, ApiUrls.indexPageUrl, in an X5WebView. It
 * adds a loading spinner, a tap-to-reload no-network panel and a back area on either side. The
 * constructor binds views, attaches listeners and starts loading, in that order because the later
 * steps use the fields bound first. The WebViewClient callbacks share the loadFailed flag to
 * decide whether the error panel stays after a page finishes. showAtLocation hides the floating
 * icon and lays the popup out by which side the icon sits on, and dismiss shows the icon again.
 */
package com.drarotro.gamesdk.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.drarotro.gamesdk.ApiUrls;
import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.jsbridge.JavaScriptInterface;
import com.drarotro.gamesdk.modules.PopupManager;

public class PopupFloat extends PopupWindow {
    private View rootView;
    /**
     * Public, and also settable through setOnClickMenuListener; the back areas report through it
     * and do nothing while it is null.
     */
    public OnClickMenuListener onClickMenuListener;
    private Activity activity;

    private LinearLayout leftMenuLayout, rightMenuLayout;
    private RelativeLayout leftViewLayout, rightViewLayout;
    private RelativeLayout loadLayout;
    private LVCircular progressView;
    private RelativeLayout noNetLayout;
    private boolean loadFailed;    // 当前页面加载出错，下次开始加载时清除
    private X5WebView webView;

    public PopupFloat(Activity context) {
        super(context);
        activity = context;

        rootView = LayoutInflater.from(context).inflate(AppInfoUtil.getResId(context, "layout", "new_uuuo_activity_float_menu"), null);
        // LAYOUT_FULLSCREEN lets the content lay out behind the status bar, matching the
        // MATCH_PARENT size set below.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(rootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup receive key events such as back.
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // Colour 0 is fully transparent, so only the inflated layout shows over the game.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);

        // Order matters: bindListeners and initWebView use the fields that bindViews assigns.
        bindViews(rootView);
        bindListeners();
        initWebView(rootView);
    }



    private void bindListeners() {
        noNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView != null) {
                    // reload fires onPageStarted again, which clears loadFailed and shows the
                    // spinner; the panel stays until the next finish or error decides.
                    webView.reload();
                }
            }
        });
        // Both back areas call onBackClick; showAtLocation makes only one of them visible at a
        // time.
        leftViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickMenuListener != null) {
                    onClickMenuListener.onBackClick();
                }
            }
        });
        rightViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickMenuListener != null) {
                    onClickMenuListener.onBackClick();
                }
            }
        });
    }

    private void bindViews(View rootView) {
        leftMenuLayout = rootView.findViewById(AppInfoUtil.getResId(activity, "id", "left_menu_lay"));
        rightMenuLayout = rootView.findViewById(AppInfoUtil.getResId(activity, "id", "right_menu_lay"));
        leftViewLayout = rootView.findViewById(AppInfoUtil.getResId(activity, "id", "left_view_lay"));
        rightViewLayout = rootView.findViewById(AppInfoUtil.getResId(activity, "id", "right_view_lay"));
        loadLayout = rootView.findViewById(AppInfoUtil.getResId(activity, "id", "load_lay"));
        progressView = rootView.findViewById(AppInfoUtil.getResId(activity, "id", "sf_iv_progress_dialog_loading"));
        noNetLayout = rootView.findViewById(AppInfoUtil.getResId(activity, "id", "content_panel_nonet"));
    }

    private void initWebView(View rootView) {
        webView = rootView.findViewById(AppInfoUtil.getResId(activity, "id", "x5_web_view"));
        ViewTreeObserver vto = webView.getViewTreeObserver();
        // Runs before the first draw, once the web view has been measured, to publish its width in
        // PopupManager.floatPageWidth; the listener then removes itself, and returning true lets
        // that draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                PopupManager.floatPageWidth = webView.getMeasuredWidth();
                webView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        // Page scripts reach the JavaScriptInterface object under the global name AndroidObject.
        webView.addJavascriptInterface(new JavaScriptInterface(activity, webView), "AndroidObject");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // A failed load keeps its no-network panel; onPageFinished follows onReceivedError.
                noNetLayout.setVisibility(loadFailed ? View.VISIBLE : View.GONE);
                if (progressView != null) {
                    progressView.stopAnim();
                    progressView.setVisibility(View.GONE);
                }
                // The load overlay is hidden after every finish, failed or not.
                loadLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Each new load starts as not failed, so an earlier error does not keep the panel
                // up after a successful retry.
                loadFailed = false;
                loadLayout.setVisibility(View.VISIBLE);
                progressView.startAnim();
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                // Read in onPageFinished. Example: an offline load calls this method (flag true,
                // panel shown), and the following finish keeps the panel visible; after
                // reconnecting, a tap on the panel reloads, onPageStarted clears the flag and the
                // finish hides the panel.
                loadFailed = true;
                noNetLayout.setVisibility(View.VISIBLE);
                if (progressView != null) {
                    progressView.stopAnim();
                    progressView.setVisibility(View.GONE);
                }
                loadLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                // 证书校验失败时不继续加载
                sslErrorHandler.cancel();
            }

            // This override and the next keep the base client's default behaviour.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return super.shouldOverrideUrlLoading(webView, s);
            }
        });
        // The default user agent is stored in PopupManager.defaultUserAgent and the log info in
        // PopupManager.userAgentLogInfo. The page receives both joined together. This must happen before
        // loadUrl so the first request already carries them.
        PopupManager.defaultUserAgent = webView.getSettings().getUserAgentString();
        PopupManager.userAgentLogInfo = AppInfoUtil.buildLogInfo(activity);
        webView.getSettings().setUserAgentString(PopupManager.defaultUserAgent + PopupManager.userAgentLogInfo);
        webView.loadUrl(ApiUrls.indexPageUrl);
    }


    /**
     * The floating icon hidden in showAtLocation is shown again after the popup closes, if the SDK
     * still has one.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // 显示浮标窗口
        if(UuuoSDK.getInstance().getFloatView() != null){
            UuuoSDK.getInstance().getFloatView().showFloat();
        }
    }

    /**
     * Exposes the popup's web view so callers can act on the loaded page.
     */
    public X5WebView getWebView() {
        return webView;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public PopupFloat setOnClickMenuListener(OnClickMenuListener onClickMenuListener) {
        this.onClickMenuListener = onClickMenuListener;
        return this;
    }

    public interface OnClickMenuListener {
        void onBackClick();
        void onRefreshClick();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Only the exact string "left" selects the left slide animation, and any other side uses
        // the right one; the style is set before super.showAtLocation so this showing uses it.
        if (UuuoSDK.getInstance().getFloatView().getFloatSide().equals("left")) {
            setAnimationStyle(AppInfoUtil.getResId(activity, "style", "menu_dialog_anim_left"));
        } else {
            setAnimationStyle(AppInfoUtil.getResId(activity, "style", "menu_dialog_anim_right"));
        }

        // 隐藏浮标窗口
        if(UuuoSDK.getInstance().getFloatView() != null){
            UuuoSDK.getInstance().getFloatView().hideFloat();
        }

        // The back area goes opposite the float: a float on the left shows the right back area,
        // otherwise the left one.
        if (UuuoSDK.getInstance().getFloatView().getFloatSide().equals("left")) {
            leftViewLayout.setVisibility(View.GONE);
            rightViewLayout.setVisibility(View.VISIBLE);
        } else {
            leftViewLayout.setVisibility(View.VISIBLE);
            rightViewLayout.setVisibility(View.GONE);
        }

        // Both menu layouts are hidden each time the popup is shown.
        leftMenuLayout.setVisibility(View.GONE);
        rightMenuLayout.setVisibility(View.GONE);
        super.showAtLocation( parent,  gravity,  x,  y);
    }
}
