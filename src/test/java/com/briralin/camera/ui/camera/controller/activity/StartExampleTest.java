/*
 * Opens SettingValueActivity under Robolectric from command-line properties and prints its title,
 * rows, check marks and cover state, and SettingValueActivityTest reuses its static helpers.
 * intent packs the setting into the screen's extras, and awaitCover lets a camera reply arrive.
 * row, label and checked read one list row through the adapter. Given a row property, start taps
 * that row while subscribed to EventBus, so the posted event prints before the closing state.
 */
package com.briralin.camera.ui.camera.controller.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briralin.camera.R;
import com.briralin.camera.common.camera.event.SettingSelectedEvent;
import com.briralin.camera.ui.camera.controller.widget.CameraSettingItem;
import com.briralin.camera.ui.main.widget.CustomTitleBar;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part. It builds the app's Intent from -D properties (setting, title,
 * value, type, values as a comma-separated list; without values the screen asks the camera),
 * opens the screen, prints what it shows and, with -Drow=N, taps that row.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExampleTest {

    static Intent intent(String name, String title, String value, String type, String... values) {
        Bundle bundle = new Bundle();
        // The item goes inside a Bundle that is itself the settingValueExtra. Values are added
        // only when there are some, so a call without values leaves VALUES_EXTRA absent.
        bundle.putParcelable(CameraSettingItem.ITEM_EXTRA, new CameraSettingItem(name, title, value));
        if (values.length > 0) {
            bundle.putStringArrayList(CameraSettingItem.VALUES_EXTRA, new ArrayList<String>(Arrays.asList(values)));
        }
        return new Intent(RuntimeEnvironment.getApplication(), SettingValueActivity.class)
                .putExtra(SettingValueActivity.settingTypeExtra, type)
                .putExtra(SettingValueActivity.settingValueExtra, bundle);
    }

    // Lets the camera's reply reach the screen: at most five seconds
    static void awaitCover(SettingValueActivity activity) throws InterruptedException {
        // Stops as soon as the screen finishes or hides its cover, or else after 50 rounds of 100
        // ms, about the manager's 5 s timeout. It returns quietly either way, so callers check the
        // state afterwards.
        for (int i = 0; i < 50 && !activity.isFinishing()
                && activity.findViewById(R.id.rlBlockingCover).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            // The sleep gives the camera thread time, and idle then runs whatever that thread
            // posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static View row(SettingValueActivity activity, int position) {
        ListView listView = activity.findViewById(R.id.listView);
        // A null convertView makes a fresh row for any position, including rows never laid out on
        // screen.
        return listView.getAdapter().getView(position, null, listView);
    }

    static String label(View row) {
        return ((TextView) row.findViewById(R.id.tvName)).getText().toString();
    }

    static boolean checked(View row) {
        // A row counts as checked when its ivRight image was made from R.drawable.radio_chk.
        return shadowOf(((ImageView) row.findViewById(R.id.ivRight)).getDrawable()).getCreatedFromResId() == R.drawable.radio_chk;
    }

    @Subscribe
    public void onSettingSelected(SettingSelectedEvent event) {
        System.out.println("event: SettingSelectedEvent(name=" + event.item.name + ", value=" + event.item.value
                + ", type=" + event.settingType + ")");
    }

    @Test
    public void start() throws Exception {
        // The defaults are mic_option, value on and type video, with the setting name as the
        // title.
        String setting = System.getProperty("setting", "mic_option");
        String values = System.getProperty("values", "");
        SettingValueActivity activity = Robolectric.buildActivity(SettingValueActivity.class, intent(
                setting, System.getProperty("title", setting),
                System.getProperty("value", "on"), System.getProperty("type", "video"),
                values.isEmpty() ? new String[0] : values.split(","))).setup().get();
        awaitCover(activity);
        // A finished screen here means the camera refused or gave no usable reply within the wait.
        if (activity.isFinishing()) {
            System.out.println("the screen closed: the camera refused or can't be reached");
            return;
        }
        CustomTitleBar titleBar = activity.findViewById(R.id.titleBar);
        System.out.println("title: " + ((TextView) titleBar.getChildAt(1)).getText());
        ListView listView = activity.findViewById(R.id.listView);
        for (int i = 0; i < listView.getCount(); i++) {
            View row = row(activity, i);
            System.out.println((checked(row) ? "  [x] " : "  [ ] ") + i + " " + label(row));
        }
        View cover = activity.findViewById(R.id.rlBlockingCover);
        System.out.println("cover: " + (cover.getVisibility() == View.VISIBLE ? "showing" : "hidden"));
        String tap = System.getProperty("row");
        if (tap != null) {
            // Subscribed only around the tap, and with EventBus's default posting mode the event
            // prints during performItemClick.
            EventBus.getDefault().register(this);
            int position = Integer.parseInt(tap);
            listView.performItemClick(row(activity, position), position, position);
            EventBus.getDefault().unregister(this);
            System.out.println("closed: " + activity.isFinishing());
        }
    }
}
