/*
 * Keeps the app's settings and device parameters in one process-wide instance and persists them in
 * two SharedPreferences files. "hxConfig" holds connection, user and phone data and is handled by
 * loadConfig and saveConfig. "hxDevice" holds sensor thresholds, switches and music options and is
 * handled by loadDadaConfig and saveDeviceData. ConfigDataInit must run first, because every load
 * and save reads the static mContext it stores; calling them earlier throws a
 * NullPointerException. Setters change memory only, so callers must call the matching save method
 * to keep a change.
 */
package com.belrivia.data;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigData {

    /**
     * Set by ConfigDataInit. Because it is static, it is shared by all code and stays in place
     * even if setmConfigData replaces the instance.
     */
    public static Context mContext = null;
    /**
     * The single instance, created on first use by ConfigDataInit or getInstance.
     */
    private static ConfigData mConfigData = null;

    //deviceData
    private int val_humidity = 2, val_temperature = 23;
    /**
     * These initial values apply only until loadDadaConfig runs, and several of its fallbacks
     * differ. For example, val_volume starts at 20 here but loads as 15 from an empty file, and
     * isClosed, lovelyType and lovelyMusic start at 1 but load as 0.
     */
    private int val_rolling_time = 3;
    private int codeNumber = 2;
    private int val_volume = 20;

    /**
     * Switch settings stored as ints; each defaults to 0 both here and in loadDadaConfig.
     */
    private int sw_humidity = 0;
    private int sw_kick_quilt = 0;
    private int sw_wake_up = 0;
    private int sw_face_down_sleep = 0;
    private int sw_fall_down = 0;
    private int sw_message_push = 0;

    /**
     * These are saved by saveDeviceData and restored by loadDadaConfig; the shown code gives them
     * no accessors.
     */
    private int sw_start_up = 0;
    private int sw_shut_down = 0;
    private int sw_low_battery = 0;

    /**
     * Starts at -1, but loadDadaConfig falls back to 0 when no value is stored.
     */
    private int isCheckMusic = -1;

    private int lovelyType = 1;
    //百变晚安
    private int lovelyMusic = 1;
    //百变晚安是否关闭
    private int isClosed = 1;

    //config
    private boolean isWifiCommunication = false;    //true:使用wifi通讯方式
    /**
     * isWifiCommunication above starts as false, but loadConfig falls back to true. A fresh file
     * therefore reports Wi-Fi communication after loading.
     */
    private String mSerialNumber = "";              //序列号
    private String mDeviceName = "";                //蓝牙设备名称
    private String mDeviceAddress = "";             //蓝牙设备地址
    private boolean rebootFlag = false;             //蓝牙重启标记, true:重启
    /**
     * Starts at 0 here, while loadConfig falls back to 2; mStaticValues behaves the same way.
     */
    private int mAppExitCheck = 0;                  //App退出时的验证状态
    private String phoneIdCode = "";                //手机端ID标志
    private boolean gupdateFlag = false;            //网关ota升级过程中

    private int mStaticValues = 0;

    //用户数据
    private String phoneCode = "";                  //用户的手机号码
    private String nickname = "";                   //用户绑定手机的昵称
    private String commId = "";                   //用户的commId
    private String bindBtAddress = "";              //wifi配置时用于wifi绑定(蓝牙绑定)的蓝牙通讯地址
    private String clampBtAddress = "";              //设备配置时用于蓝牙通讯地址
    private boolean rebindSuccessFlag = false;      //重绑定提示处理时才使用


    /**
     * The two topic fields are loaded from storage only when isVistor is true; otherwise they keep
     * their in-memory values.
     */
    public String getMqttSubscribeTopic() {
        return mqttSubscribeTopic;
    }

    public void setMqttSubscribeTopic(String mqttSubscribeTopic) {
        this.mqttSubscribeTopic = mqttSubscribeTopic;
    }

    public String getMqttPublishTopic() {
        return mqttPublishTopic;
    }

    public void setMqttPublishTopic(String mqttPublishTopic) {
        this.mqttPublishTopic = mqttPublishTopic;
    }

    /**
     * bindTime exists only in memory: no save method writes it and no load method reads it. It is
     * null after a restart until a caller sets it.
     */
    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    //与平台的通讯代码
    private String bindingCode;

    private String mqttSubscribeTopic = "";
    private String mqttPublishTopic = "";

    private boolean isVistor = false;
    private String bindTime;
    /**
     * loadConfig reads this, with a fallback of 7, only for visitors; saveConfig stores it under
     * "vistor_permission".
     */
    private int permission = 0;

    /**
     * Stored under the key "language", not under the field name.
     */
    private int languageId = 0;

    // 手机升级相关
    private String manufacturer = "";               // 手机厂商
    private String model = "";                      // 机型
    private String sdkVersionCode = "";             // sdk版本
    private String sdkVersionName = "";

    /**
     * 构造函数
     */
    private ConfigData() {
    }

    /**
     * Stores the context first, then creates the instance if none exists. Calling it again
     * replaces the context but keeps the existing instance and its fields.
     */
    public static void ConfigDataInit(Context context) {
        mContext = context;
        if (mConfigData == null) {
            synchronized (ConfigData.class) {
                if (mConfigData == null) {
                    mConfigData = new ConfigData();
                }
            }
        }
    }

    /**
     * Returns the shared instance, creating one with the field defaults if needed. It does not set
     * mContext, so on its own it does not make load or save usable.
     */
    public static ConfigData getInstance() {
        if (mConfigData == null) {
            synchronized (ConfigData.class) {
                if (mConfigData == null) {
                    mConfigData = new ConfigData();
                }
            }
        }
        return mConfigData;
    }

    /**
     * loadConfig uses the stored value of this flag to decide whether to read the topics and
     * permission.
     */
    public boolean getIsVistor() {
        return isVistor;
    }

    public void setIsVistor(boolean isVistor) {
        this.isVistor = isVistor;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public boolean isWifiCommunication() {
        return isWifiCommunication;
    }

    public void setWifiCommunication(boolean wifiCommunication) {
        isWifiCommunication = wifiCommunication;
    }

    public String getmSerialNumber() {
        return mSerialNumber;
    }

    public void setmSerialNumber(String mSerialNumber) {
        this.mSerialNumber = mSerialNumber;
    }

    public String getmDeviceName() {
        return mDeviceName;
    }

    public void setmDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public String getmDeviceAddress() {
        return mDeviceAddress;
    }

    public void setmDeviceAddress(String mDeviceAddress) {
        this.mDeviceAddress = mDeviceAddress;
    }

    public boolean isRebootFlag() {
        return rebootFlag;
    }

    public void setRebootFlag(boolean rebootFlag) {
        this.rebootFlag = rebootFlag;
    }

    public String getPhoneIdCode() {
        return phoneIdCode;
    }

    public void setPhoneIdCode(String phoneIdCode) {
        this.phoneIdCode = phoneIdCode;
    }

    public int getmAppExitCheck() {
        return mAppExitCheck;
    }

    public void setmAppExitCheck(int mAppExitCheck) {
        this.mAppExitCheck = mAppExitCheck;
    }

    public int getmStaticValues() {
        return mStaticValues;
    }

    public void setmStaticValues(int mStaticValues) {
        this.mStaticValues = mStaticValues;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public boolean isRebindSuccessFlag() {
        return rebindSuccessFlag;
    }

    public void setRebindSuccessFlag(boolean rebindSuccessFlag) {
        this.rebindSuccessFlag = rebindSuccessFlag;
    }

    /**
     * bindingCode has no initializer, so this returns null until loadConfig runs; after that, a
     * missing key gives the empty string.
     */
    public String getBindingCode() {
        return bindingCode;
    }

    public void setBindingCode(String bindingCode) {
        this.bindingCode = bindingCode;
    }


    public boolean isGupdateFlag() {
        return gupdateFlag;
    }

    public void setGupdateFlag(boolean gupdateFlag) {
        this.gupdateFlag = gupdateFlag;
    }

    public String getCommId() {
        return commId;
    }

    public void setCommId(String commId) {
        this.commId = commId;
    }

    public String getBindBtAddress() {
        return bindBtAddress;
    }
    public void setBindBtAddress(String bindBtAddress) {
        this.bindBtAddress = bindBtAddress;
    }

    public String getClampBtAddress() {
        return clampBtAddress;
    }

    public void setClampBtAddress(String clampBtAddress) {
        this.clampBtAddress = clampBtAddress;
    }

    /**
     * 加载配置: 可能是初始化时, 也可能是修改配置仅加载手机端基本参数
     */
    public void loadConfig() {
        // Keys missing from the file fall back to the defaults given in these calls, not to the
        // field initializers.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("hxConfig", Context.MODE_PRIVATE);
        isWifiCommunication = sharedPreferences.getBoolean("isWifiCommunication", true);
        mSerialNumber = sharedPreferences.getString("mSerialNumber", "");
        phoneIdCode = sharedPreferences.getString("phoneIdCode", "");
        mAppExitCheck = sharedPreferences.getInt("mAppExitCheck", 2);
        mStaticValues = sharedPreferences.getInt("mStaticValues", 2);
        rebootFlag = sharedPreferences.getBoolean("rebootFlag", false);
        mDeviceName = sharedPreferences.getString("mDeviceName", "");
        mDeviceAddress = sharedPreferences.getString("mDeviceAddress", "");
        phoneCode = sharedPreferences.getString("phoneCode", "");
        nickname = sharedPreferences.getString("nickname", "");
        commId = sharedPreferences.getString("commId", "");
        languageId = sharedPreferences.getInt("language", 0);
        bindBtAddress = sharedPreferences.getString("bindBtAddress", "");
        clampBtAddress = sharedPreferences.getString("clampBtAddress", "");

        // The topics and permission are read only for a visitor. For other users they keep
        // whatever is in memory, although saveConfig writes them in every case.
        isVistor = sharedPreferences.getBoolean("isVistor", false);
        if(isVistor) {
            mqttPublishTopic = sharedPreferences.getString("MqttPublishTopic", "");
            mqttSubscribeTopic = sharedPreferences.getString("MqttSubscribeTopic", "");
            // A visitor with no stored permission gets 7.
            permission = sharedPreferences.getInt("vistor_permission", 7);
        }

        rebindSuccessFlag = sharedPreferences.getBoolean("rebindSuccessFlag", false);
        manufacturer = sharedPreferences.getString("manufacturer", "");
        model = sharedPreferences.getString("model", "");
        sdkVersionCode = sharedPreferences.getString("sdkVersionCode", "");
        sdkVersionName = sharedPreferences.getString("sdkVersionName", "");

        bindingCode = sharedPreferences.getString("bindingCode", "");
    }

    /**
     * 存储配置
     */
    public void saveConfig() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("hxConfig", Context.MODE_PRIVATE).edit();
        // Clearing first removes any key not written below. A key dropped from this list therefore
        // disappears from storage on the next save.
        editor.clear().apply();

        editor.putBoolean("isWifiCommunication", isWifiCommunication);
        editor.putString("mSerialNumber", mSerialNumber);
        editor.putBoolean("rebootFlag", rebootFlag);
        editor.putString("mDeviceName", mDeviceName);
        editor.putString("mDeviceAddress", mDeviceAddress);
        editor.putString("phoneIdCode", phoneIdCode);
        editor.putInt("mAppExitCheck", mAppExitCheck);
        editor.putInt("mStaticValues", mStaticValues);
        editor.putString("phoneCode", phoneCode);
        editor.putString("nickname", nickname);
        editor.putString("commId", commId);
        editor.putInt("language", languageId);
        editor.putString("bindBtAddress", bindBtAddress);
        editor.putString("clampBtAddress", clampBtAddress);


        // Written whether or not isVistor is set; loadConfig reads them back only for visitors.
        editor.putString("MqttSubscribeTopic", mqttSubscribeTopic);
        editor.putString("MqttPublishTopic", mqttPublishTopic);
        editor.putBoolean("isVistor", isVistor);
        editor.putInt("vistor_permission", permission);

        editor.putBoolean("rebindSuccessFlag", rebindSuccessFlag);
        editor.putString("manufacturer", manufacturer);
        editor.putString("model", model);
        editor.putString("sdkVersionCode", sdkVersionCode);
        editor.putString("sdkVersionName", sdkVersionName);
        editor.putString("bindingCode", bindingCode);
        // commit writes synchronously on the calling thread, unlike the apply used for the clear
        // above.
        editor.commit();
    }

    /**
     * Reads the device file; the same fresh-file fallbacks noted at the fields apply here.
     */
    public void loadDadaConfig() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("hxDevice", Context.MODE_PRIVATE);

        val_humidity = sharedPreferences.getInt("val_humidity", 2);
        val_volume = sharedPreferences.getInt("val_volume", 15);
        val_temperature = sharedPreferences.getInt("val_temperature", 23);
        val_rolling_time = sharedPreferences.getInt("val_rolling_time", 3);
        // codeNumber is stored under "CCfactor"; renaming that key would lose values already
        // saved.
        codeNumber = sharedPreferences.getInt("CCfactor", 2);
        sw_humidity = sharedPreferences.getInt("sw_humidity", 0);
        sw_kick_quilt = sharedPreferences.getInt("sw_kick_quilt", 0);
        sw_wake_up = sharedPreferences.getInt("sw_wake_up", 0);
        sw_face_down_sleep = sharedPreferences.getInt("sw_face_down_sleep", 0);
        sw_fall_down = sharedPreferences.getInt("sw_fall_down", 0);

        sw_message_push = sharedPreferences.getInt("sw_message_push", 0);

        sw_start_up = sharedPreferences.getInt("sw_start_up", 0);
        sw_shut_down = sharedPreferences.getInt("sw_shut_down", 0);
        sw_low_battery = sharedPreferences.getInt("sw_low_battery", 0);
        isClosed = sharedPreferences.getInt("isClosed", 0);
        isCheckMusic = sharedPreferences.getInt("isCheckMusic", 0);
        lovelyType = sharedPreferences.getInt("lovelyType", 0);
        lovelyMusic = sharedPreferences.getInt("lovelyMusic", 0);

        // gupdateFlag lives in the device file, so loadConfig and saveConfig never touch it.
        gupdateFlag = sharedPreferences.getBoolean("gupdateFlag", false);
    }

    public void saveDeviceData() {
        // Uses the same clear-then-write pattern as saveConfig, on the device file.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("hxDevice", Context.MODE_PRIVATE).edit();
        editor.clear().apply();

        editor.putInt("val_humidity", val_humidity);
        editor.putInt("val_temperature", val_temperature);
        editor.putInt("val_rolling_time", val_rolling_time);
        editor.putInt("val_volume", val_volume);
        editor.putInt("CCfactor", codeNumber);

        editor.putInt("sw_humidity", sw_humidity);
        editor.putInt("sw_kick_quilt", sw_kick_quilt);
        editor.putInt("sw_wake_up", sw_wake_up);
        editor.putInt("sw_face_down_sleep", sw_face_down_sleep);
        editor.putInt("sw_fall_down", sw_fall_down);

        editor.putInt("sw_message_push", sw_message_push);

        editor.putInt("sw_start_up", sw_start_up);
        editor.putInt("sw_shut_down", sw_shut_down);
        editor.putInt("sw_low_battery", sw_low_battery);
        editor.putInt("isClosed", isClosed);
        editor.putInt("isCheckMusic", isCheckMusic);
        editor.putInt("lovelyType", lovelyType);
        editor.putInt("lovelyMusic", lovelyMusic);

        // Saved with the device data; only loadDadaConfig restores it.
        editor.putBoolean("gupdateFlag", gupdateFlag);

        editor.commit();
    }

    /**
     * The device-parameter accessors below change memory only; saveDeviceData must be called to
     * persist their values.
     */
    public int getval_humidity() {
        return val_humidity;
    }

    public void setval_humidity(int val_humidity) {
        this.val_humidity = val_humidity;
    }

    public int getval_temperature() {
        return val_temperature;
    }

    public void setval_temperature(int val_temperature) {
        this.val_temperature = val_temperature;
    }

    public int getval_rolling_time() {
        return val_rolling_time;
    }

    public void setval_rolling_time(int val_rolling_time) {
        this.val_rolling_time = val_rolling_time;
    }

    public int getCodeNumber() {
        return codeNumber;
    }

    public void setCodeNumber(int codeNumber) {
        this.codeNumber = codeNumber;
    }

    public int getsw_humidity() {
        return sw_humidity;
    }

    public void setsw_humidity(int sw_humidity) {
        this.sw_humidity = sw_humidity;
    }

    public int getsw_kick_quilt() {
        return sw_kick_quilt;
    }

    public void setsw_kick_quilt(int sw_kick_quilt) {
        this.sw_kick_quilt = sw_kick_quilt;
    }

    public int getsw_wake_up() {
        return sw_wake_up;
    }

    public void setsw_wake_up(int sw_wake_up) {
        this.sw_wake_up = sw_wake_up;
    }

    public int getsw_face_down_sleep() {
        return sw_face_down_sleep;
    }

    public void setsw_face_down_sleep(int sw_face_down_sleep) {
        this.sw_face_down_sleep = sw_face_down_sleep;
    }

    public int getsw_fall_down() {
        return sw_fall_down;
    }

    public void setsw_fall_down(int sw_fall_down) {
        this.sw_fall_down = sw_fall_down;
    }

    public int getval_volume() {
        return val_volume;
    }

    public void setval_volume(int val_volume) {
        this.val_volume = val_volume;
    }

    public int getSw_message_push() {
        return sw_message_push;
    }

    public void setSw_message_push(int sw_message_push) {
        this.sw_message_push = sw_message_push;
    }

    /**
     * Returns the instance without creating one, so it gives null if neither ConfigDataInit nor
     * getInstance has run.
     */
    public static ConfigData getmConfigData() {
        return mConfigData;
    }

    /**
     * Replaces the shared instance. Passing null makes the next getInstance build a fresh one with
     * field defaults, while mContext keeps its current value.
     */
    public static void setmConfigData(ConfigData mConfigData) {
        ConfigData.mConfigData = mConfigData;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSdkVersionName() {
        return sdkVersionName;
    }

    public void setSdkVersionName(String sdkVersionName) {
        this.sdkVersionName = sdkVersionName;
    }

    public String getSdkVersionCode() {
        return sdkVersionCode;
    }

    public void setSdkVersionCode(String sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
    }
}
