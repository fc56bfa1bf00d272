/*
 * Drives the floating button the SDK shows over the game. It refuses to appear before login. After
 * a tourist login it loads the index page into its popup web view, opens and closes that popup on
 * a tap, follows a drag, snaps to the nearer edge, swaps its image, fades, and is removed along
 * with the game. Touch events are dispatched straight to the button's content view, and timed
 * behaviour is moved forward with GameHost.passTime.
 */
package com.drarotro.gamesdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.drarotro.gamesdk.ApiUrls;
import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.GameHost;
import com.drarotro.gamesdk.R;
import com.drarotro.gamesdk.UuuoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.drarotro.gamesdk.SdkTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(SdkTestRunner.class)
public class FloatViewTest {

    /**
     * Builds a single-pointer MotionEvent with equal down and event times and no meta state, then
     * dispatches it to the view.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static int drawableOf(ImageView image) {
        // Returns the resource id the drawable was created from, so image swaps can be compared
        // with R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theFloatButtonNeedsALogin() throws Exception {
        GameHost host = GameHost.started(true);
        UuuoSDK.getInstance().createFloat(host.game);
        // Without a login, createFloat shows the login-required toast instead of a popup.
        assertEquals("请登录后,创建浮标", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void floatButtonOpensTheIndexPageDragsSnapsShrinksAndGoesWithTheGame() throws Exception {
        GameHost host = GameHost.started(true);
        host.touristLogin();
        FloatView floatView = UuuoSDK.getInstance().createFloat(host.game);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        View button = window.getContentView();
        ImageView image = button.findViewById(R.id.float_image);

        WebView page = (WebView) floatView.getPopup().getWebView().getView();
        assertEquals(ApiUrls.indexPageUrl, shadowOf(page).getLastLoadedUrl());
        assertEquals("https://sdk.vendor.example/#/index", ApiUrls.indexPageUrl);
        // The web view's user agent must end with the log info string that buildLogInfo produces
        // for the game activity.
        assertTrue(page.getSettings().getUserAgentString().endsWith(AppInfoUtil.buildLogInfo(host.game)));
        // a failed load keeps the no-network panel, though onPageFinished follows the error
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, ApiUrls.indexPageUrl, null);
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", ApiUrls.indexPageUrl);
        client.onPageFinished(page, ApiUrls.indexPageUrl);
        assertEquals(View.VISIBLE, floatView.getPopup().getContentView().findViewById(R.id.content_panel_nonet).getVisibility());

        // A tap with no movement opens the popup and hides the button's container while the popup
        // shows; dismissing the popup restores the container.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(floatView.getPopup().isShowing());
        assertEquals(View.INVISIBLE, ((View) image.getParent()).getVisibility());
        floatView.getPopup().dismiss();
        assertEquals(View.VISIBLE, ((View) image.getParent()).getVisibility());

        WindowManager.LayoutParams position = (WindowManager.LayoutParams) button.getRootView().getLayoutParams();
        int startY = position.y;
        // Starting from the left edge, the drag of 50 by 100 pixels moves the window by the same
        // distance: x goes from 0 to 50 and y rises by 100.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 60, 110);
        Thread.sleep(350);
        touch(button, MotionEvent.ACTION_UP, 60, 110);
        position = (WindowManager.LayoutParams) button.getRootView().getLayoutParams();
        assertEquals(startY + 100, position.y);
        assertEquals(50, position.x);

        // One second later the button has snapped back to the left edge. After 2.5 s more its
        // image is uuuo_float_right, and after another 2 s it is faded to 60% opacity.
        GameHost.passTime(1000);
        assertEquals(0, ((WindowManager.LayoutParams) button.getRootView().getLayoutParams()).x);
        assertEquals("left", floatView.getFloatSide());
        assertEquals(R.drawable.uuuo_float, drawableOf(image));
        GameHost.passTime(2500);
        assertEquals(R.drawable.uuuo_float_right, drawableOf(image));
        GameHost.passTime(2000);
        assertEquals(0.6f, button.getAlpha(), 0.001f);

        // onDestroy removes the float view and dismisses its window, even straight after onResume.
        UuuoSDK.getInstance().onResume();
        UuuoSDK.getInstance().onDestroy();
        assertNull(UuuoSDK.getInstance().getFloatView());
        assertFalse(window.isShowing());
    }
}
