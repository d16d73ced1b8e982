/*
 * Drives each device WiFi setup path end to end, with the `hosts` fixtures answering as the
 * platform's HTTP server and as the device. Each test sets up the phone's WiFi or Bluetooth state
 * and walks the real screens by clicking their views. It then pumps the app with AppHost.pumpUntil
 * until the device holds the router settings and the platform has recorded the bind code.
 * openSetup keeps the last setup screen's controller in setupScreen so that either the @After hook
 * or leaveSetupScreen destroys it. Successful paths end with assertRelaunched and
 * assertNextStartConnects, and refused or abandoned paths end with assertTopicsStartNoRelaunch.
 */
package com.belrivia.auxsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.belrivia.airkiss.WifiAirKissActivity;
import com.belrivia.data.ConfigData;
import com.belrivia.host.AppHost;
import com.belrivia.host.DeviceStandIn;
import com.belrivia.host.StandIns;
import com.belrivia.testing.AppTestBase;
import com.belrivia.yar_ten.R;
import com.belrivia.yar_ten.ShowInfoActivity;
import com.wh.util.TimeUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Device WiFi setup (AP over TCP, AirKiss over UDP, BLE assist), platform binding and the MQTT start that follows. */
public class SetupJobTest extends AppTestBase {
    /**
     * Used to reach system services and to read the activity starts that Robolectric records on
     * the application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ShowInfoActivity main;
    /**
     * Only openSetup sets this. The BLE test builds its screens directly, so the field stays null
     * there and the hook skips it.
     */
    private ActivityController<? extends Activity> setupScreen;

    /** The setup screen ends with the test (the relaunch clears it), so no AirKiss sending goes on into the next test. */
    @After
    public void closeSetupScreen() {
        // The field is null when the test already left the screen through leaveSetupScreen, which
        // prevents a second destroy of the same controller.
        if (setupScreen != null) {
            setupScreen.pause().stop().destroy();
        }
    }

    @Test
    public void apModeSendsTheRouterToTheDeviceAndTheNextStartConnects() throws Exception {
        // The phone is on the device's own network HS_872, and its scan sees HomeNet and HS_872.
        // As the router assertions below show, spinner index 0 is HomeNet.
        wifi("HS_872", "HomeNet", "HS_872");
        WifiConnSettingsActivity setup = (WifiConnSettingsActivity) openSetup(R.id.layLineApMode);
        // Opening the AP screen asks the platform for a bind code. The wait ends once ConfigData
        // holds the code, and the server must have recorded that same code.
        assertTrue(AppHost.pumpUntil(5000, () -> !ConfigData.getInstance().getBindingCode().isEmpty()));
        String bindCode = ConfigData.getInstance().getBindingCode();
        assertTrue(hosts.http.boundCodes.containsKey(bindCode));

        ((Spinner) setup.findViewById(R.id.spinHomeWifi)).setSelection(0);
        ((EditText) setup.findViewById(R.id.etHomeWifiPwd)).setText("secret-42");
        setup.findViewById(R.id.btnSendWifiInfoToDev).performClick();
        // The device answers with its serial first, and only then are the router message and the
        // device's own login checked.
        assertTrue(AppHost.pumpUntil(15000, () -> StandIns.DEVICE_SERIAL.equals(ConfigData.getInstance().getmSerialNumber())));
        // A device login keyed by the bind code shows that the device reported to the platform
        // with the code it was sent.
        assertTrue(AppHost.pumpUntil(10000, () -> hosts.device.router != null && hosts.http.deviceLogins.containsKey(bindCode)));
        assertEquals("HomeNet", hosts.device.router.getString("ssid"));
        assertEquals("secret-42", hosts.device.router.getString("passwd"));
        assertEquals(bindCode, hosts.device.router.getString("bindCode"));
        assertRelaunched();

        assertNextStartConnects();
    }

