/*
 * Runs a repeating network heartbeat over MQTT from a lazily created singleton. taskInit stores
 * the Context and posts runnableHeartBeat on a Handler. Each tick starts a new thread that, when
 * Wi-Fi communication is configured, calls pingNetStatus to publish pings through
 * CapacitorApp.mqttClient and wait on static flags that other code sets through the public
 * setters. The tick then picks the next delay, asks for the device version if the device answered
 * but no version is known, broadcasts the mqttHeartBeat action and reposts itself.
 */
package com.belrivia.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.belrivia.data.CommonData;
import com.belrivia.data.ConfigData;
import com.belrivia.yar_ten.CapacitorApp;
import com.wh.util.ActivityUtils;
import com.wh.util.LogUtils;
import com.wh.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetHeartBeatTask {
    private static final String TAG = "NetHeartBeatTask";
    private Context mContext;
    /**
     * Created with no Looper argument, so the Handler binds to the Looper of the thread that first
     * calls getInstance; that thread must have one, and the outer run of runnableHeartBeat
     * executes there.
     */
    private Handler mHeartBeatHandler = new Handler();
    /**
     * Delay in milliseconds before the next tick; each tick overwrites it with 3000 or 30000
     * before reposting, so setTIME_HeartBeat mostly shapes the first delay posted by taskInit.
     */
    private static long TIME_HeartBeat = 3 * 1000;

    /**
     * Reply flags: pingNetStatus clears one before waiting and polls it once a second, and a
     * setter call turning it true ends that wait.
     */
    private static boolean pingSelfOK = false;
    private static boolean pingDeviceOK = false;
    private static boolean pingMfcServerOK = false;

    private static NetHeartBeatTask mNetHeartBeatTask = null;

    private Runnable runnableHeartBeat = new Runnable() {
        @Override
        public void run() {
            // The ping stages can sleep for about 45 seconds in all, so the work runs on a fresh
            // thread instead of sleeping on the Handler's thread.
            new Thread(new Runnable() {
                public void run() {
                    // Drops any other queued post of this runnable, so if taskInit ran twice only
                    // one repost chain continues.
                    mHeartBeatHandler.removeCallbacks(runnableHeartBeat);
                    if (!ConfigData.getInstance().isWifiCommunication()) {
                        // Returning here skips the repost at the end, so no further tick is
                        // scheduled until the runnable is posted again.
                        return;
                    }

                    // The int result is ignored and the checks below read the flags instead;
                    // pingSelfOK is cleared only in the third stage, so when the device or server
                    // answers it keeps its value from an earlier tick.
                    pingNetStatus();
                    // Example: no self-ping reply and deviceVersion 0 gives a 3000 ms retry; a
                    // self-ping reply or any known version slows ticks to 30000 ms.
                    if (pingSelfOK || CommonData.deviceVersion != 0) {
                        TIME_HeartBeat = 30 * 1000;
                    } else {
                        TIME_HeartBeat = 3 * 1000;
                    }

                    // Device reachable but version still 0: publish a GetDeviceVersion request
                    // with EventData 1, repeated every tick while deviceVersion stays 0.
                    if (pingDeviceOK && CommonData.deviceVersion == 0) {
                        try {
                            JSONObject jsonObjSend = new JSONObject();
                            jsonObjSend.put("EventType", CommonData.EventType.GetDeviceVersion);
                            jsonObjSend.put("EventStatus", CommonData.EventStatus.Unknow);
                            jsonObjSend.put("EventData", 1);
                            CapacitorApp.mqttClient.publish(jsonObjSend.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.e(TAG, e.getMessage());
                        }
                    }

                    // Sent on every tick that passes the Wi-Fi check, whatever the ping results
                    // were.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.mqttHeartBeat");
                    mContext.sendBroadcast(intent);

                    mHeartBeatHandler.postDelayed(runnableHeartBeat, TIME_HeartBeat);
                }
            }).start();
        }
    };

    /**
     * Checked again inside the class lock so concurrent first calls build a single instance.
     */
    public static NetHeartBeatTask getInstance() {
        if (null == mNetHeartBeatTask) {
            synchronized (NetHeartBeatTask.class) {
                if (null == mNetHeartBeatTask) {
                    mNetHeartBeatTask = new NetHeartBeatTask();
                }
            }
        }
        return mNetHeartBeatTask;
    }

    /**
     * Must run before the first tick, since the tick uses mContext for the broadcast and the toast
     * checks; the first delay is the current TIME_HeartBeat, 3000 ms unless changed.
     */
    public void taskInit(Context mContext) {
        this.mContext = mContext;
        mHeartBeatHandler.postDelayed(runnableHeartBeat, TIME_HeartBeat);
    }

    /**
     * Returns the publish result, or false when building the JSON throws.
     */
    private boolean sendPingInfo(int pingPoint) {
        try {
            JSONObject jsonObjSend = new JSONObject();
            jsonObjSend.put("EventType", CommonData.EventType.ping);
            jsonObjSend.put("EventStatus", CommonData.EventStatus.Unknow);
            jsonObjSend.put("EventData", pingPoint);
            jsonObjSend.put("EventParam", CommonData.EventParam.phone);
            jsonObjSend.put("Describe", "");
            return CapacitorApp.mqttClient.publish(jsonObjSend.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Same shape as sendPingInfo but with EventType selfPing and EventParam.phone in both
     * EventData and EventParam.
     */
    private boolean sendSelfPing() {
        try {
            JSONObject jsonObjSend = new JSONObject();
            jsonObjSend.put("EventType", CommonData.EventType.selfPing);
            jsonObjSend.put("EventStatus", CommonData.EventStatus.Unknow);
            jsonObjSend.put("EventData", CommonData.EventParam.phone);
            jsonObjSend.put("EventParam", CommonData.EventParam.phone);
            jsonObjSend.put("Describe", "");
            return CapacitorApp.mqttClient.publish(jsonObjSend.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * 检测互连网络的连通性，若网络不畅马上APP消息提示用户
     *
     * @return 1:设备通信正常；2：服务器管理应用程序正常；3：物联网服务器正常；-4：均不通畅
     */
    private int pingNetStatus() {
        // Stages run in the order device, server, IoT server, and a later stage runs only when the
        // earlier one failed. A published stage polls its flag once per second for 15 rounds; a
        // device reply landing 3.5 seconds in is seen after the fourth sleep and returns 1.
        if (sendPingInfo(CommonData.EventParam.device)) {
            pingDeviceOK = false;
            int workingTime = 0;
            while (workingTime < 15) {
                try {
                    Thread.sleep(1000);
                    workingTime++;
                    if (pingDeviceOK) {
                        LogUtils.d(TAG, "pingNetStatus pingDeviceOK : true .");
                        return 1;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        } else {
            pingDeviceOK = false;
            LogUtils.e(TAG, "mqttHeartBeat phone data send error ! ");
        }

        LogUtils.e(TAG, "pingNetStatus pingDeviceOK : false ! ");
        // The toast shows only when the stored Context is the top Activity; the final IoT-server
        // toast has no such check.
        if (mContext == ActivityUtils.getTopActivity()) {
            ToastUtils.showShort("与设备通信不畅！");
        }
        if (sendPingInfo(CommonData.EventParam.mfcSever)) {
            pingMfcServerOK = false;
            int workingTime = 0;
            while (workingTime < 15) {
                try {
                    Thread.sleep(1000);
                    workingTime++;
                    if (pingMfcServerOK) {
                        LogUtils.d(TAG, "pingNetStatus isPingMfcSeverOK : true .");
                        return 2;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        } else {
            pingMfcServerOK = false;
            LogUtils.e(TAG, "mqttHeartBeat mfc data send error !");
        }

        LogUtils.e(TAG, "pingNetStatus isPingMfcSeverOK : false !");
        if (mContext == ActivityUtils.getTopActivity()) {
            ToastUtils.showShort("与服务器管理应用程序网络断开！");
        }
        if (sendSelfPing()) {
            pingSelfOK = false;
            int workingTime = 0;
            while (workingTime < 15) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, e.getMessage());
                }
                // Counted outside the try, unlike the first two stages, so an interrupted sleep
                // still uses up one of the 15 rounds.
                workingTime++;
                if (pingSelfOK) {
                    LogUtils.d(TAG, "pingNetStatus isPingSelfOK : true . \r\n");
                    return 3;
                }
            }
        } else {
            pingSelfOK = false;
            LogUtils.e(TAG, "mqttHeartBeat self_ping data send error ! \r\n");
        }

        LogUtils.e(TAG, "pingNetStatus isPingSelfOK : false ! \r\n");
        ToastUtils.showShort("与物联网服务器网络不通畅！");
        // Reached only when all three stages fail, after up to about 45 seconds of waiting.
        return -4;
    }

    public static boolean isPingDeviceOK() {
        return pingDeviceOK;
    }

    /**
     * A true set before pingNetStatus clears the flag for its stage is lost.
     */
    public static void setPingDeviceOK(boolean pingDeviceOK) {
        NetHeartBeatTask.pingDeviceOK = pingDeviceOK;
    }

    public static boolean isPingMfcServerOK() {
        return pingMfcServerOK;
    }

    public static void setPingMfcServerOK(boolean pingMfcServerOK) {
        NetHeartBeatTask.pingMfcServerOK = pingMfcServerOK;
    }

    public static boolean isPingSelfOK() {
        return pingSelfOK;
    }

    public static void setPingSelfOK(boolean pingSelfOK) {
        NetHeartBeatTask.pingSelfOK = pingSelfOK;
    }

    public static void setTIME_HeartBeat(long time) {
        TIME_HeartBeat = time;
    }

}
