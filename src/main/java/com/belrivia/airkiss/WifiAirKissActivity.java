/*
 * Runs a Wi-Fi provisioning screen. The user picks a router SSID and enters its password. The
 * activity turns the SSID, a bind code and the password into a series of UDP packet lengths,
 * broadcasts them, and listens on a UDP port for a device reply. Starting also registers the bind
 * code with a cloud endpoint, starts a 60-second CountDownT that re-sends at 40 and 20 seconds,
 * and starts runnableWait, which polls ConfigData every 1.5 s for MQTT topics to decide success.
 * isStart, countDown and the two Subscriptions carry the shared run state, and the stop button,
 * timeout, onStop and onDestroy each tear down parts of it.
 */
package com.belrivia.airkiss;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.belrivia.auxsettings.ConfigTipsActivity;
import com.belrivia.data.CommonData;
import com.belrivia.data.ConfigData;
import com.belrivia.yar_ten.BaseActivity;
import com.belrivia.yar_ten.CapacitorApp;
import com.belrivia.yar_ten.R;
import com.belrivia.yar_ten.ShowInfoActivity;
import com.wh.media.SoundUtils;
import com.wh.net.NetTools;
import com.wh.net.WifiAdmin;
import com.wh.tools.CheckUtils;
import com.wh.tools.HttpUtils;
import com.wh.util.AppUtils;
import com.wh.util.LogUtils;
import com.wh.util.NetworkUtils;
import com.wh.util.TimeUtils;
import com.wh.util.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class WifiAirKissActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private List<ScanResult> mWifiAPList;
    private static final String TAG = "WifiAirKissActivity";
    /**
     * True from a valid config-button press until stopConfig, confPost or a successful
     * runnableWait clears it; the config button and onStop read it to decide whether to stop and
     * report a bind error.
     */
    private boolean isStart = false;
    private String psw = null;
    private String ssid;
    private Boolean isThreadDisable = false;
    private List<String> lstMac = new ArrayList<>();
    /**
     * Created once in onCreate, so every attempt on this screen, including the re-sends at 40 and
     * 20 seconds, carries the same bind code.
     */
    private String bindcode = "";
    /**
     * Delay in milliseconds between runnableWait polls of the MQTT topics.
     */
    private final long TIME_WAIT = 1500;
    private Handler mWaitHandler=new Handler();
    /**
     * Set true before a re-send from onTick and false at the start of a fresh attempt.
     */
    private boolean bDoSeconding=false;
    private boolean is5GWifi=false;
    /**
     * Set only when the 60-second countdown expires; after that, back and the back bar open the
     * confirmation dialog instead of finishing.
     */
    private boolean isSixthSecond = false;
    private ArrayList<String> mWifiSSIDArrList;
    private Spinner mSpinRouterSSID;
    private EditText mEtRouterPwd;
    private Button mBtnAirkiss, btnFindHomeWifiOneShot;
    private CheckBox mCbEyePwd;
    private RelativeLayout mRLayBack;
    private TextView mTvCountValue;
    private TextView mTvApConfig;
    private TextView textSsid;
    /**
     * Held so a new attempt, a manual stop or onDestroy can cancel the running timer before it
     * fires onFinish.
     */
    private CountDownT countDown;
    private ConfigData configData;

    public WifiAdmin wifiAdmin;
    /**
     * Both subscriptions are kept so doAirKiss and onDestroy can cancel an earlier send or receive
     * before starting or leaving.
     */
    private Subscription sendSubscribe;
    private Subscription receiveSubscribe;
    /**
     * Wires the views and sets the password field to masked text. It then creates WifiAdmin before
     * initWifiSpinner, because the spinner is filled from WifiAdmin's scan list and current SSID.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config_oneshot);
        configData = ConfigData.getInstance();
        ShowInfoActivity.isWifiAirKissConfig = true;
        mSpinRouterSSID = (Spinner) findViewById(R.id.spinHomeWifiOneShot);
        mBtnAirkiss = (Button) findViewById(R.id.btnConfigOneShot);
        mBtnAirkiss.setOnClickListener(this);
        textSsid = (TextView) findViewById(R.id.tv_home_ssid);
        textSsid.setOnClickListener(this);
        btnFindHomeWifiOneShot = (Button) findViewById(R.id.btnFindHomeWifiOneShot);
        btnFindHomeWifiOneShot.setOnClickListener(this);
        mEtRouterPwd = (EditText) findViewById(R.id.etHomeWifiPwdOneShot);

        mEtRouterPwd.setText("");
        mEtRouterPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mTvApConfig = (TextView) findViewById(R.id.tvApWifiConfig);
        mTvApConfig.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvApConfig.setOnClickListener(this);
        mCbEyePwd = (CheckBox) findViewById(R.id.cb_cry_password_oneshot);
        mCbEyePwd.setOnCheckedChangeListener(this);
        mTvCountValue = (TextView) findViewById(R.id.tvCountDown);
        mRLayBack = (RelativeLayout) findViewById(R.id.rlay_wifiBack_OneShot);
        mRLayBack.setOnClickListener(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        wifiAdmin = new WifiAdmin(WifiAirKissActivity.this);
        wifiAdmin.startScan();
        initWifiSpinner();
        // Generated here rather than per press, so later presses reuse this code and the
        // registration callback stores this same value.
        bindcode = CommonData.createBindCode();
    }

    /**
     * Rebuilds the SSID spinner so the connected network comes first, followed by the other
     * scanned networks. The list built here replaces any earlier list, so the clear on the old
     * list only matters for stale references.
     */
    private void initWifiSpinner() {

        if (null != mWifiSSIDArrList) {
            mWifiSSIDArrList.clear();
        } else {
            mWifiSSIDArrList = new ArrayList<>();
        }
        mWifiAPList = wifiAdmin.getWifiList();
        mWifiSSIDArrList = WifiAdmin.getSsidList(mWifiAPList);

        ArrayList<String> arrayList = new ArrayList<>();
        // Skips any scan entry equal to the value wifiAdmin.getSSID returns, so the current
        // network is not listed twice.
        for (int i = 0; i < mWifiSSIDArrList.size(); i++) {
            if (!wifiAdmin.getSSID().equals(mWifiSSIDArrList.get(i))) {
                arrayList.add(i, mWifiSSIDArrList.get(i));
            }
        }
        // The literal "NULL" is treated as not connected; in that case no entry is put at the top.
        if (!wifiAdmin.getSSID().equals("NULL")) {
            Log.d("asdasdasd", " " + wifiAdmin.getWifiInfo());
            // Drops the first and last characters, which turns a quoted "HomeNet" into HomeNet,
            // before inserting it at position 0.
            arrayList.add(0, wifiAdmin.getSSID().substring(1, wifiAdmin.getSSID().length()-1));

        }

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, arrayList);

