/*
 * Tests build a GameHost through started, which resets process-wide state with freshProcess,
 * initialises UuuoSDK with record as the listener and brings the game activity to resumed. Every
 * SDK answer is appended to results, so flows such as welcomeLogin wait for results to grow and
 * then read its last entry. Robolectric only records the activities the SDK asks for; openLogin
 * and startNext take the next recorded intent, check its class and build it by hand, and
 * backToGame plays the return to the game. The static helpers drive the clock, the time zone, app
 * exit and WeChat.
 */
package com.drarotro.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drarotro.gamesdk.entity.UserLoadInfo;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.modules.login.AuthActivity;
import com.drarotro.gamesdk.modules.playtime.PlayTimeLimiter;
import com.drarotro.gamesdk.open.UGameOrientation;
import com.drarotro.gamesdk.view.NoticeDialog;
import com.drarotro.gamesdk.weixin.WeChatLoginApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Test helper playing what the game, Android and the player do around the SDK: a fresh process's
 * SDK, a game activity that initialises it in onCreate, granted permissions, starting the
 * activities the SDK asks for, the clock. Every listener answer lands in {@link #results} as
 * "state msg data".
 */
public class GameHost {
    public final List<String> results = new ArrayList<>();
    /**
     * Controller of the bare Activity used as the game screen; backToGame drives its pause and
     * resume.
     */
    public ActivityController<Activity> gameController;
    public Activity game;
    /**
     * Set by openLogin and needed by backToGame, so backToGame must come after openLogin.
     */
    public ActivityController<AuthActivity> authController;

    /** A fresh SDK (as in a new process) initialised against the stand-in, over a game activity. */
    public static GameHost started(boolean grantPermissions) throws Exception {
        GameHost host = new GameHost();
        freshProcess();
        if (grantPermissions) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        }
        // Only created here: initSDK is called between onCreate and start, as it would be from a
        // game's onCreate.
        host.gameController = Robolectric.buildActivity(Activity.class).create();
        host.game = host.gameController.get();
        UuuoSDK.getInstance().initSDK(RuntimeEnvironment.getApplication(), UGameOrientation.LANDSCAPE, host::record);
        host.gameController.start().resume();
        // Waits for the init answer and then drops it, so results holds only what the test itself
        // triggers.
        StandIn.idleUntil(() -> !host.results.isEmpty());
        host.results.clear();
        return host;
    }

    /** Starts the stand-in and drops the SDK's process-wide state, as a new process has none. */
    public static void freshProcess() throws Exception {
        StandIn.start();
        // The old PlayTimeLimiter's pending callbacks are removed before its instance is dropped,
        // so none of them fires during the next test.
        PlayTimeLimiter.getInstance().removeCallbacksAndMessages(null);
        // Each listed class keeps its singleton in a static field named instance, which is set to
        // null here. A class without that field makes getDeclaredField throw, and the test fails.
        for (Class<?> type : new Class<?>[]{UuuoSDK.class, PlayTimeLimiter.class, UserLoadInfo.class, WeChatLoginApi.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        PlayTimeLimiter.playedSeconds = 0;
        PlayTimeLimiter.unverifiedPlayedSeconds = 0;
        PlayTimeLimiter.limitTriggered = false;
        // Every public PopupManager field of object type other than String is set to null;
        // primitive fields keep their values, which is why popupShown is reset separately below.
        for (Field slot : PopupManager.class.getFields()) {
            if (!slot.getType().isPrimitive() && slot.getType() != String.class) {
                slot.set(null, null);
            }
        }
        PopupManager.popupShown = false;
        // These values match the initial ones in SdkConfig, undoing changes made by earlier tests.
        SdkConfig.floatViewVisible = true;
        SdkConfig.isPaying = false;
        SdkConfig.isFirstPlay = true;
        SdkConfig.isWechatLogin = false;
    }

    public void record(int state, String msg, Object data) {
        // State 1, msg "ok" and null data give the entry "1 ok null".
        results.add(state + " " + msg + " " + data);
    }

    /** The game calls login; Android starts the screen it asks for. */
    public AuthActivity openLogin(boolean fastLogin) {
        UuuoSDK.getInstance().login(game, fastLogin, this::record);
        // The start request is only recorded; nextStarted takes it and asserts that it targets
        // AuthActivity.
        Intent intent = nextStarted(AuthActivity.class);
        authController = Robolectric.buildActivity(AuthActivity.class, intent).setup();
        return authController.get();
    }

    public <T extends Activity> T startNext(Class<T> type) {
        return Robolectric.buildActivity(type, nextStarted(type)).setup().get();
    }

    private static Intent nextStarted(Class<?> type) {
        // Takes the oldest unconsumed start request from the application shadow; when nothing was
        // started, intent is null and the test fails on getComponent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The login screen has finished: Android closes it and the game comes back to the front. */
    public void backToGame() {
        // The auth screen is taken down first, then the game gets pause and resume, so the SDK
        // sees the game come back to the front.
        authController.pause().stop().destroy();
        gameController.pause().resume();
    }

    public static void passTime(long millis) {
        // Advances the main looper's clock, running every task that falls due within millis.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Sets the default time zone so that the local hour is now the given one. */
    public static void localHour(int hour) {
        int utcHour = (int) ((System.currentTimeMillis() / 3600000L) % 24);
        // Wanted hour 9 with UTC hour 20: (9-20)%24 is -11, adding 24+11 gives 24, %24 gives 0,
        // and subtracting 11 gives an offset of -11, i.e. GMT-11:00. The offset always lies
        // between -11 and +12.
        int offset = ((hour - utcHour) % 24 + 24 + 11) % 24 - 11;
        // %+03d prints a signed two-digit hour, such as -11 or +06.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** Runs an action that ends the app, stopping System.exit; fails if it does not exit. */
    public static void expectExit(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // The replacement manager allows every permission check, so its own installation and the
        // action's other work go through, and it turns any System.exit into a SecurityException
        // that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            action.run();
            // Reached only when the action returns without calling exit.
            fail("the game should exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails, so exit trapping does
            // not carry into later tests.
            System.setSecurityManager(previous);
        }
    }

    /** The player taps the dialog's OK, whose handling ends the app. */
    public static void expectExitFrom(Dialog dialog) {
        expectExit(() -> {
            dialog.findViewById(R.id.positive).performClick();
            // The click may post its work to the main looper, so the looper is drained inside the
            // action, while exit is still trapped.
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    /**
     * WeChat as if installed on the device: the SDK's WeChat API (the caller keeps it) is swapped
     * for one that keeps each request it is handed.
     */
    public static List<BaseReq> installWechat(WeChatLoginApi wechat) throws Exception {
        List<BaseReq> sent = new ArrayList<>();
        Field api = WeChatLoginApi.class.getDeclaredField("api");
        api.setAccessible(true);
        // Every IWXAPI call reaches the lambda: sendReq stores its request and returns add's true,
        // and every other method returns true.
        api.set(wechat, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> "sendReq".equals(method.getName()) ? sent.add((BaseReq) args[0]) : true));
        return sent;
    }

    /** Waits for the login notice and closes it; returns its title. */
    public static String closeNotice() throws InterruptedException {
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        // The title is read before the back tap closes the dialog.
        String title = ((TextView) notice.findViewById(R.id.web_title)).getText().toString();
        notice.findViewById(R.id.img_back).performClick();
        return title;
    }

    /** A login from the welcome screen: 2.5 s, the notice when one comes, back to the game. */
    public String welcomeLogin(boolean notice) throws InterruptedException {
        openLogin(true);
        // 2.5 s of main-looper time lets the welcome screen's delayed login run.
        passTime(2500);
        if (notice) {
            closeNotice();
        }
        // Waits until at least one answer is recorded before going back to the game; the newest
        // entry is then returned.
        StandIn.idleUntil(() -> !results.isEmpty());
        backToGame();
        return results.get(results.size() - 1);
    }

    /** First play: the tourist welcome logs in after 2.5 s; the notice is closed. */
    public String touristLogin() throws InterruptedException {
        // The same as welcomeLogin(true), for a first play in which the notice is expected.
        return welcomeLogin(true);
    }
}
