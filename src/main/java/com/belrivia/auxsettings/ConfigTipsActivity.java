/*
 * Shows the instructions for one of three network setup modes, picked by the "ConfigMode" intent
 * extra, and sends the Next button to the matching setup screen. In Bluetooth mode (2) it starts a
 * ViseBle scan at creation and keeps its state in the button's label: disabled while scanning, the
 * confirm label once the named device is seen, and the rescan label when a scan ends without it.
 * onClick reads that label to decide between scanning again and opening the Bluetooth setup
 * screen, and onDestroy stops the scan and clears ViseBle only in that mode.
 */
package com.belrivia.auxsettings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrivia.airkiss.WifiAirKissActivity;
import com.belrivia.yar_ten.BaseActivity;
import com.belrivia.yar_ten.R;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.wh.media.SoundUtils;
import com.wh.util.LogUtils;
import com.wh.util.ToastUtils;

import java.util.Arrays;

public class ConfigTipsActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "ConfigTipsActivity";
    //0:传统方式配网，1:快捷键长按方式一键配网，2：蓝牙配网
    private int configMode;

    // 布局
    private ConstraintLayout layDoubleKey;
    private RelativeLayout layOneKey;
    private ConstraintLayout layTradition;
    private RelativeLayout rlay_wifiBack_OneShot;

    // 按钮
    private Button btnNext;

    //蓝牙
    private final ScanCallback mScanCallbackS = new ScanCallback(new IScanCallback() {
        @Override
        public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
            // Runs for each advertisement found; devices with no name are skipped, and only the
            // exact name yarE_xr872 counts as a match. The scan keeps running after a match, and
            // the raw scan record is only logged.
            String name = bluetoothLeDevice.getName();
            if (name != null) {
                if (name.equals("yarE_xr872")) {
                    LogUtils.d(TAG, "Find ble device : yarE_xr872 .");

                    //获取广播数据
                    byte[] scanRecord = bluetoothLeDevice.getScanRecord();
                    LogUtils.d(TAG, bluetoothLeDevice.getAddress() + "@@" + Arrays.toString(scanRecord));

                    // The label set here is the state that onScanFinish and onClick test with
                    // equals, so the confirm and rescan strings must match exactly wherever they
                    // are set or compared.
                    btnNext.setEnabled(true);
                    btnNext.setTextColor(Color.WHITE);
                    btnNext.setText("确定");
                }
            }
        }

        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            LogUtils.d(TAG, "onScanFinish");
            // The device was found in this scan: the button stays on to the Bluetooth setup.
            if (btnNext.getText().toString().equals("确定")) {
                return;
            }
            // No match in this round: the button is re-enabled with the rescan label, so a tap
            // starts a new scan.
            btnNext.setEnabled(true);
            btnNext.setTextColor(Color.WHITE);
            btnNext.setText("重新扫描");
        }

        @Override
        public void onScanTimeout() {
            LogUtils.e(TAG, "onScanTimeout");
            // Unlike onScanFinish, this does not check for the confirm label, so a timeout sets
            // the rescan label even after a match.
            btnNext.setEnabled(true);
            btnNext.setTextColor(Color.WHITE);
            btnNext.setText("重新扫描");
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_tips);

        // 布局
        layDoubleKey = (ConstraintLayout) findViewById(R.id.layDoubleKey);
        layOneKey = (RelativeLayout) findViewById(R.id.layOneKey);
        layTradition = (ConstraintLayout) findViewById(R.id.layTradition);
        rlay_wifiBack_OneShot = (RelativeLayout) findViewById(R.id.rlay_wifiBack_OneShot);
        rlay_wifiBack_OneShot.setOnClickListener(this);

        // 按钮
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        // The mode defaults to 0 when the extra is absent. Any value other than 1 or 2 shows the
        // traditional layout, while onClick acts only on 0, 1 and 2.
        configMode = getIntent().getIntExtra("ConfigMode", 0);
        if (configMode == 1) {
            layOneKey.setVisibility(View.VISIBLE);
            layDoubleKey.setVisibility(View.INVISIBLE);
            layTradition.setVisibility(View.INVISIBLE);
        } else if (configMode == 2) {
            layOneKey.setVisibility(View.INVISIBLE);
            layDoubleKey.setVisibility(View.VISIBLE);
            layTradition.setVisibility(View.INVISIBLE);

            // 开启蓝牙扫描
            btnNext.setEnabled(false);
            btnNext.setTextColor(Color.GRAY);
            btnNext.setText("蓝牙扫描中，请稍等...");
            btInit();

            // 判断蓝牙是否打开，如果未打开则打开
            if (!ViseBle.getInstance().isOpened()) {
                ToastUtils.showLong("检测到蓝牙没有打开，正在打开......");
                ViseBle.getInstance().getBluetoothAdapter().enable();
                btInit();
            }
        } else {
            layOneKey.setVisibility(View.INVISIBLE);
            layDoubleKey.setVisibility(View.INVISIBLE);
            layTradition.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Plays each time the screen becomes visible, including on return from the background, not
        // only on first creation.
        SoundUtils.playSound(R.raw.click_key_into_config_mode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlay_wifiBack_OneShot:
                finish();
                break;

            case R.id.btnNext:
                if (configMode == 1) {
                    Intent intent;
                    intent = new Intent(ConfigTipsActivity.this, WifiAirKissActivity.class);
                    startActivity(intent);
                    // Finishing here means Back from the next screen does not come back to these
                    // instructions.
                    finish();
                } else if (configMode == 2) {
                    // Only the rescan label restarts the scan; it reuses the existing
                    // configuration and callback rather than calling btInit again. Any other label
                    // that can be tapped is the confirm label, which opens the Bluetooth setup
                    // screen.
                    if (btnNext.getText().equals("重新扫描")) {
                        btnNext.setEnabled(false);
                        btnNext.setTextColor(Color.GRAY);
                        btnNext.setText("蓝牙扫描中，请稍等...");
                        ViseBle.getInstance().startScan(mScanCallbackS);
                    } else {
                        Intent intent;
                        intent = new Intent(ConfigTipsActivity.this, BleAuxConfigWifiActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (configMode == 0) {
                    Intent intent;
                    intent = new Intent(ConfigTipsActivity.this, WifiConnSettingsActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only mode 2 started a scan, so only then is it stopped and the ViseBle state cleared.
        if (configMode == 2) {
            ViseBle.getInstance().stopScan(mScanCallbackS);
            ViseBle.getInstance().clear();
        }
    }

    /**
     * Sets ViseBle's timeouts and retry counts (scan timeout 10000 ms, up to 3 connections), then
     * inits it with this activity and starts a scan whose results come back through
     * mScanCallbackS.
     */
    private void btInit() {
        ViseBle.config().setScanTimeout(10000).    //扫描超时时间
                setScanRepeatInterval(8000). //扫描连接时间间隔
                setConnectTimeout(10000).     //连接超时时间
                setOperateTimeout(1000).      //设置数据操作超时时间
                setConnectRetryCount(3).      //设置连接失败重试次数
                setConnectRetryInterval(1000). //设置连接失败重试间隔时间
                setOperateRetryCount(3).      //设置数据操作失败重试次数
                setOperateRetryInterval(1000).//设置数据操作失败重试间隔时间
                setMaxConnectCount(3);        //设置最大连接设备数量

        ViseBle.getInstance().init(this);

        // 开启扫描
        ViseBle.getInstance().startScan(mScanCallbackS);
        LogUtils.d(TAG, "Bt scan start.");
    }
}
