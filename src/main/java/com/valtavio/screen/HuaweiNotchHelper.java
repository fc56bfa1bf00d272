/*
 * Answers notch queries by reflecting into a system notch-size utility class. hasNotch asks
 * whether a notch exists and remembers the answer. getNotchRects turns the reported size into one
 * screen rectangle, placed by orientation and by the rotation held in NotchDetector. getNotchInfo
 * reduces that rectangle to an underscore-joined string. The string lives in a static field shared
 * by every instance, so a call that finds no rectangle returns whatever any earlier call built.
 */
package com.valtavio.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.Window;

import com.velraria.identity.NotchDetector;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HuaweiNotchHelper implements INotch {
	/**
	 * Shared by all instances; returned unchanged when getNotchRects yields no rectangle, which
	 * happens for a null window or any reflection failure.
	 */
	static String cachedInfo = "";
	/**
	 * Loaded on the first getNotchRects call and reused after that; it stays null while the
	 * window's context is null.
	 */
	private Class notchUtilClass;
	private boolean notchInScreen;
    private boolean notchChecked;

	@Override
	public boolean hasNotch(Window window) {
		// Once the check has run, the stored answer is returned without further reflection.
		if (notchChecked) {
			return notchInScreen;
		}
		try {
			Class cls = window.getContext().getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = cls.getMethod("hasNotchInScreen");
			notchChecked = true;
			// The class object is passed as receiver; reflection ignores the receiver for a static
			// method. The boxed result is unboxed into the cached answer.
			notchInScreen = (Boolean) get.invoke(cls);
		} catch (ClassNotFoundException e) {
			Log.e("HuaWeiAlienScreen", "hasNotchInScreen ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("HuaWeiAlienScreen", "hasNotchInScreen NoSuchMethodException");
		} catch (Exception e) {
			Log.e("HuaWeiAlienScreen", "hasNotchInScreen Exception");
		} finally {
			// The finally block marks the check done and returns even after an exception, so a
			// missing class or method leaves false cached and the lookup is never retried.
			notchChecked = true;
			return notchInScreen;
		}
	}

	@Override
	public List<Rect> getNotchRects(Window window) {
		List<Rect> ret = new ArrayList<Rect>();
		if (window == null)
			return ret;
		Rect rect = new Rect();
		try {
			Context context = window.getContext();
			if (notchUtilClass == null && context != null) {
				final ClassLoader cl = context.getClassLoader();
				notchUtilClass = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			}
			if (notchUtilClass == null)
				return ret;
			Method get = notchUtilClass.getMethod("getNotchSize");
			// The array is read as notch width in res[0] and notch height in res[1].
			int[] res = (int[]) get.invoke(notchUtilClass);
			if (res == null)
				return ret;
			Resources resources = context.getResources();
			if (resources == null)
				return ret;
			int width = res[0];
			int height = res[1];
			// Landscape puts the notch on the left edge, centred vertically, with width and height
			// swapped. Portrait centres it on the top edge. With res {324, 80} on a 2340x1080
			// landscape display, top is (1080-324)/2 = 378, right is 80 and bottom is 702.
			if (window.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				rect.left = 0;
				rect.top = (resources.getDisplayMetrics().heightPixels - width) / 2;
				rect.right = height;
				rect.bottom = rect.top + width;
			}else{
				rect.left = (resources.getDisplayMetrics().widthPixels - width) / 2;
				rect.top = 0;
				rect.right = rect.left + width;
				rect.bottom = height;
			}
			// The rotation overrides the placement. 90 moves the notch to the right edge and 270
			// to the left edge. 0, 180 and any other value keep the orientation-based rectangle.
			switch (NotchDetector.getInstance().rotation) {
			case 0:
				break;
			case 90:
				rect.left = resources.getDisplayMetrics().widthPixels - height;
				rect.top = (resources.getDisplayMetrics().heightPixels - width) / 2;
				rect.right = height + rect.left;
				rect.bottom = rect.top + width;
				break;
			case 180:
				break;
			case 270:
				rect.left = 0;
				rect.top = (resources.getDisplayMetrics().heightPixels - width) / 2;
				rect.right = height;
				rect.bottom = rect.top + width;
				break;
			}
			ret.add(rect);
		} catch (Exception e) {
			// Any reflection, cast or index failure is logged, and the list is returned without
			// the rectangle.
			Log.e("HuaWeiAlienScreen", String.valueOf(e.getMessage()));
		}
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
		int width = Math.abs(rects.get(0).right-rects.get(0).left);
		int height = Math.abs(rects.get(0).bottom-rects.get(0).top);
		Resources res= window.getContext().getResources();
		int rotation = NotchDetector.getInstance().rotation;
		switch (rotation) {
		case 90:
			// At 90 the notch is on the right, so the area starts at x 0 and spans the screen
			// width minus the notch width. A width-80 rectangle on 2340x1080 gives
			// 0_0_2260_1080_2340_1080.
			cachedInfo = "0"+"_"+"0"+"_"+(res.getDisplayMetrics().widthPixels -width)+"_"+res.getDisplayMetrics().heightPixels+"_"+res.getDisplayMetrics().widthPixels+"_"+res.getDisplayMetrics().heightPixels;
			break;
		case 270:
			// At 270 the notch is on the left, so the area starts just after it. The same numbers
			// give 80_0_2260_1080_2340_1080.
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
