package com.drarotro.gamesdk.view;

import android.view.ViewTreeObserver;

/**
 * After each layout pass, copies anchorImage's on-screen position and size into the FloatView
 * fields; anchorImage must already be set.
 */
class FloatView$5 implements ViewTreeObserver.OnGlobalLayoutListener {
    FloatView floatView;

    @Override
    public void onGlobalLayout() {
        int[] arrayOfInt = new int[2];
        this.floatView.anchorImage.getLocationOnScreen(arrayOfInt);
        this.floatView.anchorX = arrayOfInt[0];
        this.floatView.anchorY = arrayOfInt[1];
        this.floatView.floatWidth = this.floatView.anchorImage.getWidth();
        this.floatView.floatHeight = this.floatView.anchorImage.getHeight();
    }
}
