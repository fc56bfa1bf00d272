/*
 * Tests the account-centre popups the H5 page opens through the bridge: binding a mobile, changing
 * a password two ways, the bind-status popup, WeChat binding, sharing and copying, switching
 * account, and the real-name pages. Each test logs a tourist in, gets the bridge from
 * JavaScriptInterfaceTest.bridge, and types into popups reached through PopupManager's static
 * fields. Local input checks toast during the click, so they are asserted at once; steps that need
 * the StandIn server's answer are awaited with idleUntil.
 */
package com.drarotro.gamesdk.jsbridge;

import static com.drarotro.gamesdk.jsbridge.JavaScriptInterfaceTest.bridge;
import static com.drarotro.gamesdk.jsbridge.JavaScriptInterfaceTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.GameHost;
import com.drarotro.gamesdk.R;
import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.StandIn;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.entity.UserLoadInfo;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.open.UGameState;
import com.drarotro.gamesdk.weixin.WXCallbackActivity;
import com.drarotro.gamesdk.weixin.WeChatLoginApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.drarotro.gamesdk.SdkTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.Reference;
import java.util.List;

/** The account centre's popups, each opened by the bridge call the H5 page makes. */
@RunWith(SdkTestRunner.class)
public class AccountCentreTest {

    /**
     * Builds an 11-digit mobile from "139" and the low eight digits of nanoTime, zero-padded:
     * 123456789012 gives 56789012, so "13956789012". A fresh number on each call keeps binds on
     * the shared server from meeting a mobile that an earlier test already bound.
     */
    private static String newMobile() {
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static void click(View form, int id) {
        form.findViewById(id).performClick();
    }

    /**
     * Used for toasts that follow a server answer, which a direct assertEquals would read before
     * they appear.
     */
    private static void expectToast(String text) throws InterruptedException {
        StandIn.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Binds a new mobile with this password through the bind popup; returns the mobile. */
    private static String bindMobile(JavaScriptInterface bridge, String password) throws Exception {
        bridge.bindPhoneApp();
        // Idling lets the posted popup creation run, so the static field read next is already set.
        idle();
        View form = PopupManager.bindMobilePopup.getContentView();
        String mobile = newMobile();
        type(form, R.id.input_mobile_edit, mobile);
        click(form, R.id.send_yz_tv);
        // sentCode first waits for the code-sent toast, so the server has stored the code before
        // it is read back.
        type(form, R.id.ver_code_edit, StandIn.sentCode(mobile));
        click(form, R.id.bind_mobile_next);
        // The password step appears only once the server has accepted the code.
        StandIn.idleUntil(() -> form.findViewById(R.id.set_password_view).getVisibility() == View.VISIBLE);
        type(form, R.id.input_password_edit, password);
        type(form, R.id.input_password_ag_edit, password);
        click(form, R.id.confirm_bind_mobile);
        expectToast("绑定成功");
        return mobile;
    }

    @Test
    public void bindPhoneChecksItsInputBindsAndOpensAgainAfterADismiss() throws Exception {
        GameHost host = GameHost.started(true);
        JavaScriptInterface bridge = bridge(host);
        bridge.bindPhoneApp();
        idle();
        View form = PopupManager.bindMobilePopup.getContentView();
        // Checks run in order: next with an empty mobile, send with a malformed mobile, then next
        // without a code, each with its own toast.
        click(form, R.id.bind_mobile_next);
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        type(form, R.id.input_mobile_edit, "12345");
        click(form, R.id.send_yz_tv);
        assertEquals("请检查手机号码是否正确", ShadowToast.getTextOfLatestToast());
        click(form, R.id.bind_mobile_next);
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ver_code_edit, "123456");
        click(form, R.id.bind_mobile_next);
        // With a code typed, next moves on to the password step, where a five-character password
        // and then mismatched passwords are each refused with their own toast.
        StandIn.idleUntil(() -> form.findViewById(R.id.set_password_view).getVisibility() == View.VISIBLE);
        type(form, R.id.input_password_edit, "12345");
        click(form, R.id.confirm_bind_mobile);
        assertEquals("请检查密码格式是否符合规范！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.input_password_edit, "secret1");
        type(form, R.id.input_password_ag_edit, "secret2");
        click(form, R.id.confirm_bind_mobile);
        assertEquals("两次密码不一致，请检查密码！", ShadowToast.getTextOfLatestToast());
        // Backing out of both steps dismisses the popup and clears its static field, so the bind
        // below opens a fresh one.
        click(form, R.id.set_password_back);
        click(form, R.id.bind_mobile_back);
        assertNull(PopupManager.bindMobilePopup);

        bindMobile(bridge, "secret1");
        assertNull(PopupManager.bindMobilePopup);
        // After the bind, the cached bind status reads 1 for the mobile.
        assertEquals(1, UserLoadInfo.getInstance().getBind_status().getMobile());
    }

    @Test
    public void editPasswordChangesItByTheOldOneOrByACodeToTheBoundPhone() throws Exception {
        GameHost host = GameHost.started(true);
        JavaScriptInterface bridge = bridge(host);
        String mobile = bindMobile(bridge, "secret1");

        bridge.editPasswordApp(mobile);
        idle();
        View form = PopupManager.updatePasswordPopup.getContentView();
        // The middle four digits are masked: "13956789012" shows as "139****9012".
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7),
                ((TextView) form.findViewById(R.id.mobile_tv)).getText().toString());
        // The code path comes first: next without a code is refused, then a code sent to the bound
        // mobile reveals the new-password fields, whose ids end in 1.
        click(form, R.id.next_tv);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(form, R.id.send_yz_tv);
        type(form, R.id.ver_code_edit, StandIn.sentCode(mobile));
        click(form, R.id.next_tv);
        assertEquals(View.VISIBLE, form.findViewById(R.id.set_password_view).getVisibility());
        type(form, R.id.input_password_edit1, "secret2");
        type(form, R.id.input_password_ag_edit, "secret3");
        click(form, R.id.confirm_bind_mobile1);
        assertEquals("两次密码不一致，请检查密码！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.input_password_ag_edit, "secret2");
        click(form, R.id.confirm_bind_mobile1);
        // Success dismisses the popup and clears its field, so it opens afresh below; the password
        // is now secret2.
        expectToast("修改成功");
        assertNull(PopupManager.updatePasswordPopup);

        bridge.editPasswordApp(mobile);
        idle();
        View oldWay = PopupManager.updatePasswordPopup.getContentView();
        // The old-password path runs on the new popup. An empty old password is refused locally,
        // secret1 is refused by the server because the password changed, and secret2 succeeds.
        click(oldWay, R.id.confirm_bind_mobile);
        assertEquals("请填写旧密码！", ShadowToast.getTextOfLatestToast());
        type(oldWay, R.id.input_password_edit, "secret1");
        type(oldWay, R.id.input_password_n_edit, "secret4");
        type(oldWay, R.id.input_password_nag_edit, "secret4");
        click(oldWay, R.id.confirm_bind_mobile);
        expectToast("原密码错误");
        type(oldWay, R.id.input_password_edit, "secret2");
        click(oldWay, R.id.confirm_bind_mobile);
        expectToast("修改成功");
    }

    @Test
    public void bindStatusPopupShowsEachStateAndLeadsToItsBinding() throws Exception {
        GameHost host = GameHost.started(true);
        JavaScriptInterface bridge = bridge(host);
        // Opened directly rather than through the bridge; the bridge call above only logs in and
        // creates the float.
        PopupManager.showAccountBindPopup(host.game);
        View form = PopupManager.accountBindPopup.getContentView();
        assertEquals("绑定微信", ((TextView) form.findViewById(R.id.wexin_status_tv)).getText().toString());
        assertEquals("绑定手机号", ((TextView) form.findViewById(R.id.mobile_status_tv)).getText().toString());
        click(form, R.id.bind_wechat);
        // Robolectric has no WeChat installed, so the WeChat row only shows a toast.
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());
        click(form, R.id.bind_mobile);
        assertTrue(PopupManager.bindMobilePopup.isShowing());
        // Dismissed so that bindMobile's own bridge call shows the popup it then reads from
        // PopupManager.
        PopupManager.bindMobilePopup.dismiss();

        bindMobile(bridge, "secret1");
        // The status popup, still open, shows the new bind without being reopened.
        assertEquals("已绑定", ((TextView) form.findViewById(R.id.mobile_status_tv)).getText().toString());
        click(form, R.id.continue_play);
        assertNull(PopupManager.accountBindPopup);
    }

