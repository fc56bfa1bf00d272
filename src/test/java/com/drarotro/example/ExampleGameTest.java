/*
 * Drives ExampleGameActivity end to end. After granting three permissions, it builds the game,
 * waits for the SDK to start an activity and builds that intent as AuthActivity. It then advances
 * the main looper 2.5 s for the tourist welcome and closes the notice dialog. Finally it checks
 * that the float view, the session token and a non-empty user id all exist.
 */
package com.drarotro.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.drarotro.gamesdk.GameHost;
import com.drarotro.gamesdk.R;
import com.drarotro.gamesdk.StandIn;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.modules.login.AuthActivity;
import com.drarotro.gamesdk.view.NoticeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.drarotro.gamesdk.SdkTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Runs the example game against the stand-in. The test plays Android and the player only: it
 * grants the permissions, starts the activities the SDK asks for, lets the clock run and closes
 * the notice.
 */
@RunWith(SdkTestRunner.class)
public class ExampleGameTest {

    @Before
    public void freshProcess() throws Exception {
        // Runs before each test, so no SDK singleton or flag carries over from an earlier test.
        GameHost.freshProcess();
    }

    @Test
    public void exampleGameInitsLogsInAsTouristAndShowsTheFloatButton() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        // The game only calls the SDK, and Robolectric only records the start request, so the test
        // takes the intent from the shadow and builds the screen itself.
        StandIn.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent login = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(AuthActivity.class, login).setup();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);

        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        // Tapping img_back closes the notice; the test waits for the float view only after this
        // tap.
        notice.findViewById(R.id.img_back).performClick();

        StandIn.idleUntil(() -> UuuoSDK.getInstance().getFloatView() != null);
        assertNotNull(UuuoSDK.getInstance().getSessionToken());
        assertTrue(UuuoSDK.getInstance().getUserID().length() > 0);
    }
}
