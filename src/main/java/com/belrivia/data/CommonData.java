/*
 * Holds app-wide constants shared by the networking and device code. These cover the HTTP service
 * endpoints built on one base address, the MQTT broker and login settings, the local setup
 * addresses, and groups of integer codes for event types, statuses, parameters and key events. The
 * broker, login and setup values can be overridden through JVM system properties. Each one is read
 * once, when the class is initialized, so changing a property later has no effect. createBindCode
 * is the only method; it builds a code from the current time and a random number.
 */
package com.belrivia.data;

import com.wh.util.TimeUtils;

import java.security.SecureRandom;

public class CommonData {

    /**
     * Every endpoint below is made by appending a path to this base, so changing it moves all HTTP
     * calls at once.
     */
    public static final String httpUrl = "http://www.appserver.example";

    //phone
    public static final String reqVerifyCodeUrl = httpUrl + "/service/hx_phone_reg/requestVerifyCode.html";
    public static final String registerVerifyUrl = httpUrl + "/service/hx_phone_reg/registerVerify.html";
    public static final String pushTokenUrl = httpUrl + "/service/hx_phone_reg/pushToken.html";

    public static final String addRegUrl = httpUrl + "/service/hx_phone_reg/add.html";
    public static final String addDevUrl = httpUrl + "/service/hx_dev_reg/add.html";
    //登入/绑定
    public static final String devLoginUrl = httpUrl + "/service/hx_binding/device_login.html";
    public static final String phoneLoginUrl = httpUrl + "/service/hx_binding/phone_login.html";
    public static final String phoneStatusUrl = httpUrl + "/service/hx_binding/phone_status.html";

    //辅机
    public static final String auxDevRegBindUrl = httpUrl + "/service/hx_phone_reg/auxDeviceBind.html";
    public static final String auxBindErrUrl = httpUrl + "/service/hx_phone_reg/auxBindError.html";

    //多媒体
    public static final String mediaFileInfoUrl = httpUrl + "/service/interface_music_info/getMusicInfo.html";
    public static final String mediaUrl = httpUrl + "/service/interface_noScreen/mediaList.html";

    public static final String Describe = "";
    //Mqtt
    public static final String brokerUrl = System.getProperty("yar.broker.host", "203.0.113.10");
    /**
     * Built from brokerUrl at class initialization with the fixed port 1883. A broker host given
     * through the property must therefore be set before the class loads.
     */
    public static final String mqttHost = "tcp://"+ brokerUrl +":1883";
    /**
     * The MQTT user name and password each fall back to the value shown when their property is not
     * set.
     */
    public static final String mqttUserName = System.getProperty("yar.mqtt.user", "admin");
    public static final String mqttPassWord = System.getProperty("yar.mqtt.password", "YOUR_MQTT_PASSWORD");


    public static final String serverIP = System.getProperty("yar.setup.host", "192.168.51.1");
    /**
     * Integer.getInteger returns the default 8710 when the property is absent or is not a valid
     * integer.
     */
    public static final int serverPort = Integer.getInteger("yar.setup.port", 8710);
    public static final String airKissHost = System.getProperty("yar.airkiss.host", "255.255.255.255");

    /**
     * A mutable static shared across the app; it stays 0 until some code assigns it.
     */
    public static int deviceVersion = 0;

    /**
     * One SecureRandom instance is reused for every bind code.
     */
    private static final SecureRandom BIND_CODE_RANDOM = new SecureRandom();

    /**
     * Takes the last five characters of the current time string, drops any colons, and appends a
     * number from 1000 to 9998 (nextInt(8999) yields 0 to 8998, plus 1000). For example, if the
     * string ends in "45:07", the result is "4507" followed by four random digits, such as
     * "45073120". The method assumes the time string is at least five characters long.
     */
    public static String createBindCode() {
        String nowString =  TimeUtils.getNowString();
        nowString = nowString.substring(nowString.length()-5).replace(":","") +
                Integer.toString(BIND_CODE_RANDOM.nextInt(8999) + 1000);
        return nowString;
    }

    /**
     * Integer codes naming event types, grouped into device and player events, music control, HTTP
     * platform events and MQTT platform events. Every value in this class is distinct, so each
     * code maps to exactly one constant here.
     */
    static final public class EventType {
        /*点播界面事件类型*/
        public static final int mcuData = 100;
        public static final int musicPlayerStatus = 101;
        public static final int keyFunction = 102;
        public static final int DeviceAck = 103;

