/*
 * Runs the group SDK facade FYGameSDK end to end over the Uuuo SDK: init from a game activity,
 * login through AuthActivity, placing an order and opening PayActivity, role reports with their
 * time and level limits, and the float button, switch and exit flows. Every callback appends a
 * short string to calls, and the tests read and remove entries in order, so the list serves as a
 * log of what reached the game. init and login are shared steps that most tests run first. Tests
 * that point the static NetConstant URLs elsewhere restore them in finally.
 */
package com.zendeno.groupsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.drarotro.gamesdk.GameHost;
import com.drarotro.gamesdk.R;
import com.drarotro.gamesdk.StandIn;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.modules.login.AuthActivity;
import com.drarotro.gamesdk.modules.pay.PayActivity;
import com.drarotro.gamesdk.open.UGameOrientation;
import com.drarotro.gamesdk.view.FloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.drarotro.gamesdk.SdkTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(SdkTestRunner.class)
public class FYGameSDKTest {
    private final List<String> calls = new ArrayList<>();
    private final FYGameSDK sdk = FYGameSDK.defaultSDK();
    private Activity game;

    /**
     * Each callback records its name, plus the user id, message or data wherever a test needs to
     * check them.
     */
    private final FYInitCallback initCallback = new FYInitCallback() {
        @Override public void initSuccess() { calls.add("initSuccess"); }
        @Override public void initFailure() { calls.add("initFailure"); }
        @Override public void switchUser() { calls.add("switchUser"); }
        @Override public void logout() { calls.add("logout"); }
    };
    private final FYLoginCallback loginCallback = new FYLoginCallback() {
        @Override public void loginSuccess(FYUserInfo info) { calls.add("loginSuccess " + info.getUserid()); }
        @Override public void loginFailure(FYResultInfo info) { calls.add("loginFailure " + info.getMsg()); }
    };
    private final FYPayCallback payCallback = new FYPayCallback() {
        @Override public void paySuccess(FYResultInfo info) { calls.add("paySuccess"); }
        @Override public void payFailure(FYResultInfo info) { calls.add("payFailure " + info.getData()); }
        @Override public void payCancel(FYResultInfo info) { calls.add("payCancel"); }
    };

    /** The game's onCreate calls initSDK; the activity then starts and resumes. */
    private String init() throws Exception {
        // freshProcess runs first so that init starts without state left by earlier tests; the
        // storage and phone permissions are granted before initSDK runs.
        GameHost.freshProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        game = controller.get();
        sdk.initSDK(game, initCallback);
        controller.start().resume();
        // The init result arrives asynchronously, so the first entry is awaited, then removed and
        // returned, so that later assertions see only what follows.
        StandIn.idleUntil(() -> !calls.isEmpty());
        return calls.remove(0);
    }

    private void login() throws Exception {
        sdk.login(game, loginCallback);
        // login starts AuthActivity by intent. Building the activity from that intent runs the
        // login screen, and passing 2.5 s and then closing the notice lets it go on until a login
        // callback is recorded.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(AuthActivity.class, intent).setup();
        GameHost.passTime(2500);
        GameHost.closeNotice();
        StandIn.idleUntil(() -> !calls.isEmpty());
    }

    @Test
    public void initReportsSuccessStoresTheLimitFlagAndPassesOnTheSwitch() throws Exception {
        assertEquals("initSuccess", init());
        // After init the SDK's orientation is landscape, and the server's limit flag of 1 is
        // stored in SPUtils under limit.
        assertEquals(UGameOrientation.LANDSCAPE, UuuoSDK.getInstance().getOrientation());
        StandIn.idleUntil(() -> SPUtils.getInstance().getInt("limit", -1) == 1);

        // A switch request from the inner SDK must reach the game as the switchUser callback.
        UuuoSDK.getInstance().toSwichAcccount();
        StandIn.idleUntil(() -> calls.contains("switchUser"));
    }

    @Test
    public void initReportsFailureWhenTheServerRefuses() throws Exception {
        // StandIn.control switches maintenance on, and off again in finally, so the server refuses
        // init and the game gets initFailure.
        StandIn.control("maintenance?on=1");
        try {
            assertEquals("initFailure", init());
        } finally {
            StandIn.control("maintenance?on=0");
        }
    }

    @Test
    public void loginGoesOnToTheGroupLoginAndItsFailuresReachTheGame() throws Exception {
        init();
        login();
        // The group login passes on the inner SDK's user id.
        assertEquals("loginSuccess " + UuuoSDK.getInstance().getUserID(), calls.remove(0));

        // A user with the right id but a wrong sign fails the server's check, which shows the
        // login-check-failed toast.
        FYUserInfo forged = new FYUserInfo();
        forged.setUserid(UuuoSDK.getInstance().getUserID());
        forged.setSign("not-the-token");
        ChannelInfo.login(game, forged, loginCallback);
        StandIn.idleUntil(() -> "登录校验失败".equals(ShadowToast.getTextOfLatestToast()));

        String loginUrl = NetConstant.login_url;
        // An unreachable host, and then an empty reply, must each end in loginFailure.
        NetConstant.login_url = "https://unknown.example/api/v1/login/";
        try {
            ChannelInfo.login(game, forged, loginCallback);
            StandIn.idleUntil(() -> !calls.isEmpty());
            assertTrue(calls.get(0), calls.get(0).startsWith("loginFailure"));
            // an empty reply fails the login too
            calls.clear();
            NetConstant.login_url = loginUrl.replace("api/v1/login/", "standin/empty/");
            ChannelInfo.login(game, forged, loginCallback);
            StandIn.idleUntil(() -> !calls.isEmpty());
            assertTrue(calls.get(0), calls.get(0).startsWith("loginFailure"));
        } finally {
            NetConstant.login_url = loginUrl;
        }
    }

