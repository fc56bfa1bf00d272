/*
 * Supplies notch data for devices that advertise a screen-shape system feature, using a fixed
 * notch size instead of querying one. getNotchRects places a single 324x80 pixel rectangle by
 * orientation and by NotchDetector's rotation. getNotchInfo converts it to an underscore-joined
 * string kept in the shared static field.
 */
package com.valtavio.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Window;

import com.velraria.identity.NotchDetector;

import java.util.ArrayList;
import java.util.List;

public class OppoNotchHelper implements INotch {
	/**
	 * Shared by all instances; getNotchInfo returns the last string built when no notch rect is
	 * found.
	 */
	static String cachedInfo="";
	@Override
	public boolean hasNotch(Window window) {
		// A null window counts as no notch.
		if(window == null)
			return false;
		return window.getContext().getPackageManager()
				.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	@Override
	public List<Rect> getNotchRects(Window window) {
		List<Rect> ret = new ArrayList<Rect>();
		if (window == null)
			return ret;
		Context context = window.getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Rect rect = new Rect();
		// Fixed notch size in px
		final int notchWidth = 324;
		final int notchHeight = 80;
		// Portrait centres the notch on the top edge; on a 1080-pixel-wide screen that gives left
		// 378, right 702 and bottom 80. Landscape moves it to the left edge, centred vertically,
		// with the two sizes swapped.
		if (window.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rect.left = 0;
			rect.top = (dm.heightPixels - notchWidth) / 2;
			rect.right = notchHeight;
			rect.bottom = rect.top + notchWidth;
		}else{
			rect.left = (dm.widthPixels - notchWidth) / 2;
			rect.top = 0;
			rect.right = rect.left + notchWidth;
			rect.bottom = notchHeight;
		}
		// At 90 the notch sits on the right edge, e.g. left 2340-80 = 2260 on a 2340-wide display.
		// At 270 it sits on the left edge; 0 and 180 keep the orientation result.
		switch (NotchDetector.getInstance().rotation) {
		case 0:
			break;
		case 90:
			rect.left = dm.widthPixels - notchHeight;
			rect.top = (dm.heightPixels - notchWidth) / 2;
			rect.right = rect.left + notchHeight;
			rect.bottom = rect.top + notchWidth;
			break;
		case 180:
			break;
		case 270:
			rect.left = 0;
			rect.top = (dm.heightPixels - notchWidth) / 2;
			rect.right = notchHeight;
			rect.bottom = rect.top + notchWidth;
			break;
		}
		// A non-null window always yields exactly one rectangle, so getNotchInfo falls back to the
		// cache only for a null window.
		ret.add(rect);
		return ret;
	}

	/**
	 * left_top_width_height_screenWidth_screenHeight
	 */
	@Override
	public String getNotchInfo(Window window) {
		List<Rect> rects = getNotchRects(window);
		if(rects.size() < 1)
			return cachedInfo;
		// In landscape at rotation 0, the width is 80 (right minus left). On 2340x1080 the string
		// becomes 80_0_2260_1080_2340_1080.
		int width = Math.abs(rects.get(0).right-rects.get(0).left);
		int height = Math.abs(rects.get(0).bottom-rects.get(0).top);
		Resources res= window.getContext().getResources();
		int rotation = NotchDetector.getInstance().rotation;
		switch (rotation) {
		case 90:
			cachedInfo = "0"+"_"+"0"+"_"+(res.getDisplayMetrics().widthPixels -width)+"_"+res.getDisplayMetrics().heightPixels+"_"+res.getDisplayMetrics().widthPixels+"_"+res.getDisplayMetrics().heightPixels;
			break;
		case 270:
			cachedInfo = width+"_"+"0"+"_"+(res.getDisplayMetrics().widthPixels -width)+"_"+res.getDisplayMetrics().heightPixels+"_"+res.getDisplayMetrics().widthPixels+"_"+res.getDisplayMetrics().heightPixels;
			break;
		default:
			// Upright or upside down, no rotated string from before is kept.
			cachedInfo = "";
			break;
		}
		// At rotation 0 the cache was just cleared, so landscape builds its string here and portrait
		// returns "".
		if(cachedInfo.equals("")&&res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE&&rotation==0){
			cachedInfo = width+"_"+"0"+"_"+(res.getDisplayMetrics().widthPixels -width)+"_"+res.getDisplayMetrics().heightPixels+"_"+res.getDisplayMetrics().widthPixels+"_"+res.getDisplayMetrics().heightPixels;	
		}
		return cachedInfo;
	}
}