//第四步：定义下拉列表框的样式
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

//第五步：将适配器添加到下拉列表框上
        mSpinRouterSSID.setAdapter(adapter);

//第六步：为下拉列表框设置监听事件
        mSpinRouterSSID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The selection is not tracked here; the config button reads getSelectedItem when
            // pressed.
            @Override
            public void onItemSelected(
                    AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text, unchecked masks it again.
        if (buttonView.getId() == R.id.cb_cry_password_oneshot) {
            if (isChecked) {
                mEtRouterPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mEtRouterPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    /**
     * Dispatches the screen's clicks: back bar, start or stop of configuration, rescan, switch to
     * AP-mode setup, and the SSID label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlay_wifiBack_OneShot:
                // Once the countdown has expired, leaving asks the user whether the device
                // responded instead of closing straight away.
                if (isSixthSecond) {
                    showAlertDialog();
                } else {
                    finish();
                }
                break;
            case R.id.btnConfigOneShot:
                // A second press while running acts as stop. stopConfig disables the button, the
                // timer and polling are cancelled, confPost resets the button and countdown label,
                // and the bind error is reported.
                if (isStart) {
                    stopConfig();
                    if (null != countDown) countDown.cancel();
                    mWaitHandler.removeCallbacks(runnableWait);
                    runOnUiThread(confPost);
                    auxRegBindingErr();
                    return;
                }

                // Starting a new configuration drops visitor status and permission level and
                // persists that before anything is sent.
                if (configData.getIsVistor()) {
                    configData.setIsVistor(false);
                    configData.setPermission(0);
                    configData.saveConfig();
                    ToastUtils.showLong("执行重新配网，访客身份被消除。");
                }

                bDoSeconding=false;
                if (null != mSpinRouterSSID) {
                    Object selectSpinner = mSpinRouterSSID.getSelectedItem();
                    if (null != selectSpinner) {
                        ssid = selectSpinner.toString();
                    }
                // The empty-SSID check sits inside the spinner null check, so it only runs when
                // the spinner exists.
                if (TextUtils.isEmpty(ssid)) {
                    ToastUtils.showShort(getString(R.string.wifiConf_FirstConnectToRouter));
                    return;
                }
                }
                // SSIDs that CheckUtils flags as Chinese are rejected with a red toast before any
                // packet is sent.
                if (CheckUtils.isChinese(ssid)) {
                    ToastUtils.setMsgColor(Color.RED);
                    ToastUtils.showLong("错误，此配网模式，不支持中文wifi名称。");
                    return;
                }
                psw = mEtRouterPwd.getText().toString();
                // An empty password stops the attempt; open networks cannot be configured from
                // this screen.
                if (TextUtils.isEmpty(psw)) {
                    Toast.makeText(this, R.string.wifi_pass_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                mTvCountValue.setVisibility(View.VISIBLE);
                lstMac.clear();
                isStart = true;
                isThreadDisable = false;
                // Appends the bind code to the SSID in the field itself, so "HomeNet" with code
                // 1234 becomes "HomeNet@1234". doAirKiss and the later re-sends all encode that
                // combined value.
                ssid = ssid+"@"+bindcode;
                doAirKiss();
                mBtnAirkiss.setText(getText(R.string.btn_stop_conf));


                // Registers the bind code with the server in parallel with the UDP broadcast; the
                // callback persists it on success.
                auxRegBinding(bindcode);
                if (null != countDown) countDown.cancel();

                mTvCountValue.setVisibility(View.VISIBLE);
                // 60 seconds total with one-second ticks. Any earlier timer was cancelled just
                // above, so only one CountDownT runs.
                countDown = new CountDownT(60000, 1000);
                countDown.start();

                // The topics are cleared so runnableWait keeps polling until both are set again
                // during this attempt, rather than accepting values left from before.
                configData.setMqttPublishTopic("");
                configData.setMqttSubscribeTopic("");
                // Starts the success poll 1.5 s after the broadcast begins.
                mWaitHandler.postDelayed(runnableWait, TIME_WAIT);

                ToastUtils.showLong("网络配接中，请等候 ...");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.getHttpLoginInfo");
                sendBroadcast(intent);

                break;
            case R.id.btnFindHomeWifiOneShot:
                if (null==wifiAdmin){
                    ToastUtils.showShort(getString(R.string.wifiConf_init_fail));
                    return;
                }
                // Rescans and rebuilds the spinner from WifiAdmin's current list.
                wifiAdmin.startScan();
                initWifiSpinner();
                ToastUtils.showShort(getString(R.string.wifiConf_wifiScanFinish));
                break;
            case R.id.tvApWifiConfig:
                // Clears the AirKiss flag before switching to the tips screen in config mode 0,
                // then closes this screen.
                ShowInfoActivity.isWifiAirKissConfig = false;
                Intent intentApConfig = new Intent(WifiAirKissActivity.this, ConfigTipsActivity.class);
                intentApConfig.putExtra("ConfigMode", 0);
                startActivity(intentApConfig);
                finish();
                break;
            case R.id.tv_home_ssid:
                // On a 5 GHz connection only two static flags are set.
                if (is5GWifi) {
                    CapacitorApp.isEnterSystemSettingUi = true;
                    ShowInfoActivity.isWifiAirKissConfig=true;
                }
                break;
        }
    }

    /**
     * Starts one broadcast-and-listen round. The send runs on an io thread and the receive on a
     * new thread, and both deliver results on the main thread.
     */
    private void doAirKiss() {
        // Cancels any earlier round first, so a re-send at 40 or 20 seconds does not leave two
        // listeners competing for the receive port.
        if (null != sendSubscribe && !sendSubscribe.isUnsubscribed()) sendSubscribe.unsubscribe();
        if (null != receiveSubscribe && !receiveSubscribe.isUnsubscribed())
            receiveSubscribe.unsubscribe();

        // Broadcast the AirKiss-encoded values as UDP packet lengths
        sendSubscribe = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Only the packet length carries data, so this zero-filled buffer is shared by all
                // packets. Each encoded value must be at most 1500, or the DatagramPacket
                // constructor throws and the round ends in onError.
                byte[] sendData = new byte[1500];
                AirKissEncoder akE = new AirKissEncoder(ssid, psw);
                DatagramSocket sendSocket = null;
                DatagramPacket sendPacket;
                try {
                    sendSocket = new DatagramSocket();
                    sendSocket.setBroadcast(true);
                    int[] datas = akE.getEncodedData();
                    // Sends one broadcast packet per encoded value to CommonData.airKissHost on
                    // port 10000, in encoder order. A value of 73 becomes a 73-byte packet.
                    for (int i : datas) {
                        sendPacket = new DatagramPacket(sendData, i,
                                InetAddress.getByName(CommonData.airKissHost), 10000);
                        sendSocket.send(sendPacket);
                        // A 4 ms gap between packets. The full sequence is sent once per call, and
                        // more rounds come only from the re-sends in onTick.
                        Thread.sleep(4);
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                    e.printStackTrace();
                    LogUtils.e(TAG, e.getMessage());

                } finally {
                    if (sendSocket != null) {
                        sendSocket.close();
                        sendSocket.disconnect();
                    }
                    LogUtils.d(TAG, "sendSocket.close");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.d(TAG, "airkiss send onCompleted!");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {
                    }
                });


        // Wait for the device's reply on the AirKiss port
        receiveSubscribe = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                DatagramSocket receiveSocket = null;
                // Fixed local port the reply is expected on. If another socket already holds it,
                // the constructor throws and the error goes to onError.
                int PORT = 24333;
                int lenght = 15000;

                byte[] message = new byte[lenght];
                try {
                    receiveSocket = new DatagramSocket(PORT);
                    final DatagramSocket socket = receiveSocket;
                    // Unsubscribing (a retry, or leaving the screen) closes the socket, so its port is free again.
                    subscriber.add(Subscriptions.create(new Action0() {
                        @Override
                        public void call() {
                            socket.close();
                        }
                    }));
                    // Each receive waits at most 30 s. A timeout throws an IOException, which ends
                    // this round through onError.
                    receiveSocket.setSoTimeout(30000);
                    DatagramPacket dp = new DatagramPacket(message, message.length);
                    String result = "";
                    // Loops until a datagram yields a non-empty hex string, then emits that string
                    // once, completes and exits.
                    while (true) {
                        Log.d("status", "running");
                        receiveSocket.receive(dp);
                        // Only the received bytes are converted: the 15000-byte buffer is cut to
                        // dp.getLength before hex encoding.
                        result = Str_Hex.byte2hex(Arrays.copyOf(dp.getData(), dp.getLength()));
                        if (!TextUtils.isEmpty(result)) {
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                            break;
                        }
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                    e.printStackTrace();
                    LogUtils.e(TAG, e.getMessage());
                } finally {
                    if (receiveSocket != null) {
                        receiveSocket.close();
                        receiveSocket.disconnect();
                    }
                    LogUtils.d(TAG, "receiveSubscribe finally");
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        LogUtils.d(TAG, "airkiss receive onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
    }

    /**
     * Returns the screen to its idle state: stopped, button enabled with its start label,
     * countdown hidden and reset to 60. The stop path and CountDownT.onFinish both post it to the
     * UI thread.
     */
    private Runnable confPost = new Runnable() {
        @Override
        public void run() {
            isStart=false;
            isThreadDisable=true;
            mBtnAirkiss.setEnabled(true);
            mBtnAirkiss.setText(getText(R.string.btn_conf));
            mTvCountValue.setVisibility(View.GONE);
            mTvCountValue.setText("60");
        }
    };

    /**
     * If a run is still active when the screen leaves the foreground, the failure is reported to
     * the server before stopConfig marks the run stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isStart) {
            auxRegBindingErr();
        }
        stopConfig();
    }

    /**
     * Back during a run stops it first, and the key still goes to super, which leads on to
     * onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK  &&  isStart){
            stopConfig();
        }
        return super.onKeyDown( keyCode, event );
    }

    /**
     * Marks the run stopped and disables the config button; confPost is what enables it again.
     * When no run is active, only isThreadDisable changes.
     */
    private void stopConfig(){
        isThreadDisable=true;
        if (isStart) {
            isStart = false;
            mBtnAirkiss.setEnabled(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏
            }

        }
        if (config.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
            if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            }
        }
    }

    /**
     * The constant order matters: getWifiApState indexes these constants by position, so 0 is
     * DISABLING through 4 FAILED.
     */
    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    public boolean isWifiApEnabled() {
        return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    /**
     * Reads the hotspot state through the hidden getWifiApState method by reflection, and maps any
     * failure to FAILED.
     */
    private WIFI_AP_STATE getWifiApState() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        try {
            Method method = wifi.getClass().getMethod("getWifiApState");
            int result = (Integer) method.invoke(wifi);
            // States reported from 10 upwards are mapped onto the enum ordinals
            if (result >= 10) {
                result = result - 10;
            }
            // A reported 13 becomes 3, which is WIFI_AP_STATE_ENABLED; 2 stays ENABLING. A value
            // such as 15 becomes 5, which is out of range; the exception is caught and FAILED is
            // returned.
            return Objects.requireNonNull(WIFI_AP_STATE.class.getEnumConstants())[result];
        } catch (Exception e) {
            e.printStackTrace();
            return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
    }

    /**
     * Fills the SSID label on each start: from the Wi-Fi connection, from the hotspot
     * configuration when acting as a hotspot, or with an error when Wi-Fi is off. Any exception in
     * this method is caught and only logged.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String ssid = null;
        try {
            int currentapiVersion = getAndroidSDKVersion();
            WifiManager mWifiMgr = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (mWifiMgr.isWifiEnabled()) {
                WifiInfo info = mWifiMgr.getConnectionInfo();
                if (info != null) {
                    ssid = info.getSSID();
                    // Above API 16, getSSID returns the name wrapped in double quotes, so they are
                    // stripped here.
                    if (currentapiVersion > 16) {
                        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                            ssid = ssid.substring(1, ssid.length() - 1);
                        }
                    }
                }
                // Android reports "<unknown ssid>" when the name is withheld. The code then finds
                // the name among the configured networks by matching the connection's network id.
                if ("<unknown ssid>".equals(ssid)) {
                    int nId = info.getNetworkId();
                    // Without fine location the method returns early, so the 5 GHz check below is
                    // skipped as well.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        textSsid.setTextColor(Color.RED);
                        textSsid.setText("Don't get the permission!");
                        return;
                    }
                    for (WifiConfiguration conf : mWifiMgr.getConfiguredNetworks()) {
                        if (conf.networkId == nId) {
                            ssid = conf.SSID;
                            break;
                        }
                    }
                }
                textSsid.setText(ssid);
            } else if (isWifiApEnabled()) {
                // Returns null when the reflective call fails, in which case ssid stays null and
                // the label is set to null.
                WifiConfiguration conf = getWifiApConfiguration();
                if (conf != null)
                    ssid = conf.SSID;
                textSsid.setText(ssid);

            } else {
                Toast.makeText(this,"网络不可用，请检查网络!",Toast.LENGTH_SHORT).show();
                if (!NetworkUtils.getWifiEnabled()){
                    textSsid.setTextColor(Color.RED);
                    textSsid.setText("错误：请检测系统Wifi开关是否打开.");
                }
            }

            // The 5 GHz warning runs only when some SSID was found. It sets is5GWifi, which the
            // SSID-label click handler reads.
            if (ssid != null) {
                is5GWifi = NetTools.isWifi5G(this);
                if (is5GWifi){
                    String error = ssid+" : 设备不支持5G wifi，如果不是2.4G和5G同账号、同密码，请更改手机wifi.";
                    ToastUtils.setMsgColor(Color.RED);
                    ToastUtils.showLong(error);
                    SoundUtils.playSound(R.raw.do_not_connet_5g_net);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Cancels the send and receive rounds, the countdown and any pending poll, so none of them
     * touch this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (null != sendSubscribe && !sendSubscribe.isUnsubscribed()) sendSubscribe.unsubscribe();
        if (null != receiveSubscribe && !receiveSubscribe.isUnsubscribed())
            receiveSubscribe.unsubscribe();
        if (null != countDown) countDown.cancel();
        mWaitHandler.removeCallbacks(runnableWait);
        super.onDestroy();
        // Clears the static AirKiss flag that onCreate set, after the super call.
        ShowInfoActivity.isWifiAirKissConfig = false;
    }

    /**
     * Fetches the hotspot configuration through the hidden method by reflection; any failure is
     * logged and null is returned.
     */
    private WifiConfiguration getWifiApConfiguration() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifi.getClass().getMethod("getWifiApConfiguration");
            return (WifiConfiguration) method.invoke(wifi);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return null;
    }

    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            Log.e(e.toString(), e.getMessage());
        }
        return version;
    }

    /**
     * Posts phone code, comm id, phone id and the bind code as JSON, asynchronously, to the
     * registration endpoint; the reply goes to mAuxRegBindCallback.
     */
    private void auxRegBinding(String bindCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneCode", configData.getPhoneCode());
            jsonObject.put("commId", configData.getCommId());
            jsonObject.put("phoneId", configData.getPhoneIdCode());
            jsonObject.put("bindCode", bindCode);

            String url = "http://www.device-cloud.example/DeviceApp/hx_phone_reg/auxDeviceBind.html";
            HttpUtils.doPostAsyn(url, jsonObject.toString(), mAuxRegBindCallback, true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(getString(R.string.showA_login_error) + e.getMessage());
        }
    }

    /**
     * Handles the registration reply and persists the bind code only on a successful
     * phoneAuxRegBind event.
     */
    private final HttpUtils.CallBack mAuxRegBindCallback = new HttpUtils.CallBack() {
        @Override
        public void onRequestComplete(String result) {
            // A null or empty reply is ignored, with no toast or state change.
            if (result == null || "".equals(result)) {
                return;
            }
            try {
                final JSONObject jsonRsp = new JSONObject(result);
                int respType = jsonRsp.getInt("EventType");
                int respStatus = jsonRsp.getInt("EventStatus");
                // Saves the field bindcode, which is the same value auxRegBinding was called with
                // from the config button.
                if (respType == CommonData.EventType.phoneAuxRegBind && respStatus == CommonData.EventStatus.Success) {
                    LogUtils.d(TAG, "bing succes.");
                    configData.setBindingCode(bindcode);
                    configData.saveConfig();
                } else {
                    // A failure is shown to the user only when the status is Fail and a Describe
                    // text is present; any other non-success reply is silent.
                    if(jsonRsp.has("Describe")){
                        if (respStatus==CommonData.EventStatus.Fail){
                            String describe=jsonRsp.getString("Describe");
                            ToastUtils.showLong(describe);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e( "Phone one shot error! Error message：" + e.getMessage());
                ToastUtils.showLong( "Phone lone shot error! Error message：" + e.getMessage());
            }
        }
    };

    /**
     * Success poll, started 1.5 s after each press and rescheduled until it finds both MQTT
     * topics. Stale topics are cleared and re-requested; fresh ones end the run as a success and
     * relaunch the app.
     */
    Runnable runnableWait=new Runnable() {
        @Override
        public void run() {
            // Removes any other pending copy first, so at most one poll is queued even when it
            // reposts itself below.
            mWaitHandler.removeCallbacks(runnableWait);
            // Either topic still empty means no answer yet, so it tries again after TIME_WAIT.
            if (configData.getMqttSubscribeTopic().equals("") || configData.getMqttPublishTopic().equals("")) {
                mWaitHandler.postDelayed(runnableWait, TIME_WAIT);
            } else {
                String strTime = configData.getBindTime();
                long timePoint = 0;
                // With no stored bind time, timePoint stays 0, which measures the span from the
                // epoch and so takes the stale branch below.
                if (!TextUtils.isEmpty(strTime)) {
                    timePoint = TimeUtils.string2Millis(strTime);
                }
                LogUtils.d(TAG, "一键配网中，接到订阅主题的信息.");
                // The span is taken with a 60000 ms unit, so timeSub counts minutes between now
                // and the stored bind time.
                long timeSub = TimeUtils.getTimeSpan(System.currentTimeMillis(), timePoint, 60000);
                // A bind time more than 3 minutes old is treated as left from an earlier attempt.
                // Topics and bind time are cleared, the login-info broadcast is sent again, and
                // polling continues.
                if (timeSub > 3) {
                    configData.setMqttSubscribeTopic("");
                    configData.setMqttPublishTopic("");
                    configData.setBindTime("");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.getHttpLoginInfo");
                    sendBroadcast(intent);
                    mWaitHandler.postDelayed(runnableWait, TIME_WAIT);
                    LogUtils.e(TAG, "Time is out of date, greater than 3 minutes.");
                } else {
                    // Success stops the run and the timer, persists the rebind flag, then
                    // relaunches the app.
                    isStart = false;
                    if (null != countDown) countDown.cancel();
                    configData.setRebindSuccessFlag(true);
                    configData.saveConfig();
                    LogUtils.d(TAG, "配网成功！");
                    ToastUtils.showLong(getString(R.string.tip_connect_success));
                    AppUtils.relaunchApp();
                }
            }

        }
    };


    /**
     * Reports a failed or abandoned bind, with the comm id as EventData. The stop button, onStop
     * and CountDownT.onFinish all call it.
     */
    private void auxRegBindingErr() {
        // Fetched through getInstance instead of the field.
        ConfigData configData = ConfigData.getInstance();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("EventType", CommonData.EventType.phoneAuxBindErr);
            jsonObject.put("EventStatus", CommonData.EventStatus.Unknow);
            jsonObject.put("EventData", configData.getCommId());

            String url = "http://www.device-cloud.example/DeviceApp/hx_phone_reg/auxBindError.html";
            HttpUtils.doPostAsyn(url, jsonObject.toString(), mAuxBindErrCallback, true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("auxRegBindingErr:" + e.getMessage());
        }
    }

    /**
     * Whatever the server returns, even null, visitor status and permission level are cleared and
     * saved.
     */
    private HttpUtils.CallBack mAuxBindErrCallback = new HttpUtils.CallBack() {
        @Override
        public void onRequestComplete(String result) {
            configData.setIsVistor(false);
            configData.setPermission(0);
            configData.saveConfig();
        }
    };

    /**
     * Drives the 60-second countdown label, periodic waiting toasts and the two re-sends. onFinish
     * marks the attempt as failed.
     */
    class CountDownT extends CountDownTimer {
        public CountDownT(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Fires only if the timer was not cancelled first by a stop, a success in runnableWait or
         * onDestroy. It reports the bind error, enables the post-timeout dialog and resets the UI
         * through confPost.
         */
        @Override
        public void onFinish() {
            ToastUtils.showLong(R.string.tip_connect_fail);
            mBtnAirkiss.setText(R.string.btn_conf);
            mTvCountValue.setVisibility(View.GONE);
            auxRegBindingErr();
            isSixthSecond = true;
            runOnUiThread(confPost);
        }

        /**
         * Each tick shows the whole seconds remaining and may show a waiting toast or start a
         * re-send.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 44999 ms remaining shows 44.
            String str = String.valueOf((int) (millisUntilFinished / 1000));
            mTvCountValue.setText(str);
            int seconds = Integer.parseInt(str);
            // Every multiple of 5 seconds shows a red waiting toast, then the toast colour is
            // restored for other messages.
            if ((seconds % 5) == 0) {
                ToastUtils.setMsgColor(Color.RED);
                ToastUtils.showShort("请等候...");
                ToastUtils.setMsgColor(0xFEFFFFFF);
            }
            // Re-runs doAirKiss twice, at 40 and at 20 seconds remaining, with the same
            // bind-code-suffixed SSID, because ssid is not reset between ticks.
            if (seconds == 40 || seconds == 20) {
                bDoSeconding = true;
                doAirKiss();
            }
        }
    }

    /**
     * Registered in onResume and removed in onPause, so the label only follows Wi-Fi changes while
     * the screen is in the foreground.
     */
    BroadcastReceiver wifiReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
                LogUtils.d(TAG,"---wifi状态改变");
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                // Wi-Fi switched off turns the SSID label into a red error message.
                if(wifiState==WifiManager.WIFI_STATE_DISABLED){
                    textSsid.setTextColor(Color.RED);
                    textSsid.setText("错误：请检测系统Wifi开关是否打开!");
                }
            }else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
                LogUtils.d(TAG,"---wifi连接状态改变");
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)){
                    NetworkUtils.getWifiEnabled();
                } else if(networkInfo.getState().equals(NetworkInfo.State.CONNECTED)){
                    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    is5GWifi = NetTools.isWifi5G(WifiAirKissActivity.this);
                    // On connect, a 5 GHz network triggers the warning toast and sound; otherwise
                    // the quoted SSID is shown without its quotes, in grey.
                    if (is5GWifi){
                        String error = wifiInfo.getSSID()+" : 设备不支持5G wifi，如果不是2.4G和5G同账号、同密码，请更改手机wifi.";
                        ToastUtils.setMsgColor(Color.RED);
                        ToastUtils.showLong(error);
                        SoundUtils.playSound(R.raw.do_not_connet_5g_net);
                    }else {
                        String ssid1 = wifiInfo.getSSID().substring(1,wifiInfo.getSSID().length()-1);
                        textSsid.setText(ssid1);
                        textSsid.setTextColor(Color.parseColor("#B3B3B3"));
                    }
                }
            }
        }
    };

    /**
     * Before the countdown has expired, back simply closes the screen; after it has expired, the
     * user is asked first.
     */
    @Override
    public void onBackPressed() {
        if (isSixthSecond) {
            showAlertDialog();
        } else {
            finish();
        }
    }

    /**
     * After a timeout the device may still have joined. This dialog asks whether it played its
     * greeting; yes relaunches the app, and no closes the screen.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示：");
        builder.setMessage("是否听到兔子设备发出 “hello，我是芽仔，我来了” 的声音？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppUtils.relaunchApp();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Registers wifiReceiver for Wi-Fi on/off and connection-state broadcasts; onPause removes it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * Unregisters the receiver that onResume registered, so each resume and pause stays paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(wifiReceiver);
    }
}
