/*
 * Shows the payment screen: it lists the payment channels from UserLoadInfo, posts an order with
 * the chosen channel, and opens the returned payment page in an embedded WebView. The order
 * parameters arrive in the PAY_PARA intent extra and are changed in place as the user picks a
 * channel. SdkConfig.isPaying and the paid field carry state between steps: the order callback
 * sets both, the back key clears the first, and onResume closes the screen once paid is set. Links
 * to external payment apps are handed to those apps through ACTION_VIEW intents.
 */
package com.drarotro.gamesdk.modules.pay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.base.BaseWebActivity;
import com.drarotro.gamesdk.entity.UserLoadInfo;
import com.drarotro.gamesdk.entity.http.HttpResult;
import com.drarotro.gamesdk.http.HttpService;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.modules.pay.adapter.PayChannelAdapter;
import com.drarotro.gamesdk.open.UGameNetListener;
import com.drarotro.gamesdk.utils.ShowMessageUtils;
import com.drarotro.gamesdk.utils.StringUtils;
import com.drarotro.gamesdk.view.CustomProgrssDialog;
import com.drarotro.gamesdk.view.X5WebView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseWebActivity {

    /**
     * Name of the chosen channel; onKeyDown checks it to decide whether to restore landscape
     * orientation.
     */
    private String                            selectedPayName = "";
    /**
     * Set once an order returns a page URL; the next onResume then finishes the activity.
     */
    private boolean                           paid            = false;
    /**
     * Spinner for page loads; the web client callbacks set it to null after a page ends or fails,
     * and the close button does the same.
     */
    private CustomProgrssDialog               progressDialog = null;
    /**
     * Order parameters from the intent; payment_id is written into it at start and on every
     * channel click, and the whole map is posted as the order.
     */
    private HashMap<String, String>           payParams;

    ImageView    closeButton;
    TextView     priceText;
    /**
     * Two fixed decimals with at least one integer digit, for example 1999 hundredths shows as
     * 19.99.
     */
    DecimalFormat priceFormat = new DecimalFormat("#0.00");
    private RecyclerView        payTypeList;
    private PayChannelAdapter payTypeAdapter;

    /**
     * Binds the channel list to the RecyclerView; onCreate calls it only after checking that at
     * least one channel exists.
     */
    private void initPayTypes() {
        payTypeList = findViewById(AppInfoUtil.getResId(context, "id", "pay_type_recy"));
        if (UserLoadInfo.getInstance() == null || UserLoadInfo.getInstance().getPay_info() == null) {
            ShowMessageUtils.show(context, "当前支付通道维护中！！！");
            finish();
            return;
        }

        // The span count equals the channel count, so every channel sits in one row; vertical
        // scrolling is disabled and reverseLayout is true.
        GridLayoutManager layoutManager =
                new GridLayoutManager(this, UserLoadInfo.getInstance().getPay_info().size(),
                        GridLayoutManager.VERTICAL, true) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
        payTypeList.setLayoutManager(layoutManager);
        payTypeAdapter = new PayChannelAdapter(this, UserLoadInfo.getInstance().getPay_info());
        payTypeList.setAdapter(payTypeAdapter);
        ((SimpleItemAnimator) payTypeList.getItemAnimator()).setSupportsChangeAnimations(false);
        // A click at index i stores that channel's name and id; an index past the end changes
        // nothing but still triggers a refresh of every item.
        payTypeAdapter.setOnItemClickListener(new PayChannelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                //点击：
                if (UserLoadInfo.getInstance().getPay_info() != null &&
                        i <= UserLoadInfo.getInstance().getPay_info().size() - 1) {
                    selectedPayName = UserLoadInfo.getInstance().getPay_info().get(i).getName();
                    payParams.put("payment_id", "" +
                            UserLoadInfo.getInstance().getPay_info().get(i).getId());
                }
                // Change animations were turned off above, so this refresh of every item redraws
                // without a crossfade.
                payTypeAdapter.notifyItemRangeChanged(0, UserLoadInfo.getInstance().getPay_info().size());
            }
        });

    }

    private void initWebView() {
        webView = findViewById(AppInfoUtil.getResId(context, "id", "pay_web_view"));
         // Saves the stock user agent in PopupManager.defaultUserAgent before it is extended. The
         // log string from buildLogInfo is then appended to it.
         PopupManager.defaultUserAgent = webView.getSettings().getUserAgentString();
        PopupManager.userAgentLogInfo = AppInfoUtil.buildLogInfo(activity);

        webView.getSettings().setUserAgentString(PopupManager.defaultUserAgent + PopupManager.userAgentLogInfo);
        webView.setWebViewClient(new PayWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // A title containing either marker is treated as a failed page and hides the
                // spinner; the try block absorbs the case where the dialog has already been set to
                // null.
                if (title.contains("网页无法打开") || title.contains("404")) {
                    try {
                        progressDialog.hide();
                    } catch (Exception e) {
                    }
                }
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppInfoUtil.getResId(context, "layout", "new_uuuo_activity_pay"));

        // The extra is a serialized HashMap of string pairs; when it is absent, payParams stays
        // null and the check below ends the activity.
        if (getIntent().hasExtra("PAY_PARA")) {
            payParams = (HashMap<String, String>) getIntent().getSerializableExtra("PAY_PARA");
        }

        if (payParams == null || payParams.isEmpty()) {
            ShowMessageUtils.show(context, "支付参数错误！！！");
            finish();
            return;
        }

        // The first channel must exist because it becomes the default selection below.
        if (UserLoadInfo.getInstance().getPay_info() == null ||
                UserLoadInfo.getInstance().getPay_info().size() <= 0 ||
                UserLoadInfo.getInstance().getPay_info().get(0) == null) {
            ShowMessageUtils.show(context, "当前支付通道维护中！！！");
            finish();
            return;
        }

        // Preselects the first channel, so an order posted without any click still carries a
        // payment_id.
        selectedPayName = UserLoadInfo.getInstance().getPay_info().get(0).getName();
        payParams.put("payment_id", "" +
                UserLoadInfo.getInstance().getPay_info().get(0).getId());

        progressDialog = new CustomProgrssDialog(context);
        initPayTypes();
        initWebView();

        closeButton = findViewById(AppInfoUtil.getResId(context, "id", "change_acc_close"));
        priceText = findViewById(AppInfoUtil.getResId(context, "id", "price_tv"));

        contentLayout = findViewById(AppInfoUtil.getResId(context, "id", "pay_web_view_lay"));
        // The web area stays hidden until an order returns a page URL.
        contentLayout.setVisibility(View.GONE);

        // total_fee is read as hundredths and divided by 100, so a value of "500" shows as ¥5.00;
        // it must be a numeric string.
        priceText.setText("¥" + priceFormat.format(Double.valueOf(payParams.get("total_fee")) / 100));
        //确定支付
        findViewById(AppInfoUtil.getResId(context, "id", "confirm_pay_tv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the current map, including whichever payment_id the last click stored; the
                // outcome goes to payListener.
                HttpService.postOrder(context, payParams, payListener);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed and cleared before finishing, so onDestroy finds nothing
                // left to dismiss.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                finish();
            }
        });


    }

    @Override
    public void onDestroy() {
        // The web view is released before super.onDestroy runs, with any spinner still showing,
        // and a payment left open no longer holds back the next pay screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        SdkConfig.isPaying = false;
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a payment page is open, back closes the web area instead of leaving the screen,
        // and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && SdkConfig.isPaying) {
            // For the channel whose name holds these characters, orientation is set back to sensor
            // landscape, undoing the portrait switch made when its page opened.
            if(selectedPayName.contains("支付宝")){
                try{
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }catch (Exception e){
                }
            }
            SdkConfig.isPaying = false;
            contentLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the order reply: a reply that is not an HttpResult is ignored, a page URL opens the
     * payment page, and anything else shows the server message and closes the screen.
     */
    UGameNetListener payListener = new UGameNetListener() {
        @Override
        public void authSuccess(final Object obj) {
            if (!(obj instanceof HttpResult)) {
                return;
            }
            HttpResult httpR = (HttpResult) obj;

            String orderInfo = "";
            String orderSn = "";
            if (httpR.getSubjects() != null ) {
                try {
                    JSONObject subjects = new JSONObject(httpR.getSubjects());
                    // The "url" key is checked first, because getString throws when a key is
                    // absent. If order_sn is absent, orderSn stays empty.
                    if (subjects.has("url")) {
                        orderInfo = subjects.getString("url");
                    }
                    orderSn = subjects.getString("order_sn");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The order number is recorded even when it is empty, before the URL is checked.
            PopupManager.setTopUpResult(orderSn);
            if (!StringUtils.isEmpty(orderInfo)) {
                // URLs on the host checked here are loaded with an extra Referer header; this
                // branch leaves the web area's visibility and the orientation as they are.
                if(orderInfo.contains("wx.tenpay.com")){
                    Map<String, String> extraHeaders = new HashMap<String, String>(1);
                    extraHeaders.put("Referer", "http://paysite.example");
                    webView.loadUrl(orderInfo, extraHeaders);
                }else{
                    webView.loadUrl(orderInfo);
                    // Other URLs reveal the web area and switch the screen to sensor portrait.
                    contentLayout.setVisibility(View.VISIBLE);
                    try{
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }catch (Exception e){
                    }
                }
                // Both flags are set for either kind of URL: paid makes the next onResume finish
                // the activity, and isPaying turns the back key into a close of the web area.
                paid = true;
                SdkConfig.isPaying = true;
            } else {
                ShowMessageUtils.show(activity, httpR.getMessage());
                finish();
            }
        }

        @Override
        public void authFail(String msg) {
            // This server code opens the real-name popup instead of showing a message, and clears
            // isFirstPlay first.
            if ("11046".equals(msg)) {
                SdkConfig.isFirstPlay = false;
                PopupManager.showRealNameAuthPopup(activity);
            } else {
                ShowMessageUtils.show(activity, msg);
            }
        }
    };

    /**
     * Returning to this screen after an order was placed, for example from an external payment
     * app, finishes it.
     */
    @Override
    protected void onResume() {
        if (paid) {
            finish();
        }
        super.onResume();
    }



    /**
     * Routes links from the payment page: app schemes go to the matching installed app, the quit
     * and return paths close the screen, and other http(s) links stay in the WebView.
     */
    class PayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {

            // Both overloads apply the same rules; this one serves the request-based callback and
            // the other serves the string-based one.
            String url = webResourceRequest.getUrl().toString();
            // App links are always consumed with true: opened by intent when the package is
            // installed, otherwise a message asks the user to install it.
            if (url.startsWith("weixin")) {
                if (AppInfoUtil.isPackageInstalled(context, "com.tencent.mm")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    ShowMessageUtils.show(context, "未检测到微信客户端,请安装后重试");

                }
                return true;
            }else if(url.startsWith("alipay://") || url.startsWith("alipays://") || url.startsWith("alipayqr://")){
                if (AppInfoUtil.isPackageInstalled(context, "com.eg.android.AlipayGphone")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    ShowMessageUtils.show(context, "未检测到支付宝客户端,请安装后重试");
                }
                return true;
            }

            // The activity finishes on these paths, yet returning false still lets the WebView
            // load the URL.
            if (url.contains("pay/v2/quit") || url.contains("pay/v2/return")) {
              finish();
                return false;
            }

            // 如果不是http网址,就不要处理了
            return !(url.startsWith("http") || url.startsWith("https"));

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            if (url.startsWith("weixin")) {
                if (AppInfoUtil.isPackageInstalled(context, "com.tencent.mm")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    ShowMessageUtils.show(context, "未检测到微信客户端,请安装后重试");

                }
                return true;
            }else if(url.startsWith("alipay://") || url.startsWith("alipays://") || url.startsWith("alipayqr://")){
                if (AppInfoUtil.isPackageInstalled(context, "com.eg.android.AlipayGphone")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    ShowMessageUtils.show(context, "未检测到支付宝客户端,请安装后重试");
                }
                return true;
            }

            if (url.contains("pay/v2/quit") || url.contains("pay/v2/return")) {
                finish();
                return false;
            }
            return !(url.startsWith("http") || url.startsWith("https"));
        }


        /**
         * Each page start shows the spinner; once it has been set to null after an earlier page,
         * the try block absorbs the failure and no spinner appears.
         */
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            try {
                progressDialog.show();
            } catch (Exception e) {
            }

        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any certificate error cancels the load instead of proceeding.
            sslErrorHandler.cancel();
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }
}