    @Test
    public void payOrdersAtTheGroupThenOpensTheSdkPayWithTheMappedParams() throws Exception {
        init();
        login();
        calls.clear();
        FYPayInfo info = new FYPayInfo();
        info.setUserId(UuuoSDK.getInstance().getUserID());
        info.setAttach("game-order-7");
        info.setOrderMoney("600");
        info.setServerId("s12区");
        info.setProductName("60钻石");
        info.setRole("");
        sdk.pay(game, info, payCallback);

        StandIn.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        // The pay parameters map the group order: the product name becomes subject, the money
        // passes unchanged as total_fee, game_sn is an order number starting with FY, server_id
        // keeps only the digits 12 of s12区, and the empty role falls back to the placeholder text
        // for id and name, with level 1.
        HashMap<?, ?> params = (HashMap<?, ?>) intent.getSerializableExtra("PAY_PARA");
        assertEquals("60钻石", params.get("subject"));
        assertEquals("600", params.get("total_fee"));
        assertTrue(((String) params.get("game_sn")).startsWith("FY"));
        assertEquals("12", params.get("server_id"));
        assertEquals("s12区", params.get("server_name"));
        assertEquals("未知", params.get("role_id"));
        assertEquals("未知", params.get("role_name"));
        assertEquals("1", params.get("role_level"));

        String orderUrl = NetConstant.order_url;
        // As with login, an unreachable order host or an empty reply reports payFailure.
        NetConstant.order_url = "https://unknown.example/api/v1/order/";
        try {
            sdk.pay(game, info, payCallback);
            StandIn.idleUntil(() -> !calls.isEmpty());
            assertTrue(calls.get(0), calls.get(0).startsWith("payFailure"));
            calls.clear();
            NetConstant.order_url = orderUrl.replace("api/v1/order/", "standin/empty/");
            sdk.pay(game, info, payCallback);
            StandIn.idleUntil(() -> !calls.isEmpty());
            assertTrue(calls.get(0), calls.get(0).startsWith("payFailure"));
        } finally {
            NetConstant.order_url = orderUrl;
        }
    }

    @Test
    public void submitRoleSendsOnlyANewLevelAfterTheLimitTimeUnlessTheAgentIsUnlimited() throws Exception {
        init();
        login();
        String user = UuuoSDK.getInstance().getUserID();
        com.drarotro.gamesdk.entity.RoleInfo reported = com.drarotro.gamesdk.entity.RoleInfo.getInstance();
        RoleInfo role = new RoleInfo();
        role.setCpUid(user);
        role.setDataType(5);
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setRoleLevel("1");
        role.setServerID("s1");
        role.setServerName("一区");

        // The first report, with data type 5, fills the inner RoleInfo singleton and the group
        // log, and saves a timestamp under the user id followed by timeStamp.
        sdk.submitRole(role);
        assertEquals("1", reported.getRole_level());
        assertEquals("一区", reported.getSever_name());
        StandIn.idleUntil(() -> SPUtils.getInstance().getLong(user + "timeStamp", 0) > 0);
        // role_logs lists the recorded logs, split here at closing braces; the group entry for
        // this user must carry the server id and name.
        String groupLog = Arrays.stream(StandIn.control("role_logs").split("}"))
                .filter(log -> log.contains("log_type=group") && log.contains("user_id=" + user)).findFirst().get();
        assertTrue(groupLog, groupLog.contains("server_id=s1") && groupLog.contains("server_name=一区"));

        // reSetNull clears the singleton, so a null level shows that nothing was reported: a
        // repeated report and a level-up straight after the first report both stay unsent while
        // the limit time has not yet passed.
        reported.reSetNull();
        sdk.submitRole(role);
        role.setDataType(2);
        role.setRoleLevel("2");
        sdk.submitRole(role);
        assertNull(reported.getRole_level());

        // Backdating the stored timestamp to 1 puts the limit time in the past, so the new level 2
        // is reported.
        SPUtils.getInstance().put(user + "timeStamp", 1L);
        sdk.submitRole(role);
        assertEquals("2", reported.getRole_level());

        reported.reSetNull();
        // With limit 0 the agent is unlimited: data type 1 with an unchanged level is still
        // reported, and the empty server name is filled with the server id s1.
        SPUtils.getInstance().put("limit", 0);
        role.setDataType(1);
        role.setServerName("");
        sdk.submitRole(role);
        assertEquals("2", reported.getRole_level());
        assertEquals("s1", reported.getSever_name());
    }

    @Test
    public void floatButtonVersionSwitchLifecycleAndExit() throws Exception {
        init();
        login();
        calls.clear();
        // switchUser calls the game's switchUser callback at once.
        assertEquals("10.1", sdk.getVersion());
        sdk.switchUser();
        assertEquals("switchUser", calls.remove(0));
        sdk.showFloatButton();
        assertNotNull(UuuoSDK.getInstance().getFloatView());
        sdk.hideFloatButton();
        assertNull(UuuoSDK.getInstance().getFloatView());
        sdk.showFloatButton();
        FloatView shown = UuuoSDK.getInstance().getFloatView();
        // The float view stays the same object across 5 s of passed time, and onDestroy then
        // removes it.
        GameHost.passTime(5000);
        assertSame(shown, UuuoSDK.getInstance().getFloatView());
        sdk.onResume(game);
        sdk.onDestroy(game);
        assertNull(UuuoSDK.getInstance().getFloatView());

        sdk.exitSDK();
        // exitSDK shows a dialog; pressing OK inside expectExit reports logout and finishes the
        // game activity.
        GameHost.expectExit(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick());
        assertEquals("logout", calls.remove(0));
        assertTrue(game.isFinishing());
    }
}
