/*
 * Wraps one SharedPreferences file behind a static instance that init sets and getInstance
 * returns, and getInstance gives null until init has run.
 */
package com.briralin.camera.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. init must have been called with a context before getInstance.
 */
public class PreferenceUtil {

    private static PreferenceUtil instance;
    private final SharedPreferences preferences;

    private PreferenceUtil(Context context) {
        // The file is named after the package name and is private to the app.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new PreferenceUtil(context.getApplicationContext());
    }

    public static PreferenceUtil getInstance() {
        return instance;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory values at once, so a getInt straight after, on any thread,
        // sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
