/*
 * The host's part of running the app under Robolectric, as a phone would: the app's folder under
 * /data/data, starting the launcher activity, running the services the app starts, letting time
 * pass on the main thread, and showing what the screen shows (as text and as a PNG).
 *
 * As the start command (see README) it brings up the stand-ins, starts the app from its launcher
 * for yar.run.seconds (default 20), has the device send a sensor status, prints the screen and
 * saves target/screen.png.
 */
package com.belrivia.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrivia.yar_ten.ShowInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppHost {
    public static final File APP_DIR = new File("/data/data/com.belrivia.yar_ten");
    private static final List<ServiceController<? extends Service>> SERVICES = new ArrayList<>();

    /** The app's folder, as a phone has it, with no catalogue copied yet. */
    public static void prepareAppFolder() {
        APP_DIR.mkdirs();
        new File(APP_DIR, "music.db").delete();
    }

    /** Writes a saved setting into the app's preferences, as an earlier run of the app left it. */
    public static void saveSetting(String file, String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Starts the launcher activity and the services it starts. */
    public static ShowInfoActivity launch() {
        ShowInfoActivity activity = Robolectric.buildActivity(ShowInfoActivity.class).setup().get();
        runStartedServices();
        return activity;
    }

    /** Creates and starts every service the app asked for since the last call. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                // Each started intent gets a new service instance with start id 1, unlike Android,
                // which gives a repeated start to the one running instance with a rising start id.
                SERVICES.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The running service of this class that the app started. */
    public static <T extends Service> T service(Class<T> cls) {
        for (ServiceController<? extends Service> service : SERVICES) {
            if (cls.isInstance(service.get())) {
                return cls.cast(service.get());
            }
        }
        throw new IllegalStateException(cls.getSimpleName() + " is not running");
    }

    /** Stops the services the app started, as the system does when the app goes. */
    public static void stopServices() {
        for (ServiceController<? extends Service> service : SERVICES) {
            try {
                // destroy() runs onDestroy, unlike Android ending the app's process, which may
                // kill a service without calling it.
                service.destroy();
            } catch (RuntimeException e) {
                // already stopped
            }
        }
        SERVICES.clear();
    }

    /** Lets ms of time pass: the main thread runs what is due while other threads work. */
    public static void pump(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            main.idleFor(Duration.ofMillis(50));
        }
    }

    /** Pumps until the condition holds or ms pass; whether it held. */
    public static boolean pumpUntil(long ms, java.util.function.BooleanSupplier condition) {
        for (long t = 0; t < ms; t += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            pump(50);
        }
        return condition.getAsBoolean();
    }

    /** The visible text of the activity's window, one view a line, indented by depth. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        describe(activity.getWindow().getDecorView(), 0, sb);
        return sb.toString();
    }

    private static void describe(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ".repeat(depth)).append('[').append(v.getClass().getSimpleName()).append("] ")
                    .append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), depth + 1, sb);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("yar.run.seconds", 20);
        prepareAppFolder();
        StandIns standIns = new StandIns().start();
        try {
            String bindCode = "2601001234";
            standIns.device.login(bindCode);
            saveSetting("hxConfig", "bindingCode", bindCode);
            System.out.println("host: device " + standIns.device.serial + " logged in on the platform with bind code " + bindCode);

            ShowInfoActivity activity = launch();
            System.out.println("host: app started from its launcher: " + activity.getClass().getName());
            boolean connected = pumpUntil(15000, () -> standIns.device.received().size() > 0
                    || com.belrivia.yar_ten.CapacitorApp.mqttClient.mqttStatus == 1);
            pump(2000);
            System.out.println("host: MQTT client status " + com.belrivia.yar_ten.CapacitorApp.mqttClient.mqttStatus
                    + (connected ? "" : " (no connection yet)"));
            standIns.device.sendSensorStatus(90, 40, "36.6℃", 3, 3700, "85%", 512);
            System.out.println("host: device sent sensor status: urine 90 ml, humidity 40, 36.6℃, lying on the back, battery 85%");
            pump(Math.max(0, seconds * 1000 - 2000));
            System.out.println("host: the device got " + standIns.device.received().size() + " messages from the app: "
                    + standIns.device.received());
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("host: latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            System.out.println("---- screen ----");
            System.out.print(screenText(activity));
            System.out.println("----------------");
            File png = new File("target/screen.png");
            savePng(activity, png);
            System.out.println("host: screen saved to " + png.getAbsolutePath());
        } finally {
            stopServices();
            standIns.stop();
        }
    }
}
