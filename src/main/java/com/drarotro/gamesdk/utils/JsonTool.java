/*
 * Maps JSON text onto the given class, using a new Gson instance on each call.
 */
package com.drarotro.gamesdk.utils;

import com.google.gson.Gson;

public class JsonTool {

    public static <T> T toBean(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