    @Test
    public void apModeRefusesWrongNetworkEmptyPasswordAndTheDevicesOwnSsid() throws Exception {
        // Here the phone is on HomeNet rather than HS_872, so the send is refused with the
        // wifiConf_startHS_ toast before anything reaches the device.
        wifi("HomeNet", "HomeNet", "HS_872");
        WifiConnSettingsActivity setup = (WifiConnSettingsActivity) openSetup(R.id.layLineApMode);
        ((EditText) setup.findViewById(R.id.etHomeWifiPwd)).setText("secret-42");
        setup.findViewById(R.id.btnSendWifiInfoToDev).performClick();
        assertEquals(setup.getString(R.string.wifiConf_startHS_), ShadowToast.getTextOfLatestToast());

        // The phone is now on the device network, but the password is empty.
        wifi("HS_872", "HomeNet", "HS_872");
        ((EditText) setup.findViewById(R.id.etHomeWifiPwd)).setText("");
        setup.findViewById(R.id.btnSendWifiInfoToDev).performClick();
        assertEquals(setup.getString(R.string.wifiConf_passwordIsEmpty), ShadowToast.getTextOfLatestToast());

        ((EditText) setup.findViewById(R.id.etHomeWifiPwd)).setText("secret-42");
        ((Spinner) setup.findViewById(R.id.spinHomeWifi)).setSelection(1);
        setup.findViewById(R.id.btnSendWifiInfoToDev).performClick();
        assertEquals(setup.getString(R.string.wifiConf_reConnectRouter), ShadowToast.getTextOfLatestToast());
        assertTrue(setup.findViewById(R.id.btnSendWifiInfoToDev).isEnabled());

        // Confirmed, then the screen is left before the device answers: it waits no more.
        hosts.device.stop();
        ((Spinner) setup.findViewById(R.id.spinHomeWifi)).setSelection(0);
        setup.findViewById(R.id.btnSendWifiInfoToDev).performClick();
        leaveSetupScreen();
        assertTopicsStartNoRelaunch();
    }

    @Test
    public void airKissCarriesSsidBindCodeAndPasswordToTheDevice() throws Exception {
        // The phone is on HomeNet, and its scan finds HomeNet and Guest.
        wifi("HomeNet", "HomeNet", "Guest");
        WifiAirKissActivity setup = (WifiAirKissActivity) openSetup(R.id.layLineAirKissMode);
        ((EditText) setup.findViewById(R.id.etHomeWifiPwdOneShot)).setText("secret-42");
        setup.findViewById(R.id.btnConfigOneShot).performClick();
        // The bind code is taken from what the device received. The platform must then have
        // recorded that code, and ConfigData must hold the same value.
        assertTrue(AppHost.pumpUntil(15000, () -> hosts.device.router != null));
        assertEquals("HomeNet", hosts.device.router.getString("ssid"));
        assertEquals("secret-42", hosts.device.router.getString("passwd"));
        String bindCode = hosts.device.router.getString("bindCode");
        assertTrue(AppHost.pumpUntil(10000, () -> hosts.http.boundCodes.containsKey(bindCode)
                && bindCode.equals(ConfigData.getInstance().getBindingCode())));
        assertRelaunched();
        leaveSetupScreen();
        // A second of pumping after leaving the screen must post no auxBindError.html report, so a
        // successful bind is not followed by a late failure report.
        AppHost.pump(1000);
        assertTrue("no bind error after a bind", hosts.http.received("auxBindError.html").isEmpty());
    }

    @Test
    public void airKissRefusesChineseSsidAndEmptyPasswordAndReportsTheTimeout() throws Exception {
        // Both the connected network and the first scan entry carry the non-ASCII name, so the
        // first press is refused with the fixed error toast.
        wifi("家里的网", "家里的网", "HomeNet");
        WifiAirKissActivity setup = (WifiAirKissActivity) openSetup(R.id.layLineAirKissMode);
        ((EditText) setup.findViewById(R.id.etHomeWifiPwdOneShot)).setText("secret-42");
        setup.findViewById(R.id.btnConfigOneShot).performClick();
        assertEquals("错误，此配网模式，不支持中文wifi名称。", ShadowToast.getTextOfLatestToast());

        Spinner ssids = setup.findViewById(R.id.spinHomeWifiOneShot);
        // The last entry, HomeNet, passes the name check, which leaves the empty password as the
        // only reason for the wifi_pass_null toast.
        ssids.setSelection(ssids.getAdapter().getCount() - 1);
        ((EditText) setup.findViewById(R.id.etHomeWifiPwdOneShot)).setText("");
        setup.findViewById(R.id.btnConfigOneShot).performClick();
        assertEquals(setup.getString(R.string.wifi_pass_null), ShadowToast.getTextOfLatestToast());

        // No device listens: after 60 s the failure goes to the platform (1006).
        hosts.device.stop();
        ((EditText) setup.findViewById(R.id.etHomeWifiPwdOneShot)).setText("secret-42");
        setup.findViewById(R.id.btnConfigOneShot).performClick();
        // Idling the main looper for 61 s takes the run past its 60 s limit. Posting the report
        // still needs pumping, so the wait that follows is separate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(AppHost.pumpUntil(5000, () -> !hosts.http.received("auxBindError.html").isEmpty()));
        // The report body is JSON, and the assertion expects the first report's EventType to be
        // 1006.
        assertEquals(1006, new JSONObject(hosts.http.received("auxBindError.html").get(0)).getInt("EventType"));
        assertEquals(setup.getString(R.string.tip_connect_fail), ShadowToast.getTextOfLatestToast());

        // Stopped with the button, or the screen left, while it runs: it waits no more.
        setup.findViewById(R.id.btnConfigOneShot).performClick();
        setup.findViewById(R.id.btnConfigOneShot).performClick();
        assertTopicsStartNoRelaunch();
        setup.findViewById(R.id.btnConfigOneShot).performClick();
        leaveSetupScreen();
        assertTopicsStartNoRelaunch();
    }

