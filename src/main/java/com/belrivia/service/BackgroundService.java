/*
 * Runs as a sticky foreground service that keeps the app linked to its device, either through the
 * shared MQTT client in CapacitorApp or by passive BLE scanning with ViseBle, depending on
 * ConfigData. A non-exported CommandReceiver takes command codes, device details, advertising
 * payloads and screen events, and updates fields that MonitorThread reads every 1.5 s to bring
 * ShowInfoActivity back when the app is in the background and the screen is off. MQTT payloads
 * arrive as JSON in iGetMessageCallBack and are dispatched by EventType into local broadcasts,
 * toasts, warning notifications, heartbeat replies or saved settings. BLE scan records from the
 * bound clamp are repacked into 32 bytes, decoded by YarNative and broadcast on the same action as
 * MQTT status data. Push-token and settings data go to the server over HTTP, and onCreate must
 * load ConfigData before the receiver and thread start.
 */
package com.belrivia.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belrivia.auxsettings.DeviceUpgradeActivity;
import com.belrivia.bt.ConvertData;
import com.belrivia.bt.StaticValues;
import com.belrivia.data.CommonData;
import com.belrivia.data.ConfigData;
import com.belrivia.mqtt.IGetMessageCallBack;
import com.belrivia.mqtt.NetHeartBeatTask;
import com.belrivia.receiver.HuaweiPushRevicer;
import com.belrivia.urine.YarNative;
import com.belrivia.yar_ten.CapacitorApp;
import com.belrivia.yar_ten.R;
import com.belrivia.yar_ten.ShowInfoActivity;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.android.hms.agent.push.handler.QueryAgreementHandler;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.wh.grantor.PermissionListener;
import com.wh.grantor.PermissionsUtil;
import com.wh.tools.HttpUtils;
import com.wh.util.ActivityUtils;
import com.wh.util.AppUtils;
import com.wh.util.ArrayUtils;
import com.wh.util.LogUtils;
import com.wh.util.ToastUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 后台服务
 * <p>
 * 用于持久运行,并始终连接服务器,接收数据并转发
 */
public class BackgroundService extends Service implements HuaweiPushRevicer.IPushCallback {
	public static final String TAG = "BackgroundService";
	//传递过来的蓝牙设备信息
	private static final String BT_INFO_ACTION = "android.intent.action.hsBluetoothAdr";
	//传递过来的蓝牙广播数据
	private static final String BT_ADVER_ACTION = "android.intent.action.hsBluetoothAdverData";
	//传递过来的wifi设备信息
	private static final String WIFI_INFO_ACTION = "android.intent.action.hsWifiAdr";
	//传递过来的wifi广播数据
	private static final String WIFI_ADVER_ACTION = "android.intent.action.hsWifiAdverData";
	//传递命令 action
	private static final String CMD_ACTION = "android.intent.action.hsControlCmd";

	/**
	 * A broadcast with this action only calls wifiStart, which initializes or retargets the shared
	 * MQTT client from the topics held in ConfigData.
	 */
	private static final String MQTT_INIT_ACTION = "android.intent.action.hsMqttInit";

	//停止服务命令
	static final int CMD_STOP_SERVICE = 1;
	//发送应答命令
	static final int CMD_SEND_DATA = 2;
	//系统退出命令
	static final int CMD_SYSTEM_EXIT = 3;
	//弹出消息
	static final int CMD_SHOW_TOAST = 4;

	static final int CMD_GET_NAME_ADDR = 7;

	//停止广播命令
	static final int CMD_STOP_ADVER = 8;

	static final int CMD_GET_WIFI_DEVSN = 9;
	//停止线程命令
	static final int CMD_STOP_THREAD = 16;
	//关闭socket软件重启命令
	static final int CMD_SOFT_REBOOT = 17;

	/**
	 * Public so other components can put this value in the msgType extra of a CMD_ACTION
	 * broadcast; the receiver then re-reads the communication mode from ConfigData.
	 */
	public static final int CMD_MODE_CHANGE = 33;

	/**
	 * Sent the same way; the receiver copies the in-memory ConfigData values into this service's
	 * fields without reloading them from storage first.
	 */
	public static final int CMD_CONFIG_UPDATE = 34;

	CommandReceiver cmdReceiver;        //命令接收类
	public volatile boolean threadFlag = true;    // 标志位，用于退出线程主循环
	/**
	 * Started once in onCreate and joined in onDestroy after threadFlag is cleared.
	 */
	private MonitorThread monitorThread; //监听线程

	//数据
	private String mDeviceName = "";
	private String mDeviceAddress = "";
	private String mSerialNumber = "";//序列号
	private String mPhoneIdCode = "";
	/**
	 * Bluetooth address of the bound clamp; onDeviceFound ignores every scan result from another
	 * address, and in Bluetooth mode an empty value makes MonitorThread show a reminder toast on
	 * each loop.
	 */
	private String clampBtAddress = "";
	/**
	 * 服务器配置信息
	 */
	private ConfigData configData;

	/**
	 * Chooses the transport in onStartCommand and on CMD_MODE_CHANGE: true starts MQTT through
	 * wifiStart, false configures ViseBle and scans.
	 */
	private boolean isWifiCommunication = true; //是否WiFi通讯模式

	private boolean showInfoActivityIsForeground = true; //MainActivity的面是否在前台

	/**
	 * Written by CommandReceiver on screen events and read by MonitorThread on its own thread;
	 * only the value 2 changes what the monitor does.
	 */
	private byte screen_status = 1;

	/**
	 * Set to this service in onCreate and used as the context for the warning notification, toasts
	 * and the upgrade activity launched from callbacks.
	 */
	private Context mContext;

	/**
	 * 接收命令广播，并执行相应的操作
	 */
	private class CommandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (CMD_ACTION.equalsIgnoreCase(action)) {
				// A missing extra yields -1, which matches no case; only codes 1, 8, 16, 33 and 34
				// are acted on here, and every other value is ignored.
				int msgType = intent.getIntExtra("msgType", -1);

