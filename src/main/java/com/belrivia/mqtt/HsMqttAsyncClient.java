/*
 * Sends and receives MQTT data through one static, non-blocking Paho MqttAsyncClient that all
 * instances share. init stores the context and both topics, builds the client once, sets the
 * connect options with a will message on the receive topic, and starts an asynchronous connect.
 * When the connect succeeds, connectListener subscribes to the receive topic; when it fails, or
 * the connection is lost, connect is called again. Payloads arriving on the receive topic go to
 * the registered IGetMessageCallBack, and publish sends to the send topic at QoS 0. setTopic and
 * connect dereference the client directly, so init must have created it first.
 */
package com.belrivia.mqtt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belrivia.yar_ten.R;
import com.belrivia.data.CommonData;
import com.wh.util.DeviceUtils;
import com.wh.util.LogUtils;
import com.wh.util.NetworkUtils;
import com.wh.util.ToastUtils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 该类是用于mqtt的操作
 */
public class HsMqttAsyncClient {
    private static final String TAG = "HsMqttAsyncClient";

    /**
     * Static, so every instance uses one client. It is created only while null, so a later init
     * reuses the first clientId and the callback of the instance that created it.
     */
    private static MqttAsyncClient mqttAsyncClient;
    private MqttConnectOptions mqttConnectOptions; //连接配置对象
    private Context mContext;
    /**
     * 0 at start and after close, 1 after init and after each arrived message, -1 after connection
     * loss. init sets it to 1 before the asynchronous connect completes, so 1 does not prove a
     * live connection.
     */
    public int mqttStatus = 0;

    private String clientId = "android_" + DeviceUtils.getMacAddress(); //生成客户端id

    /**
     * Static topics are shared by all instances, and init or setTopic replaces them for everyone.
     */
    private static String revTopic = "/topic/capdata";
    private static String sndTopic = "/topic/capparam";
    private int reconnectCount = 0;

    private int time = 0;

    private IGetMessageCallBack iGetMessageCallBack;

    //设置接收或发送主题。
    public void setTopic(String revTopic, String sndTopic) {
        // Only the new receive topic is subscribed, and the old one is kept subscribed. Messages
        // still arriving on the old topic fail the comparison in messageArrived, so they are only
        // logged.
        HsMqttAsyncClient.revTopic = revTopic;
        HsMqttAsyncClient.sndTopic = sndTopic;
        try {
            // Subscribes at QoS 0. The async client returns without waiting, so a later
            // broker-side failure is not caught here.
            mqttAsyncClient.subscribe(revTopic, 0);
            time = 0;
        } catch (MqttException e) {
            e.printStackTrace();
            LogUtils.e("订阅出错了！订阅主题：" + revTopic + "; " + e.getMessage());
        }
    }

    public void init(String revTopic, String sndTopic, Context context) {
        // The context is stored before validation, so it is kept even when the topics are
        // rejected.
        this.mContext = context;
        // When a topic is empty, the method shows a toast and returns with the topics, client and
        // status unchanged.
        if (TextUtils.isEmpty(revTopic) || TextUtils.isEmpty(sndTopic)) {
            LogUtils.e(TAG, "订阅主题为空");
            ToastUtils.showShort(R.string.tip_network_resume);
            return;
        }
        // The topics must be stored before mqttAsyncClientInit, because the will message and the
        // subscription both read revTopic.
        HsMqttAsyncClient.sndTopic = sndTopic;
        HsMqttAsyncClient.revTopic = revTopic;
        mqttAsyncClientInit();
        this.mqttStatus = 1;
    }

