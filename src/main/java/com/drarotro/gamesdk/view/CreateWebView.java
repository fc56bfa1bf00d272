/*
 * Places a web page in its own panel window above the activity, sized and positioned as fractions
 * of the real screen size. The constructor works out the pixel geometry and builds the web view
 * and the window parameters. showView adds the web view to the activity's WindowManager, and
 * deleteView removes it. When delaySeconds is positive, deleteView is also scheduled that many
 * seconds after the page first reports full load progress. The View object itself only carries
 * this state; the web view is what appears on screen.
 */
package com.drarotro.gamesdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.jsbridge.JavaScriptInterface;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.open.UGameOrientation;
import com.drarotro.gamesdk.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class CreateWebView extends View implements RedRainListener {

    private Activity activity;

    private X5WebView webView;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * The real display size in pixels, filled in only for LANDSCAPE and PORTRAIT. For any other
     * orientation value, these and the offsets stay 0, which gives a zero-sized window.
     */
    int screenHeight, screenWidth;
    /**
     * The window position in pixels, taken from the offset fractions; for example, a
     * 2400-pixel-wide screen with leftOffsetPercent 0.1 gives offsetX 240.
     */
    int offsetX, offsetY;


    Handler delayHandler;
    Runnable hideRunnable;
    int delaySeconds;

    public CreateWebView(final Activity activity, double widthPercent, double heightPercent, double leftOffsetPercent, double topOffsetPercent, final int delaySeconds, String url) {
        super(activity);
        this.activity = activity;
        this.delaySeconds = delaySeconds;

        //初始化windowManager
        windowManager = activity.getWindowManager();
        UGameOrientation uGameOrientation = UuuoSDK.getInstance().getOrientation();
        Display display = ((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes system decoration areas that getSize leaves out, so the fractions
        // apply to the whole physical display.
        display.getRealSize(point);

        if (uGameOrientation == UGameOrientation.LANDSCAPE) {
            screenHeight = point.y;
            screenWidth = point.x;
            offsetX = (int) (screenWidth * leftOffsetPercent);//偏移像素
            offsetY = (int) (screenHeight * topOffsetPercent);
        } else if (uGameOrientation == UGameOrientation.PORTRAIT) {
            // The real size is already in the current orientation, so portrait reads it the same way.
            screenHeight = point.y;
            screenWidth = point.x;
            offsetX = (int) (screenWidth * leftOffsetPercent);//偏移像素
            offsetY = (int) (screenHeight * topOffsetPercent);
        }

        setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setupWebView(url);

        // Width and height are the fractions times the screen size, truncated; for example,
        // 1080x2400 with widthPercent 0.8 and heightPercent 0.5 gives 864x1200 pixels.
        // FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the window behind it.
        layoutParams = new WindowManager.LayoutParams(
                (int) (screenWidth * widthPercent),
                (int) (screenHeight * heightPercent),
                offsetX,
                offsetY,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT; // 主要通过x,y最好top|left,x,y为像素值
    }

    private void setupWebView(String url) {
        webView = new X5WebView(activity);
        // The transparent color and zero background alpha let the game show through any part of
        // the page that draws no background.
        webView.setBackgroundColor(0x00000000);
        webView.getBackground().setAlpha(0);
        // Pages call into Java through the global object named AndroidObject.
        webView.addJavascriptInterface(new JavaScriptInterface(activity, webView), "AndroidObject");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the request instead of letting it proceed.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
            }
        });

        // The default user agent is kept in PopupManager.defaultUserAgent, and buildLogInfo's result
        // is appended to it to form the page's user agent.
        PopupManager.defaultUserAgent = webView.getSettings().getUserAgentString();
        // These are static fields on PopupManager, so each new CreateWebView overwrites the values
        // stored by the previous one.
        PopupManager.userAgentLogInfo = AppInfoUtil.buildLogInfo(activity);
        webView.getSettings().setUserAgentString(PopupManager.defaultUserAgent + PopupManager.userAgentLogInfo);

        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            // Progress 100 may be reported more than once for a page; compareAndSet lets only the
            // first such report schedule the hide.
            private AtomicBoolean loaded = new AtomicBoolean(false);

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);

                LogUtils.d("xxxs  newProgress：" + i);
                if (i == 100) {
                    if (!loaded.compareAndSet(false, true)) {
                        return;
                    }

                    // A delaySeconds of 0 or less leaves the panel up until deleteView is called
                    // from elsewhere; a value of 5 schedules removal after 5000 ms.
                    if (delaySeconds > 0) {
                        hideRunnable = new Runnable() {
                            @Override
                            public void run() {
                                deleteView();
                            }
                        };
                        // Created inside the callback, so the Handler binds to the Looper of the
                        // thread that delivers the progress.
                        delayHandler = new Handler();
                        delayHandler.postDelayed(hideRunnable, delaySeconds * 1000);
                    }
                }
            }
        });
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webParams);
        LogUtils.d("xxxs  rain初始化完成");
    }

    @Override
    public void deleteView() {
        try {
            // Removes the view immediately rather than on a posted call. Exceptions, such as the
            // web view not being attached yet or already removed, are ignored, so a repeated call
            // or a call before showView has no effect.
            windowManager.removeViewImmediate(webView);
        } catch (Exception e) {

        }
    }

    @Override
    public void showView() {
        // Adds the web view itself, not this View, as a panel using the geometry worked out in the
        // constructor.
        windowManager.addView(this.webView, this.layoutParams);
    }

}
