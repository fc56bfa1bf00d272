/*
 * For a given window, an implementation reports whether a notch exists, the notch rectangles and a
 * text description.
 */
package com.valtavio.screen;

import android.graphics.Rect;
import android.view.Window;

import java.util.List;

/**
 * One vendor's way of telling where the screen's notch is.
 */
public interface INotch {
    boolean hasNotch(Window window);

    List<Rect> getNotchRects(Window window);

    String getNotchInfo(Window window);
}
