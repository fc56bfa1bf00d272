/*
 * Application subclass that adds nothing to UuuoApplication's startup.
 */
package com.zendeno.groupsdk.core;

import com.drarotro.gamesdk.UuuoApplication;

public class FYApplication extends UuuoApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
