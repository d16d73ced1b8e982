/*
 * Plain stand-in for the bedside device (the hardware can't be had). It takes the router details
 * as the setup access point (TCP on CommonData.serverIP:serverPort), over AirKiss (UDP packet
 * lengths on port 10000, decoded back to "ssid@bindCode" and the password, answered on port
 * 24333) or as the BLE setup packet the tests take from Robolectric's BluetoothGatt, logs in on
 * the platform with the bind code it got, connects to the broker it was told (the default one
 * where it was told none), and then answers the app over MQTT
 * as the device does: pings, version, player status for play / pause / stop and DIY mixes; it
 * keeps every command it gets and publishes sensor status, keys and online / offline on request.
 */
package com.belrivia.host;

import com.belrivia.data.CommonData;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.Map;

public class DeviceStandIn {
    public static final int AIRKISS_PORT = 10000;
    public static final int AIRKISS_REPLY_PORT = 24333;

    public final String serial;
    public volatile int firmwareVersion;
    /** When set, the device takes commands but answers none (a device that went quiet). */
    public volatile boolean silent;
    /** What the device was told to join: ssid, passwd, bindCode, brokerUrl where given (the last setup). */
    public volatile JSONObject router;

    private final List<JSONObject> received = new ArrayList<>();
    private MqttClient mqtt;
    /** Answers go out from their own thread, not from the client's callback thread. */
    private final ExecutorService replies = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "device replies");
        t.setDaemon(true);
        return t;
    });
    private String upTopic;
    private ServerSocket setupServer;
    private DatagramSocket airKissSocket;

    public DeviceStandIn(String serial, int firmwareVersion) {
        this.serial = serial;
        this.firmwareVersion = firmwareVersion;
    }

    // ---- platform and MQTT ----

    /** Logs in on the platform with this bind code and connects to the broker with its topics. */
    public synchronized void login(String bindCode, String loginUrl) throws IOException, JSONException, MqttException {
        JSONObject reply = new JSONObject(post(loginUrl, new JSONObject().put("serialNumber", serial).put("bindCode", bindCode).toString()));
        if (reply.getInt("EventStatus") != 1) {
            throw new IOException("login refused: " + reply);
        }
        JSONObject topics = reply.getJSONObject("EventData");
        disconnect();
        upTopic = topics.getString("MqttPublishTopic");
        String broker = router != null && router.has("brokerUrl") ? "tcp://" + router.getString("brokerUrl") + ":1883" : CommonData.mqttHost;
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(CommonData.mqttUserName);
        options.setPassword(CommonData.mqttPassWord.toCharArray());
        options.setCleanSession(true);
        MqttCallback callback = new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) {
                handle(new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        };
        // A broker that has just started can drop or stall the first connections; a real device
        // tries again, each time with a new connection (the old one closed, so it can't take the
        // session of the next one).
        MqttException failed = null;
        for (int attempt = 1; attempt <= 5; attempt++) {
            mqtt = new MqttClient(broker, "device_" + serial, new MemoryPersistence());
            mqtt.setTimeToWait(5000);
            mqtt.setCallback(callback);
            try {
                mqtt.connect(options);
                mqtt.subscribe(topics.getString("MqttSubscribeTopic"), 0);
                return;
            } catch (MqttException e) {
                if (failed != null) {
                    e.addSuppressed(failed);
                }
                failed = e;
                try {
                    mqtt.disconnectForcibly(0, 100, false);
                } catch (MqttException ignored) {
                }
                try {
                    mqtt.close(true);
                } catch (MqttException ignored) {
                }
                mqtt = null;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        throw failed;
    }

    public void login(String bindCode) throws IOException, JSONException, MqttException {
        login(bindCode, CommonData.devLoginUrl);
    }

    private void handle(String text) {
        JSONObject msg;
        try {
            msg = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        synchronized (received) {
            received.add(msg);
            received.notifyAll();
        }
        if (!silent) {
            replies.execute(() -> answer(msg));
        }
    }

    private void answer(JSONObject msg) {
        switch (msg.optInt("EventType")) {
            case 8001:
                send(json("EventType", 8002, "EventStatus", 1, "EventData", 0, "EventParam", msg.optInt("EventData")));
                break;
            case 8030:
                send(json("EventType", 8030, "EventStatus", 1, "EventData", 0, "EventParam", 100));
                break;
            case 31:
                send(json("EventType", 103, "EventStatus", 1, "EventData", firmwareVersion, "EventParam", 1));
                break;
            case 4:
            case 200:
                sendPlayerStatus(1);
                break;
            case 5:
                sendPlayerStatus(2);
                break;
            case 6:
                sendPlayerStatus(0);
                break;
            default:
                break;
        }
    }

    /** The commands the device got, oldest first. */
    public List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Waits for the next command of this type after the first `after` ones; null on timeout. */
    public JSONObject await(int eventType, int after, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                int seen = 0;
                for (JSONObject m : received) {
                    if (m.optInt("EventType") == eventType && seen++ >= after) {
                        return m;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    public void sendPlayerStatus(int status) {
        send(event(101, status));
    }

    public void sendKey(int key) {
        send(event(102, key));
    }

    public void sendOnline(boolean online) {
        send(json("EventType", 2003, "EventStatus", 1, "EventData", online ? "online" : "offline"));
    }

    public void sendSweatWarning() {
        send(event(2004, 0));
    }

    /** Sensor status (EventType 2001) in the format ShowInfoActivity reads. */
    public void sendSensorStatus(int urine, int humidity, String temperature, int posture, int voltage, String battery, int raw) {
        send(json("EventType", 2001, "EventStatus", 1, "EventData", json("urine", urine, "humidity", humidity,
                "temperature", temperature, "posture", posture, "voltage", voltage, "battery", battery, "data", raw)));
    }

    /** Sends any message as it is (e.g. the unified configuration, 8010). */
    public void send(JSONObject message) {
        try {
            synchronized (this) {
                if (mqtt == null || !mqtt.isConnected()) {
                    throw new IllegalStateException("the device has not logged in");
                }
                mqtt.publish(upTopic, message.toString().getBytes(StandardCharsets.UTF_8), 0, false);
            }
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject event(int type, int data) {
        return json("EventType", type, "EventStatus", 1, "EventData", data, "Describe", "");
    }

    /** A JSON object from name, value pairs. */
    public static JSONObject json(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    public synchronized void disconnect() {
        if (mqtt != null) {
            try {
                if (mqtt.isConnected()) {
                    mqtt.disconnectForcibly(500, 500);
                }
                mqtt.close();
            } catch (MqttException ignored) {
            }
            mqtt = null;
        }
    }

    // ---- setup access point (TCP) ----

    /** Listens as the setup access point until stop(). */
    public void startSetupAccessPoint() throws IOException {
        setupServer = new ServerSocket();
        setupServer.setReuseAddress(true);
        setupServer.bind(new InetSocketAddress(CommonData.serverIP, CommonData.serverPort));
        Thread t = new Thread(() -> {
            while (!setupServer.isClosed()) {
                try (Socket s = setupServer.accept()) {
                    serveSetup(s);
                } catch (IOException | JSONException | MqttException e) {
                    // next client
                }
            }
        }, "device-setup-ap");
        t.setDaemon(true);
        t.start();
    }

    private void serveSetup(Socket s) throws IOException, JSONException, MqttException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            String text = new String(buf, 0, n, StandardCharsets.UTF_8);
            int start = text.indexOf('{');
            int end = text.lastIndexOf('}');
            if (start >= 0 && end > start) {
                router = new JSONObject(text.substring(start, end + 1));
                out.write(new JSONObject().put("SerialNumber", serial).toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            if (text.contains("xr871reboot") && router != null) {
                login(router.getString("bindCode"), router.optString("devLoginPath", CommonData.devLoginUrl));
                return;
            }
        }
    }

    // ---- BLE setup packet ----

    /**
     * Takes the router from a whole BleDataPacketProtocol packet (0x55 0xAA, length of "WF",
     * command, data and 2 bytes as 4 bytes little-endian, "WF", 0x01, JSON data, checksum: the
     * low byte of the data's sum) and logs in with its bind code.
     */
    public void takeBleSetup(byte[] p) throws IOException, JSONException, MqttException {
        int length = (p[2] & 0xFF) | (p[3] & 0xFF) << 8 | (p[4] & 0xFF) << 16 | (p[5] & 0xFF) << 24;
        if ((p[0] & 0xFF) != 0x55 || (p[1] & 0xFF) != 0xAA || p[6] != 'W' || p[7] != 'F' || p[8] != 0x01
                || length != p.length - 6) {
            throw new IOException("not a WiFi setup packet");
        }
        byte sum = 0;
        for (int i = 9; i < p.length - 1; i++) {
            sum += p[i];
        }
        if (sum != p[p.length - 1]) {
            throw new IOException("bad checksum");
        }
        router = new JSONObject(new String(p, 9, p.length - 10, StandardCharsets.UTF_8));
        login(router.getString("bindCode"));
    }

    // ---- AirKiss (UDP packet lengths) ----

    public void startAirKiss() throws IOException {
        InetAddress host = InetAddress.getByName(System.getProperty("yar.airkiss.host", "127.0.0.1"));
        airKissSocket = new DatagramSocket(new InetSocketAddress(host, AIRKISS_PORT));
        Thread t = new Thread(() -> {
            List<Integer> lengths = new ArrayList<>();
            byte[] buf = new byte[1500];
            while (!airKissSocket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    airKissSocket.receive(p);
                    lengths.add(p.getLength());
                    String[] found = decodeAirKiss(lengths);
                    if (found != null) {
                        lengths.clear();
                        int at = found[0].lastIndexOf('@');
                        router = new JSONObject().put("ssid", found[0].substring(0, at)).put("passwd", found[1])
                                .put("bindCode", found[0].substring(at + 1));
                        byte[] ack = found[2].getBytes(StandardCharsets.UTF_8);
                        airKissSocket.send(new DatagramPacket(ack, ack.length, host, AIRKISS_REPLY_PORT));
                        login(found[0].substring(at + 1));
                    }
                } catch (IOException | JSONException | MqttException | RuntimeException e) {
                    // keep listening
                }
            }
        }, "device-airkiss");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Reads SSID, password and the random byte back from AirKiss packet lengths; null until all
     * the data has arrived.
     */
    static String[] decodeAirKiss(List<Integer> lengths) {
        int total = -1;
        int pwdLen = -1;
        Map<Integer, Integer> bytes = new HashMap<>();
        for (int i = 0; i + 3 < lengths.size(); i++) {
            int a = lengths.get(i), b = lengths.get(i + 1), c = lengths.get(i + 2), d = lengths.get(i + 3);
            if (a < 0x10 && (b & 0xF0) == 0x10 && (c & 0xF0) == 0x20 && (d & 0xF0) == 0x30) {
                total = ((a == 0x08 ? 0 : a) << 4) | (b & 0xF);
            } else if ((a & 0xF0) == 0x40 && (b & 0xF0) == 0x50 && (c & 0xF0) == 0x60 && (d & 0xF0) == 0x70) {
                pwdLen = ((a & 0xF) << 4) | (b & 0xF);
            }
        }
        for (int i = 0; i + 1 < lengths.size(); i++) {
            int crc = lengths.get(i), index = lengths.get(i + 1);
            if (crc >= 0x80 && crc < 0x100 && index >= 0x80 && index < 0x100) {
                for (int k = 0; k < 4 && i + 2 + k < lengths.size() && lengths.get(i + 2 + k) >= 0x100; k++) {
                    bytes.put((index - 0x80) * 4 + k, lengths.get(i + 2 + k) & 0xFF);
                }
            }
        }
        if (total < 0 || pwdLen < 0 || pwdLen >= total) {
            return null;
        }
        byte[] data = new byte[total];
        for (int i = 0; i < total; i++) {
            Integer v = bytes.get(i);
            if (v == null) {
                return null;
            }
            data[i] = (byte) (int) v;
        }
        return new String[]{new String(data, pwdLen + 1, total - pwdLen - 1, StandardCharsets.UTF_8),
                new String(data, 0, pwdLen, StandardCharsets.UTF_8), new String(data, pwdLen, 1, StandardCharsets.UTF_8)};
    }

    public void stop() {
        disconnect();
        try {
            if (setupServer != null) {
                setupServer.close();
            }
        } catch (IOException ignored) {
        }
        if (airKissSocket != null) {
            airKissSocket.close();
        }
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
