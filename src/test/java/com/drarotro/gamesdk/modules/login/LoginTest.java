/*
 * Drives the login screens end to end under Robolectric. Each test starts a game through GameHost,
 * opens AuthActivity, types into and clicks its views by id, and then waits with StandIn.idleUntil
 * until the asynchronous login reports to host.results. Each result is a string holding a
 * UGameState code and a message, and on success the session token too, so the assertions compare
 * whole strings. Several tests depend on state that outlives one GameHost start: stored
 * preferences and the UuuoSDK and SdkConfig singletons. That is how a second start finds the token
 * the first one stored.
 */
package com.drarotro.gamesdk.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.drarotro.gamesdk.ApiUrls;
import com.drarotro.gamesdk.GameHost;
import com.drarotro.gamesdk.R;
import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.StandIn;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.http.HttpService;
import com.drarotro.gamesdk.open.UGameNetListener;
import com.drarotro.gamesdk.open.UGameState;
import com.drarotro.gamesdk.utils.SharedPreferencesUtils;
import com.drarotro.gamesdk.view.CustomProgrssDialog;
import com.drarotro.gamesdk.weixin.WXCallbackActivity;
import com.drarotro.gamesdk.weixin.WeChatLoginApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.drarotro.gamesdk.SdkTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(SdkTestRunner.class)
public class LoginTest {
    /**
     * These are the extra keys of the platform's permission-request intent: the asked names are
     * read from it, and the denied results are sent back under the second key.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * A successful result is this prefix followed by the session token, e.g. code + " 登录成功 " +
     * token, so each check appends getSessionToken() before comparing.
     */
    private static final String SUCCESS = UGameState.SUCCESS + " 登录成功 ";

    /**
     * The cast throws ClassCastException if the id names a view that is not an EditText.
     */
    private static void type(AuthActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(AuthActivity activity, int id) {
        // Under Robolectric, performClick runs the view's listener at once on the main thread, so
        // a toast it shows can be asserted right after.
        activity.findViewById(id).performClick();
    }

    private static int visibility(AuthActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** From the tourist welcome to the mobile screen, the way a player gets there. */
    private static AuthActivity mobileScreen(GameHost host) {
        // openLogin(true) starts at the welcome screen. The player leaves it through bind_username
        // and then picks the mobile form with login_mobile.
        AuthActivity auth = host.openLogin(true);
        click(auth, R.id.bind_username);
        click(auth, R.id.login_mobile);
        return auth;
    }

    @Test
    public void loginBeforeInitFails() throws Exception {
        GameHost host = GameHost.started(true);
        // started() leaves the SDK initialised, so the private sdkInited flag is cleared by
        // reflection to reach login's not-initialised branch.
        java.lang.reflect.Field inited = UuuoSDK.class.getDeclaredField("sdkInited");
        inited.setAccessible(true);
        inited.set(UuuoSDK.getInstance(), false);

        // There is no idle wait before the assertion, so the failure must reach host::record
        // synchronously inside login.
        UuuoSDK.getInstance().login(host.game, true, host::record);

        assertEquals(UGameState.FAIL + " SDK还未初始化 ", host.results.get(0));
    }

    @Test
    public void firstPlayLogsInAsTouristAndTheNextStartUsesTheStoredToken() throws Exception {
        GameHost host = GameHost.started(true);
        AuthActivity auth = host.openLogin(true);
        // With no stored token, the first start shows the tourist welcome, welcome_trial.
        assertEquals(View.VISIBLE, visibility(auth, R.id.welcome_trial));
        // 2500 ms of fake time lets the welcome's timer fire the tourist login. closeNotice
        // returns the startup notice's text, shortened with an ellipsis, and dismisses it; the
        // login result only follows after that.
        GameHost.passTime(2500);
        assertEquals("欢迎来到示例游戏，本周活动与维...", GameHost.closeNotice());
        StandIn.idleUntil(() -> !host.results.isEmpty());

        String token = UuuoSDK.getInstance().getSessionToken();
        assertEquals(SUCCESS + token, host.results.get(0));
        // The token and an is_first of "0" stored here are what make the next start show
        // welcome_user and log in with the same token.
        assertEquals(token, SharedPreferencesUtils.getString(auth, "token"));
        assertEquals("0", SharedPreferencesUtils.getString(auth, "is_first"));
        assertTrue(auth.isFinishing());

        GameHost next = GameHost.started(true);
        AuthActivity welcome = next.openLogin(true);
        assertEquals(View.VISIBLE, visibility(welcome, R.id.welcome_user));
        GameHost.passTime(2500);
        StandIn.idleUntil(() -> !next.results.isEmpty());
        assertEquals(SUCCESS + token, next.results.get(0));

        // openLogin(false) skips the welcome and opens straight on mobile_login_view.
        AuthActivity mobile = next.openLogin(false);
        assertEquals(View.VISIBLE, visibility(mobile, R.id.mobile_login_view));
    }

    @Test
    public void welcomeButtonsCancelTheAutoLoginAndContinueLoginLogsIn() throws Exception {
        GameHost host = GameHost.started(true);
        AuthActivity auth = host.openLogin(true);
        // change_username must stop the pending auto-login. After 3000 ms, more than the 2500 ms
        // delay, idleUntil(() -> true) just drains the queue, and an empty result list proves that
        // no login ran.
        click(auth, R.id.change_username);
        assertEquals(View.VISIBLE, visibility(auth, R.id.login_now_acc));
        GameHost.passTime(3000);
        StandIn.idleUntil(() -> true);
        assertTrue(host.results.isEmpty());

        click(auth, R.id.login_mobile);
        // login_mobile_iv leads back from the mobile form to the account screen with
        // login_now_acc.
        click(auth, R.id.login_mobile_iv);
        assertEquals(View.VISIBLE, visibility(auth, R.id.login_now_acc));

        click(auth, R.id.continue_login);
        GameHost.closeNotice();
        StandIn.idleUntil(() -> !host.results.isEmpty());
        assertEquals(SUCCESS + UuuoSDK.getInstance().getSessionToken(), host.results.get(0));
    }

    @Test
    public void mobileCodeLogin() throws Exception {
        GameHost host = GameHost.started(true);
        AuthActivity auth = mobileScreen(host);
        // The toasts show the order of the checks: the empty phone first, then the missing code.
        // Sending a code for "123" fails the phone-format check.
        click(auth, R.id.fast_login_tv);
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.input_mobile_edit, "123");
        click(auth, R.id.fast_login_tv);
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        click(auth, R.id.send_yz_tv);
        assertEquals("请检查手机号码是否正确", ShadowToast.getTextOfLatestToast());

        type(auth, R.id.input_mobile_edit, "13800000001");
        click(auth, R.id.send_yz_tv);
        // The send button is disabled once a code request has gone out.
        assertFalse(auth.findViewById(R.id.send_yz_tv).isEnabled());
        // StandIn.sentCode returns the code issued for this number, so the test can type it as a
        // player would.
        String code = StandIn.sentCode("13800000001");

        // A code that is surely wrong: "111111" if the real code is "000000", otherwise "000000".
        type(auth, R.id.ver_code_edit, code.equals("000000") ? "111111" : "000000");
        click(auth, R.id.fast_login_tv);
        StandIn.idleUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));