    @Test
    public void bleAssistOnANewPhoneBindsSendsTheRouterInPacketsAndTheNextStartConnects() throws Exception {
        // With Bluetooth enabled, the tips screen's BLE scan can run.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main = AppHost.launch();
        // Started with ConfigMode 2, the tips screen leads to BleAuxConfigWifiActivity, as the
        // assertion on the next intent checks.
        ConfigTipsActivity tips = Robolectric.buildActivity(ConfigTipsActivity.class,
                new Intent(app, ConfigTipsActivity.class).putExtra("ConfigMode", 2)).setup().get();
        // Next stays disabled until an advertisement from the device reaches the scan callbacks.
        assertFalse(tips.findViewById(R.id.btnNext).isEnabled());
        advertiseDevice();
        assertTrue(tips.findViewById(R.id.btnNext).isEnabled());
        // The scan period ends: the button still leads on to the Bluetooth setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        tips.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(tips).getNextStartedActivity();
        assertEquals(BleAuxConfigWifiActivity.class.getName(), next.getComponent().getClassName());
        // Creating the BLE screen asks the platform for a bind code, just as the AP screen does.
        BleAuxConfigWifiActivity ble = Robolectric.buildActivity(BleAuxConfigWifiActivity.class, next).setup().get();
        assertTrue(AppHost.pumpUntil(5000, () -> !ConfigData.getInstance().getBindingCode().isEmpty()));
        String bindCode = ConfigData.getInstance().getBindingCode();
        assertTrue(hosts.http.boundCodes.containsKey(bindCode));
        // The device is advertised again so that the BLE screen's own scan callback also sees it.
        advertiseDevice();

        // With both fields empty, the send is refused before any GATT connection is made.
        ble.findViewById(R.id.btn_ble_send).performClick();
        assertEquals(ble.getString(R.string.wifiConf_FirstConnectToRouter), ShadowToast.getTextOfLatestToast());

        ((EditText) ble.findViewById(R.id.et_ble_ssid)).setText("Birch-Lane");
        ((EditText) ble.findViewById(R.id.et_ble_password)).setText("oak&Maple_2024-garden");
        ble.findViewById(R.id.btn_ble_send).performClick();
        // This is the same address as the one advertiseDevice reports, so it matches the GATT
        // client the app opened.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("D4:00:00:00:87:2E");
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        List<Integer> sizes = new ArrayList<>();
        // The callback is replaced before the connection is reported, so every write is captured
        // in order. Appending the values in that order rebuilds the whole message.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                sizes.add(c.getValue().length);
                packet.write(c.getValue(), 0, c.getValue().length);
            }
        });
        // Reporting the connection is what starts the app's write sequence, and the 1.5 s pump
        // lets all the packets go out.
        shadowOf(gatt).notifyConnection(device.getAddress());
        AppHost.pump(1500);

        // The message must be split into several packets, none over 20 bytes. 20 bytes is the ATT
        // payload at the default BLE MTU of 23.
        assertTrue(sizes.size() > 1 && sizes.stream().allMatch(n -> n <= 20));
        // The device parses the reassembled bytes into its router object, in the same form the AP
        // and AirKiss paths produce.
        hosts.device.takeBleSetup(packet.toByteArray());
        assertEquals("Birch-Lane", hosts.device.router.getString("ssid"));
        assertEquals("oak&Maple_2024-garden", hosts.device.router.getString("passwd"));
        assertEquals(bindCode, hosts.device.router.getString("bindCode"));
        assertTrue(hosts.http.deviceLogins.containsKey(bindCode));

        assertNextStartConnects();
    }

    /** The phone's WiFi: the network it is on and what a scan finds. */
    private void wifi(String connected, String... found) {
        // Sets the network the phone is connected to, then replaces the scan results with one
        // entry per found SSID.
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(connected);
        shadowOf(manager).setConnectionInfo(info);
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        for (String ssid : found) {
            // Each BSSID is built from the entry's index (…:00, …:01, …). The signal is -40 dBm
            // and the frequency is 2412 MHz, which is channel 1.
            results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + results.size(), "[ESS]", -40, 2412));
        }
        shadowOf(manager).setScanResults(results);
    }

    /** From the head thumbnail: the profile dialog's WiFi entry, the chosen mode, then the tips screen's next button. */
    private Activity openSetup(int mode) {
        main = AppHost.launch();
        // Tapping the head thumbnail opens the profile dialog, and its WiFi entry starts the
        // loader screen.
        main.findViewById(R.id.iv_head_thumb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_info_wifi_conn).performClick();
        // Robolectric only records started activities, so each screen is built from the intent the
        // previous one started.
        NetLoaderActivity loader = Robolectric.buildActivity(NetLoaderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        loader.findViewById(mode).performClick();
        ConfigTipsActivity tips = Robolectric.buildActivity(ConfigTipsActivity.class, shadowOf(loader).getNextStartedActivity()).setup().get();
        tips.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(tips).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            setupScreen = Robolectric.buildActivity(cls, next).setup();
            return setupScreen.get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found means the tips screen started something unexpected, so
            // the test fails at this point.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The next start gets the topics from the platform and the service connects with them: the
     * app answers the device's ping. (Not the app's own heartbeat: a tick that began before the
     * client existed waits out its 15 s probes first.)
     */
    private void assertNextStartConnects() {
        // Stopping the services first means the next launch starts a fresh service, which has to
        // fetch the topics itself.
        AppHost.stopServices();
        AppHost.launch();
        assertTrue(AppHost.pumpUntil(15000, this::connected));
        // The 8001 message is the device's ping, and the wait below expects the app to answer it
        // with an 8002 message.
        hosts.device.send(DeviceStandIn.json("EventType", 8001, "EventStatus", 0, "EventData", 200, "EventParam", 200));
        assertTrue(AppHost.pumpUntil(10000, () -> hosts.device.received().stream().anyMatch(m -> m.optInt("EventType") == 8002)));
    }

    private void leaveSetupScreen() {
        setupScreen.pause().stop().destroy();
        setupScreen = null;
    }

    /** Topics arriving now, as the platform's login reply gives them, start no relaunch. */
    private void assertTopicsStartNoRelaunch() {
        // Drains the starts recorded earlier, so the assertNull below only sees starts caused by
        // these topics.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier starts
        }
        ConfigData config = ConfigData.getInstance();
        // Sets the topics and the bind time the way a login reply stores them.
        config.setMqttSubscribeTopic("yar/sub");
        config.setMqttPublishTopic("yar/pub");
        config.setBindTime(TimeUtils.getNowString());
        // Three seconds of pumping gives any relaunch time to be recorded.
        AppHost.pump(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The topics are cleared afterwards, so a later step in the same test begins without them.
        config.setMqttSubscribeTopic("");
        config.setMqttPublishTopic("");
    }

    private void assertRelaunched() {
        // The one-element array lets the lambda hand the found intent back out.
        Intent[] launch = new Intent[1];
        assertTrue("the app relaunches", AppHost.pumpUntil(15000, () -> {
            // Each poll consumes one recorded start. Starts for other activities are skipped, and
            // only a ShowInfoActivity start ends the wait.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && ShowInfoActivity.class.getName().equals(next.getComponent().getClassName())) {
                launch[0] = next;
            }
            return launch[0] != null;
        }));
        // The relaunch must clear the task, which is what removes the setup screen.
        assertTrue((launch[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static void advertiseDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] name = "yarE_xr872".getBytes(StandardCharsets.US_ASCII);
        // The 5 extra bytes are the 3-byte flags structure plus the length and type bytes of the
        // name structure.
        byte[] record = new byte[5 + name.length];
        // This is the flags AD structure: length 2, type 0x01 and value 0x06, which means LE
        // General Discoverable with BR/EDR not supported.
        record[0] = 2;
        record[1] = 1;
        record[2] = 6;
        // The length byte counts the type byte plus the name bytes. Type 0x09 is the Complete
        // Local Name.
        record[3] = (byte) (name.length + 1);
        record[4] = 9;
        System.arraycopy(name, 0, record, 5, name.length);
        ScanResult result = new ScanResult(adapter.getRemoteDevice("D4:00:00:00:87:2E"), ScanRecord.parseFromBytes(record), -45, 0);
        // Delivering the result to every registered callback lets whichever screen is scanning see
        // it.
        for (android.bluetooth.le.ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        AppHost.pump(100);
    }
}
