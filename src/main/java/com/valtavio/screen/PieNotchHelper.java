/*
 * Reads notch data from the platform display cutout API, available from API level 28, through the
 * decor view's root window insets. Each method returns false, an empty list or an empty string
 * when the version is older, when the window or decor view is null, or when no insets are attached
 * yet. It keeps no state. The info string comes from the cutout's safe insets rather than from a
 * bounding rectangle.
 */
package com.valtavio.screen;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

public class PieNotchHelper implements INotch {

	@Override
	public boolean hasNotch(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                // Root insets are null until the view is attached; that is logged and treated as
                // no notch.
                WindowInsets insets = decorView.getRootWindowInsets();
                if(insets==null)
                    Log.i("PAlienScreen","insets == null");
                else{
	                DisplayCutout dct = insets.getDisplayCutout();
	                Log.i("PAlienScreen",String.valueOf(dct==null)+"dct");
	                if (dct != null) {
	                    List<Rect> rects = dct.getBoundingRects();
	                    // A cutout with a null or empty list of bounding rectangles counts as no
	                    // notch.
	                    return rects != null && rects.size() != 0;
	                }
                }
            }
        }
        return false;
	}

	@Override
	public List<Rect> getNotchRects(Window window) {
        List<Rect> rects = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                WindowInsets insets = decorView.getRootWindowInsets();
                if (insets != null) {
            		try {
	                    DisplayCutout dct = insets.getDisplayCutout();
	                    if (dct != null) {
	                        // All bounding rectangles are copied. An exception while reading the
	                        // cutout is logged, and the list is returned as filled so far.
	                        rects.addAll(dct.getBoundingRects());
	                    }
                	} catch (Exception e) {
            			Log.e("PAlienScreen","Exception：" + e.toString());
        			}
                }
            }
        }
        return rects;
	}

	@Override
	public String getNotchInfo(Window window) {
		String data = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window != null) {
			View decorView = window.getDecorView();
			if (decorView != null) {
				WindowInsets insets = decorView.getRootWindowInsets();
				if (insets != null) {
                    // Any exception is swallowed, leaving the empty string.
                    try {
                        DisplayCutout dct = insets.getDisplayCutout();
                        if (dct != null) {
                            Resources rs= window.getContext().getResources();
                                // The fields are the left and top safe insets, then the width and
                                // height left after subtracting both insets on each axis, then the
                                // full display size. A top inset of 80 on 1080x2340 gives
                                // 0_80_1080_2260_1080_2340.
                                data =  dct.getSafeInsetLeft() + "_"
                                        + dct.getSafeInsetTop() + "_"
                                        + (rs.getDisplayMetrics().widthPixels - dct.getSafeInsetLeft() - dct.getSafeInsetRight()) + "_"
                                        + (rs.getDisplayMetrics().heightPixels - dct.getSafeInsetTop() - dct.getSafeInsetBottom()) + "_"
                                        + rs.getDisplayMetrics().widthPixels + "_"
                                        + rs.getDisplayMetrics().heightPixels;
                        }
                    } catch (Exception e) {
                    }
                }
			}
		}
		return data;
	}
}
