/*
 * Scans over BLE when the dialog is created and lists each sensor clip whose advert matches one of
 * two 4-byte prefixes, with one row per address. Found devices are kept in mClips in the same
 * order as the adapter rows, so a tapped row's position picks its device. Choosing a clip stores
 * its address in ConfigData and StaticValues and broadcasts a config update command. Stopping the
 * dialog stops the scan.
 */
package com.belrivia.auxsettings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrivia.bt.StaticValues;
import com.belrivia.data.ConfigData;
import com.belrivia.service.BackgroundService;
import com.belrivia.yar_ten.R;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.wh.util.ArrayUtils;
import com.wh.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for sensor clips (the LN-200H and LN-200c adverts BackgroundService reads), lists them and
 * binds the one chosen: its address is saved and BackgroundService reloads its configuration.
 */
public class BindSensorDialog extends Dialog {
    private static final byte[] LN200H = {0x03, 0x03, 0x0A, 0x18};
    private static final byte[] LN200C = {0x11, (byte) 0xFF, 0x4C, 0x4E};

    private final Activity mActivity;
    /**
     * Devices listed so far. This list is written only on the UI thread and matches mAdapter's
     * rows index for index.
     */
    private final List<BluetoothLeDevice> mClips = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mTvTitle;

    private final ScanCallback mScanCallback = new ScanCallback(new IScanCallback() {
        @Override
        public void onDeviceFound(final BluetoothLeDevice device) {
            // Compares the slice of the scan record cut at 3 and 7 with the LN200H and LN200C
            // prefixes. Any other device is ignored before the UI is touched.
            byte[] type = ArrayUtils.subArray(device.getScanRecord(), 3, 7);
            if (!ArrayUtils.equals(type, LN200H) && !ArrayUtils.equals(type, LN200C)) {
                return;
            }
            // The duplicate check and both adds run on the UI thread, so mClips and the adapter
            // grow together and a device reported again adds no second row.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (BluetoothLeDevice known : mClips) {
                        if (known.getAddress().equals(device.getAddress())) {
                            return;
                        }
                    }
                    mClips.add(device);
                    // A null name gives just the address; otherwise the row is the name, two
                    // spaces, then the address.
                    mAdapter.add((device.getName() == null ? "" : device.getName() + "  ") + device.getAddress());
                    mTvTitle.setText(R.string.label_bind_found);
                }
            });
        }

        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
        }

        @Override
        public void onScanTimeout() {
        }
    });

    public BindSensorDialog(@NonNull Context context, int themeResId, Activity activity) {
        super(context, themeResId);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_sensor);
        mTvTitle = findViewById(R.id.tv_bind_title);
        ListView list = findViewById(R.id.lv_bind_sensor);
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bind(mClips.get(position));
            }
        });
        findViewById(R.id.btn_bind_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The scan ends by itself after 20 seconds; onStop ends it sooner if the dialog closes
        // first.
        ViseBle.config().setScanTimeout(20000);
        ViseBle.getInstance().init(getContext());
        ViseBle.getInstance().startScan(mScanCallback);
    }

    private void bind(BluetoothLeDevice clip) {
        ConfigData configData = ConfigData.getInstance();
        // The address is saved before the broadcast, so the service reloading its configuration
        // reads the new clip.
        configData.setClampBtAddress(clip.getAddress());
        configData.saveConfig();
        StaticValues.deviceName = clip.getName();
        StaticValues.deviceAddress = clip.getAddress();
        Intent intent = new Intent("android.intent.action.hsControlCmd");
        intent.putExtra("msgType", BackgroundService.CMD_CONFIG_UPDATE);
        mActivity.sendBroadcast(intent);
        ToastUtils.showShort(R.string.label_bind_done);
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the scan started in onCreate when the dialog leaves the screen.
        ViseBle.getInstance().stopScan(mScanCallback);
    }
}
