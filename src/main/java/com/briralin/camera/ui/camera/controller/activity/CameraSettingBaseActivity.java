/*
 * Gives every setting screen a ready PreferenceUtil.
 */
package com.briralin.camera.ui.camera.controller.activity;

import android.app.Activity;
import android.os.Bundle;

import com.briralin.camera.common.utils.PreferenceUtil;

/**
 * Base of the camera setting screens. It hands the application context to PreferenceUtil before a
 * screen reads its preferences.
 */
public class CameraSettingBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on each creation, after super.onCreate, and replaces the shared instance each time.
        // A subclass must call super.onCreate before using PreferenceUtil.
        PreferenceUtil.init(this);
    }
}
