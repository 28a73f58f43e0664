/*
 * Keeps the latest option list for each setting name in one static map. parseOptions, or one of
 * its named shortcuts, refills a name's list from a JSON array. getOptions returns that same list
 * object, and adjustOptions removes repeats from it in place. Because a list is never replaced
 * once made, a reference taken earlier keeps seeing later refreshes.
 */
package com.briralin.camera.common.camera.command;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The options of each setting, as the camera last listed them. Each list is kept and changed in
 * place, so a screen holding one sees it refreshed.
 */
public class SettingOptions {

    public static List<String> photoSizes = new ArrayList<String>();
    public static List<String> videoResolutions = new ArrayList<String>();
    public static List<String> timelapseResolutions = new ArrayList<String>();

    /**
     * Three names are bound to the public lists when the class loads. Any other name gets its list
     * on its first parse, and getOptions gives null for it before that.
     */
    private static Map<String, List<String>> options = new HashMap<String, List<String>>();

    static {
        options.put("photo_size", photoSizes);
        options.put("video_resolution", videoResolutions);
        options.put("timelapse_video_resolution", timelapseResolutions);
    }

    public static void parsePhotoSizes(JSONArray array) {
        parseOptions("photo_size", array);
    }

    public static void parseBurstNumbers(JSONArray array) {
        parseOptions("burst_capture_number", array);
    }

    public static void parseMeterModes(JSONArray array) {
        parseOptions("meter_mode", array);
    }

    public static void parseRecordPhotoTimes(JSONArray array) {
        parseOptions("record_photo_time", array);
    }

    public static void parseVideoResolutions(JSONArray array) {
        parseOptions("video_resolution", array);
    }

    public static void parseTimelapseResolutions(JSONArray array) {
        parseOptions("timelapse_video_resolution", array);
    }

    public static void parseOptions(String name, JSONArray array) {
        List<String> list = options.get(name);
        if (list == null) {
            list = new ArrayList<String>();
            options.put(name, list);
        }
        list.clear();
        // A null array just empties the list.
        int count = array == null ? 0 : array.length();
        for (int i = 0; i < count; i++) {
            list.add(array.optString(i));
        }
    }

    public static List<String> getOptions(String name) {
        return options.get(name);
    }

    // A camera may list the same option once per resolution or lens: one row is left for each
    public static void adjustOptions(String name) {
        List<String> list = options.get(name);
        if (list != null) {
            // LinkedHashSet keeps first-seen order, so S.Fine, Fine, Normal, S.Fine, Fine, Normal
            // becomes S.Fine, Fine, Normal.
            List<String> distinct = new ArrayList<String>(new LinkedHashSet<String>(list));
            list.clear();
            list.addAll(distinct);
        }
    }
}
