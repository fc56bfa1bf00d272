/*
 * Exercises the pay flow. UuuoSDK.pay checks for a login and an open pay channel before starting
 * PayActivity. PayActivity shows the order and its channels in a RecyclerView, and on confirm
 * loads the answer's pay page into an X5WebView. Most tests start from verifiedPlayer, because a
 * player without a real name gets a popup on confirm instead. SdkConfig.isPaying marks that a page
 * was loaded, and the web view's Robolectric shadow reports the last URL and headers.
 * PayWebViewClient is driven directly to check which links are handed to other apps.
 */
package com.drarotro.gamesdk.modules.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drarotro.gamesdk.GameHost;
import com.drarotro.gamesdk.R;
import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.StandIn;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.entity.UserLoadInfo;
import com.drarotro.gamesdk.entity.http.HttpResult;
import com.drarotro.gamesdk.http.HttpService;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.open.UGameNetListener;
import com.drarotro.gamesdk.view.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.drarotro.gamesdk.SdkTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;

@RunWith(SdkTestRunner.class)
public class PayTest {

    private static HashMap<String, String> order() {
        HashMap<String, String> params = new HashMap<>();
        params.put("subject", "60钻石");
        // total_fee is in cents: 600 is shown as "¥6.00".
        params.put("total_fee", "600");
        params.put("game_sn", "game-order-1");
        params.put("server_id", "1");
        params.put("role_id", "r1");
        return params;
    }

    /** A logged-in player who has verified an adult real name, as pay/v2/center wants. */
    private static GameHost verifiedPlayer() throws Exception {
        GameHost host = GameHost.started(true);
        host.touristLogin();
        Object[] answer = {null};
        // Either answer ends the wait; the test does not check that the binding succeeded.
        HttpService.postRealNameAuth(host.game, "张三", "110101199001011234", new UGameNetListener() {
            @Override public void authSuccess(Object o) { answer[0] = o; }
            @Override public void authFail(String msg) { answer[0] = msg; }
        });
        StandIn.idleUntil(() -> answer[0] != null);
        return host;
    }

    private static PayActivity openPay(GameHost host) {
        UuuoSDK.getInstance().pay(host.game, order());
        return host.startNext(PayActivity.class);
    }

    private static String loadedUrl(PayActivity pay) {
        X5WebView web = pay.findViewById(R.id.pay_web_view);
        // X5WebView's getView is cast to the platform WebView so that Robolectric's shadow can
        // report the last loaded URL.
        return shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
    }

