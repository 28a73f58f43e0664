/*
 * Carries a chosen setting to EventBus subscribers, with settingType repeating the type the screen
 * was opened with, e.g. video.
 */
package com.briralin.camera.common.camera.event;

import com.briralin.camera.ui.camera.controller.widget.CameraSettingItem;

/**
 * Posted on EventBus when the user picked a value: the item holds the new value.
 */
public class SettingSelectedEvent {

    public final CameraSettingItem item;
    public final String settingType;

    public SettingSelectedEvent(CameraSettingItem item, String settingType) {
        this.item = item;
        this.settingType = settingType;
    }
}
