/*
 * Shows the selectable values of one camera setting as a radio list, marks the current value, and
 * on a tap posts a SettingSelectedEvent with the chosen value and closes. The values come from the
 * intent's value bundle, from a fixed microphone list, or, when the bundle holds none, from an
 * asynchronous CameraSettingManager request whose reply is parsed into SettingOptions before the
 * adapter is refreshed. A broadcast receiver registered in onCreate and unregistered in onDestroy
 * tracks camera state. It raises a touch-swallowing cover during capture, recording, firmware
 * upgrade or SD formatting, and closes the page when a firmware update starts or a setting
 * changes. selectedIndex is set by selectCurrentValue or loadMicOptions and read by the adapter to
 * draw the checked row.
 */
package com.briralin.camera.ui.camera.controller.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briralin.camera.R;
import com.briralin.camera.common.camera.CameraSettingManager;
import com.briralin.camera.common.camera.action.CameraActions;
import com.briralin.camera.common.camera.command.CameraCommand;
import com.briralin.camera.common.camera.command.CommandCallback;
import com.briralin.camera.common.camera.command.SettingOptions;
import com.briralin.camera.common.camera.event.SettingSelectedEvent;
import com.briralin.camera.common.utils.LogUtil;
import com.briralin.camera.common.utils.PreferenceUtil;
import com.briralin.camera.common.utils.SettingTextUtil;
import com.briralin.camera.ui.camera.controller.widget.CameraSettingItem;
import com.briralin.camera.ui.main.widget.CustomTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ViewHolder lint is suppressed because getView inflates with a null parent, while rows are still
 * reused through the holder tag.
 */
@SuppressLint("ViewHolder")
public class SettingValueActivity extends CameraSettingBaseActivity implements AdapterView.OnItemClickListener {

    // 设置类型
    public static String settingTypeExtra = "SETTING_TYPE";
    // 设置对应的值(可选值)
    public static String settingValueExtra = "SETTING_VALUE";

    // 可选值列表
    private List<String> values;
    /**
     * Filled only by loadMicOptions, with one entry per entry of values at the same index, so that
     * row i shows icon i.
     */
    private List<Integer> icons;

    // 相机拍摄中相关
    private static int currentOperationModel = -1;
    /**
     * True from start_video_record until video_record_complete, so a photo_taken broadcast
     * received mid-recording does not lift the recording cover.
     */
    private boolean recording;

    private CustomTitleBar titleBar;

    // 当前选中的项
    private int selectedIndex;

    // 当前设置项目和设置项目对应的值
    private String settingType;

    /**
     * Parceled from the value bundle; its name picks the parse and format branches below, and its
     * value is the current value that a tap overwrites before posting.
     */
    private CameraSettingItem settingItem;

    // 空白视图区域
    private View blankView;

    // 界面阻塞覆盖层
    private RelativeLayout blockingCover;
    /**
     * Message shown on the blocking cover; it is cleared whenever the cover is hidden.
     */
    private TextView infoText;
    private ListView listView;
    private ValueAdapter adapter;

