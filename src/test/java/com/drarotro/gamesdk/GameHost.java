package com.drarotro.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.drarotro.gamesdk.modules.login.AuthActivity;
import com.drarotro.gamesdk.open.UGameOrientation;
import com.drarotro.gamesdk.view.NoticeDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper playing what the game, Android and the player do around the SDK: a fresh process's
 * SDK, a game activity, granted permissions, starting the activities the SDK asks for, the clock.
 * Every listener answer lands in {@link #results} as "state msg data".
 */
public class GameHost {
    public final List<String> results = new ArrayList<>();
    public Activity game;

    /** A fresh SDK (as in a new process) initialised against the stand-in, over a game activity. */
    public static GameHost started(boolean grantPermissions) throws Exception {
        GameHost host = new GameHost();
        freshProcess();
        if (grantPermissions) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        }
        host.game = Robolectric.buildActivity(Activity.class).setup().get();
        UuuoSDK.getInstance().initSDK(RuntimeEnvironment.getApplication(), UGameOrientation.LANDSCAPE, host::record);
        StandIn.idleUntil(() -> !host.results.isEmpty());
        host.results.clear();
        return host;
    }

    /** Starts the stand-in and drops the SDK singleton, as a new process would have none. */
    public static void freshProcess() throws Exception {
        StandIn.start();
        Field instance = UuuoSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public void record(int state, String msg, Object data) {
        results.add(state + " " + msg + " " + data);
    }

    /** The game calls login; Android starts the screen it asks for. */
    public AuthActivity openLogin(boolean fastLogin) {
        UuuoSDK.getInstance().login(game, fastLogin, this::record);
        return startNext(AuthActivity.class);
    }

    public <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void passTime(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for the login notice and closes it; returns its title. */
    public static String closeNotice() throws InterruptedException {
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        String title = ((android.widget.TextView) notice.findViewById(R.id.web_title)).getText().toString();
        notice.findViewById(R.id.img_back).performClick();
        return title;
    }

    /** First play: the tourist welcome logs in after 2.5 s; the notice is closed. */
    public String touristLogin() throws InterruptedException {
        openLogin(true);
        passTime(2500);
        closeNotice();
        StandIn.idleUntil(() -> !results.isEmpty());
        return results.get(results.size() - 1);
    }
}
