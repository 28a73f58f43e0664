/*
 * Maps a state name to its broadcast action, e.g. photo_taken to
 * com.briralin.camera.action.photo_taken.
 */
package com.briralin.camera.common.camera.action;

/**
 * Names the broadcast actions of the camera's state changes.
 */
public class CameraActions {

    // One distinct action under the app's package for each name
    public static String getAction(String name) {
        return "com.briralin.camera.action." + name;
    }
}
