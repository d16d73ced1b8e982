package com.belrivia.yar_ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrivia.data.CommonData;
import com.belrivia.fragment.SettingFragment;
import com.belrivia.fragment.SleepTestFragment;
import com.belrivia.host.AppHost;
import com.belrivia.mqtt.NetHeartBeatTask;
import com.belrivia.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Live status from the device (WiFi) and the sensor clip (BT), online/offline, and the heartbeat. */
public class StatusJobTest extends AppTestBase {
    /**
     * The only clip address the app is given in BT mode. The last advert comes from another
     * address and must change nothing.
     */
    private static final String CLIP = "C0:11:22:33:44:55";

    @Test
    public void deviceStatusShowsOnUrineSleepAndSettingsScreens() throws Exception {
        // Set before launch so the debug panel shows. AppTestBase resets it for the next test.
        CapacitorApp.EngineeringModel = true;
        ShowInfoActivity activity = launchConnected();
        // Creates the sleep and settings fragments so the status also reaches their views.
        openTabs(activity);

        hosts.device.sendSensorStatus(170, 77, "36.6℃", 3, 3700, "85%", 512);
        // Only the measure button is waited on. The checks after it assume the other views had
        // changed by then. 170 ml is shown as the 150 cap, and humidity 77 falls in the band
        // starting at 75.
        assertTrue(AppHost.pumpUntil(5000, () -> text(activity, R.id.btn_measure).endsWith("150+ ")));
        assertEquals(R.mipmap.humidity_7_5, image(activity, R.id.iv_humidity));
        assertEquals("36.6℃", text(activity, R.id.tv_temperature));
        assertEquals("512", text(activity, R.id.tv_disH));
        assertEquals("3700", text(activity, R.id.tv_vol));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llay_debug_mode).getVisibility());
        View sleep = fragment(activity, SleepTestFragment.class).getView();
        assertEquals(activity.getString(R.string.baby_lie), ((TextView) sleep.findViewById(R.id.tv_pituring)).getText().toString());
        assertEquals(R.mipmap.img_message_53x, image(sleep.findViewById(R.id.iv_posture1)));
        assertEquals(R.mipmap.img_message_23x, image(sleep.findViewById(R.id.iv_posture2)));
        assertEquals("85%", ((TextView) fragment(activity, SettingFragment.class).getView().findViewById(R.id.tv_battery)).getText().toString());

        // 90 ml is under the cap, so it shows as is. Humidity 4 is below the band edge of 5. The
        // highlighted image moves from iv_posture1 to iv_posture4.
        hosts.device.sendSensorStatus(90, 4, "37.1℃", 1, 3650, "80%", 400);
        assertTrue(AppHost.pumpUntil(5000, () -> text(activity, R.id.btn_measure).endsWith("90ml")));
        assertEquals(R.mipmap.humidity_0, image(activity, R.id.iv_humidity));
        assertEquals(R.mipmap.img_message_53x, image(sleep.findViewById(R.id.iv_posture4)));
        assertEquals(R.mipmap.img_message_13x, image(sleep.findViewById(R.id.iv_posture1)));

        // A refused status changes nothing.
        hosts.device.send(com.belrivia.host.DeviceStandIn.json("EventType", 2001, "EventStatus", -1, "Describe", "no clip"));
        // A fixed pump, since there is no change to wait for. The button still ending in 90ml
        // shows the status was dropped.
        AppHost.pump(1500);
        assertTrue(text(activity, R.id.btn_measure).endsWith("90ml"));
    }

    @Test
    public void urineCapFollowsSizeCodeAndHumidityIconItsLevel() throws Exception {
        // No bind and no broker wait: setNumber and setHumidity are called on the fragment
        // directly.
        ShowInfoActivity activity = AppHost.launch();
        // Rows are {CCfactor, ml, cap or -1}. At -1 the value shows as "<n>ml", otherwise as
        // "<cap>+ ". {0, 121, 120} shows 120+ because 121 is over 120, while {4, 200, -1} shows
        // 200ml, so only values above the cap are replaced.
        int[][] caps = {{0, 121, 120}, {1, 120, -1}, {2, 151, 150}, {3, 181, 180}, {4, 200, -1}, {4, 201, 200}};
        for (int[] c : caps) {
            ShowInfoActivity.CCfactor = c[0];
            activity.mUrineCheckFragment.setNumber(c[1]);
            String shown = text(activity, R.id.btn_measure);
            assertTrue(shown, c[2] < 0 ? shown.endsWith(c[1] + "ml") : shown.endsWith(c[2] + "+ "));
        }
        // With the unlisted code 9, even 10 ml is expected to show as "200+ ".
        ShowInfoActivity.CCfactor = 9;
        activity.mUrineCheckFragment.setNumber(10);
        assertTrue(text(activity, R.id.btn_measure).endsWith("200+ "));

        // Picked at band edges: 75 gives humidity_7_5 but 74 gives humidity_7, and 5 gives
        // humidity_0_5 but 4 gives humidity_0.
        int[][] levels = {{100, R.mipmap.humidity_10}, {75, R.mipmap.humidity_7_5}, {74, R.mipmap.humidity_7},
                {25, R.mipmap.humidity_2_5}, {5, R.mipmap.humidity_0_5}, {4, R.mipmap.humidity_0}};
        for (int[] l : levels) {
            activity.mUrineCheckFragment.setHumidity(l[0]);
            assertEquals(l[1], image(activity, R.id.iv_humidity));
        }
        // Outside engineering mode the debug panel stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.llay_debug_mode).getVisibility());
    }

    @Test
    public void clipAdvertsInBtModeReachScreensOthersIgnored() throws Exception {
        // BT mode and the clip address are saved before launch, as an earlier setup would leave
        // them. commit writes synchronously, so the app reads them on start.
        RuntimeEnvironment.getApplication().getSharedPreferences("hxConfig", Context.MODE_PRIVATE).edit()
                .putBoolean("isWifiCommunication", false).putString("clampBtAddress", CLIP).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShowInfoActivity activity = AppHost.launch();
        openTabs(activity);
        // Launch must have registered a BLE scan callback, or advert would reach nothing.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // LN-200H: 16 bytes from [9]: urine 130 ml, humidity 60, 36.4 °C, posture 2, 3600 mV, 70 %, raw 300.
        advert(CLIP, new byte[]{2, 1, 6, 3, 3, 0x0A, 0x18, 17, 0x16, (byte) 130, 0, 60, 108, 1, 2, 0x10, 0x0E, 70, 0x2C, 1, 0, 0, 0, 0, 0});
        assertTrue(AppHost.pumpUntil(3000, () -> text(activity, R.id.btn_measure).endsWith("130ml")));
        assertEquals(R.mipmap.humidity_6, image(activity, R.id.iv_humidity));
        assertEquals("36.4℃", text(activity, R.id.tv_temperature));
        assertEquals(R.mipmap.img_message_53x, image(fragment(activity, SleepTestFragment.class).getView().findViewById(R.id.iv_posture3)));
        assertEquals("70%", ((TextView) fragment(activity, SettingFragment.class).getView().findViewById(R.id.tv_battery)).getText().toString());

        // LN-200c: 10 bytes from [11]: urine 160 ml (over size M's cap), humidity 90.
        advert(CLIP, new byte[]{2, 1, 6, 0x11, (byte) 0xFF, 0x4C, 0x4E, 0, 0, 0, 0, (byte) 160, 0, 90, 100, 1, 4, 0x10, 0x0E, 65, 7});
        assertTrue(AppHost.pumpUntil(3000, () -> text(activity, R.id.btn_measure).endsWith("150+ ")));
        assertEquals(R.mipmap.humidity_9, image(activity, R.id.iv_humidity));

        // Same layout as the first advert but from a foreign address. After a fixed pump the
        // button still shows the previous cap.
        advert("C0:99:99:99:99:99", new byte[]{2, 1, 6, 3, 3, 0x0A, 0x18, 17, 0x16, 10, 0, 10, 108, 1, 2, 0x10, 0x0E, 70, 0x2C, 1, 0, 0, 0, 0, 0});
        AppHost.pump(1000);
        assertTrue(text(activity, R.id.btn_measure).endsWith("150+ "));
    }

    @Test
    public void onlineOfflineAndSweatWarning() throws Exception {
        ShowInfoActivity activity = launchConnected();
        hosts.device.sendOnline(false);
        // Each change is checked by the latest toast and the WiFi icon: wifi_status_n when
        // offline, wifi_status_f when online again.
        assertTrue(AppHost.pumpUntil(5000, () -> activity.getString(R.string.tip_disnet).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.mipmap.wifi_status_n, image(activity, R.id.iv_wifi_status));
        hosts.device.sendOnline(true);
        assertTrue(AppHost.pumpUntil(5000, () -> activity.getString(R.string.tip_online).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.mipmap.wifi_status_f, image(activity, R.id.iv_wifi_status));

        hosts.device.sendSweatWarning();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The warning must appear both as a toast and as a posted notification whose android.text
        // extra holds the same text.
        assertTrue(AppHost.pumpUntil(5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("汗水太多")));
        assertTrue(AppHost.pumpUntil(2000, () -> shadowOf(notifications).getAllNotifications().stream().anyMatch(
                n -> String.valueOf(n.extras.getCharSequence("android.text")).contains("汗水太多"))));
    }

    @Test
    public void heartbeatAnsweredSlowsDownSilentDeviceReportsError() throws Exception {
        ShowInfoActivity activity = launchConnected();
        assertTrue(AppHost.pumpUntil(15000, () -> CommonData.deviceVersion == hosts.device.firmwareVersion));
        assertFalse(activity.isPingPongError);
        assertTrue(NetHeartBeatTask.isPingDeviceOK());
        AppHost.pump(4000);
        // Counted after 4 s; no further message of this type may arrive in the next 6 s.
        int pings = countOf(8001);
        AppHost.pump(6000);
        assertEquals("one tick every 30 s once the version is known", pings, countOf(8001));

        hosts.device.silent = true;
        // The device stops answering, and the heartbeat is set up again with TIME_HeartBeat at 0
        // instead of waiting out the running schedule.
        NetHeartBeatTask.setTIME_HeartBeat(0);
        NetHeartBeatTask.getInstance().taskInit(activity);
        // The expected toast comes first, within 20 s. isPingPongError comes later, and only then
        // does the WiFi icon turn to wifi_status_n.
        assertTrue(AppHost.pumpUntil(20000, () -> "与设备通信不畅！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppHost.pumpUntil(35000, () -> activity.isPingPongError));
        assertEquals(R.mipmap.wifi_status_n, image(activity, R.id.iv_wifi_status));
    }

    private int countOf(int eventType) {
        // optInt yields 0 for a message with no EventType, so such messages are never counted for
        // a non-zero type.
        return (int) hosts.device.received().stream().filter(m -> m.optInt("EventType") == eventType).count();
    }

    private static void openTabs(ShowInfoActivity activity) {
        // Tabs 2 and 4 are opened so their fragments get added, then tab 1 again, so the
        // activity's views are checked with that tab selected.
        activity.setTabSelection(2);
        activity.setTabSelection(4);
        activity.setTabSelection(1);
    }

    private static void advert(String address, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Wraps the raw advertising bytes for the address, with RSSI -50 and timestamp 0. Each
        // registered callback is called on the test thread, as a real scan result would be.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record), -50, 0);
        for (android.bluetooth.le.ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private static <T extends Fragment> T fragment(ShowInfoActivity activity, Class<T> cls) {
        // Returns the first added fragment of the class. It fails the test if its tab was never
        // opened.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not open");
    }

    private static String text(ShowInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(ShowInfoActivity activity, int id) {
        return image(activity.findViewById(id));
    }

    private static int image(View view) {
        // The resource id the drawable came from, so it compares with R.mipmap ids. The view must
        // be an ImageView.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