    // 相机状态变化的广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Each action either raises or lowers the cover, and the capture-end branches also reset
        // the shared static mode to -1; the firmware-start and setting-changed actions close the
        // page outright.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.debug("debug", "------------------- BroadcastReceiver action = " + action);
            // 照片拍摄开始，阻塞界面
            if (CameraActions.getAction("start_photo_capture").equals(action)) {
                // The mode extra defaults to -1 when absent, and only mode 1 raises the cover; any
                // other mode is recorded without blocking the list.
                currentOperationModel = intent.getIntExtra("current_operation_model", -1);
                switch (currentOperationModel) {
                    // 普通拍照
                    case 1:
                        showBlockingCover(true, getString(R.string.in_normal_capturing));
                        break;
                    default:
                        break;
                }
            } else if (CameraActions.getAction("photo_taken").equals(action)) {
                // 照片拍摄完成
                if (!recording) {
                    // Lowered only outside recording, since the recording cover must stay until
                    // video_record_complete arrives.
                    showBlockingCover(false, null);
                    currentOperationModel = -1;
                }
            } else if (CameraActions.getAction("burst_complete").equals(action)) {
                // 照片拍摄好了，恢复界面
                showBlockingCover(false, null);
                currentOperationModel = -1;
            } else if (CameraActions.getAction("precise_cont_complete").equals(action)) {
                // 照片拍摄好了，恢复界面
                showBlockingCover(false, null);
                currentOperationModel = -1;
            } else if (CameraActions.getAction("start_video_record").equals(action)) {
                currentOperationModel = intent.getIntExtra("current_operation_model", -1);
                // 录像开始
                recording = true;
                showBlockingCover(true, getString(R.string.in_recording));
            } else if (CameraActions.getAction("video_record_complete").equals(action)) {
                // 录像结束
                recording = false;
                showBlockingCover(false, null);
                currentOperationModel = -1;
            } else if (CameraActions.getAction("start_fwupdate").equals(action)) {
                // 开始固件升级了，退出页面
                finish();
            } else if (CameraActions.getAction("self_capture_stop").equals(action)) {
                // 自拍结束
                showBlockingCover(false, null);
                currentOperationModel = -1;
            } else if (CameraActions.getAction("setting_changed").equals(action)) {
                // 设置项目发生了改变，退出该子页面
                finish();
            } else if (CameraActions.getAction("enter_fwupdate").equals(action)) {
                // 进入固件升级
                showBlockingCover(true, getString(R.string.setting_firmware_upgrade));
            } else if (CameraActions.getAction("exit_fwupdate").equals(action)) {
                // 取消固件升级，解除界面阻塞
                showBlockingCover(false, null);
            } else if (CameraActions.getAction("enter_sdformat").equals(action)) {
                // 进入SD卡格式化，禁用界面点击
                showBlockingCover(true, getString(R.string.sd_card_format));
            } else if (CameraActions.getAction("exit_sdformat").equals(action)) {
                //退出SD卡格式化，恢复界面点击
                showBlockingCover(false, null);
            }
        }
    };

    /**
     * Builds seven aligned entries: "off" at index 0 paired with a -1 icon placeholder, then six
     * string resources paired with six drawables in the same order.
     */
    private void loadMicOptions() {
        if (values != null) {
            values.clear();
        }

        if (icons != null) {
            icons.clear();
        }
        values = new ArrayList<String>();
        icons = new ArrayList<Integer>();

        values.add("off");
        icons.add(-1);
        values.add(getString(R.string.mic_option_pannovo));
        values.add(getString(R.string.mic_option_mcwauto));
        values.add(getString(R.string.mic_option_dgfan));
        values.add(getString(R.string.mic_option_acelist));
        values.add(getString(R.string.mic_option_movoacm));
        values.add(getString(R.string.mic_option_xiaokoa));

        icons.add(R.drawable.pannovo);
        icons.add(R.drawable.mcwauto);
        icons.add(R.drawable.dgfan);
        icons.add(R.drawable.acelist);
        icons.add(R.drawable.movoacm);
        icons.add(R.drawable.xiaokoa);

        // The selection is not found by matching text. An "off" value selects row 0; any other
        // value restores the row position stored by onItemClick, which defaults to 1, the first
        // entry after "off".
        if (settingItem.value.equals("off")) {
            selectedIndex = 0;
        } else {
            selectedIndex = PreferenceUtil.getInstance().getInt("mic_option_value", 1);
        }
    }

    /**
     * The order matters: extras are read, values built, views bound and the receiver registered,
     * and only then is a network fetch started when no values were supplied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setting_device_activity);

        settingType = getIntent().getStringExtra(settingTypeExtra);
        Bundle valueBundle = getIntent().getBundleExtra(settingValueExtra);
        // The value bundle and its item are required; without them the dereferences below throw.
        settingItem = valueBundle.getParcelable(CameraSettingItem.ITEM_EXTRA);
        if (settingItem.name.equals("mic_option")) {
            loadMicOptions();
        } else {
            // This may be null or empty, in which case the options request further down fills it.
            values = valueBundle.getStringArrayList(CameraSettingItem.VALUES_EXTRA);
            // If no value matches, selectedIndex keeps its default of 0.
            this.selectCurrentValue();
        }

        // 初始化UI
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMiddleTitle(settingItem.title);
        titleBar.setTitleClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onMiddleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });

        blankView = findViewById(R.id.setting_blank);
        blankView.setVisibility(View.VISIBLE);

        blockingCover = findViewById(R.id.rlBlockingCover);
        infoText = findViewById(R.id.tvInfo);

        // Returning true consumes every touch, so the list under the visible cover cannot be
        // tapped.
        blockingCover.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });

        listView = findViewById(R.id.listView);
        adapter = new ValueAdapter();
        listView.setAdapter(adapter);
        // Scrolls the list so the current value's row is in view.
        listView.setSelection(selectedIndex);
        listView.setOnItemClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CameraActions.getAction("start_photo_capture"));
        intentFilter.addAction(CameraActions.getAction("photo_taken"));
        intentFilter.addAction(CameraActions.getAction("burst_complete"));
        intentFilter.addAction(CameraActions.getAction("precise_cont_complete"));
        intentFilter.addAction(CameraActions.getAction("start_video_record"));
        intentFilter.addAction(CameraActions.getAction("video_record_complete"));
        intentFilter.addAction(CameraActions.getAction("start_fwupdate"));
        intentFilter.addAction(CameraActions.getAction("self_capture_stop"));
        intentFilter.addAction(CameraActions.getAction("setting_changed"));
        intentFilter.addAction(CameraActions.getAction("enter_fwupdate"));
        intentFilter.addAction(CameraActions.getAction("exit_fwupdate"));
        intentFilter.addAction(CameraActions.getAction("enter_sdformat"));
        intentFilter.addAction(CameraActions.getAction("exit_sdformat"));
        // Paired with unregisterReceiver in onDestroy; no other code unregisters it.
        registerReceiver(receiver, intentFilter);

        // The cover is raised with empty text while the request is pending, so no taps reach an
        // empty list.
        if (values == null || values.size() <= 0) {
            showBlockingCover(true, "");
            CameraSettingManager.getInstance().requestOptions(settingItem.name, new CommandCallback() {
                @Override
                public void onSuccess(CameraCommand response, final JSONObject json) {
                    // The callback thread is not assumed to be the UI thread. Parsing, the swap of
                    // the values, all view work and the adapter refresh happen inside runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // optJSONArray yields null when the reply has no "options" array, and
                            // that null is passed on to the parser unchanged.
                            JSONArray jsonArray = json.optJSONArray("options");
                            String settingItemName = settingItem.name;
                            // Only the photo_size, video_resolution and timelapse_video_resolution
                            // branches assign values directly from a parsed SettingOptions list;
                            // the other branches only parse, and values is filled by the
                            // getOptions fallback below.
                            if ("photo_size".equals(settingItemName)) {
                                SettingOptions.parsePhotoSizes(jsonArray);
                                values = SettingOptions.photoSizes;
                            } else if ("burst_capture_number".equals(settingItemName)) {
                                SettingOptions.parseBurstNumbers(jsonArray);
                            } else if ("meter_mode".equals(settingItemName)) {
                                SettingOptions.parseMeterModes(jsonArray);
                            } else if ("record_photo_time".equals(settingItemName)) {
                                SettingOptions.parseRecordPhotoTimes(jsonArray);
                            } else if ("video_resolution".equals(settingItemName)) {
                                SettingOptions.parseVideoResolutions(jsonArray);
                                values = SettingOptions.videoResolutions;
                            } else if ("timelapse_video_resolution".equals(settingItemName)) {
                                SettingOptions.parseTimelapseResolutions(jsonArray);
                                values = SettingOptions.timelapseResolutions;
                            } else {
                                SettingOptions.parseOptions(settingItemName, jsonArray);
                            }

                            showBlockingCover(false, "");
                            if (values == null || values.size() <= 0) {
                                // Fallback for branches that did not assign values: the parsed
                                // list is read back by setting name.
                                values = SettingOptions.getOptions(settingItem.name);
                            }
                            // 显示前重新计算部分选项
                            if ("video_quality".equals(settingItem.name)) {
                                // Options are adjusted before selectCurrentValue runs, so the
                                // matching below sees the adjusted state.
                                SettingOptions.adjustOptions("video_quality");
                            } else if ("timelapse_video_quality".equals(settingItem.name)) {
                                SettingOptions.adjustOptions("timelapse_video_quality");
                            } else if ("stitch_distance".equals(settingItem.name)) {
                                SettingOptions.adjustOptions("stitch_distance");
                            }
                            // Find the index first, then refresh the rows and scroll, so the
                            // checked mark and scroll position use the new list.
                            selectCurrentValue();
                            adapter.notifyDataSetChanged();
                            listView.setSelection(selectedIndex);
                        }
                    });
                }

                @Override
                public void onFailure(CameraCommand response, JSONObject json) {
                    // On failure the page simply closes, with no retry.
                    finish();
                }

            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (settingItem.name.equals("mic_option")) {
            // Stores the tapped row position because loadMicOptions restores the mic selection by
            // position rather than by value.
            PreferenceUtil.getInstance().putInt("mic_option_value", position);
        }
        // The raw option string, not the formatted label, is what goes into the item and the
        // event.
        settingItem.value = values.get(position);
        EventBus.getDefault().post(new SettingSelectedEvent(settingItem, settingType));

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the camera-state broadcasts registered in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Reads values, selectedIndex and settingItem from the activity at draw time, so
     * notifyDataSetChanged after a swap shows the new list.
     */
    private class ValueAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Null-safe, so an adapter set before the fetch returns shows zero rows.
            return values == null ? 0 : values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in the tag is reused.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SettingValueActivity.this, R.layout.setting_value_item, null);
                holder.nameView = convertView.findViewById(R.id.tvName);
                holder.checkView = convertView.findViewById(R.id.ivRight);
                holder.dividerView = convertView.findViewById(R.id.setting_item_divider);
                holder.iconView = convertView.findViewById(R.id.ivDrawable);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String value = values.get(position);
            // Labels are formatted per setting name. For example, auto_power_off "10 minutes"
            // becomes "10 " followed by the localized minute string, and "off" shows the never
            // text.
            if ("auto_power_off".equals(settingItem.name)) {
                if ("off".equals(value)) {
                    holder.nameView.setText(R.string.auto_power_off_never);
                } else {
                    holder.nameView.setText(value.replace("minutes", getString(R.string.minute)));
                }
            } else if ("precise_selftime".equals(settingItem.name)) {
                // Every "s" character in the value is replaced, so for example "5s" becomes "5"
                // followed by the second string.
                holder.nameView.setText(value.replace("s", getString(R.string.second)));
            } else if ("precise_cont_time".equals(settingItem.name)) {
                if (value.contains("sec")) {
                    // For example, "2.0 sec" becomes "2" plus the second string: the unit is
                    // replaced, spaces are removed, and then ".0" is dropped.
                    String timeValue = value.replace("sec", getString(R.string.second)).replace(" ", "").replace(".0","");
                    holder.nameView.setText(timeValue);
                } else if (value.contains("min")) {
                    String timeValue = value.replace("min", getString(R.string.minute)).replace(" ", "").replace(".0","");
                    holder.nameView.setText(timeValue);
                } else {
                    holder.nameView.setText(value);
                }
            } else if ("timelapse_video".equals(settingItem.name)) {
                holder.nameView.setText(value + getString(R.string.second));
            } else if ("timelapse_video_duration".equals(settingItem.name)) {
                if ("off".equals(value)) {
                    holder.nameView.setText(R.string.set_timelapse_duratoin_off);
                } else {
                    holder.nameView.setText(value.replace("s", getString(R.string.second)));
                }
            } else if ("record_photo_time".equals(settingItem.name)) {
                holder.nameView.setText(value + getString(R.string.second));
            } else if ("loop_rec_duration".equals(settingItem.name)) {
                // Compared case-insensitively, so both "max" and "MAX" show the max-duration
                // label.
                if ("max".equalsIgnoreCase(value)) {
                    holder.nameView.setText(R.string.loop_video_duration_max);
                } else {
                    value = value.replace(" ", "").replace("minutes", getString(R.string.minute));
                    holder.nameView.setText(value);
                }
            }  else if ("mic_option".equals(settingItem.name)) {
                holder.nameView.setText(SettingTextUtil.format(SettingValueActivity.this, settingItem.name, value));
                // Guards the icon lookup, so a row index past the icon list leaves that row's
                // image unchanged.
                if (icons != null && icons.size() > position) {
                    holder.iconView.setImageResource(icons.get(position));
                }
            } else {
                holder.nameView.setText(SettingTextUtil.format(SettingValueActivity.this, settingItem.name, value));
            }
            // The row at selectedIndex gets the checked radio and every other row the empty one;
            // recycled rows are always reset.
            if (position == selectedIndex) {
                holder.checkView.setImageResource(R.drawable.radio_chk);
            } else {
                holder.checkView.setImageResource(R.drawable.radio_nor);
            }
            // The divider is hidden only on the last row.
            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Caches the row's four subviews so that reused rows skip the findViewById calls.
         */
        public class ViewHolder {
            public TextView nameView;
            public ImageView checkView;
            public View dividerView;
            public ImageView iconView;
        }
    }

    // 在值列表中找到当前值的位置
    private void selectCurrentValue() {
        // First refreshes the item's options from the manager's cache, then takes the first exact,
        // case-sensitive string match in values; with no match, selectedIndex is left unchanged.
        settingItem.setOptions(CameraSettingManager.getInstance().getOptions(settingItem.name));
        int count = values == null ? 0 : values.size();
        for (int i = 0; i < count; i++) {
            if (values.get(i).equals(settingItem.value)) {
                selectedIndex = i;
                break;
            }
        }
    }

    // 显示界面阻塞覆盖层
    private void showBlockingCover(final boolean blocking, final String text) {
        // Posting to the UI thread lets the receiver and the request callbacks call this from any
        // thread; hiding also clears the message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (blocking) {
                    blockingCover.setVisibility(View.VISIBLE);
                    infoText.setText(text);
                } else {
                    blockingCover.setVisibility(View.GONE);
                    infoText.setText("");
                }
            }
        });
    }

}
