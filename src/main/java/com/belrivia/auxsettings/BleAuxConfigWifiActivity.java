/*
 * On opening, the screen fills the SSID with the phone's current network, starts a 10-second BLE
 * scan and makes a bind code that is registered with the platform in the background. The scan
 * looks for a device named yarE_xr872; the first match is kept, scanning stops and the send button
 * is enabled. Sending checks that both fields are filled, packs ssid, passwd and bindCode into
 * JSON and hands it to BleDataPacketProtocol with the WF head and the set-WiFi command. The bind
 * code is saved to ConfigData only when the platform's reply reports success.
 */
package com.belrivia.auxsettings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrivia.data.BleDataPacketProtocol;
import com.belrivia.data.CommonData;
import com.belrivia.data.ConfigData;
import com.belrivia.yar_ten.BaseActivity;
import com.belrivia.yar_ten.R;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.wh.net.WifiAdmin;
import com.wh.tools.HttpUtils;
import com.wh.util.LogUtils;
import com.wh.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * BLE-assisted network setup: finds the device ("yarE_xr872") and sends it the router's SSID and
 * password, with a bind code made when the screen opens and registered on the platform (as the
 * other setup screens do), in BleDataPacketProtocol packets.
 */
public class BleAuxConfigWifiActivity extends BaseActivity implements View.OnClickListener {
    /** Message type of the WiFi settings packet ("WF"). */
    public static final byte[] PACKET_HEAD = {0x57, 0x46};
    /** Command: set the router's WiFi. */
    public static final byte CMD_SET_WIFI = 0x01;

    private EditText mEtSsid, mEtPassword;
    private TextView mTvStatus;
    private Button mBtnSend;
    /**
     * Null until the scan finds the device. The send button stays disabled until then, so the send
     * path in onClick only runs once this is set.
     */
    private BluetoothLeDevice mDevice;
    /**
     * Made once each time the screen opens; the same code is registered with the platform and sent
     * to the device.
     */
    private String bindCode;

    private final ScanCallback mScanCallback = new ScanCallback(new IScanCallback() {
        @Override
        public void onDeviceFound(final BluetoothLeDevice device) {
            // Only the exact name matches; devices with no name are skipped, because equals on
            // null returns false.
            if (!"yarE_xr872".equals(device.getName())) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDevice = device;
                    // Scanning stops at the first match, so when several such devices are around,
                    // the first one reported is used.
                    ViseBle.getInstance().stopScan(mScanCallback);
                    mTvStatus.setText("yarE_xr872  " + device.getAddress());
                    mBtnSend.setEnabled(true);
                }
            });
        }

        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            // Shows the no-device label only if nothing matched before the scan ended.
            if (mDevice == null) {
                mTvStatus.setText(R.string.label_ble_no_device);
            }
        }

        @Override
        public void onScanTimeout() {
            mTvStatus.setText(R.string.label_ble_no_device);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_aux_config_wifi);
        mEtSsid = findViewById(R.id.et_ble_ssid);
        mEtPassword = findViewById(R.id.et_ble_password);
        mTvStatus = findViewById(R.id.tv_ble_status);
        mBtnSend = findViewById(R.id.btn_ble_send);
        mBtnSend.setOnClickListener(this);
        mBtnSend.setEnabled(false);
        findViewById(R.id.rlay_ble_back).setOnClickListener(this);
        mEtSsid.setText(new WifiAdmin(this).getWifiConnectedSsid());

        ViseBle.config().setScanTimeout(10000);
        ViseBle.getInstance().init(this);
        ViseBle.getInstance().startScan(mScanCallback);

        bindCode = CommonData.createBindCode();
        auxRegBinding(bindCode);
    }

    @Override
    public void onClick(View v) {
        // The back row and the send button share this listener, so any click that is not back is a
        // send.
        if (v.getId() == R.id.rlay_ble_back) {
            finish();
            return;
        }
        String ssid = mEtSsid.getText().toString();
        String password = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            ToastUtils.showShort(R.string.wifiConf_FirstConnectToRouter);
            return;
        }
        // An empty password is refused as well as an empty SSID.
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(R.string.wifiConf_passwordIsEmpty);
            return;
        }
        // The JSON is encoded as UTF-8 and sent as the payload of one set-WiFi message. The bind
        // code is the one made in onCreate, whatever the platform replied.
        JSONObject wifi = new JSONObject();
        try {
            wifi.put("ssid", ssid);
            wifi.put("passwd", password);
            wifi.put("bindCode", bindCode);
        } catch (JSONException e) {
            return;
        }
        BleDataPacketProtocol.getInstance().sendData(mDevice, PACKET_HEAD, CMD_SET_WIFI,
                wifi.toString().getBytes(StandardCharsets.UTF_8));
        ToastUtils.showLong(R.string.wifiConf_data_status);
    }

    /** Registers the bind code on the platform and saves it once the platform accepts it. */
    private void auxRegBinding(final String code) {
        final ConfigData configData = ConfigData.getInstance();
        JSONObject request = new JSONObject();
        try {
            request.put("phoneCode", configData.getPhoneCode());
            request.put("commId", configData.getCommId());
            request.put("phoneId", configData.getPhoneIdCode());
            request.put("bindCode", code);
        } catch (JSONException e) {
            return;
        }
        HttpUtils.doPostAsyn(CommonData.auxDevRegBindUrl, request.toString(), new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // No reply, or an empty one, leaves the stored bind code unchanged.
                if (result == null || result.isEmpty()) {
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(result);
                    // The code is saved only when the reply answers this registration and reports
                    // success. A missing key throws JSONException, which is only logged.
                    if (reply.getInt("EventType") == CommonData.EventType.phoneAuxRegBind
                            && reply.getInt("EventStatus") == CommonData.EventStatus.Success) {
                        configData.setBindingCode(code);
                        configData.saveConfig();
                    }
                } catch (JSONException e) {
                    LogUtils.e("BleAuxConfigWifi", "bad bind reply: " + e.getMessage());
                }
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the scan started in onCreate when the screen goes away.
        ViseBle.getInstance().stopScan(mScanCallback);
    }
}
