/*
 * Supplies notch data for devices whose feature check is reached by reflection on a system class.
 * hasNotch loads that class and its support-query method, caches both on the instance and reuses
 * them on later calls. getNotchRects places one rectangle of fixed 100 by 27 dp size by
 * orientation and NotchDetector's rotation. getNotchInfo turns that rectangle into an
 * underscore-joined string held in a static field shared by every instance.
 */
package com.valtavio.screen;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;

import com.velraria.identity.NotchDetector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VivoNotchHelper implements INotch {
	/**
	 * Shared by all instances; getNotchInfo returns the last string built when no notch rect is
	 * found.
	 */
	static String cachedInfo = "";
	/**
	 * Set once the class loads; while it is null, each hasNotch call retries the full load.
	 */
	private Class featureClass;
	/**
	 * Null when the class loaded but the method lookup failed; hasNotch then retries only the
	 * lookup.
	 */
	private Method isSupportMethod;

	@Override
	public List<Rect> getNotchRects(Window window) {
		List<Rect> ret = new ArrayList<Rect>();
		if (window == null)
			return ret;
		Rect rect = new Rect();
		DisplayMetrics dm = window.getContext().getResources().getDisplayMetrics();
		// The dp sizes are converted to pixels and truncated; at density 3.0 they become 300 by 81
		// px.
		final int notchWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, dm);
		final int notchHeight =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, dm);
		// Portrait centres the notch on the top edge; at density 3 on a 1080-wide screen that
		// gives left 390, right 690 and bottom 81. Landscape moves it to the left edge, centred
		// vertically.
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
		// Rotation 90 moves the notch to the right edge and 270 to the left edge; 0 and 180 keep
		// the orientation result.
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
		// In landscape at rotation 0 with density 3, the width is 81. On 2340x1080 that produces
		// 81_0_2259_1080_2340_1080.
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

	@Override
	public boolean hasNotch(Window window) {
		if (window == null)
			return false;

		// The first successful path loads the class, finds the method and runs the query in one
		// go. Each failure is logged and returns false, keeping whatever was cached before it
		// failed.
		if (featureClass == null) {
			final ClassLoader cl = window.getContext().getClassLoader();
			try {
				Class featureClass = cl.loadClass("android.util.FtFeature");
				this.featureClass = featureClass;
				this.isSupportMethod = featureClass.getMethod("isFeatureSupport",
                        new Class[] { int.class });
				// The method is invoked with the class as receiver and the constant 0x00000020 as
				// its single int argument. The boxed result is unboxed into the answer.
				final boolean ret = (Boolean) isSupportMethod
                        .invoke(featureClass, new Object[] { 0x00000020 });
				return ret;
			} catch (ClassNotFoundException e) {
				Log.e("VivoAlienScreen", String.valueOf(e.getMessage()));
			} catch (NoSuchMethodException e) {
                Log.e("VivoAlienScreen", String.valueOf(e.getMessage()));
            } catch (IllegalAccessException e) {
                Log.e("VivoAlienScreen", String.valueOf(e.getMessage()));
            } catch (InvocationTargetException e) {
                Log.e("VivoAlienScreen", String.valueOf(e.getMessage()));
            }
			return false;
		}
		// The class is cached; look up the method again only if that failed before
		if (isSupportMethod == null) {
			try {
			    this.isSupportMethod = featureClass.getMethod("isFeatureSupport",
			            new Class[] { int.class });
			} catch (NoSuchMethodException e) {
			    Log.e("VivoAlienScreen", String.valueOf(e.getMessage()));
			    return false;
			}
		}
		// Once the class and method are cached, only the query itself runs on each call.
		try {
			final boolean ret = (Boolean) isSupportMethod
					.invoke(featureClass, new Object[] { 0x00000020 });
			return ret;
		} 
		catch (IllegalAccessException e) {
			Log.e("VivoAlienScreen", String.valueOf(e.getMessage()));
		} catch (InvocationTargetException e) {
			Log.e("VivoAlienScreen", String.valueOf(e.getMessage()));
		}
		// An access or invocation failure returns false without clearing the cache, so the next
		// call invokes the method again.
		return false;
	}

}
