/*
 * Provisions a device over Wi-Fi: the phone joins the device's open "HS_" hotspot, then a TCP
 * client sends the chosen home-router SSID, password, broker URL and binding data to the device as
 * JSON. On creation the activity scans Wi-Fi, fills the router and device spinners, and posts a
 * freshly generated bind code to a server; a successful reply stores that code in ConfigData, and
 * the router JSON later reads it from there. Worker threads and the socket report back through
 * mHandler, which shows toasts, sends the router settings, stores the returned serial number and
 * restarts the app. MyScanHandler retries scans while no "HS_" network is visible, and
 * runnableWait polls ConfigData every 2500 ms after sending until MQTT topics appear, then
 * relaunches the app.
 */
package com.belrivia.auxsettings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrivia.airkiss.WifiAirKissActivity;
import com.belrivia.data.CommonData;
import com.belrivia.data.ConfigData;
import com.belrivia.yar_ten.BaseActivity;
import com.belrivia.yar_ten.CapacitorApp;
import com.belrivia.yar_ten.R;
import com.wh.net.WifiAdmin;
import com.wh.net.tcp.ClientSocket;
import com.wh.tools.CheckUtils;
import com.wh.tools.HttpUtils;
import com.wh.util.AppUtils;
import com.wh.util.LogUtils;
import com.wh.util.NetworkUtils;
import com.wh.util.TimeUtils;
import com.wh.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiConnSettingsActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    private final String TAG="WifiConnSettingActivity";
    private RelativeLayout mRLayBack;
    private Button mBtnWifi, mBtnConfirm;
    private Button mBtnSettingUi;
    private TextView tip_try_oneshot_wifi_connect;
    private Button mBtnBtScan,mBtnWifiScan;
    private LinearLayout mLaySevIpAddr;
    private EditText mEtRouterPasswd, mEtSevIpAddr;
    private ConfigData configData;

    /**
     * Shared by scanning, the hotspot connect and reConnectRouter; MyScanHandler creates a new one
     * if this is null.
     */
    public WifiAdmin wifiAdmin ;
    /**
     * Starts as the SSID the phone is joined to; on confirm it is replaced by the router spinner's
     * selection, UTF-8 converted if it holds Chinese text, then sent in the router JSON and reused
     * by reConnectRouter.
     */
    private String curSSID="";
    private String curPassWord="";
    /**
     * Read from the current connection on confirm and joined as an open network, so devPasswd is
     * passed only to satisfy the connect signature.
     */
    private String devSSID="";
    private String devPasswd="";
    private String btAddress="";

    private int workMode=0;
    private String phoneId="null";
    /**
     * Shown in a field that stays disabled until a long press on its layout; the field's text is
     * read back into this value on confirm.
     */
    private String brokerUrl= CommonData.brokerUrl;

    private ArrayList<String> mBtAddrArrList;
    private ArrayList<String> mWifiSSIDArrList;
    private List<ScanResult> mWifiAPList;

    /**
     * Drives the automatic rescan loop; onStop nulls it, and initWifiSpinner creates a new one
     * when a retry is needed.
     */
    private MyScanHandler myScanHandler;

    private Spinner mSpinBtAddr,mSpinRouterSSID,mSpinDevSSID,mSpinBind;
    private CheckBox mCbEyePwd;
    //tcp
    private String bindCode="";
    /**
     * Rebuilt on each successful hotspot connect; the old instance is told to exit first, and the
     * GET_MSG branch nulls it after the reboot command.
     */
    private ClientSocket mClientSocket=null;
    //end
    ArrayList<String> spinDevs = new ArrayList<String>();
    private boolean bBtScanFinsh=false;

    /**
     * Message codes for mHandler; each value is distinct so the switch can tell them apart.
     * XR871_NET_MSG carries its text under "ESPMSG" and also re-enables the confirm button.
     */
    private final int GET_MSG = 1891;
    private final int THREAD_START = 1892;
    private final int SEND_MSG_SUCCESS = 1893;
    private final int SEND_MSG_ERROR = 1894;
    private final int BT_SCAN_FINSH = 1895;
    private final int RE_BOOT_APP = 1896;
    private final int XR871_NET_MSG = 1897;
    private final int WIFI_SCAN_NOW = 1898;
    /**
     * Capped at 10 by MyScanHandler and reset to 0 when a device network is found or the loop
     * gives up.
     */
    private int time = 0;//Wifi扫描次数
    private ArrayAdapter<String> adapterDev;
    private TextView tip_auto_scan;

    /**
     * Order matters here: wifiAdmin and both spinners must be set before initWifiSpinner, which
     * reads the scan list and sets their adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_conn_settings);
        tip_auto_scan = findViewById(R.id.tip_auto_scan);
        mRLayBack = ((RelativeLayout) findViewById(R.id.rlay_wifiBack));
        mBtnWifi = ((Button) findViewById(R.id.btnFindHomeWifi));
        mRLayBack.setOnClickListener(this);
        mBtnWifi.setOnClickListener(this);

        configData = ConfigData.getInstance();

        mEtRouterPasswd = ((EditText) findViewById(R.id.etHomeWifiPwd));
        mEtRouterPasswd.setText("");
        // Masked by default; the eye checkbox switches between masked and plain text in
        // onCheckedChanged.
        mEtRouterPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mBtnConfirm = ((Button) findViewById(R.id.btnSendWifiInfoToDev));
        mBtnConfirm.setOnClickListener(this);
        mLaySevIpAddr = ((LinearLayout) findViewById(R.id.laySevIpAddr));
        mLaySevIpAddr.setOnLongClickListener(onLongClickListener);
        mEtSevIpAddr = (EditText) findViewById(R.id.etSevIpAddr);
        mEtSevIpAddr.setText(brokerUrl);
        // Read-only until the long-press listener on mLaySevIpAddr enables it.
        mEtSevIpAddr.setEnabled(false);
        mBtnBtScan = ((Button) findViewById(R.id.btnFindBt));
        mBtnBtScan.setOnClickListener(this);

        // On a fresh instance the field is still null, so the else branch allocates the list that
        // the LE scan callback fills.
        if(mBtAddrArrList!=null){
            mBtAddrArrList.clear();
        }else{
            mBtAddrArrList=new ArrayList<>();
        }

        // Only a warning; scanning still goes ahead, though initWifiSpinner starts its retry loop
        // only when location is on.
        if (!isLocationEnabled()){
            ToastUtils.showShort(R.string.location_noOpen_tip);
        }
        myScanHandler = new MyScanHandler();

        mBtnWifiScan = ((Button) findViewById(R.id.btnFindLightWifi));
        mBtnWifiScan.setOnClickListener(this);

        wifiAdmin = new WifiAdmin(WifiConnSettingsActivity.this);
        wifiAdmin.startScan();
        curSSID = wifiAdmin.getWifiConnectedSsid();

        mSpinRouterSSID = ((Spinner) findViewById(R.id.spinHomeWifi));
        mSpinDevSSID = ((Spinner) findViewById(R.id.spinDevice));
        mCbEyePwd = ((CheckBox) findViewById(R.id.cb_cry_password));
        mCbEyePwd.setOnCheckedChangeListener(this);

        // Created but not started; the connect thread exits this instance and starts a new one
        // after joining the hotspot.
        mClientSocket=new ClientSocket(mHandler);

        mBtnSettingUi = (Button) findViewById(R.id.btnSettingUi);
        mBtnSettingUi.setOnClickListener(this);
        tip_try_oneshot_wifi_connect = (TextView)findViewById(R.id.tip_try_oneshot_wifi_connect);
        tip_try_oneshot_wifi_connect.setOnClickListener(this);
        initWifiSpinner();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The same bindCode is posted to the server here and stored in ConfigData only if the
        // server confirms it.
        bindCode=CommonData.createBindCode();
        auxRegStaBinding(bindCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlay_wifiBack:
                finish();
                break;
            case R.id.btnFindHomeWifi://Home AP Scan.
                // The scan button needs wifiAdmin, which onCreate and MyScanHandler create.
                if(wifiAdmin==null){
                    ToastUtils.showShort(getString(R.string.wifiConf_init_fail));
                    return;
                }
                // A new handler is made only if one exists; if onStop nulled it, initWifiSpinner
                // creates one when a retry is needed.
                if(myScanHandler!=null){
                    myScanHandler=null;
                    myScanHandler=new MyScanHandler();
                }
                // The spinners are rebuilt straight after requesting the scan, and the toast is
                // shown without waiting for any result.
                wifiAdmin.startScan();
                initWifiSpinner();
                ToastUtils.showShort(getString(R.string.wifiConf_wifiScanFinish));
                break;

            case R.id.btnFindLightWifi:
                // Sets the app-wide flag before handing off to the system wireless settings
                // screen.
                CapacitorApp.isEnterSystemSettingUi = true;
                NetworkUtils.openWirelessSettings();
                break;

            case R.id.btnSendWifiInfoToDev:
                // Disabled to block repeat taps; each early return re-enables it, and otherwise it
                // comes back when an XR871_NET_MSG is handled.
                mBtnConfirm.setEnabled(false);
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifi = wifiManager.getConnectionInfo();
                // WifiInfo reports the SSID wrapped in double quotes, so "\"HS_12\"" becomes HS_12
                // before the check below.
                devSSID = wifi.getSSID().replace("\"", "");
                // The phone must already be joined to the device's hotspot; the "HS_" text may
                // appear anywhere in the SSID.
                if(!devSSID.contains("HS_")){
                    ToastUtils.showShort(getString(R.string.wifiConf_startHS_));
                    mBtnConfirm.setEnabled(true);
                    return;
                }

                if(mSpinRouterSSID!=null) {
                    // With an empty router spinner the selected item is null, and curSSID keeps
                    // the SSID captured in onCreate.
                    Object behind = mSpinRouterSSID.getSelectedItem();
                    if(behind!=null){
                        curSSID = behind.toString();
                    }
                    if(curSSID.isEmpty()){
                        ToastUtils.showShort(getString(R.string.wifiConf_FirstConnectToRouter));
                        mBtnConfirm.setEnabled(true);
                        return;
                    }
                }
                curPassWord = mEtRouterPasswd.getText().toString();
                brokerUrl = mEtSevIpAddr.getText().toString();
                // An empty password stops the send, so a router without a password cannot be set
                // up through this button.
                if (curPassWord.isEmpty() || (curPassWord == null)) {
                    ToastUtils.showShort(getString(R.string.wifiConf_passwordIsEmpty));
                    mBtnConfirm.setEnabled(true);
                    return;
                }
                // The router SSID must differ from the hotspot the phone is on, or the device
                // would be told to join itself.
                if (devSSID.equals(curSSID)) {
                    ToastUtils.showShort(getString(R.string.wifiConf_reConnectRouter));
                    mBtnConfirm.setEnabled(true);
                    return;
                }

                ToastUtils.showLong(getString(R.string.wifiConf_waitWifiDeviceComm));
                if (CheckUtils.isChinese(curSSID)) {
                    curSSID = CheckUtils.toUtf8(curSSID);
                }
                // Polling for the MQTT topics starts here, before the hotspot connect has even
                // begun.
                mWaitHandler.postDelayed(runnableWait, 2500);
                Runnable connectionWifi = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs off the UI thread because the connect call can wait and be
                            // interrupted. Status 1, -1 and -2 each post a toast; any other status
                            // posts nothing, so the confirm button stays disabled.
                            int connStatus = wifiAdmin.connect(
                                    devSSID,
                                    WifiAdmin.WifiCipherType.WIFI_CIPHER_OPEN,
                                    devPasswd);
                            if(connStatus==1){
                                Log.d(TAG, "连接设备AP成功");
                                // Account state is reset and saved before the socket starts.
                                configData.setIsVistor(false);
                                configData.setPermission(0);
                                configData.saveConfig();
                                sendHandleMessage(XR871_NET_MSG,getString(R.string.wifiConf_connAP_finish));
                                /*--------send data to xr871--------*/
                                if(mClientSocket!=null){
                                    mClientSocket.exitThread();
                                }
                                mClientSocket=new ClientSocket(mHandler);
                                mClientSocket.start();
                            }else if(connStatus==-1){
                                sendHandleMessage(XR871_NET_MSG,getString(R.string.wifiConf_oh_fail));
                            }else if(connStatus==-2){
                                sendHandleMessage(XR871_NET_MSG,getString(R.string.wifiConf_system_wifiOperation));
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            LogUtils.e(TAG, e.getMessage());
                        }
                    }
                };
                Thread thread = new Thread(connectionWifi);
                if (thread.isAlive()) {
                    ToastUtils.showShort(getString(R.string.tip_wifi_connect_now));
                } else {
                    thread.start();
                }
                // Shown as soon as the thread starts, without waiting for the connect result.
                ToastUtils.showLong(getString(R.string.wifiConf_connectToAP));
                break;

            case R.id.btnSettingUi:
                CapacitorApp.isEnterSystemSettingUi = true;
                NetworkUtils.openWirelessSettings();
                break;
            case R.id.tip_try_oneshot_wifi_connect:
                // Opens the AirKiss activity as another way to configure the device.
                startActivity(new Intent(this,WifiAirKissActivity.class));
                break;
            default:
                break;
        }

    }
    /**
     * Returning true consumes the long press so it does not also count as a click.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v == mLaySevIpAddr) {
                mEtSevIpAddr.setEnabled(true);
                return true;
            }
            return false;
        }
    };

    /**
     * Position 1 sends the "null" text, so the device is not limited to one phone. Position 0
     * takes eight characters starting at index 3 of the stored phone id code, e.g. "ABC12345678X"
     * gives "12345678"; a code of 8 characters or fewer leaves phoneId unchanged.
     */
    private void initOtherSpinner(){
        mSpinBind = ((Spinner) findViewById(R.id.spinBindPhone));
        List<String> listValue = new ArrayList<String>();
        listValue.add(getString(R.string.wifiConf_one_to_one));
        listValue.add(getString(R.string.wifiConf_one_to_more));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, listValue);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        mSpinBind.setAdapter(adapter);
        mSpinBind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                TextView textSpin = (TextView) view;
                //3~11
                if(position==1){
                    phoneId="null";
                }else{
                    String temp=configData.getPhoneIdCode();
                    if(!TextUtils.isEmpty(temp) && temp.length()>8) {
                        phoneId = temp.substring(3, 11);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }
    /**
     * Rebuilds the router spinner from every scanned SSID and the device spinner from the "HS_"
     * ones. When no device network shows and location is on, it sends message 1 to MyScanHandler,
     * which starts the retry loop.
     */
    private void initWifiSpinner() {
        if(mWifiSSIDArrList!=null) {
            mWifiSSIDArrList.clear();
        }else{
            mWifiSSIDArrList=new ArrayList<String>();
        }
        // Both lists come straight from WifiAdmin, so whatever the clear above did is replaced
        // here.
        mWifiAPList = wifiAdmin.getWifiList();
        mWifiSSIDArrList = wifiAdmin.getSsidList(mWifiAPList);

        // The adapter gets its own copy because MyScanHandler clears mWifiSSIDArrList in place,
        // which would otherwise empty the router spinner's data.
        ArrayList<String> arrList = new ArrayList<String>();
        for (int l = 0; l < mWifiSSIDArrList.size(); l++) {
            arrList.add(l, mWifiSSIDArrList.get(l));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arrList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        mSpinRouterSSID.setAdapter(adapter);
        mSpinRouterSSID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                TextView txtSpin = (TextView) arg1;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        if(spinDevs!=null){
            spinDevs.clear();
        }else {
            spinDevs = new ArrayList<String>();
        }
        int index = 0;
        // For example, the scan list {Home, HS_A1, Office, HS_B2} gives spinDevs {HS_A1, HS_B2},
        // in scan order.
        for (int l = 0; l < mWifiSSIDArrList.size(); l++) {
            String temp=mWifiSSIDArrList.get(l);
            if((temp!=null)&&temp.contains("HS_")){
                spinDevs.add(index++, mWifiSSIDArrList.get(l));
            }
        }
        // Only an empty device list starts the retry loop, which keeps a found device from
        // triggering another one when MyScanHandler calls back in here.
        if(spinDevs.size()<1){
            if(isLocationEnabled()) {
                if (myScanHandler != null)
                    myScanHandler.sendEmptyMessage(1);
                else {
                    myScanHandler = new MyScanHandler();
                    myScanHandler.sendEmptyMessage(1);
                }
            }
        }
        adapterDev = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item,spinDevs);
        adapterDev.setDropDownViewResource(android.R.layout.simple_spinner_item);
        mSpinDevSSID.setAdapter(adapterDev);
        mSpinDevSSID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                TextView txtSpin = (TextView) arg1;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }
    /**
     * Nulling the handler means a later initWifiSpinner builds a fresh one. Clearing spinDevs
     * empties adapterDev's data, but the adapter is not notified.
     */
    @Override
    protected void onStop() {
        super.onStop();
        myScanHandler = null;
        if(spinDevs!=null) {
            spinDevs.clear();
        }
    }
    /**
     * Copies every character except each one equal to chElemoved, e.g. ("\"abc\"", '"') gives abc;
     * a null source throws.
     */
    public String deleteCharString(String sourceString, char chElemoved) {
        char ch;
        StringBuilder tempString = new StringBuilder();
        for (int i = 0; i < sourceString.length(); i++) {
            //charAt(0), charAt(1)......依次获取每一个字符的一种方法
            ch = sourceString.charAt(i);
            if (ch != chElemoved) {
                tempString.append(sourceString.charAt(i));
            }
        }
        return new String(tempString);
    }
    /**
     * Created on the UI thread while the activity is built, so it runs on the main looper; worker
     * threads and the ClientSocket reach the UI through it.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case XR871_NET_MSG:
                    // Key must match the "ESPMSG" key used by sendHandleMessage.
                    String receHandledMsg = msg.getData().getString("ESPMSG");
                    ToastUtils.showShort(receHandledMsg);
                    mBtnConfirm.setEnabled(true);
                    break;
                case GET_MSG:
                    Bundle bundle = msg.getData();
                    String rev = bundle.getString("MSG");
                    ToastUtils.showLong("rev data:"+rev);
                    if(rev!=null&&(!"".equals(rev))){
                        try {
                            // The reply must be JSON with a SerialNumber field; otherwise the
                            // JSONException is logged and nothing is saved.
                            JSONObject tcpMsgJson = new JSONObject(rev);
                            String tcpSerialNumer=tcpMsgJson.getString("SerialNumber");
                            configData.setmSerialNumber(tcpSerialNumer);
                            configData.setWifiCommunication(true);
                            configData.saveConfig();
                            //xr871 reboot
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //send xr871 reboot
                                    mClientSocket.sendData("xr871reboot");
                                    mClientSocket.exitThread();
                                    mClientSocket=null;
                                    reConnectRouter();
                                    mHandler.sendEmptyMessage(RE_BOOT_APP);
                                }
                            }).start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.e(TAG,e.getMessage());
                        }
                    }
                    break;
                case THREAD_START:
                    //send router settings to the device
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject wifiJson = new JSONObject();
                            try {
                                wifiJson.put("ssid", curSSID);
                                wifiJson.put("passwd", curPassWord);
                                wifiJson.put("brokerUrl", brokerUrl);
                                wifiJson.put("btLimitAddr", btAddress);
                                wifiJson.put("bindCode", configData.getBindingCode());
                                wifiJson.put("commId", configData.getCommId());
                                wifiJson.put("devLoginPath", "http://server.example/app/hx_binding/device_login.html");
                                wifiJson.put("devRegPath", "http://server.example/app/hx_dev_reg/add.html");
                                mClientSocket.sendData(wifiJson);
                                sendHandleMessage(XR871_NET_MSG,getString(R.string.wifiConf_data_status));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sendHandleMessage(XR871_NET_MSG,getString(R.string.wifiConf_data_fail));
                            }
                        }
                    }).start();
                    break;
                case RE_BOOT_APP:
                    // The reboot flag is saved before the relaunch so it survives the process
                    // restart.
                    configData.setRebootFlag(true);
                    configData.saveConfig();
                    AppUtils.relaunchApp();
                    break;
                case SEND_MSG_SUCCESS:{
                    String tempStr = msg.getData().getString("MSG");
                    ToastUtils.showShort(tempStr);
                    break;
                }
                case SEND_MSG_ERROR:{
                    String tempStr = msg.getData().getString("MSG");
                    ToastUtils.showShort(tempStr);
                    break ;
                }
                case BT_SCAN_FINSH:{
                    // For example, two addresses give three entries: both addresses, then the
                    // "connect to all" label. An empty list shows a rescan toast and an empty
                    // spinner.
                    ArrayList<String> arrList = new ArrayList<String>();
                    if(mBtAddrArrList.size()<=0){
                        ToastUtils.showShort(getString(R.string.wifiConf_NeedReScanBt));
                    }
                    int l=0;
                    for (l = 0; l < mBtAddrArrList.size(); l++) {
                        arrList.add(l, mBtAddrArrList.get(l));
                    }
                    if(l>0){
                        arrList.add(mBtAddrArrList.size(),getString(R.string.wifiConf_ConnectToAllSensor));
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(WifiConnSettingsActivity.this,
                            android.R.layout.simple_spinner_item, arrList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                    mSpinBtAddr.setAdapter(adapter);
                    mSpinBtAddr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                                   int arg2, long arg3) {
                            TextView txtSpin = (TextView) arg1;
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });
                    bBtScanFinsh = true;
                    break;
                }
                case WIFI_SCAN_NOW:{
                    tip_auto_scan.setVisibility(View.VISIBLE);
                    Log.d("ggg","显示textview");
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Called from the worker thread in the GET_MSG branch; the cipher type is looked up by SSID,
     * and only success is reported to the user.
     */
    public void reConnectRouter(){
        WifiAdmin.WifiCipherType wifiCipher=wifiAdmin.getWifiCipherType(curSSID);
        Log.d(TAG,"reConnectRouter()执行了"+wifiCipher);
        try {
            int connStatus = wifiAdmin.connect(curSSID, wifiCipher, curPassWord);
            if(connStatus==1){
                sendHandleMessage(XR871_NET_MSG,getString(R.string.wifiConf_ConnectRouterSucess));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            LogUtils.e(TAG,e.getMessage());
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the runnableWait poll so it cannot relaunch the app after the screen is gone.
        mWaitHandler.removeCallbacks(runnableWait);
    }

    /**
     * The thread only waits 10 s and then reports BT_SCAN_FINSH; the address list is filled by
     * mLeScanCallback in the meantime.
     */
    private void btScan(){
        bBtScanFinsh=false;
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(10000);
                    mHandler.sendEmptyMessage(BT_SCAN_FINSH);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
    /**
     * Always stores the text under "ESPMSG", the key the XR871_NET_MSG case reads; it can be
     * called from any thread.
     */
    private void sendHandleMessage(int what,String tip){
        Log.d(TAG,"sendHandleMessage is called!");
        Message msg = Message.obtain();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("ESPMSG", tip);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * On API 19 and later it reads LOCATION_MODE, and a missing setting counts as off. On older
     * versions any non-empty list of allowed providers counts as on.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }else{
            String locationProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
    /**
     * Message 1 runs one scan attempt and reposts itself every 1500 ms. With time going from 0 to
     * 9, up to ten scans run, about 15 s in all, before the eleventh message shows the no-device
     * toast.
     */
    public class MyScanHandler extends Handler {

        // 子类必须重写此方法，接受数据
        @Override
        public void handleMessage(Message msg) {
            // 此处可以更新UI
            if (msg.what == 1) {

                if (time < 10) {
                    time ++;
                    if(wifiAdmin!=null){
                        /**初始化列表值*/
                        if(mWifiAPList!=null) {
                            mWifiAPList.clear();
                        }
                        if(mWifiSSIDArrList!=null) {
                            mWifiSSIDArrList.clear();
                        }
                        // New lists keep the copy initWifiSpinner gave the router adapter apart
                        // from what is cleared here.
                        mWifiAPList = new ArrayList<ScanResult>();
                        mWifiSSIDArrList = new ArrayList<String>();
                        wifiAdmin.startScan();
                        mWifiAPList = wifiAdmin.getWifiList();
                        mWifiSSIDArrList = wifiAdmin.getSsidList(mWifiAPList);
                        for (int i = 0; i < mWifiSSIDArrList.size(); i++) {
                            String temp = mWifiSSIDArrList.get(i);
                            if ((temp != null) && temp.contains("HS_")) {
                                //显示wifi列表
                                initWifiSpinner();
                                tip_auto_scan.setVisibility(View.GONE);
                                time = 0;
                                return;
                            }
                        }
                        tip_auto_scan.setVisibility(View.VISIBLE);
                        Message message = new Message();
                        message.what = 1;
                        sendMessageDelayed(message, 1500);
                    }else{
                        // A missing WifiAdmin is created and still counts as one of the ten
                        // attempts.
                        wifiAdmin = new WifiAdmin(WifiConnSettingsActivity.this);
                        Message message = new Message();
                        message.what = 1;
                        sendMessageDelayed(message, 1500);
                    }
                } else {
                    tip_auto_scan.setVisibility(View.GONE);
                    ToastUtils.showShort(R.string.tip_no_dev);
                    time = 0;
                }
            }
        }
    }

    /**
     * Created during construction, so it runs on the main thread.
     */
    private Handler mWaitHandler = new Handler();
    /**
     * Removing its own callbacks first keeps only one copy queued. Empty MQTT topics mean polling
     * again in 2500 ms. Otherwise the bind time's age in minutes decides: more than 3 clears the
     * topics and bind time, broadcasts a request for login info and keeps polling; 3 or less saves
     * success and relaunches. An empty bind time leaves startTime at 0, so the age is huge and
     * counts as stale.
     */
    Runnable runnableWait = new Runnable() {
        @Override
        public void run() {
            mWaitHandler.removeCallbacks(runnableWait);
            if(configData.getMqttSubscribeTopic().equals("")||configData.getMqttPublishTopic().equals("")){
                mWaitHandler.postDelayed(runnableWait, 2500);
            }else{
                String time=configData.getBindTime();
                long startTime=0;
                if(!TextUtils.isEmpty(time)) {
                    startTime = TimeUtils.string2Millis(time);
                }
                if (TimeUtils.getTimeSpan(System.currentTimeMillis(), startTime, 60000) > 3) {
                    configData.setMqttSubscribeTopic("");
                    configData.setMqttPublishTopic("");
                    configData.setBindTime("");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.getHttpLoginInfo");
                    sendBroadcast(intent);
                    mWaitHandler.postDelayed(runnableWait, 2500);
                } else {
                    configData.setRebindSuccessFlag(true);
                    configData.saveConfig();
                    ToastUtils.showLong(getString(R.string.tip_connect_success));
                    configData.setRebootFlag(true);
                    configData.saveConfig();
                    AppUtils.relaunchApp();
                }
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.cb_cry_password:
                if(isChecked){
                    mEtRouterPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    mEtRouterPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            default:
                break;
        }
    }

    /**
     *配对码绑定
     */
    private void auxRegStaBinding(String bindCode){
        // The request is sent asynchronously; mAuxRegStaBindingCallback handles the reply, and any
        // error building the JSON is only logged.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("phoneCode",configData.getPhoneCode());
            jsonObject.put("commId",configData.getCommId());
            jsonObject.put("phoneId",configData.getPhoneIdCode());
            jsonObject.put("bindCode",bindCode);
            LogUtils.d(TAG,jsonObject.toString());
            HttpUtils.doPostAsyn("http://server.example/app/hx_phone_reg/auxDeviceBind.html",jsonObject.toString(),mAuxRegStaBindingCallback,true);
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(TAG,"auxRegStaBinding"+e.getMessage());
        }
    }
    /**
     * Only EventType phoneAuxRegBind with Success stores bindCode; Fail with a Describe field
     * shows that text; other combinations are ignored. A reply missing EventType or EventStatus,
     * or one that is not JSON, shows an error toast.
     */
    private final HttpUtils.CallBack mAuxRegStaBindingCallback = new HttpUtils.CallBack() {
        @Override
        public void onRequestComplete(String responseText) {
            if(responseText!=null&&(!"".equals(responseText))){
                LogUtils.d(TAG,bindCode);
                LogUtils.d(TAG,"mAuxRegStaBindingCallback "+responseText);
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    int eventType = jsonObject.getInt("EventType");
                    int eventStatus = jsonObject.getInt("EventStatus");
                    if(eventType==CommonData.EventType.phoneAuxRegBind&&eventStatus==CommonData.EventStatus.Success){
                        Log.d(TAG,"bing succes.");
                        configData.setBindingCode(bindCode);
                        configData.saveConfig();
                    }else if(jsonObject.has("Describe")&&eventStatus==CommonData.EventStatus.Fail){
                        String tip = jsonObject.getString("Describe");
                        ToastUtils.showLong(tip);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e("Phone one shot error! Error message：" + e.getMessage());
                    ToastUtils.showLong("Phone lone shot error! Error message：" + e.getMessage());
                }
            }
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            WifiConnSettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(scanRecord[5] == 76 && scanRecord[6] == 78 && scanRecord[7] == 84 &&
                            scanRecord[24] == 76 && scanRecord[25] == 78 && scanRecord[26] == 45 &&
                            scanRecord[27] == 50 && scanRecord[28] == 48 && scanRecord[29] == 48 && scanRecord[30] == 99){
                        //"LNT" ... "LN-200c"
                    }  else if (scanRecord[21] == 0X01 && scanRecord[9] == 76 && scanRecord[10] == 78 && scanRecord[11] == 45 && scanRecord[12] == 50 && scanRecord[13] == 48 && scanRecord[14] == 48 && scanRecord[15] == 72){
                        //"LN-200H"
                    }  else {
                        return;
                    }
                    if(!mBtAddrArrList.contains(device.getAddress()))
                        mBtAddrArrList.add(device.getAddress());
                }
            });
        }
    };

    private void initBLE(){
    }

}
