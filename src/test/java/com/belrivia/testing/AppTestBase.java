package com.belrivia.testing;

import android.Manifest;
import android.os.Looper;

import com.belrivia.data.CommonData;
import com.belrivia.data.ConfigData;
import com.belrivia.data.DataBaseHelper;
import com.belrivia.host.AppHost;
import com.belrivia.host.StandIns;
import com.belrivia.mqtt.HsMqttAsyncClient;
import com.belrivia.mqtt.NetHeartBeatTask;
import com.belrivia.receiver.HuaweiPushRevicer;
import com.belrivia.yar_ten.CapacitorApp;
import com.belrivia.yar_ten.ShowInfoActivity;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test as a fresh start of the app on a fresh phone: the stand-ins up, the app's
 * folder in place, and the process-wide state of an earlier test gone (as a new process has it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /**
     * bindDevice gives this one code to both the device login and the app's saved setting, so the
     * two sides match.
     */
    protected static final String BIND_CODE = "2601001234";
    protected StandIns hosts;

    @Before
    public void startHosts() throws Exception {
        // Cleared first as well as in stopHosts, so a test that failed before its teardown leaves
        // nothing to the next one.
        newProcess();
        AppHost.prepareAppFolder();
        // Granted before any activity starts, so the launch already finds these permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        hosts = new StandIns().start();
    }

    @After
    public void stopHosts() {
        // Services go while the static client still exists, so newProcess can still reach and
        // close it.
        AppHost.stopServices();
        // The app's client leaves while the broker is still up, so it has no reconnect under way.
        newProcess();
        hosts.stop();
    }

    /** The device logged in with a bind code the phone saved in an earlier setup. */
    protected void bindDevice() throws Exception {
        hosts.device.login(BIND_CODE);
        AppHost.saveSetting("hxConfig", "bindingCode", BIND_CODE);
    }

    /** Starts the app and waits until it is connected and subscribed, so each side hears the other over MQTT. */
    protected ShowInfoActivity launchConnected() throws Exception {
        bindDevice();
        ShowInfoActivity activity = AppHost.launch();
        if (!AppHost.pumpUntil(20000, this::connected)) {
            throw new AssertionError("the app did not connect to the broker");
        }
        return activity;
    }

    /** Waits, letting the app's main thread run, for the device's command number n (from 0) of this type. */
    protected JSONObject awaitOnMain(int type, int n) throws Exception {
        // A one-element array, because the lambda can only write through an effectively final
        // local.
        JSONObject[] got = new JSONObject[1];
        AppHost.pumpUntil(10000, () -> {
            try {
                // Each poll waits only briefly, so the main thread is pumped again between tries.
                got[0] = hosts.device.await(type, n, 1);
            } catch (InterruptedException e) {
                // BooleanSupplier cannot throw a checked exception, so the interrupt is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            return got[0] != null;
        });
        // pumpUntil's result is ignored here; on a timeout this assertion names the missing
        // command.
        assertNotNull("device command " + type + " #" + n, got[0]);
        return got[0];
    }

    /**
     * The app's client is started, connected and subscribed to the platform's topic at the broker
     * (a device message sent between the broker's CONNACK and the app's subscription is lost).
     */
    protected boolean connected() {
        try {
            // A private static field, so it is read by reflection with a null instance.
            MqttAsyncClient client = (MqttAsyncClient) field(HsMqttAsyncClient.class, "mqttAsyncClient").get(null);
            // The subscription is checked at the broker, not at the client, since the client can
            // report connected before it is in place.
            return CapacitorApp.mqttClient.mqttStatus == 1 && client != null && client.isConnected()
                    && hosts.broker.subscribed(ConfigData.getInstance().getMqttSubscribeTopic());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's process ends and starts again: its services stop, its static state goes, the application is made anew. */
    protected static void restartApp() {
        AppHost.stopServices();
        newProcess();
        // The static holder gets a fresh client in place of the one newProcess closed.
        CapacitorApp.mqttClient = new HsMqttAsyncClient();
    }

    /** Clears what a process keeps in static fields. */
    private static void newProcess() {
        try {
            MqttAsyncClient client = (MqttAsyncClient) field(HsMqttAsyncClient.class, "mqttAsyncClient").get(null);
            if (client != null) {
                // Closed even when the disconnect fails (a reconnect in progress): a client left open
                // reconnects to the next test's broker under the same id and takes its session.
                try {
                    // Paho's quiesce and disconnect timeouts, both 100 ms, keep teardown short.
                    client.disconnectForcibly(100, 100);
                } catch (Exception ignored) {
                }
                try {
                    client.close(true);
                } catch (Exception ignored) {
                }
            }
            // The field is emptied, so the next test cannot reach this closed client through it.
            field(HsMqttAsyncClient.class, "mqttAsyncClient").set(null, null);
            field(NetHeartBeatTask.class, "mNetHeartBeatTask").set(null, null);
            ((List<?>) field(HuaweiPushRevicer.class, "CALLBACKS").get(null)).clear();
            ((java.util.Map<?, ?>) field(androidx.core.content.FileProvider.class, "sCache").get(null)).clear();
            // Robolectric's clock starts again with each test; the play throttle's last time must too.
            field(com.belrivia.fragment.MusicFragment.class, "preSystemTime").set(null, 0L);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        ConfigData.setmConfigData(null);
        DataBaseHelper.db = null;
        CommonData.deviceVersion = 0;
        // Back to 3000, because StatusJobTest sets the heartbeat to 0.
        NetHeartBeatTask.setTIME_HeartBeat(3000);
        NetHeartBeatTask.setPingDeviceOK(false);
        NetHeartBeatTask.setPingMfcServerOK(false);
        NetHeartBeatTask.setPingSelfOK(false);
        CapacitorApp.EngineeringModel = false;
        ShowInfoActivity.isDIYMusic = false;
        ShowInfoActivity.isWifiAirKissConfig = false;
        // Runs what is already queued on the main thread, so it does not run in the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getDeclaredField finds only fields declared on cls itself; a renamed field fails setup with
     * IllegalStateException.
     */
    private static Field field(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