    @Test
    public void wechatBindFromThePageTakesWechatsReply() throws Exception {
        GameHost host = GameHost.started(true);
        JavaScriptInterface bridge = bridge(host);
        WebView page = (WebView) UuuoSDK.getInstance().getFloatView().getPopup().getWebView().getView();
        WeChatLoginApi wechat = WeChatLoginApi.getInstance(host.game);
        // The returned list is where the requests sent to WeChat are read from.
        List<BaseReq> sent = GameHost.installWechat(wechat);
        bridge.bingWechatApp(true);
        idle();
        // Binding from the page leaves the login flag false.
        assertFalse(SdkConfig.isWechatLogin);

        // Builds a successful auth reply with a unique code and the state of the request the SDK
        // sent, then delivers it through the callback activity.
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.errCode = 0;
        reply.code = "wechat-bind-" + System.nanoTime();
        reply.state = ((SendAuth.Req) sent.get(0)).state;
        Robolectric.buildActivity(WXCallbackActivity.class).setup().get().onResp(reply);
        // Keeps wechat strongly reachable until onResp has run, so it cannot be collected before
        // then.
        Reference.reachabilityFence(wechat);
        expectToast("微信绑定成功");
        assertEquals(1, UserLoadInfo.getInstance().getBind_status().getWeixin());
        // On success, the page is told to refresh its bind status.
        assertEquals("javascript:updateBindStatusToRegRedpack()", shadowOf(page).getLastEvaluatedJavascript());
        // Resets the static flag so later tests in the JVM start with it false.
        JavaScriptInterface.isToTiXian = false;
    }

