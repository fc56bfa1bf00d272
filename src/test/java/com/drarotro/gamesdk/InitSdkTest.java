/*
 * Checks the SDK's start-up against the StandIn server. A normal start reports success and fills
 * the static ApiUrls fields from the base the server answers with. A start while the server is
 * switched to maintenance reports failure.
 */
package com.drarotro.gamesdk;

import static org.junit.Assert.assertEquals;

import com.drarotro.gamesdk.open.UGameOrientation;
import com.drarotro.gamesdk.open.UGameState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(SdkTestRunner.class)
public class InitSdkTest {

    /**
     * Runs once per class; StandIn.start returns at once when a server already listens, so classes
     * sharing the JVM reuse one server.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    /**
     * Each callback is kept as "state message", and the main looper is pumped until the first one
     * lands, so get(0) is the first reported outcome.
     */
    private List<String> initSdk() throws InterruptedException {
        List<String> results = new ArrayList<>();
        UuuoSDK.getInstance().initSDK(RuntimeEnvironment.getApplication(), UGameOrientation.LANDSCAPE,
                (state, msg, data) -> results.add(state + " " + msg));
        StandIn.idleUntil(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void initSucceedsAndFillsTheEndpointsFromTheNewBase() throws Exception {
        assertEquals(UGameState.SUCCESS + " 初始化成功", initSdk().get(0));

        assertEquals("https://sdk.vendor.example/", ApiUrls.baseUrl);
        assertEquals("https://sdk.vendor.example/user/visitor", ApiUrls.visitorUrl);
        assertEquals("https://sdk.vendor.example/pay/v2/center", ApiUrls.payCenterUrl);
        assertEquals("https://sdk.vendor.example/#/index", ApiUrls.indexPageUrl);
        assertEquals("0", ApiUrls.defaultFlag);
    }

    @Test
    public void initFailsWhenTheServerAnswersAnErrorCode() throws Exception {
        StandIn.control("maintenance?on=1");
        try {
            assertEquals(UGameState.FAIL + " 初始化失败", initSdk().get(0));
        } finally {
            StandIn.control("maintenance?on=0");
        }
    }
}
