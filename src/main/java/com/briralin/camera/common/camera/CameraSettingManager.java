/*
 * Sends one options request to the camera and hands the JSON reply to a callback. requestOptions
 * builds a CameraCommand and opens a socket on a new thread, using the host and port read from
 * PreferenceUtil. It writes the command as one line and reads one line back. The callback then
 * runs on that same thread, so a screen must move its UI work itself. PreferenceUtil.init must
 * already have run, and getOptions only reads what SettingOptions last stored.
 */
package com.briralin.camera.common.camera;

import com.briralin.camera.common.camera.command.CameraCommand;
import com.briralin.camera.common.camera.command.CommandCallback;
import com.briralin.camera.common.camera.command.SettingOptions;
import com.briralin.camera.common.utils.LogUtil;
import com.briralin.camera.common.utils.PreferenceUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import org.json.JSONObject;

/**
 * Talks to the camera at the host and port of the preferences camera_host and camera_port: one
 * JSON line out, one JSON line back, on a thread of its own.
 */
public class CameraSettingManager {

    /**
     * Used for the connect and for each read, so an unreachable camera fails within 5 s of trying
     * and a silent one about 5 s after connecting.
     */
    private static final int TIMEOUT_MS = 5000;
    private static final CameraSettingManager instance = new CameraSettingManager();

    public static CameraSettingManager getInstance() {
        return instance;
    }

    // The reply (rval 0) goes to onSuccess; a refusal, no camera or a broken reply to onFailure
    public void requestOptions(final String name, final CommandCallback callback) {
        final CameraCommand command = new CameraCommand(CameraCommand.GET_OPTIONS, name);
        // Each call gets its own thread and socket, so callbacks of two calls in flight may arrive
        // in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                PreferenceUtil preferences = PreferenceUtil.getInstance();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(preferences.getString("camera_host", "localhost"),
                            preferences.getInt("camera_port", 7878)), TIMEOUT_MS);
                    socket.setSoTimeout(TIMEOUT_MS);
                    Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                    out.write(command.toJson() + "\n");
                    out.flush();
                    reply = new JSONObject(new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine());
                } catch (Exception e) {
                    LogUtil.debug("CameraSettingManager", "no reply for " + name + ": " + e);
                }
                // Any exception above leaves reply null, and a reply without rval counts as -1, so
                // both go to onFailure.
                if (reply != null && reply.optInt("rval", -1) == 0) {
                    callback.onSuccess(command, reply);
                } else {
                    callback.onFailure(command, reply);
                }
            }
        }).start();
    }

    // The options last received for a setting, or null
    public List<String> getOptions(String name) {
        return SettingOptions.getOptions(name);
    }
}
