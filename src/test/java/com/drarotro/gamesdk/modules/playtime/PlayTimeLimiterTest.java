/*
 * Checks daily play-time counting and the limits built on it. The record stored under
 * "today_paly_time_" plus the user id is today's date and the seconds played, joined by '|', and
 * each 15-second tick of GameHost.passTime adds 15. An unverified player gets the real-name popup
 * after 1200 seconds. A verified minor reaching 3600 seconds gets a limit dialog that ends the
 * game, and an unverified player at that point is sent to RealNameAuthActivity. Since the tests
 * set the local hour, the default time zone is saved and restored after each one.
 */
package com.drarotro.gamesdk.modules.playtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarotro.gamesdk.GameHost;
import com.drarotro.gamesdk.R;
import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.StandIn;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.http.HttpService;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.modules.realnameauth.view.RealNameAuthActivity;
import com.drarotro.gamesdk.open.UGameNetListener;
import com.drarotro.gamesdk.utils.SharedPreferencesUtils;
import com.drarotro.gamesdk.view.AuthDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.drarotro.gamesdk.SdkTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(SdkTestRunner.class)
public class PlayTimeLimiterTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Formatted in the default time zone when the test instance is built; this matches the date
     * part of a fresh record.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /** A player known to the stand-in; returns the key of their stored play time. */
    private static String tourist() throws Exception {
        // Preferences outlive this start, so the key returned here is the one the next
        // comeBackWith writes.
        GameHost.started(true).touristLogin();
        return "today_paly_time_" + UuuoSDK.getInstance().getUserID();
    }

    /** The same player starts the game again with this stored record; the token login follows. */
    private GameHost comeBackWith(String key, String record) throws Exception {
        // The record is written before the start, so the login that follows reads it.
        SharedPreferencesUtils.setString(app, key, record);
        GameHost host = GameHost.started(true);
        host.welcomeLogin(false);
        return host;
    }

    /** The player fills in the 20-minute real-name popup and confirms. */
    private static void verifyInPopup(String name, String idcard) {
        View form = PopupManager.realNameAuthPopup.getContentView();
        ((EditText) form.findViewById(R.id.name_edit)).setText(name);
        ((EditText) form.findViewById(R.id.idcard_edit)).setText(idcard);
        form.findViewById(R.id.confirm_tv).performClick();
    }

    @Test
    public void onlyTodaysRecordIsRestoredAndEachTickIsStored() throws Exception {
        String key = tourist();
        // The restored 1800 seconds get one tick on login, giving 1815; 15 more seconds of fake
        // time give 1830.
        comeBackWith(key, today + "|1800");
        assertEquals(today + "|1815", SharedPreferencesUtils.getString(app, key));
        GameHost.passTime(15000);
        assertEquals(today + "|1830", SharedPreferencesUtils.getString(app, key));

        // A stale date, a record without a date and an empty seconds part are all discarded, so
        // counting restarts and the first tick stores 15.
        for (String record : new String[]{"20000101|1800", "1800", today + "|"}) {
            comeBackWith(key, record);
            assertEquals(record, today + "|15", SharedPreferencesUtils.getString(app, key));
        }
    }

    @Test
    public void unverifiedPlayPastTwentyMinutesAsksForTheRealNameOnce() throws Exception {
        GameHost.started(true).touristLogin();
        // At exactly 1200 seconds there is no popup yet. The check fires on the first tick past
        // it, at 1215.
        GameHost.passTime(1200 * 1000);
        assertNull(PopupManager.realNameAuthPopup);
        GameHost.passTime(15 * 1000);
        assertTrue(PopupManager.realNameAuthPopup.isShowing());
        assertTrue(PlayTimeLimiter.limitTriggered);
        assertFalse(SdkConfig.playEnabled);

        // verifying while WeChat and mobile are unbound leads on to the bind-status popup
        verifyInPopup("张三", "110101199001011234");
        StandIn.idleUntil(() -> PopupManager.accountBindPopup != null);
        assertTrue(PopupManager.accountBindPopup.isShowing());
        assertNull(PopupManager.realNameAuthPopup);
        // Verifying clears limitTriggered, and 60 more seconds of play bring no new real-name
        // popup.
        assertFalse(PlayTimeLimiter.limitTriggered);

        GameHost.passTime(60 * 1000);
        assertNull(PopupManager.realNameAuthPopup);
    }

    @Test
    public void aVerifiedMinorAtTheLimitGetsTheLimitDialogWhichEndsTheGame() throws Exception {
        String key = tourist();
        Object[] bound = {null};
        // The minor's id number is bound before the player comes back, so the limit applies to a
        // verified minor.
        HttpService.postRealNameAuth(UuuoSDK.getInstance().getsActivity(), "李四", "110101201501011234", new UGameNetListener() {
            @Override public void authSuccess(Object o) { bound[0] = o; }
            @Override public void authFail(String msg) { bound[0] = msg; }
        });
        StandIn.idleUntil(() -> bound[0] != null);

        // 3585 stored plus one 15-second tick reaches 3600, which shows the limit dialog.
        comeBackWith(key, today + "|3585");
        GameHost.passTime(15000);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertTrue(((TextView) limit.findViewById(R.id.message)).getText().toString().contains("您今日已经达到系统限制时间"));

        GameHost.expectExitFrom(limit);
    }

    @Test
    public void aMinorVerifiedThroughTheTwentyMinutePopupGetsTheLimitDialogOnce() throws Exception {
        // A daytime hour keeps the night rule out, so only the daily limit can stop the minor.
        GameHost.localHour(14);
        GameHost.started(true).touristLogin();
        GameHost.passTime(1215 * 1000);
        verifyInPopup("李四", "110101201501011234");
        StandIn.idleUntil(() -> PopupManager.realNameAuthPopup == null);

        GameHost.passTime(3600 * 1000);
        // Ticks go on for an hour past the limit, yet exactly one AuthDialog was shown, so the
        // limit dialog is not repeated.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AuthDialog).count());
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertTrue(((TextView) limit.findViewById(R.id.message)).getText().toString().contains("您今日已经达到系统限制时间"));
    }

    @Test
    public void anUnverifiedPlayerAtTheLimitIsSentToRealNameVerification() throws Exception {
        String key = tourist();
        GameHost host = comeBackWith(key, today + "|3585");
        GameHost.passTime(15000);
        // startNext expects RealNameAuthActivity to be the next activity started once the limit is
        // reached unverified.
        host.startNext(RealNameAuthActivity.class);
    }
}
