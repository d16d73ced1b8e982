/*
 * Checks that each settings control reaches the connected device and is stored. A tap sends a
 * settings frame, and nextFrame extracts its 12 setting bytes after checking the frame's fixed
 * bytes. The volume bar also sends an event type 8 command, and without a network a tap only shows
 * a toast. prefs reads the app's SharedPreferences files directly, and openSettings selects tab 4
 * and returns its fragment. Other tests cover the Wi-Fi/BT mode button and BLE advertising, the
 * language spinner, engineering-mode taps, rows that open other screens and a configuration
 * message from the device.
 */
package com.belrivia.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrivia.auxsettings.BindSensorDialog;
import com.belrivia.auxsettings.DeviceUpgradeActivity;
import com.belrivia.auxsettings.VersionUpgradeActivity;
import com.belrivia.data.ConfigData;
import com.belrivia.host.AppHost;
import com.belrivia.host.DeviceStandIn;
import com.belrivia.testing.AppTestBase;
import com.belrivia.yar_ten.CapacitorApp;
import com.belrivia.yar_ten.R;
import com.belrivia.yar_ten.ShowInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab: each control reaches the device and persists; mode, language, engineering mode, rows. */
public class SettingsJobTest extends AppTestBase {

    @Test
    public void settingsReachDeviceAndSurviveRestart() throws Exception {
        ShowInfoActivity activity = launchConnected();
        SettingFragment settings = openSettings(activity);
        View view = settings.getView();

        // Each frame carries every setting, so changes accumulate. The 75% row puts 3 in byte 2,
        // size L puts 3 in byte 0, the humidity switch sets byte 1 and the two asphyxiation
        // buttons set bytes 8 and 9.
        view.findViewById(R.id.rel_humidity_75).performClick();
        assertArrayEquals(new int[]{2, 0, 3, 0, 0, 23, 0, 3, 0, 0, 15, 0}, nextFrame(0));
        view.findViewById(R.id.rel_code_l).performClick();
        assertEquals(3, nextFrame(1)[0]);
        ((CheckBox) view.findViewById(R.id.sw_humidity)).performClick();
        assertEquals(1, nextFrame(2)[1]);
        view.findViewById(R.id.btn_danger_asphyxiation).performClick();
        assertEquals(1, nextFrame(3)[8]);
        view.findViewById(R.id.btn_up_asphyxiation).performClick();
        assertEquals(1, nextFrame(4)[9]);
        SeekBar temperature = view.findViewById(R.id.val_temperature);
        // Progress is applied when tracking stops, so the test calls the listener itself. Progress
        // 6 comes out as 26 in byte 5.
        temperature.setProgress(6);
        settings.onStopTrackingTouch(temperature);
        assertEquals(26, nextFrame(5)[5]);
        ((SeekBar) view.findViewById(R.id.val_vol_setting)).setProgress(20);
        // The volume goes out as 20 under event type 8 and in byte 10 of frame 6, and it shows as
        // 64%. CCfactor has followed size L to 3.
        assertEquals(20, hosts.device.await(8, 0, 5000).getInt("EventData"));
        assertArrayEquals(new int[]{3, 1, 3, 0, 0, 26, 0, 3, 1, 1, 20, 0}, nextFrame(6));
        assertEquals("64%", ((TextView) view.findViewById(R.id.tv_setting_vol)).getText().toString());
        assertEquals(3, ShowInfoActivity.CCfactor);

        // A new process reads the same settings back.
        ConfigData.setmConfigData(null);
        ConfigData restarted = ConfigData.getInstance();
        restarted.loadDadaConfig();
        assertEquals(3, restarted.getval_humidity());
        assertEquals(3, restarted.getCodeNumber());
        assertEquals(1, restarted.getsw_humidity());
        assertEquals(1, restarted.getsw_face_down_sleep());
        assertEquals(1, restarted.getsw_fall_down());
        assertEquals(26, restarted.getval_temperature());
        assertEquals(20, restarted.getval_volume());
    }