    /**
     * The result of the asynchronous connect lands here. On failure, connect() is called again
     * immediately, with no delay or attempt count, so repeated failures keep cycling through this
     * listener.
     */
    private IMqttActionListener connectListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            LogUtils.d(TAG,"mqtt连接成功，订阅号为：" + revTopic + " , 开始订阅。");
            try {
                // mContext is passed as the user context, and subscribeListener receives the
                // outcome.
                mqttAsyncClient.subscribe(revTopic, 0,mContext,subscribeListener);
            } catch (MqttException e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.getMessage());

            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            LogUtils.e(TAG, "连接Mqtt失败!");
            connect();
        }
    };

    /**
     * On failure, the subscription is retried once without a listener, so the outcome of that
     * second attempt is not reported.
     */
    private IMqttActionListener subscribeListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            LogUtils.d(TAG, "顶阅成功!");
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            LogUtils.e(TAG, "订阅失败!");
            try {
                mqttAsyncClient.subscribe(revTopic, 0);
            } catch (MqttException e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.getMessage());
            }
        }
    };

    private IMqttActionListener publishListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            LogUtils.d(TAG, "发布成功!");
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            LogUtils.e(TAG, "发布失败!");
        }
    };

    /**
     * 回调
     */
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {//连接丢失后，一般在这里面进行重连
            // connect() does nothing if the client already reports being connected. Any
            // MqttException it raises is only logged.
            LogUtils.e(TAG, "mqtt失去连接，将启动重连。");
            mqttStatus = -1;
            connect();
        }

        @Override
        public void messageArrived(String topic, final MqttMessage message) throws Exception {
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
            // Any arriving message, on any topic, sets the status back to 1.
            mqttStatus = 1;
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            LogUtils.d(TAG, "deliveryComplete is called!");
            reconnectCount = 0;
        }
    };

    /**
     * 该初始化方法首先会生成一个MqttAsyncClient对象
     * 然后配置属性
     * 最后会尝试连接
     */
    private synchronized void mqttAsyncClientInit() {
        if (clientId.equals("android_")) {
            clientId = "android_" + DeviceUtils.getMacAddress();
        } else {
            LogUtils.e("获取的mac地址为空");
        }

        try {
            LogUtils.d("再次获取的mac地址为" + clientId);
            // Creation happens only once. Later calls skip it but still rebuild the options and
            // call connect.
            if (mqttAsyncClient == null) {
                mqttAsyncClient = new MqttAsyncClient(CommonData.mqttHost, clientId, new MemoryPersistence());//内存持久化
                mqttAsyncClient.setCallback(mqttCallback);
            }
        } catch (MqttException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "Mqtt loadDadaConfig fail!" + e.getMessage());
            // After a creation failure, the toast reflects the network state. The early return
            // means no options are built and no connect is attempted, so mqttAsyncClient stays
            // null.
            if (!NetworkUtils.isWifiConnected()) {
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort("Check that the network is not connected, please open the network. ");
                } else {
                    ToastUtils.showShort("Wifi network is recommended .");
                }
            }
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
        try {
            // The will carries a JSON object holding clientId, is sent at QoS 0 and is not
            // retained. If setWill throws, the error is only logged and the connection goes ahead
            // without a will.
            mqttConnectOptions.setWill(revTopic, payload.getBytes(), 0, false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
        // Starts the connect after the options are complete, since connect reads
        // mqttConnectOptions.
        connect();
    }

    // 这是连接方法
    private void connect() {
        // Requires a client that is not null. The call returns at once, and the outcome arrives in
        // connectListener.
        if (!mqttAsyncClient.isConnected()) {
            try {
                //如果连接断开,执行连接方法
                mqttAsyncClient.connect(mqttConnectOptions, mContext, connectListener);
                Log.d(TAG, "Exe mqttAsyncClient.connect.");
            } catch (MqttException e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.getMessage());
            }
        }

    }

    // 这是向mqtt发布数据的方法
    public boolean publish(String str) {
        try {
            if (mqttAsyncClient != null) {
                // true only means no MqttException was thrown while queueing. Delivery is reported
                // later to publishListener, and the method also returns true when no client
                // exists.
                mqttAsyncClient.publish(sndTopic, str.getBytes(), 0, false,mContext,publishListener); //发布数据
                LogUtils.d(TAG, "sndTopic:" + sndTopic + "; send data is : " + str);
            }
        } catch (MqttException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "publish 出错了" + e.getMessage());
            return false;
        }
        return true;
    }

    public void publish(byte[] datas) {
        try {
            if (mqttAsyncClient != null) {
                // The byte variant gives the caller no result, and failures are only logged.
                mqttAsyncClient.publish(sndTopic, datas, 0, false,mContext,publishListener);
            }
        } catch (MqttException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }
    }

    //关闭
    public void close() {
        try {
            if (mqttAsyncClient != null) {
                // Starts an asynchronous disconnect. The static client is kept, so a later init
                // reuses it, and the status becomes 0 even if the disconnect throws.
                mqttAsyncClient.disconnect();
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
