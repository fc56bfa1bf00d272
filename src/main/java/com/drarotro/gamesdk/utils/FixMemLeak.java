/*
 * Uses reflection to set the InputMethodManager's mLastSrvView field to null, so the manager no
 * longer refers to the view stored there. The Field is looked up once and cached in a static; a
 * lookup that throws is caught and printed, and the next call tries again. A null manager makes
 * the call do nothing.
 */
package com.drarotro.gamesdk.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class FixMemLeak {
    
    private static Field inputMethodSrvViewField = null;
    private static boolean enabled = true;

    public static void fixLeak(Context context) {
        if(!enabled)
            return;

        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im == null) {
            return;
        }

        String[] arr = new String[]{"mLastSrvView"};
        for (int i = 0; i < arr.length; i++) {
            String fieldName = arr[i];
            try {
                if(inputMethodSrvViewField==null) {
                    inputMethodSrvViewField = im.getClass().getDeclaredField(fieldName);
                }
                if(inputMethodSrvViewField==null) {
                    enabled = false;
                }
                if(inputMethodSrvViewField != null) {
                    // Needed so that set works on a field that is not public.
                    inputMethodSrvViewField.setAccessible(true);
                    inputMethodSrvViewField.set(im, null);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }
}
