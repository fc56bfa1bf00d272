/*
 * Base fragment activity that applies the orientation chosen by AppInfoUtil at creation and keeps
 * itself in public context and activity fields for subclasses.
 */
package com.drarotro.gamesdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drarotro.gamesdk.AppInfoUtil;

public class BaseActivity extends FragmentActivity {

    public Context context;
    public Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfoUtil.applyOrientation(this);
        context = this;
        activity = this;
    }

}
