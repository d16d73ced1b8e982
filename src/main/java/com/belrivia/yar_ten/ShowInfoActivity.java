/*
 * Runs the app's main screen. On creation it loads stored settings from ConfigData into static
 * fields, which other code and sendAdverData read, and shows the head photo, one status icon
 * chosen by communication mode, and tab 1. A receiver registered from onCreate to onDestroy turns
 * internal broadcasts into sensor readings for the tab fragments, WiFi icon changes or a fresh
 * login request. requestLoginInfo sends this phone's codes, stores the returned MQTT topics and
 * bind time, then broadcasts hsMqttInit. Album picks, camera shots and crops come back through
 * onActivityResult and end in a single saved file, default.jpg under the external images folder.
 */
package com.belrivia.yar_ten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belrivia.auxsettings.InfoHomeSettingsDialog;
import com.belrivia.data.CommonData;
import com.belrivia.data.ConfigData;
import com.belrivia.fragment.DiyFragment;
import com.belrivia.fragment.HelpFragment;
import com.belrivia.fragment.MusicFragment;
import com.belrivia.fragment.SettingFragment;
import com.belrivia.fragment.SleepTestFragment;
import com.belrivia.fragment.UrineCheckFragment;
import com.belrivia.headimage.ChangeHeadImageActivity;
import com.belrivia.mqtt.NetHeartBeatTask;
import com.belrivia.service.BackgroundService;
import com.wh.tools.HttpUtils;
import com.wh.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The main screen: the six tabs (1 urine check, 2 sleep test, 3 music, 4 settings, 5 help, 6 DIY),
 * the head photo and the WiFi / BT status. It holds the settings the device gets, passes the
 * sensor status to the tabs and asks the platform for the MQTT topics.
 */
