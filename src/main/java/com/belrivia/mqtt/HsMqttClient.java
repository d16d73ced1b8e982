/*
 * Sends and receives MQTT data through one static, blocking Paho MqttClient that all instances
 * share. init stores the topics, builds the client once, connects synchronously with a will
 * message on the receive topic, subscribes, and then sets mqttStatus from the real connection
 * state. When the connection is lost, the callback reconnects and resubscribes on the library's
 * callback thread. Payloads on the receive topic go to the registered IGetMessageCallBack, and
 * publish sends to the send topic at QoS 0. setTopic and connect dereference the client directly,
 * so init must run first.
 */
package com.belrivia.mqtt;

import android.text.TextUtils;
import android.util.Log;

import com.belrivia.data.CommonData;
import com.wh.util.DeviceUtils;
import com.wh.util.LogUtils;
import com.wh.util.NetworkUtils;
import com.wh.util.ToastUtils;

import java.util.Objects;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 该类是用于mqtt的操作
 */
public class HsMqttClient {
    private static final String TAG = "HsMqttClient";

    /**
     * Static, so every instance uses one client. It keeps the clientId and callback of the first
     * instance that created it.
     */
    private static MqttClient mqttClient;
    private MqttConnectOptions mqttConnectOptions; //连接配置对象
    /**
     * 1 or -1 from the connection state after init, -1 after connection loss, 1 after each arrived
     * message, and 0 after close.
     */
    public int mqttStatus = 0;

    private String clientId = "android_" + DeviceUtils.getMacAddress(); //生成客户端id
    private static String revTopic = "/topic/capdata";
    private static String sndTopic = "/topic/capparam";
    private int reconnectCount = 0;


    private IGetMessageCallBack iGetMessageCallBack;

