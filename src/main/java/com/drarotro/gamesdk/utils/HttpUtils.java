/*
 * Thin network helpers: post starts one new HttpTask in POST mode for each call, and
 * isNetworkConnected reports whether a connected active network exists.
 */
package com.drarotro.gamesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarotro.gamesdk.http.HttpListener;
import com.drarotro.gamesdk.http.HttpTask;

import java.util.Map;

public class HttpUtils {

    public static void post(Context context, boolean showProgress, String url, Map<String, String> params, HttpListener listener) {
        new HttpTask(context, showProgress, url, params, HttpTask.POST, listener).execute();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both count as
        // offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