public class ShowInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ShowInfoActivity";

    /**
     * Static, so these outlive any one instance and can be read by other code; onCreate fills them
     * from ConfigData and sendAdverData packs them into the outgoing frame. The byte fields keep
     * only the low 8 bits of the stored int, so a stored 300 reads back as 44.
     */
    public static byte val_volume, val_humidity, val_temperature, val_rolling_time;
    /**
     * Switches and the code number are kept as ints; sendAdverData casts each one to a single byte
     * when it builds the frame.
     */
    public static int CCfactor, sw_face_down_sleep, sw_fall_down, sw_humidity, sw_kick_quilt, sw_wake_up, sw_message_push;
    /**
     * isWifiModeCommunication picks which status icon is visible and which broadcast action
     * sendAdverData uses.
     */
    public static boolean isWifiModeCommunication, isDIYMusic, isWifiAirKissConfig;

    public ConfigData configData;
    /**
     * Copied from ConfigData once in onCreate; versionName falls back to an empty string when the
     * package lookup fails.
     */
    public String versionName, nickname, phonecode, mSerialNumber, mPhoneIdCode;
    /**
     * The decoded default.jpg. It stays null when the file is missing, and onActivityResult
     * replaces it after each crop.
     */
    public Bitmap mHeadPhoto;
    public ImageView mIvHeadThumb, mIvWifiStatus, mIvBtStatus;
    /**
     * Created by setTabSelection(1) during onCreate, so it is set once onCreate has run.
     */
    public UrineCheckFragment mUrineCheckFragment;
    /**
     * isPingPongError is updated on each heartbeat broadcast and is true when NetHeartBeatTask
     * reports that the device ping failed.
     */
    public boolean isPingPongError, isNumber33;
    public int sleepNumber;

    /**
     * Each of these stays null until its tab is first selected; after that it is hidden and shown,
     * never recreated.
     */
    private SleepTestFragment mSleepTestFragment;
    private MusicFragment mMusicFragment;
    private SettingFragment mSettingFragment;
    private HelpFragment mHelpFragment;
    private DiyFragment mDiyFragment;
    /**
     * Holds only four views, so tabs 5 and 6 have fragments but nothing to highlight.
     */
    private TextView[] mTabs;
    /**
     * Kept so onActivityResult can put a new head photo into the dialog if it is open.
     */
    private InfoHomeSettingsDialog mInfoDialog;
    /** Whether the update server lists a newer version than this one (the profile dialog's version row). */
    private volatile boolean hasNewVersion;

    /**
     * Runs on the main thread, so it may touch the status icons directly; each branch matches one
     * action added to the filter in onCreate.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.hsCapRetData".equals(action)) {
                showSensorStatus(intent.getStringExtra("data"));
            } else if ("android.intent.action.mqttHeartBeat".equals(action)) {
                // wifi_status_n marks a failed ping and wifi_status_f a working one, the same pair
                // the connect and disconnect actions set.
                isPingPongError = !NetHeartBeatTask.isPingDeviceOK();
                mIvWifiStatus.setImageResource(isPingPongError ? R.mipmap.wifi_status_n : R.mipmap.wifi_status_f);
            } else if ("android.intent.action.deviceConnect".equals(action)) {
                mIvWifiStatus.setImageResource(R.mipmap.wifi_status_f);
            } else if ("android.intent.action.deviceDisConnect".equals(action)) {
                mIvWifiStatus.setImageResource(R.mipmap.wifi_status_n);
            } else if ("android.intent.action.getHttpLoginInfo".equals(action)) {
                // Lets other code start the same login request that onCreate makes.
                requestLoginInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_info);

        // Both loads run first because every field below is read from configData.
        configData = ConfigData.getInstance();
        configData.loadConfig();
        configData.loadDadaConfig();
        configData.setManufacturer(Build.MANUFACTURER);
        val_volume = (byte) configData.getval_volume();
        val_humidity = (byte) configData.getval_humidity();
        val_temperature = (byte) configData.getval_temperature();
        val_rolling_time = (byte) configData.getval_rolling_time();
        CCfactor = configData.getCodeNumber();
        sw_humidity = configData.getsw_humidity();
        sw_kick_quilt = configData.getsw_kick_quilt();
        sw_wake_up = configData.getsw_wake_up();
        sw_face_down_sleep = configData.getsw_face_down_sleep();
        sw_fall_down = configData.getsw_fall_down();
        sw_message_push = configData.getSw_message_push();
        isWifiModeCommunication = configData.isWifiCommunication();
        // An empty binding code sets CapacitorApp's first-boot flag, and any non-empty code clears
        // it.
        CapacitorApp.isFirstWifiBootFlag = configData.getBindingCode().isEmpty();

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        nickname = configData.getNickname();
        phonecode = configData.getPhoneCode();
        mSerialNumber = configData.getmSerialNumber();
        mPhoneIdCode = configData.getPhoneIdCode();

        mIvHeadThumb = findViewById(R.id.iv_head_thumb);
        mIvWifiStatus = findViewById(R.id.iv_wifi_status);
        mIvBtStatus = findViewById(R.id.iv_bt_status);
        mIvHeadThumb.setOnClickListener(this);
        // Only one status icon shows: WiFi in WiFi mode, BT otherwise.
        mIvWifiStatus.setVisibility(isWifiModeCommunication ? View.VISIBLE : View.GONE);
        mIvBtStatus.setVisibility(isWifiModeCommunication ? View.GONE : View.VISIBLE);
        // A missing file leaves the layout's default thumbnail in place.
        File photo = headPhotoFile();
        if (photo.exists()) {
            mHeadPhoto = BitmapFactory.decodeFile(photo.getPath());
            mIvHeadThumb.setImageBitmap(mHeadPhoto);
        }
        // Array position gives the tab number: position 0 is tab 1, which is why onClick selects i
        // + 1.
        mTabs = new TextView[]{findViewById(R.id.tab_urine), findViewById(R.id.tab_sleep),
                findViewById(R.id.tab_music), findViewById(R.id.tab_settings)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }

        // Every action the receiver handles. Registered as not exported, so broadcasts from other
        // apps do not reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.hsCapRetData");
        filter.addAction("android.intent.action.mqttHeartBeat");
        filter.addAction("android.intent.action.deviceConnect");
        filter.addAction("android.intent.action.deviceDisConnect");
        filter.addAction("android.intent.action.getHttpLoginInfo");
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The receiver is already registered before the first tab, the service and the login
        // request start, so broadcasts they send find it in place.
        setTabSelection(1);
        startService(new Intent(this, BackgroundService.class));
        NetHeartBeatTask.getInstance().taskInit(this);
        requestLoginInfo();
        // Returns at once and the check runs on its own thread, so hasNewVersion may still be
        // false when the dialog is first opened.
        checkNewVersion();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so no broadcast reaches a torn-down activity; pending login
        // retries check isDestroyed instead.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_head_thumb) {
            // A new dialog is built on each tap with the current hasNewVersion, so a version check
            // that finishes later shows only in the next dialog.
            mInfoDialog = new InfoHomeSettingsDialog(this, R.style.bind_dialog, this, hasNewVersion);
            mInfoDialog.show();
        } else {
            // Any other click is matched by identity against the four tab views.
            for (int i = 0; i < mTabs.length; i++) {
                if (mTabs[i] == v) {
                    setTabSelection(i + 1);
                }
            }
        }
    }

    /**
     * Shows tab index (1 urine check, 2 sleep test, 3 music, 4 settings, 5 help, 6 DIY), creating
     * its fragment the first time, and hides the others.
     */
    public void setTabSelection(int index) {
        // All existing fragments are hidden, then the chosen one is added or shown in the same
        // transaction, so at most one tab is visible after the commit.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment[] all = {mUrineCheckFragment, mSleepTestFragment, mMusicFragment, mSettingFragment, mHelpFragment, mDiyFragment};
        for (Fragment f : all) {
            if (f != null) {
                transaction.hide(f);
            }
        }
        // index is 1-based: 3 reads all[2], the music fragment. It must be 1 to 6, because 0 or 7
        // throws ArrayIndexOutOfBoundsException here.
        Fragment shown = all[index - 1];
        if (shown == null) {
            // Only index 6 can reach default, since 1 to 5 have their own cases and any other
            // value has already thrown above.
            switch (index) {
                case 1:
                    shown = mUrineCheckFragment = new UrineCheckFragment();
                    break;
                case 2:
                    shown = mSleepTestFragment = new SleepTestFragment();
                    break;
                case 3:
                    shown = mMusicFragment = new MusicFragment();
                    break;
                case 4:
                    shown = mSettingFragment = new SettingFragment();
                    break;
                case 5:
                    shown = mHelpFragment = new HelpFragment();
                    break;
                default:
                    shown = mDiyFragment = new DiyFragment();
                    break;
            }
            // Each fragment is added to fl_content once; later selections only show it.
            transaction.add(R.id.fl_content, shown);
        } else {
            transaction.show(shown);
        }
        // commitNow applies the transaction before returning, so the new fragment is attached when
        // this method returns.
        transaction.commitNow();
        // Only indexes 1 to 4 have a tab view. Selecting 3 turns mTabs[2] blue and the rest
        // font_color, while 5 or 6 leave all four in font_color.
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(getResources().getColor(i == index - 1 ? R.color.blue : R.color.font_color));
        }
    }

    /**
     * Sends the 12 setting bytes to the device: in WiFi mode through BackgroundService's MQTT
     * frame, in BT mode as BLE advertising.
     */
    public void sendAdverData() {
        // Reads mSettingFragment, which exists only once tab 4 has been selected; its intToBytes
        // supplies the two humidity bytes.
        byte[] humidity = mSettingFragment.intToBytes(val_humidity);
        // Frame layout by position: 0 code number, 1 humidity switch, 2 and 3 humidity value, 4
        // kick-quilt, 5 temperature, 6 wake-up, 7 rolling time, 8 face-down, 9 fall-down, 10
        // volume, 11 message push. Each int keeps only its low byte.
        byte[] data = {(byte) CCfactor, (byte) sw_humidity, humidity[0], humidity[1], (byte) sw_kick_quilt,
                val_temperature, (byte) sw_wake_up, val_rolling_time, (byte) sw_face_down_sleep,
                (byte) sw_fall_down, val_volume, (byte) sw_message_push};
        // The same 12 bytes go out under one of two actions, chosen by the current mode.
        Intent intent = new Intent(isWifiModeCommunication
                ? "android.intent.action.hsWifiAdverData" : "android.intent.action.hsBluetoothAdverData");
        intent.putExtra("AdverData", data);
        sendBroadcast(intent);
    }

    /** The sensor status (EventType 2001) as DESIGN.md gives it, handed to the tabs. */
    private void showSensorStatus(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // optInt falls back to Fail, so a missing EventStatus counts as a failure and the
            // message is ignored, as is one without EventData.
            if (json.optInt("EventStatus", CommonData.EventStatus.Fail) == CommonData.EventStatus.Fail || !json.has("EventData")) {
                return;
            }
            JSONObject data = json.getJSONObject("EventData");
            // The urine tab is updated only once its view exists, while the other two tabs only
            // need the fragment object.
            if (mUrineCheckFragment != null && mUrineCheckFragment.getView() != null) {
                // getInt and getString throw on a missing key, and the catch ends the whole
                // update. For example, with no posture key the urine tab is updated but the sleep
                // and settings tabs are not.
                mUrineCheckFragment.setNumber(data.getInt("urine"));
                mUrineCheckFragment.setHumidity(data.getInt("humidity"));
                mUrineCheckFragment.setTemperature(data.getString("temperature"));
                mUrineCheckFragment.setDataValue(data.getInt("data"));
                mUrineCheckFragment.setVoltage(data.getInt("voltage"));
            }
            if (mSleepTestFragment != null) {
                mSleepTestFragment.setPosture(data.getInt("posture"));
            }
            if (mSettingFragment != null) {
                mSettingFragment.setBattery(data.getString("battery"));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "bad sensor status: " + e.getMessage());
        }
    }

    /**
     * Asks the platform for the MQTT topics and bind time of this phone's bind code; once they
     * come, BackgroundService is told to connect with them.
     */
    private void requestLoginInfo() {
        // All four codes are read from configData on every call, so a retry picks up a binding
        // code set since the last try.
        JSONObject request = new JSONObject();
        try {
            request.put("phoneCode", configData.getPhoneCode());
            request.put("commId", configData.getCommId());
            request.put("phoneId", configData.getPhoneIdCode());
            request.put("bindCode", configData.getBindingCode());
        } catch (JSONException e) {
            return;
        }
        HttpUtils.doPostAsyn(CommonData.phoneLoginUrl, request.toString(), new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // A null or empty reply ends here with no retry, unlike a failure status below.
                if (result == null || result.isEmpty()) {
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(result);
                    if (reply.getInt("EventStatus") != CommonData.EventStatus.Success) {
                        LogUtils.e(TAG, reply.optString("Describe"));
                        // A bound phone asks again until its device has logged in (the setup screens wait for it).
                        if (!configData.getBindingCode().isEmpty() && !isDestroyed()) {
                            // Each retry is a full new request 3000 ms later, and retries stop
                            // once the binding code is empty or the activity is destroyed.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> requestLoginInfo(), 3000);
                        }
                        return;
                    }
                    JSONObject data = reply.getJSONObject("EventData");
                    // All three values are stored before hsMqttInit is sent, so whoever handles
                    // that broadcast can read the new topics.
                    configData.setMqttSubscribeTopic(data.getString("MqttSubscribeTopic"));
                    configData.setMqttPublishTopic(data.getString("MqttPublishTopic"));
                    configData.setBindTime(data.getString("BindTime"));
                    // Sticky: a BackgroundService that registers after this reply still gets it.
                    runOnUiThread(() -> sendStickyBroadcast(new Intent("android.intent.action.hsMqttInit")));
                } catch (JSONException e) {
                    // A success status with a missing key also ends here, without a retry.
                    LogUtils.e(TAG, "bad login reply: " + e.getMessage());
                }
            }
        }, true);
    }

    /** Reads the app's version list (the one VersionUpgradeActivity shows) and compares it with this version. */
    private void checkNewVersion() {
        // The network reads run on a plain thread, off the main thread. The only result is the
        // volatile flag, which the UI thread reads when it builds the dialog.
        new Thread(() -> {
            try {
                String list = read("http://updates.example/api/interface_noScreen/mediaList.html?mName=Yar_Y9_Version", "UTF-8");
                // The first list entry's mPath is appended to the server root, and the file it
                // names is decoded as GB2312 text.
                String versions = read("http://updates.example" + new JSONArray(list).getJSONObject(0).getString("mPath"), "GB2312");
                int installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                for (String line : versions.split("\n")) {
                    if (line.contains("@") && Integer.parseInt(line.split("@")[0].trim()) > installed) {
                        hasNewVersion = true;
                    }
                }
            } catch (IOException | JSONException | NumberFormatException | PackageManager.NameNotFoundException e) {
                LogUtils.e(TAG, "version check: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Reads the whole response into memory and decodes it with the given charset; the stream is
     * closed even when reading fails.
     */
    private static String read(String url, String charset) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), charset);
        }
    }

    /** The saved head photo. */
    private static File headPhotoFile() {
        // The single path the crop screen writes to and the thumbnail reads from; onCreate, crop
        // and onActivityResult all take it from here.
        return new File(Environment.getExternalStorageDirectory(), "images/default.jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result changes nothing, so the photo already shown stays.
        if (resultCode != RESULT_OK) {
            return;
        }
        File images = new File(Environment.getExternalStorageDirectory(), "images");
        // album.jpg and head.jpg are resolved in this folder; mkdirs just returns false when the
        // folder already exists.
        images.mkdirs();
        // A picked picture is first copied to album.jpg so the crop screen gets a file path, not a
        // content URI. A failed copy opens no crop screen.
        if (requestCode == InfoHomeSettingsDialog.MEDIA_IMAGE_REQUEST_CODE && data != null && data.getData() != null) {
            File picked = new File(images, "album.jpg");
            if (copy(data.getData(), picked)) {
                crop(picked, "album");
            }
        } else if (requestCode == InfoHomeSettingsDialog.MEDIA_CAMERA_REQUEST_CODE) {
            // The camera result is not read from data; the picture is taken from head.jpg in the
            // images folder.
            crop(new File(images, "head.jpg"), "camera");
        } else if (requestCode == 1 || requestCode == InfoHomeSettingsDialog.MEDIA_CROP_REQUEST_CODE) {
            mHeadPhoto = BitmapFactory.decodeFile(headPhotoFile().getPath());
            if (mHeadPhoto != null) {
                mIvHeadThumb.setImageBitmap(mHeadPhoto);
                // The dialog may never have been opened, so its photo view is updated only when it
                // exists.
                if (mInfoDialog != null && mInfoDialog.mIvPhoto != null) {
                    mInfoDialog.mIvPhoto.setImageBitmap(mHeadPhoto);
                }
            }
        }
    }

    /** Opens the crop screen on the picture; the crop is written to the saved head photo. */
    private void crop(File picture, String mode) {
        // imagePath is where the crop is saved, realPath is the picture to crop, and mode names
        // its source, album or camera.
        Intent intent = new Intent(this, ChangeHeadImageActivity.class);
        intent.putExtra("imagePath", headPhotoFile().getPath());
        intent.putExtra("realPath", picture.getPath());
        intent.putExtra("mode", mode);
        // The result comes back to onActivityResult under MEDIA_CROP_REQUEST_CODE, which reloads
        // the thumbnail.
        startActivityForResult(intent, InfoHomeSettingsDialog.MEDIA_CROP_REQUEST_CODE);
    }

    /**
     * Streams the picked content into the file 8192 bytes at a time. It returns false when
     * opening, reading or writing fails, so onActivityResult starts no crop.
     */
    private boolean copy(Uri uri, File to) {
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException | NullPointerException e) {
            LogUtils.e(TAG, "can't read the picked picture: " + e.getMessage());
            return false;
        }
    }
}
