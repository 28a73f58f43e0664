/*
 * Drives SettingValueActivity under Robolectric and checks what it shows and posts. Each test
 * opens the screen through an Intent built by StartExampleTest.intent, reads rows through the
 * list's adapter and watches the rlBlockingCover view. Tests that need a camera start
 * StandInCamera or a plain ServerSocket on a free port and save that port in PreferenceUtil before
 * opening the screen. Selections arrive through EventBus into the events list, and camera states
 * are faked with broadcasts delivered on the main looper.
 */
package com.briralin.camera.ui.camera.controller.activity;

import static com.briralin.camera.ui.camera.controller.activity.StartExampleTest.awaitCover;
import static com.briralin.camera.ui.camera.controller.activity.StartExampleTest.checked;
import static com.briralin.camera.ui.camera.controller.activity.StartExampleTest.intent;
import static com.briralin.camera.ui.camera.controller.activity.StartExampleTest.label;
import static com.briralin.camera.ui.camera.controller.activity.StartExampleTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briralin.camera.R;
import com.briralin.camera.common.camera.action.CameraActions;
import com.briralin.camera.common.camera.event.SettingSelectedEvent;
import com.briralin.camera.common.utils.PreferenceUtil;
import com.briralin.camera.stubs.StandInCamera;
import com.briralin.camera.ui.main.widget.CustomTitleBar;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingValueActivityTest {

    /**
     * With EventBus's default posting mode, this fills during the click call itself, so assertions
     * can follow at once.
     */
    private final List<SettingSelectedEvent> events = new ArrayList<SettingSelectedEvent>();

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        // Initialised here because the camera tests write the port into it before any screen
        // opens.
        PreferenceUtil.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The default bus outlives each test instance, and without this, old instances would stay
        // registered and keep receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSettingSelected(SettingSelectedEvent event) {
        events.add(event);
    }

    private static SettingValueActivity open(String name, String value, String... values) {
        // setup() takes the screen through create, start and resume, with the title set to "Title
        // of " plus the name and the type always video.
        return Robolectric.buildActivity(SettingValueActivity.class, intent(name, "Title of " + name, value, "video", values)).setup().get();
    }

    private static List<String> labels(SettingValueActivity activity) {
        List<String> labels = new ArrayList<String>();
        // Labels are read through the adapter, so rows off screen count too.
        for (int i = 0; i < ((ListView) activity.findViewById(R.id.listView)).getCount(); i++) {
            labels.add(label(row(activity, i)));
        }
        return labels;
    }

    private static String cover(SettingValueActivity activity) {
        // Returns null while the cover is hidden, and its text, possibly empty, while it is shown.
        boolean shown = activity.findViewById(R.id.rlBlockingCover).getVisibility() == View.VISIBLE;
        return shown ? ((TextView) activity.findViewById(R.id.tvInfo)).getText().toString() : null;
    }

    private static void broadcast(String name, int model) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CameraActions.getAction(name)).putExtra("current_operation_model", model));
        // Idling the main looper delivers the broadcast to its receiver before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void givenValuesShowTitleRowsAndCheckTheCurrentOne() {
        // Forty values with max last, so the current value, 30 minutes, sits at row 30 and shows
        // as 30min.
        String[] values = new String[40];
        for (int i = 0; i < values.length; i++) {
            values[i] = i + " minutes";
        }
        values[39] = "max";
        SettingValueActivity activity = open("loop_rec_duration", "30 minutes", values);
        CustomTitleBar titleBar = activity.findViewById(R.id.titleBar);
        assertEquals("Title of loop_rec_duration", ((TextView) titleBar.getChildAt(1)).getText().toString());
        assertEquals("30min", labels(activity).get(30));
        assertFalse(checked(row(activity, 29)));
        assertTrue(checked(row(activity, 30)));
        // The checked row is expected to be scrolled into view once queued layout work runs, and
        // idling lets that happen first.
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = activity.findViewById(R.id.listView);
        assertTrue(listView.getFirstVisiblePosition() <= 30 && 30 <= listView.getLastVisiblePosition());
        // Every row but the last is expected to show a divider.
        assertEquals(View.VISIBLE, row(activity, 38).findViewById(R.id.setting_item_divider).getVisibility());
        assertEquals(View.GONE, row(activity, 39).findViewById(R.id.setting_item_divider).getVisibility());
        // With values given, no camera is asked and the cover stays hidden.
        assertEquals(null, cover(activity));
    }

    @Test
    public void tappingARowPostsItsRawValueAndCloses() {
        // Tapping row 1 should post one event with the raw option 5 minutes, not its label, plus
        // the screen's type, and then close the screen.
        SettingValueActivity activity = open("auto_power_off", "off", "off", "5 minutes");
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        assertEquals(1, events.size());
        assertEquals("auto_power_off", events.get(0).item.name);
        assertEquals("5 minutes", events.get(0).item.value);
        assertEquals("video", events.get(0).settingType);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void micListChecksOffOrTheStoredPosition() {
        // With no values, mic_option shows a fixed list of seven rows, and value on checks the
        // stored position, which is 1 until one is saved.
        SettingValueActivity activity = open("mic_option", "on");
        assertEquals(Arrays.asList("Off", "Pannovo", "MCW Auto", "DG Fan", "Acelist", "Movo ACM", "Xiaokoa"), labels(activity));
        assertTrue(checked(row(activity, 1)));
        ImageView icon = row(activity, 3).findViewById(R.id.ivDrawable);
        assertEquals(R.drawable.dgfan, shadowOf(icon.getDrawable()).getCreatedFromResId());

        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, 4, 4);
        // Tapping row 4 saves 4 under mic_option_value and posts the row's label as the value. A
        // reopened screen then checks row 4 for on and row 0 for off.
        assertEquals(4, PreferenceUtil.getInstance().getInt("mic_option_value", 1));
        assertEquals("Acelist", events.get(0).item.value);
        assertTrue(checked(row(open("mic_option", "on"), 4)));
        assertTrue(checked(row(open("mic_option", "off"), 0)));
    }

    @Test
    public void withoutValuesTheCameraListsTheOptions() throws Exception {
        // Port 0 lets the system pick a free port, which is then stored as camera_port so the
        // screen's request reaches StandInCamera.
        ServerSocket camera = StandInCamera.start(0);
        try {
            PreferenceUtil.getInstance().putInt("camera_port", camera.getLocalPort());
            // Without values the screen asks the camera, and row 1 is checked because the current
            // value is the second option returned.
            SettingValueActivity activity = open("photo_size", "12M (4000x3000 4:3)");
            awaitCover(activity);
            assertEquals(null, cover(activity));
            assertEquals(Arrays.asList("16M (4608x3456 4:3)", "12M (4000x3000 4:3)", "8M (3840x2160 16:9)"), labels(activity));
            assertTrue(checked(row(activity, 1)));

            activity = open("video_quality", "Normal");
            awaitCover(activity);
            // StandInCamera lists each quality twice, yet only three rows show, so repeats are
            // dropped and first-seen order is kept.
            assertEquals(Arrays.asList("S.Fine", "Fine", "Normal"), labels(activity));
            assertTrue(checked(row(activity, 2)));

            activity = open("precise_cont_time", "1.0 min");
            awaitCover(activity);
            // Raw options become short labels, e.g. 2.0 sec to 2s and 1.0 min to 1min, and the
            // value 1.0 min checks row 3.
            assertEquals(Arrays.asList("0.5s", "2s", "30s", "1min", "5min"), labels(activity));
            assertTrue(checked(row(activity, 3)));
        } finally {
            camera.close();
        }

        // A camera that answers when told: until the reply's work runs on the UI thread, the list
        // and its adapter keep one count
        ServerSocket slow = new ServerSocket(0);
        PreferenceUtil.getInstance().putInt("camera_port", slow.getLocalPort());
        ListView listView = open("video_resolution", "x").findViewById(R.id.listView);
        // Writing without reading the request works, because the manager writes its line before it
        // reads.
        Socket socket = slow.accept();
        socket.getOutputStream().write("{\"rval\":0,\"options\":[\"1920x1080 60P 16:9\"]}\n".getBytes("UTF-8"));
        // Loops until the main looper has queued work, meaning the reply reached the screen but
        // its UI part has not run yet, at most 50 × 100 ms.
        for (int i = 0; i < 50 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(100);
        }
        assertEquals(listView.getCount(), listView.getAdapter().getCount());
        socket.close();
        slow.close();
    }

    @Test
    public void refusedOrUnreachableCameraClosesTheScreen() throws Exception {
        ServerSocket camera = StandInCamera.start(0);
        PreferenceUtil.getInstance().putInt("camera_port", camera.getLocalPort());
        // StandInCamera answers rval -1 for a name it does not know, and the screen should then
        // close.
        SettingValueActivity activity = open("unknown_setting", "x");
        awaitCover(activity);
        assertTrue(activity.isFinishing());
        camera.close();

        // A camera that takes the request but never answers: the cover, with no text, stays
        // until the connection breaks
        ServerSocket silent = new ServerSocket(0);
        PreferenceUtil.getInstance().putInt("camera_port", silent.getLocalPort());
        // The system queues the connection even though accept is never called, so the request gets
        // no reply.
        activity = open("meter_mode", "spot");
        // An empty string here means the cover is shown without text.
        assertEquals("", cover(activity));
        silent.close();
        awaitCover(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraStateBroadcastsCoverTheList() {
        SettingValueActivity activity = open("meter_mode", "spot", "center", "spot");
        // start_photo_capture with model 2 leaves the list uncovered, while model 1 covers it.
        broadcast("start_photo_capture", 2);
        assertEquals(null, cover(activity));
        broadcast("start_photo_capture", 1);
        assertEquals("Taking a photo…", cover(activity));
        broadcast("photo_taken", -1);
        assertEquals(null, cover(activity));
        broadcast("start_video_record", 3);
        assertEquals("Recording…", cover(activity));
        // During recording, photo_taken does not lift the cover; video_record_complete does.
        broadcast("photo_taken", -1);
        assertEquals("Recording…", cover(activity));
        broadcast("video_record_complete", -1);
        assertEquals(null, cover(activity));
        broadcast("enter_fwupdate", -1);
        assertEquals("Upgrading firmware…", cover(activity));
        broadcast("exit_fwupdate", -1);
        broadcast("enter_sdformat", -1);
        assertEquals("Formatting the SD card…", cover(activity));
        broadcast("exit_sdformat", -1);
        assertEquals(null, cover(activity));
        assertFalse(activity.isFinishing());
        // start_fwupdate and setting_changed close the screen instead of covering it.
        broadcast("start_fwupdate", -1);
        assertTrue(activity.isFinishing());

        activity = open("meter_mode", "spot", "center", "spot");
        broadcast("setting_changed", -1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheScreen() {
        SettingValueActivity activity = open("meter_mode", "spot", "center", "spot");
        CustomTitleBar titleBar = activity.findViewById(R.id.titleBar);
        // Child 1 is the title and child 0 the back label, and only back closes the screen.
        titleBar.getChildAt(1).performClick();
        assertFalse(activity.isFinishing());
        titleBar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowLabelsFollowEachSettingsRule() {
        // Each setting has its own label rule. Off becomes Never or Unlimited, minutes become min
        // and seconds become s. Bare numbers gain s for timelapse_video and record_photo_time, and
        // MAX becomes Max. Forms with no rule, such as burst, 10s or center, stay as they are.
        assertEquals(Arrays.asList("Never", "5 min"), labels(open("auto_power_off", "off", "off", "5 minutes")));
        assertEquals(Arrays.asList("10s"), labels(open("precise_selftime", "10s", "10s")));
        assertEquals(Arrays.asList("2s", "1min", "burst"), labels(open("precise_cont_time", "x", "2.0 sec", "1.0 min", "burst")));
        assertEquals(Arrays.asList("2s"), labels(open("timelapse_video", "2", "2")));
        assertEquals(Arrays.asList("Unlimited", "30s"), labels(open("timelapse_video_duration", "off", "off", "30s")));
        assertEquals(Arrays.asList("5s"), labels(open("record_photo_time", "5", "5")));
        assertEquals(Arrays.asList("Max", "3min"), labels(open("loop_rec_duration", "x", "MAX", "3 minutes")));
        assertEquals(Arrays.asList("center"), labels(open("meter_mode", "x", "center")));
    }
}
