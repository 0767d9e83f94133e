/*
 * Stores string values in private SharedPreferences files chosen by name on each call, reached
 * through CameraApp's instance, which exists only after CameraApp.onCreate has run.
 */
package com.drasaza.camera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasaza.camera.CameraApp;

/**
 * String entries in the app's named SharedPreferences files.
 */
public class SharedPreferUtils {
    private static SharedPreferences prefs(String name) {
        return CameraApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void writeApply(String name, String key, String value) {
        // apply() saves in the background, but read sees the new value at once.
        prefs(name).edit().putString(key, value).apply();
    }

    public static String read(String name, String key, String defaultValue) {
        return prefs(name).getString(key, defaultValue);
    }
}
