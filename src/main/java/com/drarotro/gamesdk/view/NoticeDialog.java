/*
 * A dialog that shows one notice page in an X5WebView under a shortened title, dimming the host
 * activity while it is open. The constructor does all the setup: it dims the window, inflates the
 * layout, trims the title, wires the back image to dismiss and starts loading the URL. The
 * WebViewClient runs the spinner from page start until a finish reported at progress 100, and
 * sends any other URL to the external browser. dismiss undoes this: it restores full window alpha,
 * stops the spinner, detaches and destroys the web view, and then calls
 * HttpService.notifyLoginGame.
 */
package com.drarotro.gamesdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.http.HttpService;

public class NoticeDialog extends Dialog{

    private X5WebView webView;
    private String url;
    private LVCircular progressView;
    private Activity activity;
    private View loadingView;

    public NoticeDialog(Context context, String url, String title) {
        super(context, AppInfoUtil.getResId(context, "style", "uuuo_progrss_dialog"));
        this.url = url;
        // The context must be an Activity, or this cast fails; it is kept so dismiss can restore
        // the window alpha.
        activity = (Activity) context;
        // The window is dimmed to half alpha here, and dismiss sets it back to 1.
        AppInfoUtil.setWindowAlpha(activity, 0.5f);
        setContentView(AppInfoUtil.getResId(context, "layout", "uuuo_view_notice"));
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // Titles longer than 18 characters are cut to 15 plus "..."; a 20-character title becomes
        // its first 15 characters and the ellipsis, while an 18-character title is shown whole.
        int size = 15, count = title.length() > (size + 3) ? size : title.length();
        String text =  title.length() >( size + 3)? title.substring(0, count) +"..." : title;

        ((TextView)findViewById(AppInfoUtil.getResId(context, "id", "web_title"))).setText(text);
        loadingView = findViewById(AppInfoUtil.getResId(context, "id", "notice_loading"));
        progressView = findViewById(AppInfoUtil.getResId(context, "id", "sf_iv_progress_dialog_loading"));

        findViewById(AppInfoUtil.getResId(context, "id", "img_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        loadWebView(context);
    }

    private void loadWebView(final Context context) {
        webView = findViewById(AppInfoUtil.getResId(context, "id", "web_view"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                try {
                    // Qualified with NoticeDialog.this because the callback parameter shadows the
                    // field; the loading view is hidden only once progress reports 100.
                    if (NoticeDialog.this.webView.getProgress() == 100) {
                        loadingView.setVisibility(View.GONE);
                        if (progressView != null) {
                            progressView.stopAnim();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                try {
                    if (progressView != null) {
                        progressView.startAnim();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Exact string equality with the constructor's URL, so a link that differs in any
                // way, even by a trailing slash, opens in the browser.
                if (!s.equals(url)) {
                    // 其他链接交给外部浏览器打开
                    AppInfoUtil.openUrlInBrowser(context, s);
                    // Returning true tells the web view the URL is handled, so it does not load
                    // the URL itself.
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(webView, s);
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AppInfoUtil.setWindowAlpha(activity, 1f);
        // A page still loading leaves the spinner running, so it is stopped here.
        if (progressView != null) {
            progressView.stopAnim();
        }
        // The view is removed from its parent before destroy; nulling the field makes a repeated
        // dismiss skip this block.
        if (webView != null) {
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // Runs on every dismissal, whether from the back image or the back key, since the dialog
        // is cancelable.
        HttpService.notifyLoginGame(activity);
    }
}