        public static final int sensorSetParam = 1;
        public static final int deviceCtrlParam = 9;

        public static final int changeMode = 11;
        public static final int phoneStatus = 20;
        public static final int DeviceUpgrade = 30;
        public static final int GetDeviceVersion = 31;
        public static final int musicDIY = 200;

        /*音乐播放api*/
        public static final int musicPre = 2;
        public static final int musicNext = 3;
        public static final int musicPlay = 4;
        public static final int musicPause = 5;
        public static final int musicStop = 6;
        public static final int musicResume = 7;
        public static final int musicVol = 8;
        public static final int musicMode = 17;

        public static final int lightCtr = 127;

        // 平台: http下的 event_type
        public static final int phoneRegister = 1000;
        /**
         * Together with phoneRegister above, the HTTP platform codes run from 1000 to 1008, and
         * the status reports below use 2001 to 2004.
         */
        public static final int deviceRegister = 1001;
        public static final int phoneLogin = 1002;
        public static final int deviceLogin = 1003;
        public static final int pcLogin = 1004;
        public static final int phoneAuxRegBind = 1005;     //手机辅机注册绑定
        public static final int phoneAuxBindErr = 1006;     //手机辅机错误绑定申告
        public static final int requestVerifyCode = 1007;   //请求获取手机验证码
        public static final int registerVerify = 1008;      //请求注册手机
        public static final int babyStatus = 2001;
        public static final int phoneNetStatus = 2002;
        public static final int deviceNetStatus = 2003;
        public static final int maybeIsSweat = 2004;

        //日常心跳
        public static final int selfPing = 8030;

        // 平台: mqtt下的 event_type
        public static final int HuaweiPush = 9001;     //手机APP向平台请求离线推送的通道
        /**
         * ping and pong are a pair with adjacent codes; they sit in the 8000 range next to
         * GetUnifiedParam and selfPing.
         */
        public static final int ping = 8001;
        public static final int pong = 8002;

        //统一配置
        public static final int GetUnifiedParam = 8010;
    }

    /**
     * Result codes: positive means success, negative means failure, and 0 means the result is not
     * known.
     */
    static final public class EventStatus {
        public static final int Unknow = 0;
        public static final int Success = 1;
        public static final int Fail = -1;
    }

    /**
     * Parameter codes for place, phone, device and server, spaced apart as 0, 100, 200 and 1000.
     */
    static final public class EventParam {
        public static final int place = 0;
        public static final int phone = 100;
        public static final int device = 200;
        public static final int mfcSever = 1000;
    }

    static final public class EventData {

    }

    /**
     * Phone status event values, counted from 1.
     */
    public static final class PhoneStatusEvent {
        public static final int appClose = 1;
        public static final int rebindSuccess = 2;
    }

    public static final class DeviceCtrlSignal {
        public static final String BtBindAddress = "000000000000";
    }

    /**
     * Acknowledgement sub-codes; 1 is the one used for device version replies.
     */
    static final public class DeviceAckSignal {
        //设备版本
        public static final int ackVersion = 1;
    }

    /**
     * Key and device-state codes numbered from 1 to 24 with no gaps. They are grouped under the
     * headings for voice-recognition lighting, soothing modes, battery, machine state, motion
     * detection and extra keys.
     */
    public static final class KeyEvent {
        public static final int keyVolAdd = 1;
        public static final int keyVolSub = 2;
        public static final int keyWifiCfg = 3;
        public static final int keyPlayMusic = 4;
        public static final int keyPauseMusic = 5;
        public static final int keyNext = 6;
        public static final int keyLightDark = 7;
        public static final int keyLightBright = 8;

        //声音识别灯效
        public static final int keyEnterAsr = 9;
        public static final int keyExitAsr = 10;

        //舒缓模式
        public static final int keySoothingCry = 11;
        public static final int keySoothingSleep = 12;
        public static final int keySoothingPlay = 13;
        public static final int keySoothingEat = 14;
        public static final int keyChildSoon = 15;
        public static final int keySoothingStory = 16;

        //电量
        public static final int keyLowPower = 17;
        public static final int keyPowerDown = 18;

        //机器状态
        public static final int keyPowerUp = 19;
        public static final int keyOneShot = 20;

        //移动侦测
        public static final int keyCloseRmd = 21;

        //按键
        public static final int keyPre = 22;
        public static final int keyRemindLater = 23;
        public static final int keyStopMusic = 24;
    }
}
