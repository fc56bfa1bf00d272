/*
 * Supplies the JUnit runner that every SDK test uses. afterTest polls the stacks of all live
 * threads and holds Robolectric's teardown until no thread is inside X5 code or ten seconds have
 * passed.
 */
package com.drarotro.gamesdk;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Robolectric's runner, waiting at the end of each test until the X5 library's own threads have
 * finished what the test's application started them on. Robolectric drops pending preference
 * writes between tests; an X5 write caught half way keeps a lock that the next application's
 * start then waits on for ever.
 */
public class SdkTestRunner extends RobolectricTestRunner {

    public SdkTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        // Waits at most 10000 ms, checking every 20 ms; after a timeout or an interrupt, teardown
        // goes ahead anyway.
        long end = System.currentTimeMillis() + 10000;
        while (x5Busy() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        super.afterTest(method, bootstrappedMethod);
    }

    /** Whether an X5 thread runs X5 code, rather than waiting in its looper for work. */
    private static boolean x5Busy() {
        // Each stack is read from its innermost frame outward. If a Looper frame comes first, any
        // com.tencent.smtt frames below it only called into the looper, and the thread counts as
        // idle.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals("android.os.Looper")) {
                    break;
                }
                if (frame.getClassName().startsWith("com.tencent.smtt")) {
                    return true;
                }
            }
        }
        return false;
    }
}
