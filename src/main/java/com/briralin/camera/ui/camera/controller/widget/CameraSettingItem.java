/*
 * Carries one setting through an Intent as a Parcelable, and writeToParcel and CREATOR must handle
 * the same fields in the same order.
 */
package com.briralin.camera.ui.camera.controller.widget;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One camera setting: its name, the title shown for it, its current value and its options.
 */
public class CameraSettingItem implements Parcelable {

    // Bundle keys: the item itself and, optionally, the values to choose from
    public static final String ITEM_EXTRA = "SETTING_ITEM";
    /**
     * Its value is an ArrayList of strings, and StartExampleTest.intent leaves it out when no
     * values are given.
     */
    public static final String VALUES_EXTRA = "SETTING_VALUES";

    public String name;
    public String title;
    public String value;
    /**
     * Null until setOptions is called, and setOptions keeps the given list itself rather than a
     * copy.
     */
    public List<String> options;

    public CameraSettingItem(String name, String title, String value) {
        this.name = name;
        this.title = title;
        this.value = value;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(title);
        out.writeString(value);
        // A null list is written as -1, which createStringArrayList reads back as null.
        out.writeStringList(options);
    }

    public static final Creator<CameraSettingItem> CREATOR = new Creator<CameraSettingItem>() {
        @Override
        public CameraSettingItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads take name, title and
            // value in the order they were written.
            CameraSettingItem item = new CameraSettingItem(in.readString(), in.readString(), in.readString());
            item.options = in.createStringArrayList();
            return item;
        }

        @Override
        public CameraSettingItem[] newArray(int size) {
            return new CameraSettingItem[size];
        }
    };
}
