/*
 * Hands out one random id per app, stored in private preferences and never reset, unlike the
 * Google Play advertising id, which is device-wide and user-resettable.
 */
package com.velraria.identity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * STAND-IN for the advertising-id service (Google Play services), which cannot be had here. It
 * keeps one random id per device, as that service does, and hands it out.
 */
public class AdvertisingIdClient {

    public static AdInfo getAdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("advertising_id_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return new AdInfo(id);
    }

    public static class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
