/*
 * Tests BackgroundService and the code around it by sending broadcasts and device messages. It
 * then watches what reaches hosts.device and hosts.http, the toasts, the started activities, and
 * Robolectric's shadows of the service, Bluetooth and permissions. count tallies the messages the
 * device received by EventType, and command sends the hsControlCmd broadcast. The last test drives
 * HsMqttClient on its own, with no activity launched.
 */
package com.belrivia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belrivia.data.CommonData;
import com.belrivia.data.ConfigData;
import com.belrivia.host.AppHost;
import com.belrivia.host.DeviceStandIn;
import com.belrivia.host.HttpStandIn;
import com.belrivia.host.StandIns;
import com.belrivia.mqtt.HsMqttClient;
import com.belrivia.mqtt.NetHeartBeatTask;
import com.belrivia.receiver.HuaweiPushRevicer;
import com.belrivia.testing.AppTestBase;
import com.belrivia.yar_ten.R;
import com.belrivia.yar_ten.ShowInfoActivity;
import com.huawei.hms.support.api.push.PushReceiver;
import com.wh.grantor.PermissionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** BackgroundService: foreground start, MQTT with the topics, its commands, push, location; the synchronous client. */
public class ServiceJobTest extends AppTestBase {
    /**
     * Robolectric's application, through which broadcasts are sent, strings read and started
     * activities inspected.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serviceConnectsWithTopicsAndPostsThePushToken() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        launchConnected();
        BackgroundService service = AppHost.service(BackgroundService.class);
        // The service must be in the foreground with notification id 1, and within 10 s the device
        // must have had an event type 8001 message.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.tip_wifiservice),
                shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        assertTrue("the device hears the app", AppHost.pumpUntil(10000, () -> count(8001) > 0));

        // With the maker set to HUAWEI, a token reaching HuaweiPushRevicer is posted to
        // pushToken.html with EventType 9001 and the token as EventData. With another maker, as
        // the next test shows, nothing is posted.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setClass(app, HuaweiPushRevicer.class)
                .putExtra("device_token", "token-0042"));
        assertTrue(AppHost.pumpUntil(5000, () -> !hosts.http.received("pushToken.html").isEmpty()));
        JSONObject posted = new JSONObject(hosts.http.received("pushToken.html").get(0));
        assertEquals(9001, posted.getInt("EventType"));
        assertEquals("token-0042", posted.getString("EventData"));

        // A message with an EventType is toasted as raw text and starts ShowInfoActivity.
        String pushed = "{\"EventType\":2004,\"EventData\":0}";
        app.sendBroadcast(new Intent(PushReceiver.ACTION_MESSAGE).setClass(app, HuaweiPushRevicer.class)
                .putExtra("msg_data", pushed.getBytes(StandardCharsets.UTF_8)));
        AppHost.pump(300);
        assertEquals(pushed, ShadowToast.getTextOfLatestToast());
        assertEquals(ShowInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A message without an EventType is not shown.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_MESSAGE).setClass(app, HuaweiPushRevicer.class)
                .putExtra("msg_data", "hello".getBytes(StandardCharsets.UTF_8)));
        AppHost.pump(300);
        assertEquals(pushed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherMakersDoNotRegisterPush() throws Exception {
        ShadowBuild.setManufacturer("Google");
        launchConnected();
        app.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setClass(app, HuaweiPushRevicer.class)
                .putExtra("device_token", "token-0043"));
        // The 1.5 s pump gives the token broadcast time to be handled before the check.
        AppHost.pump(1500);
        assertTrue(hosts.http.received("pushToken.html").isEmpty());
    }

    @Test
    public void commandBroadcastsSwitchScanningAndStopTheService() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        launchConnected();
        BackgroundService service = AppHost.service(BackgroundService.class);
        // Command 33 follows the stored mode: in BT it starts a BLE scan, and in Wi-Fi it ends it.
        ConfigData.getInstance().setWifiCommunication(false);
        command(33);
        assertFalse(scanCallbacks().isEmpty());
        ConfigData.getInstance().setWifiCommunication(true);
        command(33);
        assertTrue(scanCallbacks().isEmpty());

        // Command 16 followed by command 1 makes the service stop itself within 2 s.
        command(16);
        command(1);
        assertTrue(AppHost.pumpUntil(2000, () -> shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void deviceEventsSetVersionAndHeartbeatFlags() throws Exception {
        launchConnected();
        // The version starts as the firmware constant, and a 103 message with EventParam 1 sets it
        // to 2016.
        assertTrue(AppHost.pumpUntil(15000, () -> CommonData.deviceVersion == StandIns.DEVICE_FIRMWARE));
        hosts.device.send(DeviceStandIn.json("EventType", 103, "EventStatus", 1, "EventData", 2016, "EventParam", 1));
        assertTrue(AppHost.pumpUntil(5000, () -> CommonData.deviceVersion == 2016));
        // A reply that is not the version answer (EventParam 0) changes nothing.
        hosts.device.send(DeviceStandIn.json("EventType", 103, "EventStatus", 1, "EventData", 2001, "EventParam", 0));

        // The snapshot lets await pick the new 8002 answer by index. Checking the version only
        // after this round trip gives the EventParam 0 message time to arrive, and it must leave
        // 2016 in place.
        int answers = count(8002);
        hosts.device.send(DeviceStandIn.json("EventType", 8001, "EventStatus", 0, "EventData", 200, "EventParam", 200));
        assertTrue(AppHost.pumpUntil(5000, () -> count(8002) > answers));
        JSONObject answer = hosts.device.await(8002, answers, 10);
        assertEquals(200, answer.getInt("EventData"));
        assertEquals(2016, CommonData.deviceVersion);

        // Both heartbeat flags are cleared first, so only the 8002 and 8030 messages can set them.
        NetHeartBeatTask.setPingMfcServerOK(false);
        NetHeartBeatTask.setPingSelfOK(false);
        hosts.device.send(DeviceStandIn.json("EventType", 8002, "EventStatus", 1, "EventParam", 1000));
        hosts.device.send(DeviceStandIn.json("EventType", 8030, "EventStatus", 1, "EventParam", 100));
        assertTrue(AppHost.pumpUntil(5000, () -> NetHeartBeatTask.isPingMfcServerOK() && NetHeartBeatTask.isPingSelfOK()));
    }

    @Test
    public void refusedLocationPermissionIsToldToTheUser() throws Exception {
        // Coarse location is denied before launch so the app asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHost.launch();
        // Other activities may start first, so the queue is drained until the PermissionActivity
        // intent appears. Its permission list is then answered with a denial.
        Intent ask = shadowOf(app).getNextStartedActivity();
        while (ask != null && !PermissionActivity.class.getName().equals(ask.getComponent().getClassName())) {
            ask = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(ask);
        PermissionActivity dialog = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        dialog.onRequestPermissionsResult(1, ask.getStringArrayExtra("permissions"), new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.refuse_visit_location_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void synchronousClientTalksToTheDeviceThroughTheBroker() throws Exception {
        bindDevice();
        // Payloads arrive as bytes and are queued as UTF-8 text for the test thread to wait on.
        // close runs in finally even when an assertion fails.
        LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();
        HsMqttClient client = new HsMqttClient();
        client.init(HttpStandIn.deviceToApp(StandIns.DEVICE_SERIAL), HttpStandIn.appToDevice(StandIns.DEVICE_SERIAL));
        client.setIGetMessageCallBack(bytes -> got.add(new String(bytes, StandardCharsets.UTF_8)));
        try {
            // The event type 31 message must reach the device, and the reply must come within 5 s
            // and carry the firmware constant.
            client.publish("{\"EventType\":31,\"EventStatus\":0,\"EventData\":1}");
            assertNotNull(hosts.device.await(31, 0, 5000));
            String reply = got.poll(5, TimeUnit.SECONDS);
            assertNotNull(reply);
            assertEquals(StandIns.DEVICE_FIRMWARE, new JSONObject(reply).getInt("EventData"));
        } finally {
            client.close();
        }
    }

    private void command(int msgType) {
        app.sendBroadcast(new Intent("android.intent.action.hsControlCmd").putExtra("msgType", msgType));
        // Gives the broadcast's receivers 300 ms of looper time.
        AppHost.pump(300);
    }

    private static java.util.Set<android.bluetooth.le.ScanCallback> scanCallbacks() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    private int count(int eventType) {
        List<JSONObject> all = hosts.device.received();
        // optInt returns 0 for a missing EventType, so such messages never match a nonzero type.
        return (int) all.stream().filter(m -> m.optInt("EventType") == eventType).count();
    }
}
