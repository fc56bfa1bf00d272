/*
 * Sends the three role reports after a tourist login and checks both ends. On the client side,
 * each report runs its hook on the float menu's page; on the server side, the StandIn server
 * records one log entry per report. Without a login, a report only shows a toast.
 */
package com.drarotro.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

@RunWith(SdkTestRunner.class)
public class RoleReportTest {

    /**
     * Keys follow the map the SDK reads, "sever_name" included; the server's log shows that value
     * under server_name. Only role_level changes between calls.
     */
    private static Map<String, String> role(String level) {
        Map<String, String> role = new HashMap<>();
        role.put("sid", "s1");
        role.put("sever_name", "一区");
        role.put("role_id", "r1");
        role.put("role_level", level);
        role.put("role_name", "勇者");
        return role;
    }

    @Test
    public void roleReportsNeedALogin() throws Exception {
        GameHost host = GameHost.started(true);
        UuuoSDK.getInstance().postCreateRole(host.game, role("1"));
        assertEquals("请登录后调用角色上报接口", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachReportPostsItsLogTypeWithTheRoleAndRunsItsPageHook() throws Exception {
        GameHost host = GameHost.started(true);
        host.touristLogin();
        String user = UuuoSDK.getInstance().getUserID();
        UuuoSDK.getInstance().createFloat(host.game);
        ShadowWebView page = shadowOf((WebView) UuuoSDK.getInstance().getFloatView().getPopup().getWebView().getView());

        // Each report is awaited before the next is sent, because the next call would replace the
        // last evaluated script that the wait checks. The login report reloads the page instead of
        // running a script.
        UuuoSDK.getInstance().postCreateRole(host.game, role("1"));
        StandIn.idleUntil(() -> "javascript:createRoleStatus()".equals(page.getLastEvaluatedJavascript()));
        UuuoSDK.getInstance().postLoginRole(host.game, role("1"));
        StandIn.idleUntil(() -> page.getReloadInvocations() == 1);
        UuuoSDK.getInstance().postUpLevelRole(host.game, role("2"));
        StandIn.idleUntil(() -> "javascript:setLevelH5(2)".equals(page.getLastEvaluatedJavascript()));

        String logs = StandIn.control("role_logs");
        // Checks that each log type is present with the user and role fields, not the order in
        // which they were logged.
        for (String entry : new String[]{"log_type=1", "log_type=3", "log_type=2"}) {
            assertTrue(logs, logs.contains("{" + entry + ", user_id=" + user + ", server_id=s1, server_name=一区, role_id=r1"));
        }
        // Only the level-up report was sent with level 2, so this entry shows that the report
        // takes its level from the map passed in.
        assertTrue(logs, logs.contains("role_level=2, role_name=勇者}"));
    }
}