    //设置接收或发送主题。
    public void setTopic(String revTopic, String sndTopic) {
        HsMqttClient.revTopic = revTopic;
        HsMqttClient.sndTopic = sndTopic;
        try {
            // Only the new receive topic is subscribed, and the old one stays subscribed. Messages
            // on it fail the topic comparison and are only logged.
            mqttClient.subscribe(revTopic, 0);
        } catch (MqttException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "订阅主题" + revTopic);
            LogUtils.e(TAG, e.getMessage());
        }
    }

    public void init(String revTopic, String sndTopic) {
        // When a topic is empty, the method shows a toast and returns with the topics, client and
        // status unchanged.
        if (TextUtils.isEmpty(revTopic) || TextUtils.isEmpty(sndTopic)) {
            LogUtils.e(TAG, "订阅主题为空");
            ToastUtils.showShort("关键参数不存在，请重新进行设备配网");
            return;
        }
        HsMqttClient.sndTopic = sndTopic;
        HsMqttClient.revTopic = revTopic;
        mqttClientInit();
        // Checked after the blocking connect and subscribe, so this reflects the real state. If
        // client creation failed, the client is null and the status becomes -1.
        this.mqttStatus = mqttClient != null && mqttClient.isConnected() ? 1 : -1;
    }

    /**
     * 回调
     */
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {//连接丢失后，一般在这里面进行重连
            LogUtils.e(TAG, "connectionLost: connect was lost!");
            mqttStatus = -1;
            // Blocks until connected or until the 10-second timeout. The subscribe then runs
            // either way, and if it fails the error is only logged.
            connect();
            try {
                mqttClient.subscribe(revTopic, 0);
            } catch (MqttException e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.getMessage());
            }
        }

        @Override
        public void messageArrived(String topic, final MqttMessage message) throws Exception {//在消息来早会调用
            // The topic is compared case-insensitively, and the raw payload bytes are handed over
            // without decoding.
            if (topic.equalsIgnoreCase(revTopic)) {
                if (iGetMessageCallBack != null) {//将从mqtt接收到的数据交给回调
                    iGetMessageCallBack.getMessage(message.getPayload());
                }
            } else {
                // Payloads on other topics are only logged, decoded with the platform default
                // charset.
                String str1 = new String(message.getPayload());
                String str2 = topic + ";qos:" + message.getQos() + ";retained:" + message.isRetained();
                Log.i(TAG, "messageArrived:" + str1);
                Log.i(TAG, str2);
            }
            mqttStatus = 1;
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            Log.i(TAG, "deliveryComplete is called!");
            reconnectCount = 0;
        }
    };

    /**
     * 该初始化方法首先会生成一个MqttClient对象
     * 然后配置属性
     * 最后会尝试连接
     * 连接成功后会订阅相应主题
     */
    private void mqttClientInit() {
        try {
            // Creation happens only once. Later calls skip it but still rebuild the options,
            // connect and subscribe.
            if (mqttClient == null) {
                mqttClient = new MqttClient(CommonData.mqttHost, clientId, new MemoryPersistence());//内存持久化
                mqttClient.setCallback(mqttCallback);
            }
        } catch (MqttException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "Mqtt loadDadaConfig fail!" + e.getMessage());
            if (!NetworkUtils.isWifiConnected()) {
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort("Check that the network is not connected, please open the network. ");
                } else {
                    ToastUtils.showShort("Wifi network is recommended .");
                }
            }
            // Returns without building options, so the client stays null and no connect is
            // attempted.
            return;
        }

        mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setCleanSession(true);   //设置是否清空session,这里如果设置为false表示服务器会保留客户端的连接记录,客户端重连之后能获取到服务器在客户端断开连接期间推送的消息
        // 设置超时时间,单位为秒
        mqttConnectOptions.setConnectionTimeout(10);
        // 设置会话心跳时间 单位为秒
        mqttConnectOptions.setKeepAliveInterval(20);
        mqttConnectOptions.setUserName(CommonData.mqttUserName);
        mqttConnectOptions.setPassword(CommonData.mqttPassWord.toCharArray());
        mqttConnectOptions.setAutomaticReconnect(true);
        // 设置遗嘱消息的话题，若客户端和服务器之间的连接意外断开，服务器将发布客户端的遗嘱信息,该选项一般都选上
        // 遗嘱消息topic
        String payload = "{\"terminal_uid\":\"" + clientId + "\"}";
        // The will carries a JSON object holding clientId, is sent at QoS 0 and is not retained.
        mqttConnectOptions.setWill(revTopic, payload.getBytes(), 0, false);
        // The subscribe must come after connect, because subscribing needs a connected client. If
        // connect failed, the subscribe error is only logged.
        connect();
        try {
            mqttClient.subscribe(revTopic, 0);
        } catch (MqttException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
    }

    // 这是连接方法
    private void connect() {
        // Requires a client that is not null. The connect call blocks the calling thread for up to
        // the 10-second connection timeout.
        if (!mqttClient.isConnected()) {
            try {
                //如果连接断开,执行连接方法
                mqttClient.connect(mqttConnectOptions);
            } catch (MqttException e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.getMessage());
            }
        }

    }

    // 这是向mqtt发布数据的方法
    public void publish(String str) {
        try {
            if (mqttClient != null) {
                // The blocking client returns only after the library finishes the send.
                mqttClient.publish(sndTopic, str.getBytes(), 0, false); //发布数据
                Log.d(TAG, "sndTopic:" + sndTopic + "; send data is : " + str);
            }
        } catch (MqttException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
            ToastUtils.showLong(Objects.requireNonNull(e.getMessage()));
        }
    }

    public void publish(byte[] datas) {
        try {
            if (mqttClient != null) {
                mqttClient.publish(sndTopic, datas, 0, false);
            }
        } catch (MqttException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
    }

    //关闭
    public void close() {
        try {
            if (mqttClient != null) {
                // Blocks until the disconnect finishes. The static client is kept, so a later init
                // reuses it.
                mqttClient.disconnect();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        mqttStatus = 0;
    }

    public void setIGetMessageCallBack(IGetMessageCallBack iGetMessageCallBack) {
        this.iGetMessageCallBack = iGetMessageCallBack;
    }
}
