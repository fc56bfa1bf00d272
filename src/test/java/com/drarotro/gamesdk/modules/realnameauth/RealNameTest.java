/*
 * Checks real-name verification in both forms: the RealNameAuthPopup shown by PopupManager and the
 * RealNameAuthActivity screen. Both reject bad input with toasts in the same order and send the
 * name and id number to StandIn. After that, an adult is let through, while a minor is stopped by
 * a rule dialog whose text depends on the local hour. The rule dialogs and the screen's decline
 * button end the game, which GameHost.expectExitFrom checks. dialogMessage reads whichever dialog
 * was shown last.
 */
package com.drarotro.gamesdk.modules.realnameauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarotro.gamesdk.GameHost;
import com.drarotro.gamesdk.R;
import com.drarotro.gamesdk.StandIn;
import com.drarotro.gamesdk.entity.UserLoadInfo;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.modules.popup.RealNameAuthPopup;
import com.drarotro.gamesdk.modules.realnameauth.view.RealNameAuthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.drarotro.gamesdk.SdkTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

@RunWith(SdkTestRunner.class)
public class RealNameTest {
    private static final String ADULT = "110101199001011234";
    private static final String MINOR = "110101201501011234";
    private static final String NIGHT_RULE = "每日22点至次日8点不能享受游戏服务";
    private static final String DAY_RULE = "您今日已经达到系统限制时间";
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /** Types into the form and submits it. */
    private static void submit(View form, int name, int id, int confirm, String nameText, String idText) {
        ((EditText) form.findViewById(name)).setText(nameText);
        ((EditText) form.findViewById(id)).setText(idText);
        form.findViewById(confirm).performClick();
    }

    private static void expectInputErrors(View form, int name, int id, int confirm) {
        // The order of these cases is the order of the checks: an empty name, a name in Latin
        // letters, an empty id number, then one too short. Each toast is asserted right after the
        // click, so these checks run before any request.
        String[][] cases = {{"", ADULT, "请输入姓名"}, {"Tom", ADULT, "请输入正确姓名"},
                {"张三", "", "请输入身份证号"}, {"张三", "1101", "请检查身份证号是否正确"}};
        for (String[] c : cases) {
            submit(form, name, id, confirm, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    /** The message of the latest dialog, "" while that is one without a message (a spinner). */
    private static String dialogMessage() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dialog without an R.id.message view, such as a spinner, yields null and so "".
        TextView message = latest == null ? null : latest.findViewById(R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static RealNameAuthPopup popup(GameHost host) {
        PopupManager.showRealNameAuthPopup(host.game);
        return PopupManager.realNameAuthPopup;
    }

    @Test
    public void popupChecksItsInputAndBindsAnAdult() throws Exception {
        GameHost host = GameHost.started(true);
        host.touristLogin();
        RealNameAuthPopup popup = popup(host);
        View form = popup.getContentView();
        expectInputErrors(form, R.id.name_edit, R.id.idcard_edit, R.id.confirm_tv);

        // This id number passes the local checks, but the server's answer is the wrong-id toast,
        // and the popup stays open.
        submit(form, R.id.name_edit, R.id.idcard_edit, R.id.confirm_tv, "张三", "110101199013991234");
        StandIn.idleUntil(() -> "身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(popup.isShowing());

        submit(form, R.id.name_edit, R.id.idcard_edit, R.id.confirm_tv, "张三", ADULT);
        StandIn.idleUntil(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // The bound adult's idcard_info gets status 1 and play_max_sec -1.
        assertEquals(1, UserLoadInfo.getInstance().getIdcard_info().getStatus());
        assertEquals(-1, UserLoadInfo.getInstance().getIdcard_info().getPlay_max_sec());
        assertFalse(popup.isShowing());
    }

    @Test
    public void popupStopsAMinorOnlyAtNight() throws Exception {
        GameHost host = GameHost.started(true);
        host.touristLogin();
        // At hour 12 the minor is accepted and the popup closes. At hour 23 the night-rule dialog
        // appears and the popup stays showing.
        GameHost.localHour(12);
        RealNameAuthPopup day = popup(host);
        submit(day.getContentView(), R.id.name_edit, R.id.idcard_edit, R.id.confirm_tv, "李四", MINOR);
        StandIn.idleUntil(() -> !day.isShowing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        GameHost.localHour(23);
        RealNameAuthPopup night = popup(host);
        submit(night.getContentView(), R.id.name_edit, R.id.idcard_edit, R.id.confirm_tv, "李四", MINOR);
        StandIn.idleUntil(() -> dialogMessage().contains(NIGHT_RULE));
        assertTrue(night.isShowing());
        Dialog rule = ShadowDialog.getLatestDialog();
        GameHost.expectExitFrom(rule);
    }

    @Test
    public void screenChecksItsInputKeepsBackAndItsDeclineEndsTheGame() throws Exception {
        GameHost host = GameHost.started(true);
        host.touristLogin();
        RealNameAuthActivity screen = Robolectric.buildActivity(RealNameAuthActivity.class).setup().get();
        View form = screen.getWindow().getDecorView();
        expectInputErrors(form, R.id.user_name_edit, R.id.id_number_edit, R.id.positive);
        // The screen consumes the back key (true), so it cannot be left that way.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Declining hides the form and shows a tip about leaving the game; that tip's button ends
        // the game.
        screen.findViewById(R.id.negtive).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.auth_real_name_rely).getVisibility());
        assertTrue(dialogMessage().contains("即将退出游戏"));
        Dialog tip = ShadowDialog.getLatestDialog();
        GameHost.expectExitFrom(tip);
    }

    @Test
    public void screenLetsAnAdultGoAndShowsAMinorTheRuleOfTheHour() throws Exception {
        GameHost host = GameHost.started(true);
        host.touristLogin();
        RealNameAuthActivity adult = Robolectric.buildActivity(RealNameAuthActivity.class).setup().get();
        submit(adult.getWindow().getDecorView(), R.id.user_name_edit, R.id.id_number_edit, R.id.positive, "张三", ADULT);
        StandIn.idleUntil(adult::isFinishing);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());

        // Each pair is an hour and the rule text a minor must see then. The form is hidden in both
        // cases.
        String[][] hours = {{"12", DAY_RULE}, {"23", NIGHT_RULE}};
        for (String[] hour : hours) {
            GameHost.localHour(Integer.parseInt(hour[0]));
            RealNameAuthActivity minor = Robolectric.buildActivity(RealNameAuthActivity.class).setup().get();
            submit(minor.getWindow().getDecorView(), R.id.user_name_edit, R.id.id_number_edit, R.id.positive, "李四", MINOR);
            StandIn.idleUntil(() -> dialogMessage().contains(hour[1]));
            assertEquals(View.GONE, minor.findViewById(R.id.auth_real_name_rely).getVisibility());
        }
        // The latest dialog is the night rule from the last pass, and it ends the game.
        Dialog rule = ShadowDialog.getLatestDialog();
        GameHost.expectExitFrom(rule);
    }
}
