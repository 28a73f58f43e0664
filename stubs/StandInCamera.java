/*
 * A stand-in for the camera, which is a device and can't be had here. It listens on a TCP port
 * (default 7878) and answers each options request line ({"msg_id":9,"param":"<setting>"}) with one
 * JSON line: rval 0 and the setting's options from its own table, or rval -1 for a setting it
 * does not know. Run alone: java stubs/StandInCamera.java [port]
 */
package com.briralin.camera.stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInCamera {

    static final Map<String, String> OPTIONS = Map.ofEntries(
            Map.entry("photo_size", "\"16M (4608x3456 4:3)\",\"12M (4000x3000 4:3)\",\"8M (3840x2160 16:9)\""),
            Map.entry("burst_capture_number", "\"3 p / 1s\",\"5 p / 1s\",\"10 p / 1s\""),
            Map.entry("meter_mode", "\"center\",\"average\",\"spot\""),
            Map.entry("record_photo_time", "\"5\",\"10\",\"30\",\"60\""),
            Map.entry("video_resolution", "\"3840x2160 30P 16:9\",\"1920x1080 60P 16:9\",\"1280x720 120P 16:9\""),
            Map.entry("timelapse_video_resolution", "\"3840x2160 16:9\",\"1920x1080 16:9\""),
            Map.entry("video_quality", "\"S.Fine\",\"Fine\",\"Normal\",\"S.Fine\",\"Fine\",\"Normal\""),
            Map.entry("timelapse_video_quality", "\"S.Fine\",\"Fine\",\"S.Fine\",\"Fine\""),
            Map.entry("stitch_distance", "\"auto\",\"near\",\"far\",\"auto\",\"near\",\"far\""),
            Map.entry("auto_power_off", "\"off\",\"3 minutes\",\"5 minutes\",\"10 minutes\""),
            Map.entry("precise_selftime", "\"3s\",\"5s\",\"10s\""),
            Map.entry("precise_cont_time", "\"0.5 sec\",\"2.0 sec\",\"30.0 sec\",\"1.0 min\",\"5.0 min\""),
            Map.entry("timelapse_video", "\"0.5\",\"1\",\"2\",\"5\""),
            Map.entry("timelapse_video_duration", "\"off\",\"30s\",\"60s\",\"120s\""),
            Map.entry("loop_rec_duration", "\"1 minutes\",\"3 minutes\",\"5 minutes\",\"max\""));

    private static final Pattern REQUEST = Pattern.compile("\"msg_id\":(\\d+),\"param\":\"([^\"]*)\"");

    // Starts answering on port (0: any free port) on a thread of its own; close the socket to stop
    public static ServerSocket start(int port) throws Exception {
        final ServerSocket server = new ServerSocket(port);
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                    new PrintWriter(socket.getOutputStream(), true).println(answer(line));
                } catch (Exception e) {
                    // a closed server ends the loop; a broken client is dropped
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    static String answer(String request) {
        Matcher m = REQUEST.matcher(request == null ? "" : request);
        String options = m.find() ? OPTIONS.get(m.group(2)) : null;
        if (options == null) {
            return "{\"rval\":-1}";
        }
        return "{\"rval\":0,\"msg_id\":" + m.group(1) + ",\"param\":\"" + m.group(2) + "\",\"options\":[" + options + "]}";
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7878;
        start(port);
        System.out.println("Stand-in camera listening on port " + port);
        Thread.currentThread().join();
    }
}
