/*
 * Exercises the SDK's utility layer under Robolectric: hashing and stable ids, reading the channel
 * from the APK's META-INF entries, the clipboard and parameter joining, image download and
 * scaling, the crash handler's log file, permission checks, and the countdown timer and loading
 * spinner. Each test builds its own inputs on the application context. Where a test changes shared
 * static state, such as the channel cache or the default uncaught exception handler, it restores
 * that state in a finally block so later tests start clean. Asynchronous work is awaited with
 * StandIn.idleUntil or moved forward with GameHost.passTime rather than by waiting in real time.
 */
package com.drarotro.gamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.GameHost;
import com.drarotro.gamesdk.StandIn;
import com.drarotro.gamesdk.UuuoApplication;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.permission.PermissionsManager;
import com.drarotro.gamesdk.view.CountDownTimer;
import com.drarotro.gamesdk.view.LVCircular;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.drarotro.gamesdk.SdkTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

@RunWith(SdkTestRunner.class)
public class UtilitiesTest {
    /**
     * The Robolectric application, which the crash test also casts to UuuoApplication, so the
     * runner must create that application class.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void md5AndStableIds() {
        // Expected digests in lowercase hex of 32 characters; calcMD5 takes the charset
        // explicitly, so the multibyte input is hashed as its UTF-8 bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GameMD5Tool.MD5("abc"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", GameMD5Tool.calcMD5("中文", "UTF-8"));

        // Installation.id must return the same value on every call, and its 36 characters match
        // the canonical UUID text form of 32 hex digits and 4 hyphens.
        String installation = Installation.id(ctx);
        assertEquals(installation, Installation.id(ctx));
        assertEquals(36, installation.length());

        // getDeviceUUId persists its value under AppInfoUtil.uuidKey, so the second call and the
        // stored preference must both agree with the first.
        String uuid = DeviceIdUtil.getDeviceUUId(ctx);
        assertEquals(uuid, DeviceIdUtil.getDeviceUUId(ctx));
        assertEquals(uuid, SharedPreferencesUtils.getString(ctx, AppInfoUtil.uuidKey));
    }

    @Test
    public void channelComesFromTheApkAndSplitsIntoNameAndSuffix() throws Exception {
        // The entries are written with no content; the expected channel store#77 is the part of
        // the second entry's name after META-INF/channel_.
        File apk = new File(ctx.getCacheDir(), "game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.putNextEntry(new ZipEntry("META-INF/channel_store#77"));
        }
        // Both copies of ApplicationInfo are pointed at the new APK, so whichever copy the channel
        // lookup reads finds it.
        ApplicationInfo info = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo;
        info.sourceDir = apk.getPath();
        ctx.getApplicationInfo().sourceDir = apk.getPath();
        // channelCache is private and static; clearing it by reflection forces a fresh read of the
        // APK, and the finally block clears it again so the value cannot reach other tests.
        Field cache = AppInfoUtil.class.getDeclaredField("channelCache");
        cache.setAccessible(true);
        try {
            cache.set(null, "");
            GameHost.started(true);
            // The full channel keeps the # separator; getChannelName takes the part before it,
            // getChannelSuffix the part after it, and buildLogInfo joins the two as --store--77--.
            assertEquals("store#77", UuuoSDK.getInstance().getChannel());
            assertEquals("store", AppInfoUtil.getChannelName(ctx));
            assertEquals("77", AppInfoUtil.getChannelSuffix());
            assertTrue(AppInfoUtil.buildLogInfo(ctx).contains("--store--77--"));
        } finally {
            cache.set(null, "");
        }

        // The newline must survive the round trip through the clipboard's primary clip.
        assertTrue(AppInfoUtil.copyToClipboard(ctx, "content\nurl"));
        assertEquals("content\nurl", ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        // The LinkedHashMap fixes the insertion order a, b, c, yet the result m&m&z shows that
        // joinSortedValues orders by value rather than by key and keeps the duplicate m.
        Map<String, String> values = new LinkedHashMap<>();
        values.put("a", "z");
        values.put("b", "m");
        values.put("c", "m");
        assertEquals("m&m&z", AppInfoUtil.joinSortedValues(values));
    }

    @Test
    public void imagesComeFromAUrlAndLargeOnesAreScaledDown() throws Exception {
        // After StandIn.start the image URL answers with an icon 64 pixels wide; text that is not
        // a URL yields null instead of an exception.
        StandIn.start();
        Bitmap picture = ImageUtil.getBitmapByUrl("https://sdk.vendor.example/share/icon.png");
        assertEquals(64, picture.getWidth());
        assertNull(ImageUtil.getBitmapByUrl("not a url"));
        // from Android Q on the album is the media store's
        Uri saved = ImageUtil.saveAlbum(ctx, picture, Bitmap.CompressFormat.PNG, 100, false);
        // The returned Uri is read back through the content resolver, so the saved copy must
        // decode to the same width.
        assertEquals(64, BitmapFactory.decodeStream(ctx.getContentResolver().openInputStream(saved)).getWidth());

        // Seeded random pixels defeat PNG compression: 400 by 400 pixels at 3 bytes each is about
        // 469 KB raw, so the file stays above the 400 KB limit that triggers scaling, as the next
        // assertion checks.
        BufferedImage noise = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                noise.setRGB(x, y, random.nextInt());
            }
        }
        File large = new File(ctx.getCacheDir(), "large.png");
        ImageIO.write(noise, "png", large);
        assertTrue(large.length() >= 400 * 1024);
        List<Object> results = new ArrayList<>();
        // scal reports on the given handler, with msg.obj carrying the resulting File; for a large
        // image that File is a new JPEG.
        ImageUtil.scal(Uri.fromFile(large), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.obj);
            }
        });
        // The handler runs on the main looper, so the test waits until the message has been
        // delivered before reading results.
        StandIn.idleUntil(() -> !results.isEmpty());
        File scaled = (File) results.get(0);
        assertTrue(scaled.getName().endsWith(".jpg"));
        assertTrue(scaled.length() > 0);

        // a file under 400 KB is handed on as it is
        ImageUtil.scal(Uri.fromFile(scaled), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.obj);
            }
        });
        StandIn.idleUntil(() -> results.size() > 1);
        // The small file comes back as the same File, so it was not recompressed.
        assertEquals(scaled, results.get(1));
    }

    @Test
    public void crashHandlerWritesTheCrashLogWhenTheManifestTurnsItOn() throws Exception {
        // External storage is marked mounted and the manifest flag UGAME_ENABLE_CRASH_HANDLER is
        // set before onCreate, so that onCreate installs the handler that writes the log.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The previous default handler is restored in finally; without that, the SDK's handler
        // would stay installed for every later test in the JVM.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
                .applicationInfo.metaData.putBoolean("UGAME_ENABLE_CRASH_HANDLER", true);
        try {
            ((UuuoApplication) ctx).onCreate();
            // Calling the installed handler directly acts out a crash without throwing on the test
            // thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        File[] logs = new File(AppInfoUtil.rootDir + "/log/").listFiles();
        assertEquals(1, logs.length);
        // The log file name must contain no colon, a character that some file systems do not allow
        // in names.
        assertFalse(logs[0].getName(), logs[0].getName().contains(":"));
        String log = StringUtils.readTextFile(logs[0].getParent(), logs[0].getName());
        assertTrue(log, log.contains("OS Version: ") && log.contains("IllegalStateException: boom"));
    }

    @Test
    public void grantedPermissionsAnswerAtOnceWithoutAsking() {
        // With READ_PHONE_STATE already granted, execute must call back synchronously with true
        // and start no request activity, as the null next started activity shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        PermissionsManager manager = PermissionsManager.getManager(activity).request(Manifest.permission.READ_PHONE_STATE);
        manager.execute(answers::add);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
        assertTrue(manager.isGranted(Manifest.permission.READ_PHONE_STATE));
        // isGranted answers for each permission separately, so a permission that was never granted
        // stays false.
        assertFalse(manager.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void countDownTimerTicksFinishesAndCancelsAndTheSpinnerStartsAndStops() throws Exception {
        List<String> events = new ArrayList<>();
        // A 3000 ms timer with a 1000 ms interval ticks at start with the full time left, then at
        // 2000 and at 1000, and finishes at 3000 ms: three ticks and one finish.
        CountDownTimer timer = new CountDownTimer(3000, 1000) {
            @Override public void onFinish() { events.add("finish"); }
            @Override public void onTick(long left) { events.add("tick " + left); }
        };
        timer.start();
        GameHost.passTime(3000);
        assertEquals("[tick 3000, tick 2000, tick 1000, finish]", events.toString());

        events.clear();
        // Restarting the same timer begins again from 3000; cancelling it after 1000 ms stops it,
        // so the following 5000 ms bring no further tick and no finish.
        timer.start();
        GameHost.passTime(1000);
        timer.cancel();
        GameHost.passTime(5000);
        assertEquals("[tick 3000, tick 2000]", events.toString());

        events.clear();
        // A zero duration finishes at once, inside start, with no tick.
        new CountDownTimer(0, 1000) {
            @Override public void onFinish() { events.add("finish"); }
            @Override public void onTick(long left) { events.add("tick"); }
        }.start();
        assertEquals("[finish]", events.toString());

        LVCircular spinner = new LVCircular(ctx);
        // animator is read by reflection to observe the spinner's private ValueAnimator.
        Field animator = LVCircular.class.getDeclaredField("animator");
        animator.setAccessible(true);
        spinner.startAnim();
        android.animation.ValueAnimator running = (android.animation.ValueAnimator) animator.get(spinner);
        assertTrue(running.isRunning());
        // A second startAnim stops the running animator and replaces it with a new one, so two
        // animators never run at once.
        spinner.startAnim();
        assertFalse(running.isRunning());
        assertNotEquals(running, animator.get(spinner));
        spinner.stopAnim();
        assertFalse(((android.animation.ValueAnimator) animator.get(spinner)).isRunning());
    }
}
