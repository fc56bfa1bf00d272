/*
 * Checks the notch helpers, each answering hasNotch, getNotchRects and getNotchInfo for a window
 * from a different source: a notch-size API, a feature flag, a system property, a package manager
 * system feature, or the window's display cutout. The rotation on the NotchDetector singleton
 * decides whether the notch lies along the top edge (0) or along a side (90 or 270). Expected
 * rectangles are computed from the activity's display metrics. getNotchInfo joins six numbers with
 * underscores: the safe area's left offset, top offset, width and height, then the screen width
 * and height. The static hooks that the tests set are reset after each test.
 */
package com.valtavio.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.FtFeature;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;
import android.view.Window;

import com.huawei.android.util.HwNotchSizeUtil;
import com.velraria.identity.NotchDetector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.drarotro.gamesdk.SdkTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;

@RunWith(SdkTestRunner.class)
public class NotchHelperTest {
    private Window window;
    /**
     * Screen size in pixels of a freshly set-up activity in portrait, used to center the expected
     * notch rectangles.
     */
    private int w;
    private int h;

    @Before
    public void portraitScreen() {
        window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        DisplayMetrics dm = window.getContext().getResources().getDisplayMetrics();
        w = dm.widthPixels;
        h = dm.heightPixels;
    }

    @After
    public void upright() {
        // NotchDetector is a singleton, and HwNotchSizeUtil and FtFeature hold static hooks, so
        // each is reset here; otherwise the next test would start rotated or with a notch.
        NotchDetector.getInstance().rotation = 0;
        HwNotchSizeUtil.notchSize = null;
        FtFeature.features = 0;
    }

    @Test
    public void huaweiAnswersFromItsNotchSizeApi() {
        // With no notch size reported, the helper finds no notch and returns an empty list rather
        // than null.
        assertFalse(new HuaweiNotchHelper().hasNotch(window));
        assertTrue(new HuaweiNotchHelper().getNotchRects(window).isEmpty());

        // A reported size of 100 wide by 40 high gives a rectangle centered along the top: with w
        // = 1080 it spans 490 to 590 across and 0 to 40 down.
        HwNotchSizeUtil.notchSize = new int[]{100, 40};
        assertTrue(new HuaweiNotchHelper().hasNotch(window));
        assertEquals(Collections.singletonList(new Rect((w - 100) / 2, 0, (w - 100) / 2 + 100, 40)),
                new HuaweiNotchHelper().getNotchRects(window));
        // At rotation 90 the notch moves to the right edge, its 100-pixel width running along the
        // height and its 40-pixel depth taken off the safe width.
        NotchDetector.getInstance().rotation = 90;
        assertEquals(new Rect(w - 40, (h - 100) / 2, w, (h - 100) / 2 + 100), new HuaweiNotchHelper().getNotchRects(window).get(0));
        assertEquals("0_0_" + (w - 40) + "_" + h + "_" + w + "_" + h, new HuaweiNotchHelper().getNotchInfo(window));
        // turned back upright, the portrait game gets no side notch from before
        NotchDetector.getInstance().rotation = 0;
        assertEquals("", new HuaweiNotchHelper().getNotchInfo(window));
    }

    @Test
    public void vivoAnswersFromItsFeatureApi() {
        assertFalse(new VivoNotchHelper().hasNotch(window));
        FtFeature.features = 0x20;
        assertTrue(new VivoNotchHelper().hasNotch(window));
        // The expected size is 100 by 27 dp converted to pixels and truncated by the int cast: at
        // density 2.0 that is 200 by 54.
        int notchWidth = (int) (100 * window.getContext().getResources().getDisplayMetrics().density);
        int notchHeight = (int) (27 * window.getContext().getResources().getDisplayMetrics().density);
        // At rotation 270 the notch sits on the left edge, so the safe area starts notchHeight
        // pixels in from the left.
        NotchDetector.getInstance().rotation = 270;
        assertEquals(new Rect(0, (h - notchWidth) / 2, notchHeight, (h - notchWidth) / 2 + notchWidth),
                new VivoNotchHelper().getNotchRects(window).get(0));
        assertEquals(notchHeight + "_0_" + (w - notchHeight) + "_" + h + "_" + w + "_" + h, new VivoNotchHelper().getNotchInfo(window));
    }

    @Test
    public void miuiAnswersFromItsSystemProperty() {
        assertFalse(new MiuiNotchHelper().hasNotch(window));
        // Overriding the property makes the helper report a notch. Its depth comes from
        // NotchDetector.getNotchSize, and the rectangle spans the full width at the top at
        // rotation 0 and the full height at the right edge at 90.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(new MiuiNotchHelper().hasNotch(window));
        int notch = NotchDetector.getInstance().getNotchSize(window.getContext());
        assertEquals(new Rect(0, 0, w, notch), new MiuiNotchHelper().getNotchRects(window).get(0));
        NotchDetector.getInstance().rotation = 90;
        assertEquals(new Rect(w - notch, 0, w, h), new MiuiNotchHelper().getNotchRects(window).get(0));
    }

    @Test
    public void oppoAnswersFromItsSystemFeature() {
        assertFalse(new OppoNotchHelper().hasNotch(window));
        // Turning on this system feature makes the helper report a notch; the expected notch is a
        // fixed 324 by 80 pixels centered at the top.
        shadowOf(window.getContext().getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(new OppoNotchHelper().hasNotch(window));
        assertEquals(new Rect((w - 324) / 2, 0, (w - 324) / 2 + 324, 80), new OppoNotchHelper().getNotchRects(window).get(0));
        NotchDetector.getInstance().rotation = 90;
        assertEquals("0_0_" + (w - 80) + "_" + h + "_" + w + "_" + h, new OppoNotchHelper().getNotchInfo(window));
    }

    @Test
    public void pieAnswersFromTheWindowCutout() {
        // An ordinary window has no display cutout, so there is no notch and the info string is
        // empty.
        assertFalse(new PieNotchHelper().hasNotch(window));
        assertEquals("", new PieNotchHelper().getNotchInfo(window));

        Rect cutout = new Rect(w / 2 - 50, 0, w / 2 + 50, 40);
        // A second activity gets a cutout pushed into its insets controller: a copy of the current
        // InsetsState with a 40-pixel top inset and the centered bounding rectangle.
        Window cutWindow = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        ViewRootImpl root = cutWindow.getDecorView().getViewRootImpl();
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 40, 0, 0), null, cutout, null, null));
        root.getInsetsController().onStateChanged(state);
        // The inset change reaches the decor view through the main looper, so the looper is idled
        // before the helper is asked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new PieNotchHelper().hasNotch(cutWindow));
        assertEquals(Collections.singletonList(cutout), new PieNotchHelper().getNotchRects(cutWindow));
        // With a top cutout, the safe area starts 40 pixels down and is 40 pixels shorter than the
        // screen.
        assertEquals("0_40_" + w + "_" + (h - 40) + "_" + w + "_" + h, new PieNotchHelper().getNotchInfo(cutWindow));
    }
}