    @Test
    public void payNeedsALoginAndAnOpenChannel() throws Exception {
        GameHost host = GameHost.started(true);
        // Without a user id, pay refuses with the please-log-in toast.
        UuuoSDK.getInstance().pay(host.game, order());
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        // Setting only the user id passes the login check. A null pay_info and a list holding one
        // null entry both count as a closed channel.
        UuuoSDK.getInstance().setUserID("10001");
        UserLoadInfo.getInstance().setPay_info(null);
        UuuoSDK.getInstance().pay(host.game, order());
        assertEquals("当前支付通道维护中！", ShadowToast.getTextOfLatestToast());
        UserLoadInfo.getInstance().setPay_info(Collections.singletonList(null));
        UuuoSDK.getInstance().pay(host.game, order());
        assertEquals("当前支付通道维护中！", ShadowToast.getTextOfLatestToast());
        // None of the refused calls started an activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A PayActivity started with an empty intent reports the parameter-error toast.
        Robolectric.buildActivity(PayActivity.class, new Intent()).setup();
        assertEquals("支付参数错误！！！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmedOrderLoadsThePayPageAndBackHidesIt() throws Exception {
        GameHost host = verifiedPlayer();
        PayActivity pay = openPay(host);
        assertEquals("¥6.00", ((TextView) pay.findViewById(R.id.price_tv)).getText().toString());
        RecyclerView channels = pay.findViewById(R.id.pay_type_recy);
        // A measure and layout pass makes the RecyclerView create its item views. Without it,
        // findViewHolderForAdapterPosition would return null.
        channels.measure(0, 0);
        channels.layout(0, 0, 600, 200);
        assertEquals(3, channels.getAdapter().getItemCount());

        pay.findViewById(R.id.confirm_pay_tv).performClick();
        StandIn.idleUntil(() -> SdkConfig.isPaying);
        // The first channel is selected by default, and its page comes from the WeChat pay host
        // with a Referer header, while the web layer stays GONE.
        assertTrue(loadedUrl(pay).startsWith("https://wx.tenpay.com/"));
        X5WebView web = pay.findViewById(R.id.pay_web_view);
        assertEquals("http://paysite.example",
                shadowOf((android.webkit.WebView) web.getView()).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(View.GONE, pay.findViewById(R.id.pay_web_view_lay).getVisibility());
        // The flag is cleared so that the next idleUntil waits for the second page load rather
        // than passing at once.
        SdkConfig.isPaying = false;

        channels.findViewHolderForAdapterPosition(1).itemView.performClick();

        pay.findViewById(R.id.confirm_pay_tv).performClick();
        StandIn.idleUntil(() -> SdkConfig.isPaying);
        String url = loadedUrl(pay);
        assertTrue(url, url.startsWith("https://sdk.vendor.example/pay/v2/cashier?order_sn="));
        // The second channel loads the vendor cashier page with an order_sn parameter and shows
        // the web layer.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_web_view_lay).getVisibility());

        // The back key hides the pay page and clears SdkConfig.isPaying.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(SdkConfig.isPaying);
        assertEquals(View.GONE, pay.findViewById(R.id.pay_web_view_lay).getVisibility());

        HttpResult[] query = {null};
        // The order number is taken from after the first '=' in the cashier URL, e.g.
        // "...cashier?order_sn=X" gives "X".
        HttpService.selectOrder(pay, url.substring(url.indexOf('=') + 1), new UGameNetListener() {
            @Override public void authSuccess(Object o) { query[0] = (HttpResult) o; }
            @Override public void authFail(String msg) { }
        });
        StandIn.idleUntil(() -> query[0] != null);
        assertTrue(query[0].getSubjects(), query[0].getSubjects().contains("\"status\":\"0\""));
    }

    @Test
    public void anAnswerWithoutAPayPageShowsTheMessageAndCloses() throws Exception {
        GameHost host = verifiedPlayer();
        PayActivity pay = openPay(host);
        RecyclerView channels = pay.findViewById(R.id.pay_type_recy);
        channels.measure(0, 0);
        channels.layout(0, 0, 600, 200);
        // The third channel's answer has no pay page. Its message is toasted and the activity
        // finishes.
        channels.findViewHolderForAdapterPosition(2).itemView.performClick();

        pay.findViewById(R.id.confirm_pay_tv).performClick();
        StandIn.idleUntil(pay::isFinishing);
        assertEquals("游窝币余额不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlayerWithoutRealNameGetsTheRealNamePopup() throws Exception {
        GameHost host = GameHost.started(true);
        host.touristLogin();
        // popupShown is static, so it is reset before the popup is awaited.
        PopupManager.popupShown = false;
        PayActivity pay = openPay(host);

        pay.findViewById(R.id.confirm_pay_tv).performClick();
        StandIn.idleUntil(() -> PopupManager.realNameAuthPopup != null && PopupManager.realNameAuthPopup.isShowing());
        assertFalse(SdkConfig.isFirstPlay);
        // The popup is dismissed so that it does not stay showing after the test.
        PopupManager.realNameAuthPopup.dismiss();
    }

    @Test
    public void payPageLinksFollowTheAppAndPageRules() throws Exception {
        GameHost host = verifiedPlayer();
        PayActivity pay = openPay(host);
        // PayWebViewClient is an inner class, so it is created bound to this activity.
        PayActivity.PayWebViewClient client = pay.new PayWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(null, "weixin://wap/pay?prepay=1"));
        assertEquals("未检测到微信客户端,请安装后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(null, "alipays://platformapi/startApp"));
        assertEquals("未检测到支付宝客户端,请安装后重试", ShadowToast.getTextOfLatestToast());

        // Once the com.tencent.mm package is installed, the same link opens an activity whose data
        // is the link itself.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        assertTrue(client.shouldOverrideUrlLoading(null, "weixin://wap/pay?prepay=1"));
        Intent opened = shadowOf(pay).getNextStartedActivity();
        assertEquals("weixin://wap/pay?prepay=1", opened.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(null, "intent://pay"));
        // An https cashier link returns false, leaving the WebView to load it. The return path
        // also returns false, but it finishes the activity.
        assertFalse(client.shouldOverrideUrlLoading(null, "https://sdk.vendor.example/pay/v2/cashier"));
        assertFalse(pay.isFinishing());
        assertFalse(client.shouldOverrideUrlLoading(null, "https://sdk.vendor.example/pay/v2/return?order_sn=1"));
        assertTrue(pay.isFinishing());
    }
}
