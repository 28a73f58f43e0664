/*
 * Two outcomes of one request, where the first argument is the command that was sent, so one
 * callback can tell requests apart.
 */
package com.briralin.camera.common.camera.command;

import org.json.JSONObject;

/**
 * The answer to a CameraCommand. It is called on the thread that talked to the camera; json is
 * the camera's reply, or null when there was none.
 */
public interface CommandCallback {

    void onSuccess(CameraCommand response, JSONObject json);

    void onFailure(CameraCommand response, JSONObject json);
}
