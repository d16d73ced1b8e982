/*
 * Stand-in for the HTTP servers the app and the device talk to (the platform, the media server,
 * the app and firmware update servers), on 127.0.0.1 (port 80, or the setting yar.http.port); the
 * JVM's hosts file (stubs/hosts.txt) points the code's host names here. Answers are computed from
 * the request and the files under stubs/www.
 *   platform: auxDeviceBind, auxBindError, device_login, phone_login, pushToken, postCapDevCmd
 *   media:    mediaList (MP3 files whose name holds mName), getMusicInfo (read with mp3agic), /media/*
 *   updates:  mediaList?mName=Yar_Y9_Version | yar_y9_xr872_Version, /files/*
 */
package com.belrivia.host;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class HttpStandIn {
    /** A device's login on the platform with a phone's bind code. */
    public static class DeviceLogin {
        public final String serialNumber;
        public final String bindTime;

        DeviceLogin(String serialNumber, String bindTime) {
            this.serialNumber = serialNumber;
            this.bindTime = bindTime;
        }
    }

    private final File www;
    private HttpServer server;
    /** Bind codes phones registered, with the phone's request. */
    public final Map<String, JSONObject> boundCodes = new LinkedHashMap<>();
    public final Map<String, DeviceLogin> deviceLogins = new HashMap<>();
    /** Every request body, by the last part of its path (e.g. "pushToken.html"). */
    public final Map<String, List<String>> requests = new HashMap<>();

    public HttpStandIn(File www) {
        this.www = www;
    }

    /** The topic the device publishes on and the app subscribes to, and the other way round. */
    public static String deviceToApp(String serial) {
        return "/yar/" + serial + "/up";
    }

    public static String appToDevice(String serial) {
        return "/yar/" + serial + "/down";
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("yar.http.port", 80)), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized List<String> received(String name) {
        List<String> list = requests.get(name);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                requests.computeIfAbsent(name, k -> new ArrayList<>()).add(body);
            }
            if (path.startsWith("/media/") || path.startsWith("/files/")) {
                File file = new File(www, URLDecoder.decode(path, "UTF-8").substring(1));
                if (!file.isFile() || !file.getCanonicalPath().startsWith(www.getCanonicalPath())) {
                    reply(ex, 404, "");
                    return;
                }
                send(ex, 200, Files.readAllBytes(file.toPath()));
                return;
            }
            String answer;
            switch (name) {
                case "auxDeviceBind.html":
                    answer = auxDeviceBind(new JSONObject(body));
                    break;
                case "auxBindError.html":
                    answer = new JSONObject().put("EventType", 1006).put("EventStatus", 1).toString();
                    break;
                case "device_login.html":
                    answer = deviceLogin(new JSONObject(body));
                    break;
                case "phone_login.html":
                    answer = phoneLogin(new JSONObject(body));
                    break;
                case "pushToken.html":
                    answer = new JSONObject().put("EventType", 9001).put("EventStatus", 1).toString();
                    break;
                case "postCapDevCmd.html":
                    answer = new JSONObject().put("type", 1).put("data", "").put("describe", "ok").toString();
                    break;
                case "mediaList.html":
                    answer = mediaList(path, "GET".equals(ex.getRequestMethod())
                            ? ex.getRequestURI().getRawQuery() : body);
                    break;
                case "getMusicInfo.html":
                    answer = musicInfo(form(body).get("Data"));
                    break;
                default:
                    reply(ex, 404, "");
                    return;
            }
            reply(ex, answer == null ? 404 : 200, answer == null ? "" : answer);
        } catch (JSONException | RuntimeException e) {
            reply(ex, 400, String.valueOf(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private synchronized String auxDeviceBind(JSONObject req) throws JSONException {
        String code = req.optString("bindCode");
        if (code.isEmpty()) {
            return new JSONObject().put("EventType", 1005).put("EventStatus", -1).put("Describe", "no bind code").toString();
        }
        boundCodes.put(code, req);
        return new JSONObject().put("EventType", 1005).put("EventStatus", 1).toString();
    }

    /** A device logs in with the bind code it was given; it gets its topics back. */
    private synchronized String deviceLogin(JSONObject req) throws JSONException {
        String code = req.optString("bindCode");
        String serial = req.optString("serialNumber");
        if (code.isEmpty() || serial.isEmpty()) {
            return new JSONObject().put("EventType", 1003).put("EventStatus", -1).put("Describe", "bind code and serial number needed").toString();
        }
        deviceLogins.put(code, new DeviceLogin(serial, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())));
        return new JSONObject().put("EventType", 1003).put("EventStatus", 1).put("EventData", new JSONObject()
                .put("MqttSubscribeTopic", appToDevice(serial)).put("MqttPublishTopic", deviceToApp(serial))).toString();
    }

    /** A phone asks for the topics of the device that logged in with its bind code. */
    private synchronized String phoneLogin(JSONObject req) throws JSONException {
        DeviceLogin login = deviceLogins.get(req.optString("bindCode"));
        if (login == null) {
            return new JSONObject().put("EventType", 1002).put("EventStatus", -1).put("Describe", "no device has logged in with this bind code").toString();
        }
        return new JSONObject().put("EventType", 1002).put("EventStatus", 1).put("EventData", new JSONObject()
                .put("MqttSubscribeTopic", deviceToApp(login.serialNumber))
                .put("MqttPublishTopic", appToDevice(login.serialNumber))
                .put("BindTime", login.bindTime)).toString();
    }

    private String mediaList(String path, String query) throws IOException, JSONException {
        String wanted = form(query).get("mName");
        if (wanted == null) {
            return null;
        }
        if (path.startsWith("/api/") || path.startsWith("/device/")) {
            String file = "Yar_Y9_Version".equals(wanted) ? "app_versions.txt"
                    : "yar_y9_xr872_Version".equals(wanted) ? "device_versions.txt" : null;
            JSONArray list = new JSONArray();
            if (file != null && new File(www, "files/" + file).isFile()) {
                list.put(new JSONObject().put("mPath", "/files/" + file).put("mName", file));
            }
            return list.toString();
        }
        JSONArray list = new JSONArray();
        File[] files = new File(www, "media").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".mp3") && f.getName().contains(wanted)) {
                    list.put(new JSONObject().put("mPath", "/media/" + f.getName()).put("mName", f.getName()));
                }
            }
        }
        return list.toString();
    }

    private String musicInfo(String mPath) throws IOException, JSONException {
        File file = mPath == null ? null : new File(www, mPath.substring(1));
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            Mp3File mp3 = new Mp3File(file);
            ID3v1 tag = mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : null;
            String title = tag != null && tag.getTitle() != null ? tag.getTitle() : file.getName().replace(".mp3", "");
            String artist = tag != null && tag.getArtist() != null ? tag.getArtist() : "";
            return new JSONObject()
                    .put("songName", title).put("singer", artist).put("author", artist).put("format", "MP3")
                    .put("preciseTrackLength", mp3.getLengthInMilliseconds() / 1000.0)
                    .put("trackLength", mp3.getLengthInSeconds())
                    .put("bitRate", mp3.getBitrate() * 1000).put("sampleRate", mp3.getSampleRate())
                    .put("mpegLayer", "Layer " + mp3.getLayer()).put("channels", "Mono".equals(mp3.getChannelMode()) ? 1 : 2)
                    .put("mp3StartByte", mp3.getStartOffset()).toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (body != null) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
