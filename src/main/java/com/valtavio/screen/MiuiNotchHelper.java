/*
 * Reports notch data for devices marked by a system property. hasNotch checks that the property
 * reads "1". getNotchRects builds one rectangle spanning a whole screen edge, sized by the value
 * NotchDetector.getNotchSize returns. getNotchInfo turns that rectangle into an underscore-joined
 * string cached in a static field shared by every instance.
 */
package com.valtavio.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Window;

import com.velraria.identity.NotchDetector;
import com.velraria.identity.SystemPropertyReader;

import java.util.ArrayList;
import java.util.List;

public class MiuiNotchHelper implements INotch {
	/**
	 * Shared by all instances; returned unchanged only when getNotchRects finds a null window or
	 * null resources.
	 */
	static String cachedInfo="";

	@Override
	public boolean hasNotch(Window window) {
		// Any value other than "1", including null, gives false.
		return "1".equals(SystemPropertyReader.getInstance().getProperty("ro.miui.notch"));
	}

	@Override
	public List<Rect> getNotchRects(Window window) {
		List<Rect> ret = new ArrayList<Rect>();
		if(window == null)
			return ret;
		Context context = window.getContext();
		Resources res = context.getResources();
		if (res == null)
			return ret;
		Rect rect = new Rect();
		// The rectangle is a full strip rather than a centred notch. In landscape it runs from x 0
		// to the notch size over the whole height; in portrait it spans the whole width from y 0
		// to the notch size.
		if (window.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rect.left = 0;
			rect.top = 0;
			rect.right = NotchDetector.getInstance().getNotchSize(context);
			rect.bottom = res.getDisplayMetrics().heightPixels;
		}else {
			rect.left = 0;
			rect.top = 0;
			rect.right = res.getDisplayMetrics().widthPixels;
			rect.bottom = NotchDetector.getInstance().getNotchSize(context);
		}
		// Rotation 90 moves the strip to the right edge and 270 to the left edge; 0 and 180 keep
		// the orientation result.
		switch (NotchDetector.getInstance().rotation) {
		case 0:
			break;
		case 90:
			rect.left = res.getDisplayMetrics().widthPixels - NotchDetector.getInstance().getNotchSize(context);
		    rect.top = 0;
			rect.right = res.getDisplayMetrics().widthPixels;
			rect.bottom = res.getDisplayMetrics().heightPixels;
			break;
		case 180:
			break;
		case 270:
			rect.left =  0;
			rect.top =  0;
			rect.right = NotchDetector.getInstance().getNotchSize(context);
			rect.bottom = res.getDisplayMetrics().heightPixels;
			break;
		}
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
		// At 90 or 270 the x extent equals the notch size. A size of 80 on 2340x1080 at 270 yields
		// 80_0_2260_1080_2340_1080.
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