    @Test
    public void shareAndCopyFetchTheShareContentThenCopyContentAndLink() throws Exception {
        GameHost host = GameHost.started(true);
        JavaScriptInterface bridge = bridge(host);
        // Both calls fetch the share content from the server before the popup shows, so each is
        // awaited. Clicking the link row copies the content and shows a toast, and the close icon
        // dismisses the popup for the next round.
        for (Runnable call : new Runnable[]{bridge::shareGameApp, () -> bridge.copyTextApp("union-1")}) {
            call.run();
            StandIn.idleUntil(() -> PopupManager.sharePopup != null && PopupManager.sharePopup.isShowing());
            View form = PopupManager.sharePopup.getContentView();
            click(form, R.id.share_link_lay);
            assertEquals("分享内容已复制成功", ShadowToast.getTextOfLatestToast());
            click(form, R.id.close_share_iv);
        }
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // After the loop, the clipboard holds the share text and a link ending in the player's
        // user id.
        assertEquals("我在玩这款游戏，快来一起玩吧\nhttps://sdk.vendor.example/share/" + UuuoSDK.getInstance().getUserID(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the page's own text is copied as well
        bridge.copyTextApp("union-1");
        // A plain idle is enough here, since copying the page's text does not wait for the share
        // content.
        idle();
        assertEquals("union-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareKeepsThePictureAndItsPopupsCloseAfterTheGameHidesTheFloat() throws Exception {
        GameHost host = GameHost.started(true);
        JavaScriptInterface bridge = bridge(host);
        bridge.shareGameApp();
        StandIn.idleUntil(() -> PopupManager.sharePopup != null && PopupManager.sharePopup.isShowing());
        View share = PopupManager.sharePopup.getContentView();
        // sharing to WeChat leaves the picture usable for the image loader's next request
        click(share, R.id.share_wechat_lay);
        Bitmap[] again = new Bitmap[1];
        Glide.with(host.game).asBitmap().load(SdkConfig.sharePicUrl).into(new SimpleTarget<Bitmap>() {
            @Override public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) { again[0] = bitmap; }
        });
        StandIn.idleUntil(() -> again[0] != null);
        assertFalse(again[0].isRecycled());

        bridge.changeAccountApp();
        idle();
        View change = PopupManager.changeAccountPopup.getContentView();
        // The float is destroyed while both popups are open; each close button below must still
        // dismiss its popup and clear its field.
        UuuoSDK.getInstance().getFloatView().destory();
        click(share, R.id.close_share_iv);
        click(change, R.id.cancel_tv);
        assertNull(PopupManager.sharePopup);
        assertNull(PopupManager.changeAccountPopup);
    }

    @Test
    public void changeAccountConfirmSwitchesTheAccount() throws Exception {
        GameHost host = GameHost.started(true);
        JavaScriptInterface bridge = bridge(host);
        // Registers the switch listener first, then clears anything recorded so far, so only the
        // switch answer is read.
        UuuoSDK.getInstance().swichLogin(host.game, host::record);
        host.results.clear();
        bridge.changeAccountApp();
        idle();
        click(PopupManager.changeAccountPopup.getContentView(), R.id.confirm_tv);
        StandIn.idleUntil(() -> !host.results.isEmpty());
        // The expected text includes a trailing space after the message.
        assertEquals(UGameState.SWICH + " 用户切换账号 ", host.results.get(0));
    }

    @Test
    public void certifiedAndCelebrityPagesOpenTheirPopups() throws Exception {
        GameHost host = GameHost.started(true);
        JavaScriptInterface bridge = bridge(host);
        // The page passes the full name and ID number. The popup masks them: the first character
        // plus two stars, and the first four digits, ten stars and the last four. AppInfoUtil
        // keeps the full name.
        bridge.doneCelebrityUsersApp("张三丰", "110101199001011234");
        idle();
        View form = PopupManager.certifiedPopup.getContentView();
        assertEquals("张**", ((TextView) form.findViewById(R.id.name_edit)).getText().toString());
        assertEquals("1101**********1234", ((TextView) form.findViewById(R.id.idcard_edit)).getText().toString());
        assertEquals("张三丰", AppInfoUtil.certifiedName);
        click(form, R.id.close_tv);
        // Closing dismisses the popup and clears its static field.
        assertNull(PopupManager.certifiedPopup);

        bridge.celebrityUsersApp();
        idle();
        // Without details, the page's call opens the real-name popup instead.
        assertTrue(PopupManager.realNameAuthPopup.isShowing());
    }
}