				switch (msgType) {
					case CMD_STOP_SERVICE:
						// Clearing the flag lets MonitorThread leave its loop after its current
						// sleep; the 200 ms wait runs on the receiver's thread before stopService
						// calls stopSelf, which leads to onDestroy.
						threadFlag = false;
						Log.d(TAG, "Receive command is stopService .");
						try {
							Thread.sleep(200);
							stopService();
						} catch (InterruptedException e) {
							e.printStackTrace();
							LogUtils.e(TAG, e.getMessage());
						}
						break;

					case 8:
						stopAdvertising();
						break;

					case CMD_STOP_THREAD:
						threadFlag = false;
						Log.d(TAG, "Receive command is stop thread .");
						break;

					case CMD_MODE_CHANGE:
						// The mode comes from ConfigData, not from the intent, so the sender must
						// update ConfigData before broadcasting. Switching to WiFi stops only the
						// BLE scan, while switching to Bluetooth reconfigures ViseBle and starts a
						// new scan.
						isWifiCommunication = configData.isWifiCommunication();
						LogUtils.d(TAG, "rev command is CMD_MODE_CHANGE. isWifiCommunication=" + isWifiCommunication);
						if (isWifiCommunication) {
							if (mScanCallback != null) {
								ViseBle.getInstance().stopScan(mScanCallback);
							}
						} else {
							btInit();
						}
						break;

					case CMD_CONFIG_UPDATE:
						configDataReLoad();
						break;

					default:
						break;
				}
			} else if (WIFI_INFO_ACTION.equalsIgnoreCase(action)) {
				// These extras are kept in fields, but wifiStart reads its topics from ConfigData,
				// and the next configDataReLoad overwrites these fields with the stored values.
				mDeviceName = intent.getStringExtra("DevName");
				mDeviceAddress = intent.getStringExtra("DevAddress");
				mSerialNumber = intent.getStringExtra("SerialNumber");
				mPhoneIdCode = intent.getStringExtra("PhoneIdCode");

				wifiStart();

			} else if (WIFI_ADVER_ACTION.equalsIgnoreCase(action)) {
				// The payload must hold at least 12 bytes for publish; after it is sent, config is
				// reloaded from storage and copied into the fields, replacing values set by
				// earlier WIFI_INFO extras.
				byte[] datas = intent.getByteArrayExtra("AdverData");
				publish(datas);
				configData.loadDadaConfig();
				configDataReLoad();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				Log.d(TAG, "ACTION_SCREEN_ON");
				// Only screen-off lets MonitorThread relaunch the UI; screen-on and unlock both
				// keep it from doing so.
				screen_status = 1;
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				Log.d(TAG, "ACTION_SCREEN_OFF");
				screen_status = 2;
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				Log.d(TAG, "ACTION_USER_PRESENT");
				screen_status = 3;
			} else if (MQTT_INIT_ACTION.equalsIgnoreCase(action)) {
				wifiStart();
			} else if (BT_INFO_ACTION.equalsIgnoreCase(action)) {
				// Only name and address come from the extras; btInit reapplies the ViseBle config
				// and starts another scan with the same callback.
				mDeviceName = intent.getStringExtra("DevName");
				mDeviceAddress = intent.getStringExtra("DevAddress");
				Log.d(TAG, "Receive broadcast will be start bt ! mDeviceName:" + mDeviceName + " mDeviceAddress:" + mDeviceAddress);
				btInit();
			} else if (BT_ADVER_ACTION.equalsIgnoreCase(action)) {
				byte[] datas = intent.getByteArrayExtra("AdverData");
				// A positive count means an advertising cycle is still running, so it is stopped
				// before sendAdvDataCount cancels the pending run and schedules 10 new runs 500 ms
				// apart.
				if (adv_count > 0) {
					ViseBle.getInstance().stopAdvertising();
				}
				sendAdvDataCount(datas, 500, 10);

				configData.loadDadaConfig();
			}

		}
	}

	/**
	 * 监听线程：每隔1.5秒检查一次界面和屏幕状态
	 */
	public class MonitorThread extends Thread {
		@Override
		public void run() {
			// threadFlag is volatile, so a false written by the receiver or onDestroy is seen
			// here; the loop exits at most one 1.5 s sleep later.
			while (threadFlag) {
				if (!isWifiCommunication) {
					// Checked on every iteration, so the reminder toast reappears every 1.5 s
					// until a clamp address is stored and reloaded.
					if (clampBtAddress.equals("")) {
						ToastUtils.showLong("\u84dd\u7259\u6a21\u5f0f\uff0c\u5fc5\u987b\u7ed1\u5b9a\u4e00\u4e2a\u611f\u5e94\u5939\u3002");
					}
				}

				//判断APP的界面是不是正在前台
				showInfoActivityIsForeground = AppUtils.isAppForeground();
				if (!showInfoActivityIsForeground) {
					//界面不在前台，要不是关闭了，要不是最小化了，要不是被其他APP覆盖
					if (ActivityUtils.isActivityExists("com.belrivia.yar_ten", "com.belrivia.yar_ten.ShowInfoActivity")) {
						Log.d(TAG, "ShowInfoActivity is exists !");
					}
				}
				//屏幕当前状态，1：亮屏  2：灭屏  3：解锁
				if (!showInfoActivityIsForeground && (screen_status == 2)) {
					//APP不在前台，并且屏幕是灭屏状态，重新显示APP界面
					sendBroadcastCallStartUp();
				}

				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					LogUtils.e(TAG, e.getMessage());
				}
			}//end of while
		}//end of run
	}//end of threadMonitor

	/**
	 * Builds the persistent notification and promotes the service to the foreground under
	 * notification id 1. It runs on every onStartCommand, so repeated starts rebuild it; on API 26
	 * and above the channel is created and set on the builder before build.
	 */
	public void notificationDefine() {
		// 在API11之后构建Notification的方式
		Notification.Builder builder = new Notification.Builder(getApplicationContext());
		// 获取PendingIntent
		Intent mainIntent = new Intent(this, ShowInfoActivity.class);
		PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
		// 创建 Notification.Builder 对象
		builder.setContentIntent(mainPendingIntent)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_new)).setContentTitle(getResources().getString(R.string.tip_wifiservice)).setSmallIcon(R.mipmap.ic_launcher_new).setContentText(getResources().getString(R.string.tip_no_close_wifiservice)).setWhen(System.currentTimeMillis());

		if (Build.VERSION.SDK_INT >= 26) {
			// This channel id differs from BabyWarningChannel, so the user can configure the
			// foreground notice and the warnings separately.
			String CHANNEL_ID = "com.belrivia.cn";
			String CHANNEL_NAME = "Channel One";
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.setShowBadge(true);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(notificationChannel);

			builder.setChannelId(CHANNEL_ID);
		}

		Notification notification = builder.build();
		// 设置为前台服务
		startForeground(1, notification);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		LogUtils.d(TAG, "onCreate is called.");

		// Configuration is loaded and copied into fields before the receiver and thread start, so
		// both see stored values from their first event.
		configData = ConfigData.getInstance();
		configData.loadDadaConfig();
		configDataReLoad();

		//初始化广播接收
		cmdReceiver = new CommandReceiver();

		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction(CMD_ACTION);
		inFilter.addAction(WIFI_INFO_ACTION);
		inFilter.addAction(WIFI_ADVER_ACTION);
		inFilter.addAction(Intent.ACTION_SCREEN_ON);
		inFilter.addAction(Intent.ACTION_SCREEN_OFF);
		inFilter.addAction(Intent.ACTION_USER_PRESENT);
		inFilter.addAction(MQTT_INIT_ACTION);
		inFilter.addAction(BT_INFO_ACTION);
		inFilter.addAction(BT_ADVER_ACTION);
		// Not exported, so custom-action broadcasts from other apps are not delivered, while
		// protected system broadcasts such as screen on and off still arrive.
		ContextCompat.registerReceiver(this, cmdReceiver, inFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		//开启线程
		monitorThread = new MonitorThread();
		monitorThread.start();

		//如果是8.0及以上系统
		if (Build.VERSION.SDK_INT >= 26) {
			// Creates the warning channel that warnNotificationCreate later looks up by the same
			// id.
			notificationChannelCreate();
		}

		//华为手机启用华为推送
		if (configData.getManufacturer().equals("HUAWEI")) {
			// For the manufacturer value HUAWEI this service becomes the push callback, so
			// onReceive gets token and message intents; the token requested by getToken arrives
			// there, not in its handler.
			HuaweiPushRevicer.registerPushCallback(this);
			getToken();
			setReceiveNormalMsg(true);
			setReceiveNotifyMsg(true);
		}
		requestLocation();
	}

	private void configDataReLoad() {
		// Copies the current ConfigData values into fields without reading storage itself; callers
		// that need fresh values call loadDadaConfig first, as onCreate and the WIFI_ADVER branch
		// do.
		isWifiCommunication = configData.isWifiCommunication();
		clampBtAddress = configData.getClampBtAddress();
		mDeviceName = configData.getmDeviceName();
		mDeviceAddress = configData.getmDeviceAddress();
		mSerialNumber = configData.getmSerialNumber();
		mPhoneIdCode = configData.getPhoneCode();
	}

	/**
	 * 发送音乐播放相关的广播
	 */
	private void sendMusicDataBroadcast(String key, int value) {
		// Listeners for this action receive a name in Key and an int in Value, for example Key
		// musicPlayerStatus with the EventData number from an MQTT message.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.hsMusicData");
		//面向播放器的指令
		intent.putExtra("Key", key);
		intent.putExtra("Value", value);

		sendBroadcast(intent);
		Log.d(TAG, "sendMusicDataBroadcast: key=" + key + ", value=" + value);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered, so other components reach the service only through broadcasts.
		return null;
	}

	/**
	 * 服务启动的时候调用
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d(TAG, "onStartCommand");

		//整改为前台服务
		notificationDefine();

		// Each start reruns the transport setup: wifiStart only resets topics when the client
		// status is 1, while btInit always starts another scan.
		if (isWifiCommunication) {
			wifiStart();
		} else {
			btInit();
		}

		// The base Service implementation returns the sticky mode here, so the system recreates
		// the service after killing it and calls this method with a null intent.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onTrimMemory(int level) {
	}

	@Override
	public void onDestroy() {
		LogUtils.d(TAG, "onDestroy");
		super.onDestroy();
		// Unregistering first stops new commands from changing state while teardown runs.
		unregisterReceiver(cmdReceiver);

		threadFlag = false;
		boolean retry = true;
		// join is retried until it returns normally, so onDestroy blocks until MonitorThread has
		// left its loop, which can take up to one 1.5 s sleep.
		while (retry) {
			try {
				monitorThread.join();
				retry = false;
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e(TAG, e.getMessage());
			}
		}

		stopForeground(true);
		if (ViseBle.getInstance() != null) {
			// Releases ViseBle state whether or not Bluetooth mode was in use.
			ViseBle.getInstance().clear();
		}

		HuaweiPushRevicer.unRegisterPushCallback(this);
	}

	/**
	 * Clears the flag itself so MonitorThread ends even when this is called directly; stopSelf
	 * then leads to onDestroy, which joins the thread.
	 */
	public void stopService() {
		LogUtils.d(TAG, "stopService");
		threadFlag = false;
		stopSelf();
	}

	//MQTT 订阅/发布主题
	private String subscribeTopic = "";
	/**
	 * Set by wifiStart from ConfigData and read by its worker thread when it initializes or
	 * retargets the MQTT client.
	 */
	private String publishTopic = "";
	/**
	 * Invoked by the shared MQTT client with each raw payload, decoded with the platform default
	 * charset as JSON carrying EventType and EventStatus plus optional EventParam, EventData and
	 * Describe.
	 */
	public IGetMessageCallBack iGetMessageCallBack = new IGetMessageCallBack() {
		@Override
		public void getMessage(byte[] bs) {
			String messgStr = new String(bs);
			LogUtils.d(TAG, messgStr);

			// Stays 0 when EventType or EventStatus is missing, or when the status is Fail without
			// a Describe; the switch then takes whatever case matches 0, if any.
			int eventType = 0;
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(messgStr);
				if (jsonObj.has("EventType") && jsonObj.has("EventStatus")) {
					if (jsonObj.getInt("EventStatus") != CommonData.EventStatus.Fail) {
						eventType = jsonObj.getInt("EventType");
					} else {
						if (jsonObj.has("Describe")) {
							LogUtils.e(TAG, jsonObj.getString("Describe"));
							// A failed event that carries a Describe text is logged and dropped.
							return;
						}
					}
				}
				switch (eventType) {
					case CommonData.EventType.musicDIY:   //自定义音乐数据
						if (jsonObj.has("EventData")) {
							String diyMusicData = jsonObj.getString("EventData");
							Intent intent = new Intent();
							intent.setAction("android.intent.action.hsMusicDIY");
							intent.putExtra("Key", "musicDIY");
							intent.putExtra("Value", diyMusicData);
							sendBroadcast(intent);
						}
						break;
					case CommonData.EventType.babyStatus: //转发收到的数据
						// The raw JSON is forwarded unchanged on hsCapRetData, the same action the
						// BLE scan path uses for its decoded data.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.hsCapRetData");
						intent.putExtra("data", messgStr);
						sendBroadcast(intent);
						break;

					case CommonData.EventType.musicPlayerStatus: //播放状态
						if (jsonObj.has("EventData")) {
							int musicPlayerStatus = jsonObj.getInt("EventData");
							LogUtils.d("\u64ad\u653e\u72b6\u6001\uff1a", "data:" + musicPlayerStatus);
							//播放器指令
							sendMusicDataBroadcast("musicPlayerStatus", musicPlayerStatus);
						}
						break;

					case CommonData.EventType.keyFunction: //按键
						if (jsonObj.has("EventData")) {
							int keyFunction = jsonObj.getInt("EventData");
							LogUtils.d(TAG, "Rev keyFunction data = " + keyFunction);
							//播放器指令
							sendMusicDataBroadcast("keyFunction", keyFunction);
						}
						break;

					case CommonData.EventType.DeviceAck:
						if (jsonObj.has("EventParam")) {
							if (jsonObj.getInt("EventParam") == CommonData.DeviceAckSignal.ackVersion) {
								if (jsonObj.has("EventData")) {
									int data = jsonObj.getInt("EventData");
									LogUtils.d(TAG, "get version is %d", data);
									// The version is stored for every reported value; only a
									// device version of exactly 2012 shows the red warning, then
									// sleeps 3 s on the callback's thread before opening the
									// upgrade screen as a new task.
									CommonData.deviceVersion = data;
									if (data == 2012) {
										ToastUtils.setMsgColor(Color.RED);
										ToastUtils.showLong("\u6ce8\u610f\uff1a\u6b64\u7248\u672c\u6709\u6f0f\u6d1e\uff0c\u8bf7\u5347\u7ea7\u66f4\u9ad8\u7684\u56fa\u4ef6\u7248\u672c,\"\u8bbe\u7f6e\"->\"\u56fa\u4ef6\u5347\u7ea7\"");
										try {
											Thread.sleep(3000);
											//跳转到设备升级页面
											BackgroundService.this.startActivity(new Intent(BackgroundService.this.mContext, DeviceUpgradeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
										} catch (InterruptedException e) {
											e.printStackTrace();
											LogUtils.e(TAG, e.getMessage());
										}
									}
								}
							}
						}
						break;

					case CommonData.EventType.deviceNetStatus:  //设备上下线通知
						if (jsonObj.has("EventData")) {
							String status = jsonObj.getString("EventData");
							// Any status other than offline or online is ignored; each known
							// status shows a toast and sends a broadcast with no extras.
							if (status.equals("offline")) {
								ToastUtils.showLong(R.string.tip_disnet); //APP提示设备断网了。
								//广播提示设备已经断开
								intent = new Intent();
								intent.setAction("android.intent.action.deviceDisConnect");
								sendBroadcast(intent);
							} else if (status.equals("online")) {
								ToastUtils.showLong(R.string.tip_online); //提示设备联网了。
								//广播提示设备连接上了
								intent = new Intent();
								intent.setAction("android.intent.action.deviceConnect");
								sendBroadcast(intent);
							}
						}
						break;

					case CommonData.EventType.maybeIsSweat: //尿湿通知
						// Shown as a toast and also posted through warnNotificationCreate as
						// notification 2, which replaces any earlier warning.
						ToastUtils.showLong("\u8bf7\u786e\u8ba4\u662f\u5426\u6c57\u6c34\u592a\u591a\uff0c\u6d78\u6e7f\u4e86\u5c3f\u5e03\u80cc\u540e\uff01");
						//通知栏提示
						warnNotificationCreate("\u8bf7\u67e5\u770b\u662f\u5426\u6c57\u6c34\u592a\u591a\uff0c\u6d78\u6e7f\u4e86\u5c3f\u5e03\uff01");
						break;

					case CommonData.EventType.ping: //收到ping，回复心跳
						if (jsonObj.has("EventParam")) {
							int pingRet = jsonObj.getInt("EventParam");
							// The reply echoes which peer sent the ping: mqttHeartBeat puts that
							// peer in EventData and marks the sender as phone in EventParam, and
							// any other EventParam value gets no reply.
							if (pingRet == CommonData.EventParam.device) {
								mqttHeartBeat(CommonData.EventType.pong, CommonData.EventParam.device);
							} else if (pingRet == CommonData.EventParam.mfcSever) {
								mqttHeartBeat(CommonData.EventType.pong, CommonData.EventParam.mfcSever);
							}
						}
						break;

					case CommonData.EventType.pong: //ping wifi设备反馈
						if (jsonObj.has("EventParam")) {
							int pingRet = jsonObj.getInt("EventParam");
							// Sets the static flags in NetHeartBeatTask; a pong from any other
							// peer value is ignored.
							if (pingRet == CommonData.EventParam.device) {
								LogUtils.d(TAG, "ping wifi device pass.");
								NetHeartBeatTask.setPingDeviceOK(true);
							} else if (pingRet == CommonData.EventParam.mfcSever) {
								LogUtils.d(TAG, "ping sever pass.");
								NetHeartBeatTask.setPingMfcServerOK(true);
							}
						}
						break;

					case CommonData.EventType.GetUnifiedParam: //配置信息.
						// Each key is read with getInt, so a missing or non-numeric field throws;
						// setters already called keep their values, but saveDeviceData is skipped.
						configData.setCodeNumber(jsonObj.getInt("CCfactor"));
						configData.setsw_humidity(jsonObj.getInt("sw_humidity"));
						configData.setval_humidity(jsonObj.getInt("val_humidity"));
						configData.setsw_kick_quilt(jsonObj.getInt("sw_kick_quilt"));
						configData.setval_temperature(jsonObj.getInt("val_temperature"));
						configData.setval_rolling_time(jsonObj.getInt("val_rolling_time"));
						configData.setsw_face_down_sleep(jsonObj.getInt("sw_face_down_sleep"));
						configData.setsw_fall_down(jsonObj.getInt("sw_fall_down"));
						configData.setval_volume(jsonObj.getInt("val_volume"));
						configData.setSw_message_push(jsonObj.getInt("sw_message_push"));

						//保存配置
						configData.saveDeviceData();
						break;

					case CommonData.EventType.selfPing:
						if (jsonObj.has("EventParam")) {
							int pingRet = jsonObj.getInt("EventParam");
							// Only a selfPing whose EventParam is phone sets the self-ping flag.
							if (pingRet == CommonData.EventParam.phone) {
								LogUtils.d(TAG, "ping selfPing pass.");
								NetHeartBeatTask.setPingSelfOK(true);
							}
						}
						break;

					default:
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtils.e(TAG, e.getMessage());
			}
		}
	};

	/**
	 * Topics come from ConfigData, and if either is empty nothing starts. Client work runs on a
	 * new thread for each call: status 0 initializes the client and attaches iGetMessageCallBack,
	 * status 1 only switches topics, and any other status does nothing.
	 */
	private void wifiStart() {
		Log.d(TAG, "Wifi start. ");
		subscribeTopic = configData.getMqttSubscribeTopic();
		publishTopic = configData.getMqttPublishTopic();
		if (!TextUtils.isEmpty(subscribeTopic) && !TextUtils.isEmpty(publishTopic)) {
			new Thread() {
				public void run() {
					if (CapacitorApp.mqttClient.mqttStatus == 0) {
						CapacitorApp.mqttClient.init(subscribeTopic, publishTopic, getApplicationContext());
						CapacitorApp.mqttClient.setIGetMessageCallBack(iGetMessageCallBack);
					} else if (CapacitorApp.mqttClient.mqttStatus == 1) {
						CapacitorApp.mqttClient.setTopic(subscribeTopic, publishTopic);
					}
				}
			}.start();
		} else {
			Log.e(TAG, "\u8ba2\u9605\u53f7\u4e3a\u7a7a\uff01\uff01");
		}
	}

	/**
	 * Wraps the first 12 bytes of data in a 19-byte frame: three fixed header bytes, the length
	 * 12, the payload, a zero byte and two fixed trailer bytes. data must hold at least 12 bytes
	 * or the copy throws ArrayIndexOutOfBoundsException.
	 */
	public void publish(byte[] data) {
		byte[] mqttPublishData = new byte[19];
		mqttPublishData[0] = (byte) 0x16;
		mqttPublishData[1] = (byte) 0x68;
		mqttPublishData[2] = (byte) 0x02;
		mqttPublishData[3] = (byte) 12;
		for (int i = 0; i < 12; i++) {
			mqttPublishData[4 + i] = data[i];

		}
		mqttPublishData[16] = 0;
		//以下两字节是固定的
		mqttPublishData[17] = (byte) 0x55;
		mqttPublishData[18] = (byte) 0x5A;
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("EventType", CommonData.EventType.sensorSetParam);
			jsonObj.put("EventStatus", CommonData.EventStatus.Unknow);

			JSONArray data16 = new JSONArray();
			// Bytes are widened to int when added, so values of 0x80 and above appear negative:
			// 0x68 stays 104, while a payload byte 0x9C is sent as -100.
			for (int i = 0; i < 19; i++) {
				data16.put(mqttPublishData[i]);
			}
			jsonObj.put("EventData", data16);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.d(TAG, e.getMessage());
		}
		CapacitorApp.mqttClient.publish(jsonObj.toString());
	}

	/**
	 * eventParam goes into EventData and EventParam is always phone; answering a device ping
	 * therefore sends EventType pong, EventData device and EventParam phone.
	 */
	private void mqttHeartBeat(int eventType, int eventParam) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("EventType", eventType);
			jsonObj.put("EventStatus", CommonData.EventStatus.Unknow);
			jsonObj.put("EventData", eventParam);
			jsonObj.put("EventParam", CommonData.EventParam.phone);
			jsonObj.put("Describe", "");
			CapacitorApp.mqttClient.publish(jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e(TAG, e.getMessage());
		}
	}

	//发送HTTP指令到服务器，主要用于控制和设置
	HttpUtils.CallBack mCommandCallback = new HttpUtils.CallBack() {
		@Override
		public void onRequestComplete(String result) {
			// Null or empty responses are skipped; a response lacking type, data or describe
			// throws, and the exception is only printed.
			if (result != null && !"".equals(result)) {
				LogUtils.d(TAG, result);
				try {
					JSONObject jsonObj = new JSONObject(result);
					String type = jsonObj.getString("type");
					String data = jsonObj.getString("data");
					String describe = jsonObj.getString("describe");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void stopAdvertising() {
	}

	/**
	 * Unpacks an 11-byte settings record and posts it as JSON over HTTP with this service's phone
	 * code and serial number. Single-byte fields are signed, so 0xFF becomes -1, and datas shorter
	 * than 11 bytes throws.
	 */
	private void startAdvertising(byte[] datas) {
		int pantsCodeNumber;
		int urineWetRemind;
		int urineWetData;
		int kickQuiltSw;
		int temperature;
		int wakeupRemind;
		int frequencyOfMotion;
		int fallSleepRemind;
		int wakeupFall;
		int volume;

		//解析属性
		pantsCodeNumber = datas[0];
		urineWetRemind = datas[1];
		// Little-endian across bytes 2 and 3: 0x34 followed by 0x12 gives 0x1234, which is 4660.
		urineWetData = ((datas[3] & 0xff) << 8) + (datas[2] & 0xff);
		kickQuiltSw = datas[4];
		temperature = datas[5];
		wakeupRemind = datas[6];
		frequencyOfMotion = datas[7];
		fallSleepRemind = datas[8];
		wakeupFall = datas[9];
		volume = datas[10];
		//组装JSON数据
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phoneidcode", mPhoneIdCode);
			jsonObj.put("serialnumber", mSerialNumber);
			jsonObj.put("pantscodenumber", pantsCodeNumber);
			jsonObj.put("urinewetremind", urineWetRemind);
			jsonObj.put("urinewetdata", urineWetData);
			jsonObj.put("kickquiltsw", kickQuiltSw);
			jsonObj.put("temperature", temperature);
			jsonObj.put("wakeupremind", wakeupRemind);
			jsonObj.put("frequencyofmotion", frequencyOfMotion);
			jsonObj.put("fallsleepremind", fallSleepRemind);
			jsonObj.put("wakeupfall", wakeupFall);
			jsonObj.put("volume", volume);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e(TAG, e.getMessage());
		}

		//发送HTTP请求。
		try {
			String sendData = jsonObj.toString();
			Log.d(TAG, "send command to server: " + sendData);
			// No request is sent without a serial number; the error is only logged.
			if (mSerialNumber == null || "".equals(mSerialNumber)) {
				LogUtils.e(TAG, "Error serialNumber is null !!!");
			} else {
				HttpUtils.doPostAsyn("http://api.service.example/app/interface_capacitor/postCapDevCmd.html", sendData, mCommandCallback, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(TAG, e.getMessage());
		}
	}

	/**
	 * 如果当前界面不在前台，那么就回到主界面
	 */
	private void sendBroadcastCallStartUp() {
		// Called only from MonitorThread, so it acts on the foreground state read in that loop;
		// the new-task flag is required when a Service starts an activity.
		if (!showInfoActivityIsForeground) {
			//切换到主界面
			Intent main = new Intent(this, ShowInfoActivity.class);
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(main);
		}
	}

	/**
	 * Set by notificationChannelCreate and overwritten by warnNotificationCreate with the channel
	 * it looks up.
	 */
	NotificationManager notificationManager = null;
	NotificationChannel notificationChannel = null;

	/**
	 * 配置通知渠道
	 * describe: 适用于Android 8及以上版本
	 */
	private void notificationChannelCreate() {
		// The channel id must match the one warnNotificationCreate looks up; a null manager is
		// treated as impossible and ends with AssertionError.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			String channelName = getString(R.string.baby_warn_channel);
			String channelId = "BabyWarningChannel";
			notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.setShowBadge(true);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.createNotificationChannel(notificationChannel);
			} else {
				throw new AssertionError();
			}
		}
	}

	/**
	 * 创建警告通知
	 */
	private void warnNotificationCreate(String messageString) {
		String channelId = "BabyWarningChannel";
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		//Android 8.0通知
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			//非空证
			if (notificationManager != null) {
				notificationChannel = notificationManager.getNotificationChannel(channelId);
				//通知渠道被关闭时，跳到设置页面启用
				if (notificationChannel != null && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
					Intent intent_Channel = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
					intent_Channel.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
					intent_Channel.putExtra(Settings.EXTRA_CHANNEL_ID, notificationChannel.getId());
					intent_Channel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent_Channel);
				}
				Intent intent = new Intent(this, ShowInfoActivity.class);
				Notification notification = new NotificationCompat.Builder(mContext, channelId)
						.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
						.setContentTitle(getString(R.string.app_name))
						.setContentText(messageString)
						.setWhen(System.currentTimeMillis())
						.setSmallIcon(R.mipmap.ic_launcher_new)
						.setOnlyAlertOnce(true)
						.setLights(Color.BLUE, 1000, 1000)
						.setVibrate(new long[]{0, 500, 100, 500, 100, 500})
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
						.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_new))
						.setAutoCancel(true)
						.build();
				// Id 2 is fixed, so each warning replaces the previous one and never collides with
				// the foreground notice's id 1.
				notificationManager.notify(2, notification);
			}
		} else {
			// Before API 26 there are no channels, so priority, vibration, lights and sound are
			// set on the builder itself.
			NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Intent mIntent = new Intent(this, ShowInfoActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
			NotificationCompat.Builder builderCompat = new NotificationCompat.Builder(this)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(messageString)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.mipmap.ic_launcher_new)
					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_new))
					.setContentIntent(pendingIntent)
					.setPriority(Notification.PRIORITY_MAX)
					.setVibrate(new long[]{0, 1000, 1000, 1000}) //震动
					.setLights(Color.YELLOW, 1000, 2000)
					//呼吸灯
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setOnlyAlertOnce(true);
			mManager.notify(2, builderCompat.build());
		}
	}

	//---------以下为蓝牙-----------------------------------

	private byte[] advData;

	//Handler用于处理循环播放广播
	private Handler mHandlerAdv = new Handler();

	//用于循环发送广播用的时间间隔，
	private long SEND_PERIOD = 500;
	/**
	 * Runs of sendAdvFun still to do; a value above 0 means a cycle is in progress.
	 */
	private int adv_count = 0;//需要发送的次数
	private int btScanErrorCount = 0;
	private boolean hasErrorAlarm = false;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	/**
	 * Each run starts advertising advData, decrements adv_count, then either reschedules itself
	 * SEND_PERIOD later or stops. With count 10 and period 500, runs happen at 500, 1000 and so on
	 * up to 5000 ms, and advertising stops after the tenth run.
	 */
	Runnable sendAdvFun = new Runnable() {
		@Override
		public void run() {
			LogUtils.d(TAG, "Bt start advertising.");
			ViseBle.getInstance().startAdvertising(advData);
			adv_count--;
			if (adv_count <= 0) {
				mHandlerAdv.removeCallbacks(sendAdvFun);
				ViseBle.getInstance().stopAdvertising();
			} else {
				mHandlerAdv.postDelayed(sendAdvFun, SEND_PERIOD);
			}
		}
	};

	/**
	 * 按给定间隔循环发送蓝牙广播数据 count 次
	 */
	public void sendAdvDataCount(byte[] value, int p, int count) {
		//先清除上次播放
		mHandlerAdv.removeCallbacks(sendAdvFun);
		// The pending run was removed above, so a repeated call restarts the cycle instead of
		// interleaving two; advData holds the caller's array itself, and the first run waits one
		// full period.
		SEND_PERIOD = p;
		advData = new byte[value.length];
		advData = value;
		adv_count = count;
		this.mHandlerAdv.postDelayed(sendAdvFun, SEND_PERIOD);
	}


	/**
	 * Last push token received in onReceive; deleteToken passes it, so it is null until a token
	 * has arrived.
	 */
	private String token = null;

	/**
	 * 实现：接收执行结果回调
	 */
	HttpUtils.CallBack mHuaweiCallback = new HttpUtils.CallBack() {
		@Override
		public void onRequestComplete(String result) {
			if (result != null) {
				LogUtils.d(result);
			}
		}
	};

	/**
	 * Makes three separate requests: coarse location, then background location on API 29 and
	 * above, then fine location; each denial only shows the same toast, and a grant does nothing
	 * further.
	 */
	public void requestLocation() {
		PermissionsUtil.requestPermission(this, new PermissionListener() {
					@Override
					public void permissionDenied(String[] permissions) {
						Toast.makeText(mContext, getString(R.string.refuse_visit_location_permission), Toast.LENGTH_LONG).show();

					}

					@Override
					public void permissionGranted(String[] permissions) {

					}
				}, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, true, null
		);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			//后台定位权限
			PermissionsUtil.requestPermission(this, new PermissionListener() {
						@Override
						public void permissionDenied(String[] permissions) {
							Toast.makeText(mContext, getString(R.string.refuse_visit_location_permission), Toast.LENGTH_LONG).show();

						}

						@Override
						public void permissionGranted(String[] permissions) {

						}
					}, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, true, null
			);
		}

		//精确定位权限
		PermissionsUtil.requestPermission(this, new PermissionListener() {
					@Override
					public void permissionDenied(String[] permissions) {
						Toast.makeText(mContext, getString(R.string.refuse_visit_location_permission), Toast.LENGTH_LONG).show();
					}

					@Override
					public void permissionGranted(String[] permissions) {
					}
				}, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, true, null
		);
	}

	@Override
	public void onReceive(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			Bundle data = intent.getExtras();
			// An updateToken intent forwards a non-null token over HTTP with this app's commId as
			// EventParam; a null token is dropped.
			if (data != null && "action.updateToken".equals(action)) {
				token = data.getString("action.updateToken");
				LogUtils.d(TAG, token);
				if (token != null) {
					try {
						//推送Token
						ConfigData configData = ConfigData.getInstance();
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("EventType", CommonData.EventType.HuaweiPush);
						jsonObj.put("EventStatus", CommonData.EventStatus.Unknow);
						jsonObj.put("EventParam", configData.getCommId());
						jsonObj.put("EventData", token);
						String pushToken = jsonObj.toString();

						//发送HTTP请求。
						HttpUtils.doPostAsyn("http://api.service.example/app/hx_phone_reg/pushToken.html", pushToken, mHuaweiCallback, true);
					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.e(TAG, e.getMessage());
					}
				}

			} else if (data != null && "action.updateUI".equals(action)) {
				String msgStr = data.getString("log");
				LogUtils.d(TAG, msgStr);
				// Only messages containing EventType show a toast and bring ShowInfoActivity
				// forward as a new task.
				if (msgStr.contains("EventType")) {
					LogUtils.d(TAG, "wh test test");
					ToastUtils.showLong(msgStr);

					Intent main = new Intent(this, ShowInfoActivity.class);
					main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(main);
				}
			}
		}
	}

	/**
	 * 获取token（异步接口）
	 *
	 * @return void  获取结果通过HuaweiPushCallback
	 */
	private void getToken() {
		LogUtils.d("get token: begin");
		HMSAgent.Push.getToken(new GetTokenHandler() {
			@Override
			public void onResult(int retCode) {
				LogUtils.d("get token: end" + " code=" + retCode);
			}
		});
	}

	/**
	 * 删除Token
	 */
	private void deleteToken() {
		LogUtils.d("deleteToken:begin");
		HMSAgent.Push.deleteToken(token, new DeleteTokenHandler() {
			@Override
			public void onResult(int rst) {
				LogUtils.d("deleteToken:end" + " code=" + rst);
			}
		});
	}

	/**
	 * 判断是否开启Push推送（异步接口）
	 *
	 * @return void  获取结果通过HuaweiPushCallback
	 */
	private void getPushStatus() {
		LogUtils.d("getPushState:begin");
		HMSAgent.Push.getPushState(new GetPushStateHandler() {
			@Override
			public void onResult(int rst) {
				LogUtils.d("getPushState:end" + " code=" + rst);
			}
		});
	}

	/**
	 * 开启/关闭透传消息通知
	 *
	 * @param flag 是否开启
	 */
	private void setReceiveNormalMsg(boolean flag) {
		LogUtils.d("enableReceiveNormalMsg:begin");
		HMSAgent.Push.enableReceiveNormalMsg(flag, new EnableReceiveNormalMsgHandler() {
			@Override
			public void onResult(int rst) {
				LogUtils.d("enableReceiveNormalMsg:end" + " code=" + rst);
			}
		});
	}

	/**
	 * 开启/关闭通知栏消息
	 *
	 * @param flag 是否开启
	 */
	private void setReceiveNotifyMsg(boolean flag) {
		LogUtils.d("enableReceiveNotifyMsg:begin");
		HMSAgent.Push.enableReceiveNotifyMsg(flag, new EnableReceiveNotifyMsgHandler() {
			@Override
			public void onResult(int rst) {
				LogUtils.d("enableReceiveNotifyMsg:end" + " code=" + rst);
			}
		});
	}

	/**
	 * 查询Push用户协议接口
	 */
	private void showAgreement() {
		LogUtils.d("queryAgreement:begin");
		HMSAgent.Push.queryAgreement(new QueryAgreementHandler() {
			@Override
			public void onResult(int rst) {
				LogUtils.d("queryAgreement:end" + " code=" + rst);
			}
		});
	}

	//---------------------------------以下为BT------------------------------------

	private void btInit() {
		// Each call reapplies the global ViseBle config and init, shows a toast when Bluetooth is
		// off, and starts a scan regardless.
		LogUtils.d(TAG, "btInit");
		ViseBle.config()
				.setScanTimeout(-1)//扫描超时时间，这里设置为永久扫描
				.setScanRepeatInterval(8000)//扫描间隔
				.setConnectTimeout(10 * 1000)//连接超时时间
				.setOperateTimeout(5 * 1000)//设置数据操作超时时间
				.setConnectRetryCount(3)//设置连接失败重试次数
				.setConnectRetryInterval(1000)//设置连接失败重试间隔时间
				.setOperateRetryCount(3)//设置数据操作失败重试次数
				.setOperateRetryInterval(1000)//设置数据操作失败重试间隔时间
				.setMaxConnectCount(3);//设置最大连接设备数量

		ViseBle.getInstance().init(this);
		if (!ViseBle.getInstance().isOpened()) {
			ToastUtils.showLong("\u68c0\u6d4b\u5230\u84dd\u7259\u6ca1\u6709\u6253\u5f00\uff0c\u8bf7\u5f00\u542f\u84dd\u7259\u3002");
		}
		LogUtils.d(TAG, "ViseBle is init.");
		btScan();
	}

	private void btScan() {
		ViseBle.getInstance().startScan(mScanCallback);
	}

	private ScanCallback mScanCallback = new ScanCallback(new IScanCallback() {
		@Override
		public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
			// Every result is logged, but only records from clampBtAddress are decoded.
			byte[] scanMsg = bluetoothLeDevice.getScanRecord();
			LogUtils.d(TAG, bluetoothLeDevice.getAddress() + "@@" + ConvertData.bytesToHexString(scanMsg, true));
			if (bluetoothLeDevice.getAddress().equals(clampBtAddress)) {
				LogUtils.d(TAG, ConvertData.bytesToHexString(scanMsg, true));
				Log.d(TAG, Arrays.toString(scanMsg));
				//根据广播数据的类型判断设备版本
				byte[] ln200hData = new byte[]{0x03, 0x03, 0x0A, 0x18};
				byte[] ln200cData = new byte[]{0x11, (byte) 0xFF, 0x4C, 0x4E};
				// The slice that ArrayUtils.subArray takes between offsets 3 and 7 is compared
				// against two 4-byte signatures; records matching neither are ignored.
				byte[] dataType = ArrayUtils.subArray(scanMsg, 3, 7);
				if (ArrayUtils.equals(dataType, ln200hData)) {
					// Records which signature matched: 3 for the first, 2 for the second.
					StaticValues.Version = 3;
					Log.d(TAG, "StaticValues.Version = " + StaticValues.Version);
					// Builds a 32-byte buffer with fixed bytes at 0, 7 and 31, zeros elsewhere,
					// and scan bytes 9 to 24 copied to positions 8 to 23; a scan record shorter
					// than 25 bytes makes arraycopy throw.
					byte[] captureData = new byte[32];
					captureData[0] = 123;
					captureData[7] = 72;
					System.arraycopy(scanMsg, 9, captureData, 8, 16);
					captureData[31] = 125;
					String retData = YarNative.getBabyCapRetData(captureData);

					Intent intent = new Intent();
					// Uses the same action as the MQTT babyStatus path, so listeners receive
					// status from either transport.
					intent.setAction("android.intent.action.hsCapRetData");
					intent.putExtra("data", retData);
					sendBroadcast(intent);
				} else if (ArrayUtils.equals(dataType, ln200cData)) {
					StaticValues.Version = 2;
					Log.d(TAG, "StaticValues.Version = " + StaticValues.Version);
					// Same layout with a different byte at position 7, but only scan bytes 11 to
					// 20 are copied, to positions 10 to 19, so records shorter than 21 bytes
					// throw.
					byte[] captureData = new byte[32];
					captureData[0] = 123;
					captureData[7] = 76;
					System.arraycopy(scanMsg, 11, captureData, 10, 10);
					captureData[31] = 125;
					String retData = YarNative.getBabyCapRetData(captureData);

					Intent intent = new Intent();
					intent.setAction("android.intent.action.hsCapRetData");
					intent.putExtra("data", retData);
					sendBroadcast(intent);
				}
			}
		}

		@Override
		public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
			LogUtils.d(TAG, "onScanFinish");
		}

		@Override
		public void onScanTimeout() {
			LogUtils.d(TAG, "onScanTimeout");
		}
	});

}