        type(auth, R.id.ver_code_edit, code);
        click(auth, R.id.fast_login_tv);
        GameHost.closeNotice();
        StandIn.idleUntil(() -> !host.results.isEmpty());
        assertEquals(SUCCESS + UuuoSDK.getInstance().getSessionToken(), host.results.get(0));
    }

    @Test
    public void accountPasswordLogin() throws Exception {
        GameHost owner = GameHost.started(true);
        // The owner logs in as a tourist and binds 13800000002 with password secret1 through
        // HttpService directly. A later password login with that number must then land on the same
        // user id.
        owner.touristLogin();
        String ownerId = UuuoSDK.getInstance().getUserID();
        HttpService.getMobileCode(owner.game, "13800000002");
        String code = StandIn.sentCode("13800000002");
        // The one-element array lets the anonymous listener store its answer where the idleUntil
        // lambda can read it; null means no answer yet.
        String[] bound = {null};
        HttpService.bindByMobile(owner.game, "13800000002", code, "secret1",
                new UGameNetListener() {
                    @Override public void authSuccess(Object o) { bound[0] = "ok"; }
                    @Override public void authFail(String msg) { bound[0] = msg; }
                });
        StandIn.idleUntil(() -> bound[0] != null);
        assertEquals("ok", bound[0]);

        GameHost host = GameHost.started(true);
        AuthActivity auth = mobileScreen(host);
        // change_mm_lay switches from the code form to the password form.
        click(auth, R.id.change_mm_lay);
        assertEquals(View.VISIBLE, visibility(auth, R.id.password_login_view));
        click(auth, R.id.fast_login_mm_tv);
        assertEquals("请填写账号", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.input_mobile_mm_edit, "13800000002");
        click(auth, R.id.fast_login_mm_tv);
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.password_mm_edit, "wrong");
        click(auth, R.id.fast_login_mm_tv);
        StandIn.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(auth, R.id.password_mm_edit, "secret1");
        click(auth, R.id.fast_login_mm_tv);
        StandIn.idleUntil(() -> !host.results.isEmpty());
        assertEquals(SUCCESS + UuuoSDK.getInstance().getSessionToken(), host.results.get(0));
        // The password login resolves to the tourist account bound above, proving that the bind
        // attached the phone to that user.
        assertEquals(ownerId, UuuoSDK.getInstance().getUserID());
    }

    @Test
    public void wechatButtonReachesTheWechatSdkAndItsReplyLogsIn() throws Exception {
        GameHost host = GameHost.started(true);
        AuthActivity auth = mobileScreen(host);
        WeChatLoginApi wechat = WeChatLoginApi.getInstance(auth);
        // installWechat returns a list that collects every request sent through this
        // WeChatLoginApi.
        List<BaseReq> sent = GameHost.installWechat(wechat);
        click(auth, R.id.login_mobile_iv);
        click(auth, R.id.login_wechat);
        // The WeChat button sets SdkConfig.isWechatLogin, and its first request is a SendAuth.Req
        // asking for the snsapi_userinfo scope.
        assertTrue(SdkConfig.isWechatLogin);
        SendAuth.Req request = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_userinfo", request.scope);

        // a reply without the request's state sends no login
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.errCode = 0;
        reply.code = "wechat-code-" + System.nanoTime();
        WXCallbackActivity callback = Robolectric.buildActivity(WXCallbackActivity.class).setup().get();
        callback.onResp(reply);
        // The callback activity finishes in either case. No CustomProgrssDialog shown means no
        // login request was started for the stateless reply.
        assertTrue(callback.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomProgrssDialog);

        // Copying the request's state makes the reply match, so this second callback starts the
        // login.
        reply.state = request.state;
        Robolectric.buildActivity(WXCallbackActivity.class).setup().get().onResp(reply);
        // reachabilityFence keeps the WeChatLoginApi instance strongly reachable up to this point,
        // so it cannot be collected while the reply is handled.
        Reference.reachabilityFence(wechat);
        GameHost.closeNotice();
        StandIn.idleUntil(() -> !host.results.isEmpty());
        assertEquals(SUCCESS + UuuoSDK.getInstance().getSessionToken(), host.results.get(0));
    }

    @Test
    public void aReplyWithoutItsDataFailsTheRequestOnce() throws Exception {
        GameHost host = GameHost.started(true);
        List<String> results = new ArrayList<>();
        // Both outcomes go into one list, so its exact content shows which path ran and how many
        // times.
        UGameNetListener<Object> listener = new UGameNetListener<Object>() {
            @Override public void authSuccess(Object o) { results.add("success"); }
            @Override public void authFail(String msg) { results.add(msg); }
        };
        // the report path answers code 0 with no data, the notice path data without idcard_info
        ApiUrls.visitorUrl = ApiUrls.reportLogUrl;
        // With visitorUrl pointed at the report path, the answer carries no data. The single entry
        // "上报成功" is the server's message reaching authFail, not "success", and it is reported only
        // once.
        HttpService.loginByTourist(host.game, listener);
        StandIn.idleUntil(() -> !results.isEmpty());
        assertEquals(Arrays.asList("上报成功"), results);

        // The same check for real-name binding: the startup-message path answers without
        // idcard_info, so its message arrives as the second and only new entry.
        ApiUrls.idcardBindUrl = ApiUrls.messageStartupUrl;
        HttpService.postRealNameAuth(host.game, "张三", "110101199001011234", listener);
        StandIn.idleUntil(() -> results.size() > 1);
        assertEquals(Arrays.asList("上报成功", "成功"), results);
    }

    @Test
    public void deniedPermissionsFailTheLoginAndCloseTheScreen() throws Exception {
        // With started(false), opening the login screen starts the platform permission request,
        // which Robolectric records as an activity started for a result.
        GameHost host = GameHost.started(false);
        AuthActivity auth = host.openLogin(true);
        ShadowActivity.IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
        String[] asked = request.intent.getStringArrayExtra(PERMISSION_NAMES);
        assertEquals(3, asked.length);
        int[] denied = new int[asked.length];
        // Every one of the three asked permissions is answered PERMISSION_DENIED.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        shadowOf(auth).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, asked).putExtra(PERMISSION_RESULTS, denied));

        // The failure message is the reject_perm string resource between single spaces, and the
        // login screen finishes.
        assertEquals(UGameState.FAIL + " " + RuntimeEnvironment.getApplication().getString(R.string.reject_perm) + " ",
                host.results.get(0));
        assertTrue(auth.isFinishing());
    }
}
