/*
 * Calls the page-facing bridge methods directly, as the H5 page would, and checks what each
 * returns or shows: role and sign data, dialogs, the unread dot, image saving, closing, and rain
 * panels added to the game's window. The static helpers bridge and idle are shared with
 * AccountCentreTest.
 */
package com.drarotro.gamesdk.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.GameHost;
import com.drarotro.gamesdk.R;
import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.entity.RoleInfo;
import com.drarotro.gamesdk.open.UGameOrientation;
import com.drarotro.gamesdk.utils.GameMD5Tool;
import com.drarotro.gamesdk.view.X5WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.drarotro.gamesdk.SdkTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.Map;

/** The calls the H5 page makes, through the bridge object the float menu's page is given. */
@RunWith(SdkTestRunner.class)
public class JavaScriptInterfaceTest {

    /** A logged-in player with the float button; returns the bridge its page holds. */
    static JavaScriptInterface bridge(GameHost host) throws Exception {
        // Logs in before the float is created, so the page holds a logged-in player.
        host.touristLogin();
        UuuoSDK.getInstance().createFloat(host.game);
        WebView page = (WebView) UuuoSDK.getInstance().getFloatView().getPopup().getWebView().getView();
        // The bridge is the object registered on the page under "AndroidObject".
        return (JavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidObject");
    }

    /**
     * Runs only what is already queued on the main looper, without waiting for the server; meant
     * for calls that just post UI work.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageReadsRoleRegistrationSignAndInjection() throws Exception {
        GameHost host = GameHost.started(true);
        JavaScriptInterface bridge = bridge(host);
        RoleInfo.getInstance().setRole_id("r1");
        RoleInfo.getInstance().setRole_level("7");
        JSONObject role = new JSONObject(bridge.getRoleInfoApp());
        assertEquals("r1", role.getString("role_id"));
        assertEquals("7", role.getString("role_level"));

        // The registration flag is consumed on read: the first read gives 1, later reads give 0.
        assertEquals(1, bridge.getUserReg());
        assertEquals(0, bridge.getUserReg());

        // The sign is rebuilt from the data values, the common parameters and the answer's time,
        // joined in sorted order and hashed with MD5. Malformed JSON returns "fail".
        JSONObject signed = new JSONObject(bridge.getNetParamsApp("{\"data\":{\"page\":\"2\",\"kind\":\"gift\"}}"));
        Map<String, String> values = new HashMap<>();
        values.put("page", "2");
        values.put("kind", "gift");
        AppInfoUtil.putCommonParams(host.game, values, false);
        values.put("time", String.valueOf(signed.getLong("time")));
        assertEquals(GameMD5Tool.calcMD5(AppInfoUtil.joinSortedValues(values), "UTF-8"), signed.getString("sign"));
        assertEquals("fail", bridge.getNetParamsApp("{\"data\":"));

        assertEquals("0", bridge.injectionApp());
        // Reset in a finally so the static flag stays false for later tests even if the assertion
        // fails.
        SdkConfig.isInjected = true;
        try {
            assertEquals("1", bridge.injectionApp());
        } finally {
            SdkConfig.isInjected = false;
        }
    }

    @Test
    public void pageShowsADialogSetsTheDotAndClosesItsScreen() throws Exception {
        GameHost host = GameHost.started(true);
        JavaScriptInterface bridge = bridge(host);
        // Despite its name, showToast is checked through the latest dialog's message view.
        bridge.showToast("活动已结束");
        idle();
        assertEquals("活动已结束", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

        bridge.getDotApp("1001");
        idle();
        // The dot sits on the float button's popup window, which is the latest popup the
        // application opened.
        View dot = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.float_unread_iv);
        assertEquals(View.VISIBLE, dot.getVisibility());

        // An image under the share base saves; one on an unknown host returns "fail".
        assertEquals("success", bridge.saveImageApp("https://sdk.vendor.example/share/icon.png"));
        assertEquals("fail", bridge.saveImageApp("https://unknown.example/share/icon.png"));

        bridge.closeView();
        idle();
        // closeView finishes the game activity.
        assertTrue(host.game.isFinishing());
    }

    @Test
    public void rainViewsAreAddedToTheWindowAndRemovedByTheirId() throws Exception {
        GameHost host = GameHost.started(true);
        JavaScriptInterface bridge = bridge(host);
        ShadowWindowManagerImpl window = Shadow.extract(host.game.getWindowManager());
        // Panel spec with id, width and height as screen fractions, position, and page URL; only
        // the id changes between panels.
        String rain = "{\"id\":%d,\"width\":0.5,\"height\":0.5,\"x\":0.1,\"y\":0.1,\"times\":0,"
                + "\"url\":\"https://sdk.vendor.example/rain\"}";

        bridge.createRainView(String.format(rain, 1));
        idle();
        assertEquals(1, rainViews(window));
        // An unknown id leaves the panel in place; only the panel's own id removes it.
        bridge.removeRainView(2);
        idle();
        assertEquals(1, rainViews(window));
        bridge.removeRainView(1);
        idle();
        assertEquals(0, rainViews(window));

        bridge.createRainView(String.format(rain, 3));
        idle();
        // Called on the main thread, removeAllRainView removes the panels at once, so no idle
        // precedes the check.
        bridge.removeAllRainView();
        assertEquals(0, rainViews(window));

        // a page's call comes on the bridge thread
        bridge.createRainView(String.format(rain, 4));
        idle();
        View rain4 = window.getViews().stream().filter(v -> v instanceof X5WebView).findFirst().get();
        // From another thread the removal is posted to the main looper, so idle must run after
        // join before the view is detached.
        Thread pageThread = new Thread(bridge::removeAllRainView);
        pageThread.start();
        pageThread.join();
        idle();
        assertFalse(rain4.isAttachedToWindow());

        // a portrait game's panel takes its fractions of the width and the height
        UuuoSDK.getInstance().setOrientation(UGameOrientation.PORTRAIT);
        bridge.createRainView(String.format(rain, 5));
        idle();
        Point screen = new Point();
        host.game.getWindowManager().getDefaultDisplay().getRealSize(screen);
        View panel = window.getViews().stream().filter(v -> v instanceof X5WebView).findFirst().get();
        // Each 0.5 fraction halves the real screen size, so a 480 by 800 screen gives a 240 by 400
        // panel.
        assertEquals(screen.x / 2, panel.getLayoutParams().width);
        assertEquals(screen.y / 2, panel.getLayoutParams().height);
    }

    /**
     * Counts only the X5WebView panels among the window's views.
     */
    private static long rainViews(ShadowWindowManagerImpl window) {
        return window.getViews().stream().filter(v -> v instanceof X5WebView).count();
    }
}
