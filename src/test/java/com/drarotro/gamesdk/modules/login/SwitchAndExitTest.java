/*
 * Checks account switching and the exit dialog from the game's side. Results arrive through
 * host::record as a UGameState code plus a message, and the switch test also checks that the role,
 * the float view and the next screen have changed.
 */
package com.drarotro.gamesdk.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;

import com.drarotro.gamesdk.GameHost;
import com.drarotro.gamesdk.R;
import com.drarotro.gamesdk.StandIn;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.entity.RoleInfo;
import com.drarotro.gamesdk.open.UGameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.drarotro.gamesdk.SdkTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(SdkTestRunner.class)
public class SwitchAndExitTest {

    @Test
    public void switchAccountReportsClearsTheRoleRemovesTheFloatAndReopensTheAccountScreen() throws Exception {
        GameHost host = GameHost.started(true);
        host.touristLogin();
        UuuoSDK.getInstance().createFloat(host.game);
        RoleInfo.getInstance().setRole_id("role-1");
        // The tourist login already put its own success in the list, so it is cleared to leave the
        // switch result at index 0.
        host.results.clear();

        // swichLogin hands over the listener, and toSwichAcccount starts the switch whose result
        // that listener receives.
        UuuoSDK.getInstance().swichLogin(host.game, host::record);
        UuuoSDK.getInstance().toSwichAcccount();
        StandIn.idleUntil(() -> !host.results.isEmpty());

        assertEquals(UGameState.SWICH + " 用户切换账号 ", host.results.get(0));
        assertNull(RoleInfo.getInstance().getRole_id());
        assertNull(UuuoSDK.getInstance().getFloatView());
        // After the switch, the next started activity must be AuthActivity, opened on the account
        // screen with login_now_acc.
        AuthActivity auth = host.startNext(AuthActivity.class);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.login_now_acc).getVisibility());
    }

    @Test
    public void exitDialogReportsOkAndCloseAndCancelOnlyDismisses() throws Exception {
        GameHost host = GameHost.started(true);
        // Each pass opens a fresh exit dialog and presses one button: cancel, then close, then ok.
        // Every press must dismiss the dialog.
        int[] buttons = {R.id.btn_cancel, R.id.menu_close, R.id.btn_ok};
        for (int button : buttons) {
            UuuoSDK.getInstance().exitGame(host.game, host::record);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        // Cancel reports nothing, so only two results exist: the close's CANCLE at index 0 and the
        // ok's SUCCESS at index 1.
        assertEquals(2, host.results.size());
        assertEquals(UGameState.CANCLE + " 用户取消操作 ", host.results.get(0));
        // a game that checks for a switch of account must not take the close for one
        assertFalse(host.results.get(0).startsWith(UGameState.SWICH + " "));
        assertEquals(UGameState.SUCCESS + " 用户确认退出 ", host.results.get(1));
    }
}