    @Test
    public void withoutNetworkATapOnlyToasts() throws Exception {
        ShowInfoActivity activity = AppHost.launch();
        SettingFragment settings = openSettings(activity);
        // With no active network both taps are refused. Only the not-connected toast appears, and
        // humidity and the kick-quilt switch keep their values, both in the statics and in
        // ConfigData.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settings.getView().findViewById(R.id.rel_humidity_25).performClick();
        ((CheckBox) settings.getView().findViewById(R.id.sw_kick_quilt)).performClick();
        assertEquals(activity.getString(R.string.tip_network_not_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShowInfoActivity.val_humidity);
        assertEquals(0, ShowInfoActivity.sw_kick_quilt);
        assertEquals(0, ConfigData.getInstance().getsw_kick_quilt());
    }

    @Test
    public void btModeAdvertisesSettingsTenTimes() throws Exception {
        // BT mode is stored before launch, with Bluetooth enabled, so the app starts in BT mode.
        prefs("hxConfig").edit().putBoolean("isWifiCommunication", false).putString("clampBtAddress", "C0:11:22:33:44:55").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShowInfoActivity activity = AppHost.launch();
        openSettings(activity).getView().findViewById(R.id.rel_code_xl).performClick();
        org.robolectric.shadows.ShadowBluetoothLeAdvertiser advertiser = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
        // Counting by identity keeps ten advertisements with equal bytes apart. The advertiser is
        // sampled every 50 ms for 6 s.
        java.util.Set<Object> adverts = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (int t = 0; t < 6000; t += 50) {
            AppHost.pump(50);
            if (advertiser.getLastAdvertisingData() != null) {
                adverts.add(advertiser.getLastAdvertisingData());
            }
        }
        assertEquals(10, adverts.size());
        // The request count must be 0 at the end, and the last advertisement carries the 12
        // setting bytes, with size XL putting 4 in byte 0.
        assertEquals(0, advertiser.getAdvertisementRequestCount());
        assertArrayEquals(new byte[]{4, 0, 2, 0, 0, 23, 0, 3, 0, 0, 15, 0},
                advertiser.getLastAdvertisingData().getManufacturerSpecificData().valueAt(0));
    }

    @Test
    public void modeButtonSwitchesToBtAndOpensSensorBinding() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShowInfoActivity activity = launchConnected();
        SettingFragment settings = openSettings(activity);
        // The first press switches to BT: the note, status icons and preference follow, the urine
        // check fragment shows with a BindSensorDialog, and a BLE scan starts. Once the dialog is
        // dismissed, a second press returns to Wi-Fi.
        settings.mBtnWifiOrBt.performClick();
        AppHost.pump(500);
        assertEquals("BT", ((TextView) settings.getView().findViewById(R.id.tv_mode_note)).getText().toString());
        assertEquals(View.VISIBLE, activity.mIvBtStatus.getVisibility());
        assertEquals(View.GONE, activity.mIvWifiStatus.getVisibility());
        assertFalse(prefs("hxConfig").getBoolean("isWifiCommunication", true));
        assertTrue(activity.mUrineCheckFragment.isVisible());
        assertTrue(ShadowDialog.getLatestDialog() instanceof BindSensorDialog);
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        ShadowDialog.getLatestDialog().dismiss();
        settings.mBtnWifiOrBt.performClick();
        AppHost.pump(500);
        assertEquals("WIFI", ((TextView) settings.getView().findViewById(R.id.tv_mode_note)).getText().toString());
        assertTrue(prefs("hxConfig").getBoolean("isWifiCommunication", false));
    }

    @Test
    public void afterARestartInBtModeTheVolumeShowsAndReachesTheDevice() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShowInfoActivity activity = launchConnected();
        ((SeekBar) openSettings(activity).getView().findViewById(R.id.val_vol_setting)).setProgress(20);
        // Volume 20 reaches the device in Wi-Fi mode before the switch to BT, so the restart below
        // starts in BT with it stored.
        assertEquals(20, awaitOnMain(8, 0).getInt("EventData"));
        openSettings(activity).mBtnWifiOrBt.performClick();
        assertFalse(prefs("hxConfig").getBoolean("isWifiCommunication", true));

