/*
 * Checks that the running application is the FYApplication that UuuoApplication.getInstance
 * returns. Then, with the permissions granted and first play set, it checks that a fresh
 * AuthActivity shows the tourist welcome and hides the user welcome.
 */
package com.drarotro.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.drarotro.gamesdk.modules.login.AuthActivity;
import com.zendeno.groupsdk.core.FYApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(SdkTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndAuthActivityShowsTheTouristWelcome() {
        FYApplication app = (FYApplication) RuntimeEnvironment.getApplication();
        assertTrue(UuuoApplication.getInstance() == app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        // Set before the activity is built, because the welcome visibility is read right after
        // setup.
        UuuoSDK.getInstance().setFirstPlay(true);
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();

        View welcome = activity.findViewById(R.id.welcome_trial);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.welcome_user).getVisibility());
    }
}
