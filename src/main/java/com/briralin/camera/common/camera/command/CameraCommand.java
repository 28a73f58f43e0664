/*
 * Holds one request to the camera and writes it as a compact JSON line.
 */
package com.briralin.camera.common.camera.command;

import org.json.JSONObject;

/**
 * One message to the camera: its msg_id and param, sent as one JSON line.
 */
public class CameraCommand {

    // Asks for the options of the setting named in param
    public static final int GET_OPTIONS = 9;

    public final int msgId;
    public final String param;

    public CameraCommand(int msgId, String param) {
        this.msgId = msgId;
        this.param = param;
    }

    public String toJson() {
        // JSONObject.quote escapes the parameter, so new CameraCommand(9, "photo_size") gives
        // {"msg_id":9,"param":"photo_size"}, with no spaces.
        return "{\"msg_id\":" + msgId + ",\"param\":" + JSONObject.quote(param) + "}";
    }
}
