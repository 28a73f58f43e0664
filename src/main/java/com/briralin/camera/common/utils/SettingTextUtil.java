/*
 * Maps a raw setting value to a display label through string resources.
 */
package com.briralin.camera.common.utils;

import android.content.Context;

public class SettingTextUtil {

    // The label of a raw value: the string named <name>_<value> where the app has one, else the value
    public static String format(Context context, String name, String value) {
        // For example, auto_power_off and off look up auto_power_off_off, and a missing string
        // gives id 0.
        int id = context.getResources().getIdentifier(name + "_" + value, "string", context.getPackageName());
        return id == 0 ? value : context.getString(id);
    }
}
