package com.drarotro.gamesdk.view;

import android.content.Context;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

public class LongPressListenerWrapper implements View.OnLongClickListener {

    private WebView webView;

    public LongPressListenerWrapper(Context context, WebView view) {
        webView = view;
    }

    /**
     * Returns true, consuming the long press, for every hit type except an edit text, which keeps
     * the default handling.
     */
    @Override
    public boolean onLongClick(View v) {
        return webView.getHitTestResult().getType() != WebView.HitTestResult.EDIT_TEXT_TYPE;
    }
}
