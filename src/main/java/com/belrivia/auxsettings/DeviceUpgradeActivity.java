/*
 * Compares the firmware version on the device with the newest one listed on an update server, and
 * lets the user start a device upgrade over MQTT. onCreate asks the device for its version by MQTT
 * when CommonData.deviceVersion is still 0, then checkPacketVersion fetches the server list on a
 * worker thread. The worker hands off to mHandler with message 2, passing its results through the
 * shared fields updateVersion and versionBean. The handler then shows the versions and allows an
 * upgrade only when the server's number is higher. The update button publishes a DeviceUpgrade
 * event, and the device performs the update itself.
 */
package com.belrivia.auxsettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrivia.data.CommonData;
import com.belrivia.mqtt.NetHeartBeatTask;
import com.belrivia.yar_ten.BaseActivity;
import com.belrivia.yar_ten.CapacitorApp;
import com.belrivia.yar_ten.R;
import com.wh.media.SoundUtils;
import com.wh.util.LogUtils;
import com.wh.util.ToastUtils;
import com.wh.version.VersionBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUpgradeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DeviceUpgradeActivity";
    private RelativeLayout rl_back_dev_upgrade;
    private Button btn_update;
    private TextView tv_curVersion;
    private TextView tv_upVersion;
    private TextView tv_content;
    private TextView tv_status;
    private Context mContext;

    private Button btn_cancel;
    private VersionBean versionBean;
    /**
     * Holds one bean per parsed server entry, at most three, filled by the worker thread.
     */
    private List<VersionBean> versionBeans = new ArrayList<VersionBean>();
    private String MEDIA_KEY = "mName";
    private String MEDIA_VALUE = "yar_y9_xr872_Version";
    /**
     * Written by the worker thread and read by mHandler after message 2 is sent; it ends as the
     * number of the last entry parsed, not the largest one.
     */
    private int updateVersion;
    private boolean isSuccess = false;
    private String first_half_url = "http://firmware-host.example";
    private final String URL_VERSION = "http://firmware-host.example/device/interface_noScreen/mediaList.html";
    private boolean isAllowUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_upgrade);

        mContext = this;
        rl_back_dev_upgrade = (RelativeLayout) findViewById(R.id.rl_back_device_upgrade);
        rl_back_dev_upgrade.setOnClickListener(this);
        btn_update = (Button) findViewById(R.id.btn_device_update);
        btn_update.setOnClickListener(this);
        btn_update.setEnabled(false);
        btn_cancel = (Button) findViewById(R.id.btn_dev_update_cancle);
        btn_cancel.setOnClickListener(this);

        tv_curVersion = (TextView) findViewById(R.id.tv_devup_cur_version);
        tv_upVersion = (TextView) findViewById(R.id.tv_devup_up_version);
        tv_status = (TextView) findViewById(R.id.tv_devup_status);
        tv_curVersion.setText("");
        tv_upVersion.setText("");
        tv_status.setText("");
        tv_content = (TextView) findViewById(R.id.tv_deviceup_content);
        tv_content.setText("");

        // The device answers asynchronously, so the version check below may still see 0 and show
        // the red status text.
        if (CommonData.deviceVersion == 0) {
            getDeviceVersion();
        }
        checkPacketVersion();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_device_upgrade:
            case R.id.btn_dev_update_cancle:
                finish();
                break;

            case R.id.btn_device_update:
                ToastUtils.showShort("更新");
                // Upgrade is allowed only after mHandler found a newer server version. The button
                // is disabled before publishing, so a second tap cannot send the event again.
                if (isAllowUpdate) {
                    btn_update.setEnabled(false);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("EventType", CommonData.EventType.DeviceUpgrade);
                        obj.put("EventStatus", CommonData.EventStatus.Unknow);
                        obj.put("EventData", 1);
                        CapacitorApp.mqttClient.publish(obj.toString());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        LogUtils.e(TAG, ex.getMessage());
                    }
                    tv_status.setText("请退出界面，长时间等待设备自动更新；直到听到重启后的提示音为止。");
                    ToastUtils.showLong("请退出界面，等待设备自动更新。");
                    SoundUtils.playSound(R.raw.it_is_updating);
                }
                break;
            default:
                break;
        }
    }

    private void getDeviceVersion() {
        // The request is published only while the heartbeat reports the device reachable.
        // Otherwise only the status text changes, and checkPacketVersion still runs and may later
        // replace that text.
        if (NetHeartBeatTask.isPingDeviceOK()) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("EventType", CommonData.EventType.GetDeviceVersion);
                obj.put("EventStatus", CommonData.EventStatus.Unknow);
                obj.put("EventData", 1);
                CapacitorApp.mqttClient.publish(obj.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
                LogUtils.e(TAG, ex.getMessage());
            }
        } else {
            tv_status.setText("与设备通信失败！");
        }
    }

    public void checkPacketVersion() {
        // Starts each check with an empty list of beans.
        versionBeans.clear();
        versionBeans = new ArrayList<VersionBean>();
        new Thread() {
            public void run() {
                try {
                    // 服务器版本信息url
                    String uri1 = Uri.parse(URL_VERSION).buildUpon()
                            .appendQueryParameter(MEDIA_KEY, MEDIA_VALUE).build().toString();
                    LogUtils.d(TAG, "uri = " + uri1);
                    HttpGet httpRequest1 = new HttpGet(uri1);
                    HttpResponse httpResponse1 = new DefaultHttpClient().execute(httpRequest1);
                    // A reply other than 200 skips parsing but still posts message 2, so the
                    // handler runs with whatever updateVersion and versionBean already hold.
                    if (httpResponse1.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // 获取返回的数据
                        String strResult1 = EntityUtils.toString(httpResponse1.getEntity());
                        LogUtils.d(TAG, "strResult:" + strResult1);
                        // The reply must be a JSON array whose first element is a JSON object
                        // string with an "mPath" field.
                        JSONArray jsonArray = new JSONArray(strResult1);
                        String jsonResult = jsonArray.getString(0);
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        String UsbPath_zip = jsonObject.getString("mPath");
                        // mPath is joined to the host with no separator added, and that URL points
                        // to the plain-text version document.
                        String url3 = first_half_url + UsbPath_zip;
                        String info_content = getServerDocumentContent(url3);
                        // 解析获取到的字符串内容，并显示出来
                        String[] content = info_content.split(";");
                        // 最多只解析前三条版本数据
                        if (content.length > 3) {
                            content = new String[]{content[0], content[1], content[2]};
                        }
                        for (int i = 0; i < content.length; i++) {
                            // Each entry needs at least five '@' fields: number, version name,
                            // size, URL and information. A shorter entry throws, the outer catch
                            // logs it, and no message is sent.
                            String[] contentS = content[i].split("@");
                            for (int j = 0; j < contentS.length; j++) {
                                updateVersion = Integer.parseInt(contentS[0].trim());
                                String VersionNumber = contentS[1];
                                String versionSize = contentS[2];
                                String VersionUrl = contentS[3];
                                String VersionInformation = contentS[4];
                                // '#' marks line breaks in the information text, so "fix a#fix b"
                                // becomes "fix a\nfix b\n".
                                String[] value = VersionInformation.split("#");
                                String valueet = "";
                                for (String element : value) {
                                    valueet += element + "\n";
                                }
                                versionBean = new VersionBean();
                                versionBean.setVersionNumber(VersionNumber);
                                versionBean.setVersionSize(versionSize);
                                versionBean.setVersionUrl(VersionUrl);
                                versionBean.setVersionInformation(valueet);
                                versionBean.setNow(0);
                            }
                            // The bean built from this entry is added, and versionBean is left
                            // pointing at the last entry for the handler.
                            versionBeans.add(versionBean);
                        }
                    }
                    // A parse or network exception skips this step, so the handler is never told
                    // and the version fields stay blank.
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtils.e(TAG, ex.getMessage());
                }

            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isSuccess = true;
            if (msg.what == 2) {
                try {
                    String upVerStr = Integer.toString(updateVersion);
                    tv_upVersion.setText(upVerStr);
                    // Shows the information of the last parsed entry, the same one whose number
                    // fills updateVersion.
                    tv_content.setText(versionBean.getVersionInformation());
                    if (CommonData.deviceVersion != 0) {
                        String curVerStr = Integer.toString(CommonData.deviceVersion);
                        tv_curVersion.setText(curVerStr);
                        // The comparison is strict: server 13 against device 12 enables the
                        // update, while 12 against 12 leaves it off.
                        if (updateVersion > CommonData.deviceVersion) {
                            btn_update.setEnabled(true);
                            tv_status.setTextColor(Color.GREEN);
                            tv_status.setText("可更新");
                            isAllowUpdate = true;
                        } else {
                            isAllowUpdate = false;
                        }
                    } else {
                        // CommonData.deviceVersion is read only when this message arrives, so a
                        // device reply that comes later is not picked up on this screen.
                        tv_status.setTextColor(Color.RED);
                        tv_status.setText("获取不到设备的固件版本号，请等待一段时间再来。");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtils.e(TAG, ex.getMessage());
                }
            }
        }
    };

    private void checkTimeOut() {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isSuccess) {

                }
            }
        }.start();
    }

    /**
     * Fetches a text document and returns its lines joined with ';' after each line, or null on an
     * IOException. With null, the caller's split throws and its catch ends the check.
     */
    private String getServerDocumentContent(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The timeouts are 60 s each; the call blocks, so it runs only on checkPacketVersion's
            // worker thread.
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            InputStream inputStream = conn.getInputStream();
            // The document is decoded as GB2312, so text in any other encoding would come out
            // garbled in the information shown.
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "GB2312"));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append(";");
            }
            return sb.toString();
        } catch (IOException ex) {
            ex.printStackTrace();
            LogUtils.e(TAG, ex.getMessage());
            return null;
        }
    }

    private ArrayList<String> getDocContentArrayList(String strURL) {
        ArrayList<String> docInfoArray = new ArrayList<>();
        try {
            URL url = new URL(strURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            InputStream inputStream = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "GB2312"));
            String line;
            while ((line = br.readLine()) != null) {
                docInfoArray.add(line);
            }
            return docInfoArray;
        } catch (IOException ex) {
            ex.printStackTrace();
            LogUtils.e(TAG, ex.getMessage());
            return null;
        }
    }


}