        restartApp();
        View view = openSettings(AppHost.launch()).getView();
        // The stored volume shows before the device connects. Once it connects, 25 must arrive as
        // the second volume command.
        assertEquals("64%", ((TextView) view.findViewById(R.id.tv_setting_vol)).getText().toString());
        assertTrue(AppHost.pumpUntil(15000, this::connected));
        ((SeekBar) view.findViewById(R.id.val_vol_setting)).setProgress(25);
        assertEquals(25, awaitOnMain(8, 1).getInt("EventData"));
    }

    @Test
    public void languageChoiceSwitchesStringsAndIsKept() throws Exception {
        ShowInfoActivity activity = AppHost.launch();
        Spinner spinner = openSettings(activity).getView().findViewById(R.id.spinLanguage);
        // Position 2 makes lan_chinese read "Chinese" and position 1 read "中文", so the choice
        // switches the app's resources; the last choice, 1, is stored.
        spinner.setSelection(2);
        AppHost.pump(200);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Chinese", app.getString(R.string.lan_chinese));
        spinner.setSelection(1);
        AppHost.pump(200);
        assertEquals("中文", app.getString(R.string.lan_chinese));
        assertEquals(1, prefs("hxConfig").getInt("language", -1));

        // The next start keeps the choice, though its spinner is built anew.
        ShowInfoActivity again = AppHost.launch();
        Spinner next = openSettings(again).getView().findViewById(R.id.spinLanguage);
        AppHost.pump(200);
        assertEquals(1, next.getSelectedItemPosition());
        assertEquals(1, prefs("hxConfig").getInt("language", -1));
    }

    @Test
    public void fiveQuickTapsOnVersionTurnOnEngineeringMode() throws Exception {
        ShowInfoActivity activity = AppHost.launch();
        View version = openSettings(activity).getView().findViewById(R.id.tv_version);
        AppHost.pump(3500);
        // Four quick taps are one short. After 3.1 s a fifth tap does not complete them, but it
        // and four more quick taps make five within 3 s.
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        assertFalse(CapacitorApp.EngineeringModel);
        AppHost.pump(3100);
        version.performClick();
        assertFalse("taps spread over more than 3 s", CapacitorApp.EngineeringModel);
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        assertTrue(CapacitorApp.EngineeringModel);
        // Engineering mode also shows the urine check fragment's debug layout.
        assertEquals(View.VISIBLE, activity.mUrineCheckFragment.mLineLayDebug.getVisibility());
    }

    @Test
    public void privacyHelpAndUpgradeRowsOpenTheirScreens() throws Exception {
        ShowInfoActivity activity = AppHost.launch();
        View view = openSettings(activity).getView();
        view.findViewById(R.id.agreement_privacy_policy).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        view.findViewById(R.id.rl_f_device_upgrade_check).performClick();
        // Started activities are taken from the queue one at a time, so each row's assertion sees
        // its own intent.
        assertEquals(DeviceUpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.rl_f_setting_update_check).performClick();
        assertEquals(VersionUpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        view.findViewById(R.id.linelay_help).performClick();
        // The help image toggles the help panel, and the video entry opens an .mp4 with
        // ACTION_VIEW.
        View help = activity.findViewById(R.id.help_rl_203);
        assertEquals(View.VISIBLE, help.getVisibility());
        activity.findViewById(R.id.help_iv_203).performClick();
        assertEquals(View.GONE, help.getVisibility());
        activity.findViewById(R.id.help_iv_203).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        activity.findViewById(R.id.help_connect_vedio).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().endsWith(".mp4"));
    }

    @Test
    public void unifiedConfigurationFromDeviceIsSaved() throws Exception {
        launchConnected();
        hosts.device.send(DeviceStandIn.json("EventType", 8010, "EventStatus", 1, "CCfactor", 4, "sw_humidity", 1,
                "val_humidity", 1, "sw_kick_quilt", 1, "val_temperature", 28, "val_rolling_time", 5,
                "sw_face_down_sleep", 1, "sw_fall_down", 0, "val_volume", 9, "sw_message_push", 1));
        // Waiting for the saved volume of 9 shows the 8010 message was stored. CCfactor 4 must
        // also have become the code number.
        assertTrue(AppHost.pumpUntil(5000, () -> prefs("hxDevice").getInt("val_volume", 15) == 9));
        SharedPreferences saved = prefs("hxDevice");
        assertEquals(4, saved.getInt("CCfactor", -1));
        assertEquals(28, saved.getInt("val_temperature", -1));
        assertEquals(5, saved.getInt("val_rolling_time", -1));
        assertEquals(1, saved.getInt("sw_message_push", -1));
        assertEquals(4, ConfigData.getInstance().getCodeNumber());
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A missing SettingFragment fails the test instead of returning null.
     */
    private static SettingFragment openSettings(ShowInfoActivity activity) {
        activity.setTabSelection(4);
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {
                return (SettingFragment) f;
            }
        }
        throw new AssertionError("no settings tab");
    }

    /** The 12 setting bytes of the device's settings frame number n (from 0). */
    private int[] nextFrame(int n) throws Exception {
        // The array carries the frame out of the lambda. Each poll waits 1 ms, so pumpUntil keeps
        // the looper running between polls, and InterruptedException is rethrown unchecked because
        // the lambda cannot throw it.
        final JSONObject[] frame = new JSONObject[1];
        assertTrue("settings frame " + n, AppHost.pumpUntil(5000, () -> {
            try {
                frame[0] = hosts.device.await(1, n, 1);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return frame[0] != null;
        }));
        JSONArray data = frame[0].getJSONArray("EventData");
        // The fixed bytes are checked first: 0x16 at index 0, 12 (the count of setting bytes) at
        // index 3, and 0x5A at index 18. The settings are at indices 4 to 15.
        assertEquals(0x16, data.getInt(0));
        assertEquals(12, data.getInt(3));
        assertEquals(0x5A, data.getInt(18));
        int[] bytes = new int[12];
        for (int i = 0; i < 12; i++) {
            bytes[i] = data.getInt(4 + i);
        }
        return bytes;
    }
}
