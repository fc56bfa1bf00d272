/*
 * Keeps a single StandIn server process for the test JVM and gives tests three tools. control
 * posts to the server's /standin/ paths, sentCode reads back a verification code, and idleUntil
 * pumps the main looper until an asynchronous answer has landed.
 */
package com.drarotro.gamesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the stand-in server (stubs/StandInServer.java) once per test JVM, unless one
 * already listens, talks to its /standin/ paths, and runs the main looper while requests are out.
 */
public final class StandIn {
    /**
     * Set only by start, so a second call after a launch returns at once.
     */
    private static Process process;

    public static synchronized void start() throws Exception {
        // A server that is already listening, even one started by another JVM, is reused rather
        // than launched again.
        if (process != null || listening()) {
            return;
        }
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StandInServer.java")
                .inheritIO().start();
        // The hook stops the child process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls up to 300 times at 100 ms, about 30 s; start returns even if the port never opens,
        // and later requests then fail.
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // Probes local port 443 with a 200 ms connect timeout; any IOException counts as not
            // listening.
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Calls a /standin/ path of the stand-in, e.g. "sms_code?mobile=13800000000". */
    public static String control(String pathAndQuery) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://api.example/standin/" + pathAndQuery).openConnection();
        conn.setRequestMethod("POST");
        // Opening the input stream sends the POST; the reply body is decoded as UTF-8.
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits for the SDK's "code sent" message, then reads the code the stand-in kept for the mobile. */
    public static String sentCode(String mobile) throws Exception {
        idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return control("sms_code?mobile=" + mobile);
    }

    /** Runs the main looper until the condition holds, while background requests complete. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 300 rounds of idle plus a 50 ms sleep, roughly 15 s. The condition is checked
        // only after each idle, so queued main-thread work always runs first.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for the stand-in's answer");
    }
}
