/*
 * Runs a settings screen inside ShowInfoActivity, covering humidity level, alarm toggles,
 * temperature and rolling-time sliders, volume, a size code, communication mode and language.
 * initView reads current values from ShowInfoActivity's static fields and from ConfigData and
 * shows them. On each user change the new value goes back into those static fields and into the
 * activity's configData, is saved, and is pushed out through the activity's sendAdverData. Clicks
 * and checkbox changes first check for an active network and do nothing without one; a checkbox is
 * also reverted. Volume also goes out as a JSON event over CapacitorApp's MQTT client through the
 * inner MusicManager and sendData. Other paths switch between WIFI and BT mode and broadcast a
 * mode-change command, open upgrade and privacy screens, and unlock an engineering mode after five
 * quick taps on the version text.
 */
package com.belrivia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrivia.auxsettings.BindSensorDialog;
import com.belrivia.auxsettings.DeviceUpgradeActivity;
import com.belrivia.auxsettings.VersionUpgradeActivity;
import com.belrivia.data.CommonData;
import com.belrivia.data.ConfigData;
import com.belrivia.service.BackgroundService;
import com.belrivia.yar_ten.CapacitorApp;
import com.belrivia.yar_ten.R;
import com.belrivia.yar_ten.ShowInfoActivity;
import com.mob.tools.utils.DeviceHelper;
import com.wh.util.LogUtils;
import com.wh.util.ToastUtils;
import com.wh.version.PrivacyAgreement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click, checkbox and slider listener for most controls, so each
 * callback tells controls apart with a switch on the view id.
 */
public class SettingFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Public so the host activity can reach it; it is assigned only after initView has run.
     */
    public Button mBtnWifiOrBt;
    /**
     * Host activity, cast in onCreateView; its configData and sendAdverData are the route for
     * storing and sending every change made here.
     */
    private ShowInfoActivity mActivity;
    private View settingLayout;
    /**
     * Public checkboxes; of these, only sw_humidity, sw_kick_quilt, sw_wake_up and sw_message_push
     * have their state loaded in initView.
     */
    public CheckBox sw_humidity, sw_kick_quilt, sw_message_push, sw_wake_up, sw_start_up, sw_shut_down, sw_low_battery;
    public Button btn_danger_asphyxiation, btn_up_asphyxiation;
    private RelativeLayout rel_25, rel_50, rel_75, rel_100;
    private RelativeLayout rl_privacy_policy, rl_device_upgrade;

    private LinearLayout mLineLayHelp;

    private TextView mTvVersion, mTvModeNote;

    private RelativeLayout mRelWifiSet;
    public Button mBtnWifiSet;

    /**
     * Number of taps on the version text that must fall inside DURATION to unlock engineering
     * mode.
     */
    private static final int COUNTS = 5;
    /**
     * Tap window in milliseconds, compared against SystemClock.uptimeMillis().
     */
    private static final long DURATION = 3 * 1000;
    /**
     * Created on the first version tap and set back to null after a successful unlock, so counting
     * starts over.
     */
    private long[] mHits = null;

    private static String TAG = "SettingFragment";

    /**
     * Set in onAttach, which runs before onCreateView, so initView and onHiddenChanged can read
     * from it.
     */
    private ConfigData dm;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Must run before initView, which reads volume, language and the update flag through dm.
        dm = ConfigData.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        settingLayout = inflater.inflate(R.layout.setting_layout, container, false);
        // Throws ClassCastException if the host is any activity other than ShowInfoActivity.
        mActivity = (ShowInfoActivity) getActivity();
        // Created before initView because the volume slider listener set up there calls
        // mMusicManager.setVolume.
        mMusicManager = new MusicManager();

        initView();

        return settingLayout;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        LogUtils.d(TAG, "onHiddenChanged()");

        // onHiddenChanged can arrive before onCreateView has built the views; a null slider means
        // there is nothing to refresh yet.
        if (val_vol_setting == null) {
            return;
        }

        // SeekBar calls onProgressChanged for programmatic changes too, so if the stored volume
        // differs from the slider, this line runs the volume listener, which sends and saves the
        // value again.
        val_vol_setting.setProgress(dm.getval_volume());
        // Volume is 0..31 and is shown as a whole percent, truncated: 16 gives 16/31*100 = 51.6,
        // shown as "51%"; 31 gives "100%".
        String str = ((int) (dm.getval_volume() / 31f * 100)) + "%";
        tv_setting_vol.setText(str);

        // Reads the push flag from ConfigData, not from ShowInfoActivity.sw_message_push; if the
        // box changes state, onCheckedChanged fires and sends and saves.
        if (dm.getSw_message_push() == 0) {
            sw_message_push.setChecked(false);
        } else {
            sw_message_push.setChecked(true);
        }
    }

    /**
     * Declared here but assigned in initView; null until onCreateView has run.
     */
    private TextView tv_kick, tv_setting_vol, tv_sleep;
    private SeekBar val_temperature, val_rolling_time, val_vol_setting;

    /**
     * Holds the last volume set through this screen and sends each new value as a musicVol event
     * through the outer fragment's sendData.
     */
    public class MusicManager {
        private final static String TAG = "MusicManager";
        //最大的音乐数量
        public final static int maxMusicIndex = 1897;
        //记录正在播放的是哪首歌
        private int mIndexing;

        private String mMusicPath;

        private int volume;

        public int getVolume() {
            return volume;
        }

        //设置音量大小
        public void setVolume(int volume) {
            this.volume = volume;
            // Every call publishes, even when the value matches the one already held.
            sendData(CommonData.EventType.musicVol, volume);
        }
    }

    private MusicManager mMusicManager;

    /**
     * A single Toast reused by toast(), so quick taps replace the text on screen instead of
     * queuing new messages.
     */
    private Toast mToast;

    /**
     * 初始设置界面
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {

        // Humidity rows 25/50/75/100 map to levels 1..4 in onClick.
        rel_25 = (RelativeLayout) settingLayout.findViewById(R.id.rel_humidity_25);
        rel_50 = (RelativeLayout) settingLayout.findViewById(R.id.rel_humidity_50);
        rel_75 = (RelativeLayout) settingLayout.findViewById(R.id.rel_humidity_75);
        rel_100 = (RelativeLayout) settingLayout.findViewById(R.id.rel_humidity_100);

        iv1_back = (ImageView) settingLayout.findViewById(R.id.iv1_back);
        iv2_back = (ImageView) settingLayout.findViewById(R.id.iv2_back);
        iv3_back = (ImageView) settingLayout.findViewById(R.id.iv3_back);
        iv4_back = (ImageView) settingLayout.findViewById(R.id.iv4_back);

        btn_danger_asphyxiation = (Button) settingLayout.findViewById(R.id.btn_danger_asphyxiation);
        btn_up_asphyxiation = (Button) settingLayout.findViewById(R.id.btn_up_asphyxiation);

        tv_battery = (TextView) settingLayout.findViewById(R.id.tv_battery);
        tv_kick = (TextView) settingLayout.findViewById(R.id.tv_kick);
        tv_sleep = (TextView) settingLayout.findViewById(R.id.tv_sleep);

        val_temperature = (SeekBar) settingLayout.findViewById(R.id.val_temperature);
        val_rolling_time = (SeekBar) settingLayout.findViewById(R.id.val_rolling_time);

        sw_humidity = (CheckBox) settingLayout.findViewById(R.id.sw_humidity);
        sw_kick_quilt = (CheckBox) settingLayout.findViewById(R.id.sw_kick_quilt);
        sw_wake_up = (CheckBox) settingLayout.findViewById(R.id.sw_wake_up);

        sw_message_push = (CheckBox) settingLayout.findViewById(R.id.sw_message_push);
        sw_start_up = (CheckBox) settingLayout.findViewById(R.id.sw_start_up);
        sw_shut_down = (CheckBox) settingLayout.findViewById(R.id.sw_shut_down);
        sw_low_battery = (CheckBox) settingLayout.findViewById(R.id.sw_low_battery);

        tv_setting_vol = (TextView) settingLayout.findViewById(R.id.tv_setting_vol);
        val_vol_setting = (SeekBar) settingLayout.findViewById(R.id.val_vol_setting);
        // Volume range is 0..31; the percent labels divide by the same 31.
        val_vol_setting.setMax(31);
        // Set before the listener below is attached, so loading the stored value sends nothing.
        val_vol_setting.setProgress(dm.getval_volume());
        tv_setting_vol.setText(((int) (dm.getval_volume() / 31f * 100)) + "%");
        // The volume slider has its own listener, separate from the one shared by the temperature
        // and rolling-time sliders, and acts on every progress step rather than only on release.
        val_vol_setting.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads the slider again instead of using the parameter; both hold the same value
                // here.
                progress = val_vol_setting.getProgress();
                dm.setval_volume(progress);
                // Cast to byte; 0..31 fits without loss.
                ShowInfoActivity.val_volume = (byte) progress;
                mMusicManager.setVolume(progress);
                String str = ((int) (progress / 31f * 100)) + "%";
                tv_setting_vol.setText(str);
                // Sends the new state to the device and then saves it, once per progress step
                // while dragging.
                mActivity.sendAdverData();

                mActivity.configData.saveDeviceData();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // These rows and the two asphyxiation buttons all go through onClick, which first checks
        // the network.
        rel_25.setOnClickListener(this);
        rel_50.setOnClickListener(this);
        rel_75.setOnClickListener(this);
        rel_100.setOnClickListener(this);

        btn_up_asphyxiation.setOnClickListener(this);
        btn_danger_asphyxiation.setOnClickListener(this);

        // Only onStopTrackingTouch does any work for these two sliders, so values are sent once,
        // on release.
        val_temperature.setOnSeekBarChangeListener(this);
        val_rolling_time.setOnSeekBarChangeListener(this);

        // A stored value of 1 or 2 counts as on, and any other value as off; the same rule applies
        // to sw_fall_down, sw_humidity, sw_kick_quilt and sw_wake_up below.
        if (ShowInfoActivity.sw_face_down_sleep == 1 || ShowInfoActivity.sw_face_down_sleep == 2) {
            btn_danger_asphyxiation.setBackgroundResource(R.mipmap.set_btn_select);
            btn_danger_asphyxiation.setTextColor(getResources().getColor(R.color.white));
        } else {
            btn_danger_asphyxiation.setBackgroundResource(R.mipmap.set_btn_noselect);
            btn_danger_asphyxiation.setTextColor(getResources().getColor(R.color.red));
        }
        if (ShowInfoActivity.sw_fall_down == 1 || ShowInfoActivity.sw_fall_down == 2) {
            btn_up_asphyxiation.setBackgroundResource(R.mipmap.set_btn_select);
            btn_up_asphyxiation.setTextColor(getResources().getColor(R.color.white));
        } else {
            btn_up_asphyxiation.setBackgroundResource(R.mipmap.set_btn_noselect);
            btn_up_asphyxiation.setTextColor(getResources().getColor(R.color.red));
        }
        if (ShowInfoActivity.sw_humidity == 1 || ShowInfoActivity.sw_humidity == 2) {
            sw_humidity.setChecked(true);
        } else {
            sw_humidity.setChecked(false);
        }
        if (ShowInfoActivity.sw_kick_quilt == 1 || ShowInfoActivity.sw_kick_quilt == 2) {
            sw_kick_quilt.setChecked(true);
        } else {
            sw_kick_quilt.setChecked(false);
        }
        if (ShowInfoActivity.sw_wake_up == 1 || ShowInfoActivity.sw_wake_up == 2) {
            sw_wake_up.setChecked(true);
        } else {
            sw_wake_up.setChecked(false);
        }

        // Unlike the switches above, only the value 1 counts as on here.
        if (ShowInfoActivity.sw_message_push == 1) {
            sw_message_push.setChecked(true);
        } else {
            sw_message_push.setChecked(false);
        }

        // Set after the saved states above, so showing them sends and saves nothing.
        sw_humidity.setOnCheckedChangeListener(this);
        sw_kick_quilt.setOnCheckedChangeListener(this);
        sw_wake_up.setOnCheckedChangeListener(this);

        sw_message_push.setOnCheckedChangeListener(this);
        sw_start_up.setOnCheckedChangeListener(this);
        sw_shut_down.setOnCheckedChangeListener(this);
        sw_low_battery.setOnCheckedChangeListener(this);

        // Levels 1..3 show their own marker; any other value, including 0, shows the fourth.
        setHumidityBack(ShowInfoActivity.val_humidity);
        // The slider holds value minus offset: a stored temperature of 26 gives progress 6, and a
        // rolling time of 5 gives progress 2. The shared onProgressChanged is empty, so this sends
        // nothing.
        val_temperature.setProgress(ShowInfoActivity.val_temperature - 20);
        val_rolling_time.setProgress(ShowInfoActivity.val_rolling_time - 3);

        // The label adds the offset back, so progress 6 shows as 26°.
        tv_kick.setText(getResources().getString(R.string.text_val_temperature) + "  " + (val_temperature.getProgress() + 20) + "°");
        tv_sleep.setText(getResources().getString(R.string.text_val_rolling_time) + "  " + (val_rolling_time.getProgress() + 3) + getResources().getString(R.string.numbers));

        mIvNBcode = (ImageView) settingLayout.findViewById(R.id.iv_nb);
        mIvScode = (ImageView) settingLayout.findViewById(R.id.iv_s);
        mIvMcode = (ImageView) settingLayout.findViewById(R.id.iv_m);
        mIvLcode = (ImageView) settingLayout.findViewById(R.id.iv_l);
        mIvXLcode = (ImageView) settingLayout.findViewById(R.id.iv_xl);

        mRelNBcode = (RelativeLayout) settingLayout.findViewById(R.id.rel_code_nb);
        mRelScode = (RelativeLayout) settingLayout.findViewById(R.id.rel_code_s);
        mRelMcode = (RelativeLayout) settingLayout.findViewById(R.id.rel_code_m);
        mRelLcode = (RelativeLayout) settingLayout.findViewById(R.id.rel_code_l);
        mRelXLcode = (RelativeLayout) settingLayout.findViewById(R.id.rel_code_xl);

        mRelNBcode.setOnClickListener(this);
        mRelScode.setOnClickListener(this);
        mRelMcode.setOnClickListener(this);
        mRelLcode.setOnClickListener(this);
        mRelXLcode.setOnClickListener(this);

        // Highlights the stored code and writes the same value back into CCfactor; a value outside
        // 0..4 leaves every marker and CCfactor unchanged.
        selectCodeNumber(ShowInfoActivity.CCfactor);


        mBtnWifiOrBt = (Button) settingLayout.findViewById(R.id.btn_wifi_mode);
        mBtnWifiOrBt.setOnClickListener(this);

        mTvModeNote = (TextView) settingLayout.findViewById(R.id.tv_mode_note);

        // Shows the current mode from the activity's static flag; onClick flips both the flag and
        // this text.
        if (ShowInfoActivity.isWifiModeCommunication) {
            mTvModeNote.setText("WIFI");
        } else {
            mTvModeNote.setText("BT");
        }

        mLineLayHelp = (LinearLayout) settingLayout.findViewById(R.id.linelay_help);
        mLineLayHelp.setOnClickListener(this);

        mTvVersion = (TextView) settingLayout.findViewById(R.id.tv_version);
        mTvVersion.setOnClickListener(this);
        // The version text also acts as the tap target for the engineering-mode unlock in onClick.
        mTvVersion.setText(mActivity.versionName);

        update_setting_check = (RelativeLayout) settingLayout.findViewById(R.id.rl_f_setting_update_check);
        update_setting_check.setOnClickListener(this);
        // The update row is shown only while the stored update flag is set; settingUpdate toggles
        // it.
        if (dm.isGupdateFlag()) {
            update_setting_check.setVisibility(View.VISIBLE);
        } else {
            update_setting_check.setVisibility(View.GONE);
        }

        rl_privacy_policy = settingLayout.findViewById(R.id.agreement_privacy_policy);
        rl_privacy_policy.setOnClickListener(this);

        rl_device_upgrade = settingLayout.findViewById(R.id.rl_f_device_upgrade_check);
        rl_device_upgrade.setOnClickListener(this);

        // Runs last, once the host activity is assigned, since the adapter needs mActivity as its
        // context.
        initSpinner();
    }

    /**
     * Assigned in initView; settingUpdate uses it and must not be called before the view exists.
     */
    private RelativeLayout update_setting_check;

    /**
     * Flips the update flag: it reads the current value through dm, writes the opposite through
     * the activity's configData, saves it, and changes the row's visibility to match.
     */
    public void settingUpdate() {
        if (dm.isGupdateFlag()) {
            update_setting_check.setVisibility(View.GONE);
            mActivity.configData.setGupdateFlag(false);
            mActivity.configData.saveDeviceData();
        } else {
            update_setting_check.setVisibility(View.VISIBLE);
            mActivity.configData.setGupdateFlag(true);
            mActivity.configData.saveDeviceData();
        }
    }

    private Spinner mSpinLang;

    /**
     * Fills the language spinner and stores the chosen list position as the language id, which
     * must therefore stay within 0..2.
     */
    private void initSpinner() {
        // 初始化控件
        mSpinLang = (Spinner) settingLayout.findViewById(R.id.spinLanguage);

        // 建立数据源
        List<String> mItems = new ArrayList<>();
        // The order of these three entries fixes the id stored for each language: position 0, 1 or
        // 2.
        mItems.add(getString(R.string.lan_rand));
        mItems.add(getString(R.string.lan_chinese));
        mItems.add(getString(R.string.lan_en));

        // 建立Adapter绑定数据源
        ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(mActivity,
                android.R.layout.simple_spinner_item, mItems);
        // 绑定 Adapter到控件
        _Adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        mSpinLang.setAdapter(_Adapter);
        // Restores the saved choice; a stored id past the end of the list would not match any
        // entry.
        mSpinLang.setSelection(dm.getLanguageId());
        mSpinLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The selected row view can be null, so styling is skipped in that case while the
                // id is still stored.
                TextView textView = (TextView) view;
                if (textView != null) {
                    textView.setTextColor(getResources().getColor(R.color.white));
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                // Stores the id, applies the language across the app, then saves the config.
                mActivity.configData.setLanguageId(position);
                ((CapacitorApp) DeviceHelper.getApplication()).setLanguage();
                mActivity.configData.saveConfig();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    /**
     * Highlights one of five size markers and turns the other four grey, then records the choice
     * in ShowInfoActivity.CCfactor.
     */
    private void selectCodeNumber(int codeNumber) {
        switch (codeNumber) {
            case 0:
                mIvNBcode.setImageResource(R.drawable.shape_on_yellow);
                mIvScode.setImageResource(R.drawable.shape_on_gray_20);
                mIvMcode.setImageResource(R.drawable.shape_on_gray_20);
                mIvLcode.setImageResource(R.drawable.shape_on_gray_20);
                mIvXLcode.setImageResource(R.drawable.shape_on_gray_20);
                // Each case writes CCfactor itself, so callers do not need to write it again.
                ShowInfoActivity.CCfactor = 0;
                break;

            case 1:
                mIvNBcode.setImageResource(R.drawable.shape_on_gray_20);
                mIvScode.setImageResource(R.drawable.shape_on_yellow);
                mIvMcode.setImageResource(R.drawable.shape_on_gray_20);
                mIvLcode.setImageResource(R.drawable.shape_on_gray_20);
                mIvXLcode.setImageResource(R.drawable.shape_on_gray_20);
                ShowInfoActivity.CCfactor = 1;
                break;

            case 2:
                mIvNBcode.setImageResource(R.drawable.shape_on_gray_20);
                mIvScode.setImageResource(R.drawable.shape_on_gray_20);
                mIvMcode.setImageResource(R.drawable.shape_on_yellow);
                mIvLcode.setImageResource(R.drawable.shape_on_gray_20);
                mIvXLcode.setImageResource(R.drawable.shape_on_gray_20);
                ShowInfoActivity.CCfactor = 2;
                break;

            case 3:
                mIvNBcode.setImageResource(R.drawable.shape_on_gray_20);
                mIvScode.setImageResource(R.drawable.shape_on_gray_20);
                mIvMcode.setImageResource(R.drawable.shape_on_gray_20);
                mIvLcode.setImageResource(R.drawable.shape_on_yellow);
                mIvXLcode.setImageResource(R.drawable.shape_on_gray_20);
                ShowInfoActivity.CCfactor = 3;
                break;

            case 4:
                mIvNBcode.setImageResource(R.drawable.shape_on_gray_20);
                mIvScode.setImageResource(R.drawable.shape_on_gray_20);
                mIvMcode.setImageResource(R.drawable.shape_on_gray_20);
                mIvLcode.setImageResource(R.drawable.shape_on_gray_20);
                mIvXLcode.setImageResource(R.drawable.shape_on_yellow);
                ShowInfoActivity.CCfactor = 4;
                break;

        }
    }

    /**
     * Markers for humidity levels 1..4; at most one is shown at a time, because each change starts
     * with clearHumidityBack.
     */
    private ImageView iv1_back, iv2_back, iv3_back, iv4_back;

    /**
     * Shows the marker for a stored humidity level, after hiding all four.
     */
    private void setHumidityBack(int text) {
        clearHumidityBack();
        switch (text) {
            case 1:
                iv1_back.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv2_back.setVisibility(View.VISIBLE);
                break;
            case 3:
                iv3_back.setVisibility(View.VISIBLE);
                break;
            // Any level other than 1, 2 or 3 falls here, so a missing or zero level still shows
            // the fourth marker.
            default:
                iv4_back.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Hides all four humidity markers; every humidity change calls it before a single one is shown
     * again.
     */
    private void clearHumidityBack() {
        iv1_back.setVisibility(View.GONE);
        iv2_back.setVisibility(View.GONE);
        iv3_back.setVisibility(View.GONE);
        iv4_back.setVisibility(View.GONE);
    }

    private TextView tv_battery;

    private ImageView mIvNBcode, mIvScode, mIvMcode, mIvLcode, mIvXLcode;
    private RelativeLayout mRelNBcode, mRelScode, mRelMcode, mRelLcode, mRelXLcode;


    /**
     * Safe to call before the view exists: the text is dropped until tv_battery is bound.
     */
    public void setBattery(String battery_text) {
        if (tv_battery != null) {
            tv_battery.setText(battery_text);
        }
    }

    /**
     * Handles every click registered in initView. Each case updates the static field, the stored
     * config and the on-screen marker, then sends the new state.
     */
    @Override
    public void onClick(View v) {
        // Every click, including help, version, upgrade and privacy, is blocked while no network
        // is active, and only a short notice is shown.
        if (!isNetworkConnected(getContext().getApplicationContext())) {
            ToastUtils.showShort(getString(R.string.tip_network_not_connect));
            return;
        }

        switch (v.getId()) {
            case R.id.rel_humidity_25:
                // setHumidity hides all markers and stores and sends the level; the marker for the
                // new level is shown here afterwards.
                setHumidity(1);
                iv1_back.setVisibility(View.VISIBLE);
                break;

            case R.id.rel_humidity_50:
                setHumidity(2);
                iv2_back.setVisibility(View.VISIBLE);
                break;

            case R.id.rel_humidity_75:
                setHumidity(3);
                iv3_back.setVisibility(View.VISIBLE);
                break;

            case R.id.rel_humidity_100:
                setHumidity(4);
                iv4_back.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_danger_asphyxiation:
                // Turns the switch off if it is on (1 or 2), otherwise on (1), and makes the
                // button's style and text match the new state.
                if (ShowInfoActivity.sw_face_down_sleep == 1 || ShowInfoActivity.sw_face_down_sleep == 2) {
                    ShowInfoActivity.sw_face_down_sleep = 0;
                    mActivity.configData.setsw_face_down_sleep(0);
                    btn_danger_asphyxiation.setBackgroundResource(R.mipmap.set_btn_noselect);
                    btn_danger_asphyxiation.setTextColor(getResources().getColor(R.color.red));
                    mActivity.sendAdverData();
                    toast(R.string.close);
                } else {
                    ShowInfoActivity.sw_face_down_sleep = 1;
                    mActivity.configData.setsw_face_down_sleep(1);
                    btn_danger_asphyxiation.setBackgroundResource(R.mipmap.set_btn_select);
                    btn_danger_asphyxiation.setTextColor(getResources().getColor(R.color.white));
                    mActivity.sendAdverData();
                    toast(R.string.open);

                }
                // Saved after either branch, and after sendAdverData has already gone out.
                mActivity.configData.saveDeviceData();
                break;
            case R.id.btn_up_asphyxiation:
                if (ShowInfoActivity.sw_fall_down == 1 || ShowInfoActivity.sw_fall_down == 2) {
                    ShowInfoActivity.sw_fall_down = 0;
                    mActivity.configData.setsw_fall_down(0);
                    btn_up_asphyxiation.setBackgroundResource(R.mipmap.set_btn_noselect);
                    btn_up_asphyxiation.setTextColor(getResources().getColor(R.color.red));
                    mActivity.sendAdverData();
                    toast(R.string.close);
                } else {
                    ShowInfoActivity.sw_fall_down = 1;
                    mActivity.configData.setsw_fall_down(1);
                    btn_up_asphyxiation.setBackgroundResource(R.mipmap.set_btn_select);
                    btn_up_asphyxiation.setTextColor(getResources().getColor(R.color.white));
                    mActivity.sendAdverData();
                    toast(R.string.open);
                }
                mActivity.configData.saveDeviceData();
                break;

            // Each size code row highlights its marker, sends the new code, then stores it as the
            // code number and saves.
            case R.id.rel_code_nb:
                selectCodeNumber(0);
                ShowInfoActivity.CCfactor = 0;
                mActivity.sendAdverData();
                mActivity.configData.setCodeNumber(0);
                mActivity.configData.saveDeviceData();
                break;

            case R.id.rel_code_s:
                selectCodeNumber(1);
                ShowInfoActivity.CCfactor = 1;
                mActivity.sendAdverData();
                mActivity.configData.setCodeNumber(1);
                mActivity.configData.saveDeviceData();
                break;

            case R.id.rel_code_m:
                selectCodeNumber(2);
                ShowInfoActivity.CCfactor = 2;
                mActivity.sendAdverData();
                mActivity.configData.setCodeNumber(2);
                mActivity.configData.saveDeviceData();
                break;

            case R.id.rel_code_l:
                selectCodeNumber(3);
                ShowInfoActivity.CCfactor = 3;
                mActivity.sendAdverData();
                mActivity.configData.setCodeNumber(3);
                mActivity.configData.saveDeviceData();
                break;

            case R.id.rel_code_xl:
                selectCodeNumber(4);
                ShowInfoActivity.CCfactor = 4;
                mActivity.sendAdverData();
                mActivity.configData.setCodeNumber(4);
                mActivity.configData.saveDeviceData();
                break;

            // Flips between WIFI and BT, updates the mode text and the activity's status icons,
            // then bootMainActivity saves the mode and broadcasts the change.
            case R.id.btn_wifi_mode: {
                if (ShowInfoActivity.isWifiModeCommunication) {

                    ShowInfoActivity.isWifiModeCommunication = false;
                    mTvModeNote.setText("BT");
                    ToastUtils.showLong("已经切换到蓝牙模式");

                    mActivity.mIvWifiStatus.setVisibility(View.GONE);
                    mActivity.mIvBtStatus.setVisibility(View.VISIBLE);
                    mActivity.mIvBtStatus.setImageResource(R.mipmap.bt_status_f);


                } else {
                    ShowInfoActivity.isWifiModeCommunication = true;
                    mTvModeNote.setText("WIFI");
                    ToastUtils.showLong("已经切换到WIFI模式");

                    mActivity.mIvBtStatus.setVisibility(View.GONE);
                    mActivity.mIvWifiStatus.setVisibility(View.VISIBLE);
                    mActivity.mIvWifiStatus.setImageResource(R.mipmap.wifi_status_f);

                    ToastUtils.showLong("模式切换，请重启软件或重新配网。");
                }

                // Runs for both directions, after the static flag has been flipped, since
                // bootMainActivity reads that flag.
                bootMainActivity();

            }
            break;

            case R.id.linelay_help:

                // Tab index 5 is the one this code opens for help.
                mActivity.setTabSelection(5);
                break;


            // Keeps the last COUNTS tap times and unlocks once the oldest of them is within
            // DURATION of now.
            case R.id.tv_version:
                if (mHits == null) {
                    mHits = new long[COUNTS];
                }
                //把从第二位至最后一位之间的数字复制到第一位至倒数第二位
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                //给数组最后一个元素赋值为当前系统开机后的毫秒数(唯一)
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // Taps at 1000, 1600, 2200, 2800 and 3400 ms leave mHits[0] = 1000, which is at
                // least 3400 − 3000 = 400, so this passes. Before five taps the first slot still
                // holds 0, which fails once uptime is past 3 s.
                if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                    String mHint = "你在 " + DURATION + " ms" + "，连击 " + mHits.length + " 次了，进入工程模式。";

                    Toast.makeText(mActivity, mHint, Toast.LENGTH_SHORT).show();
                    CapacitorApp.EngineeringModel = true;
                    //重置连续点击记录
                    mHits = null;

                    // The debug panel is shown only if that fragment has already been created;
                    // engineering mode is set either way.
                    if(mActivity.mUrineCheckFragment!=null){
                        mActivity.mUrineCheckFragment.mLineLayDebug.setVisibility(View.VISIBLE);
                    }

                }
                break;

            case R.id.rl_f_setting_update_check:
                // Both upgrade rows open their own activity with no extras.
                startActivity(new Intent(mActivity, VersionUpgradeActivity.class));
                break;
            case R.id.rl_f_device_upgrade_check:
                startActivity(new Intent(mActivity, DeviceUpgradeActivity.class));
                break;
            case R.id.agreement_privacy_policy:


                // Builds the privacy agreement dialog in its registration-screen form and shows
                // it.
                PrivacyAgreement.Builder bd = new PrivacyAgreement.Builder(mActivity);
                bd.setInRegUI().show();

                break;
        }
    }

    /**
     * Stores the current mode and tells the background service about it; in BT mode it then moves
     * to tab 1 and opens the sensor binding dialog.
     */
    private void bootMainActivity() {
        if (ShowInfoActivity.isWifiModeCommunication) {
            mActivity.configData.setWifiCommunication(true);
        } else {
            mActivity.configData.setWifiCommunication(false);
        }
        // Uses saveConfig, not saveDeviceData, so the mode is stored with the app config, like the
        // language setting.
        mActivity.configData.saveConfig();

        // An implicit broadcast with this action and msgType CMD_MODE_CHANGE; any registered
        // receiver for that action gets it.
        Intent BindSensorIntent = new Intent();
        BindSensorIntent.setAction("android.intent.action.hsControlCmd");
        BindSensorIntent.putExtra("msgType", BackgroundService.CMD_MODE_CHANGE);
        mActivity.sendBroadcast(BindSensorIntent);

        // Only BT mode opens the binding dialog; after switching to WIFI the user gets only the
        // toasts from onClick.
        if (!ShowInfoActivity.isWifiModeCommunication) {
            //如果是蓝牙模式
            mActivity.setTabSelection(1);
            BindSensorDialog bindSensorDialog = new BindSensorDialog(mActivity, R.style.bind_dialog, mActivity);
            bindSensorDialog.setCancelable(true);
            bindSensorDialog.show();
        }
    }

    /**
     * Hides every marker and stores, saves and sends the level; showing the new marker is left to
     * the caller.
     */
    private void setHumidity(int index) {
        clearHumidityBack();

        //设置湿度
        ShowInfoActivity.val_humidity = (byte) index;
        mActivity.configData.setval_humidity(index);
        mActivity.configData.saveDeviceData();
        mActivity.sendAdverData();
    }

    /**
     * Makes the Toast on first use and later only swaps its text, so a new message replaces the
     * one on screen.
     */
    private void toast(int content) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Handles the four checkboxes whose state is restored in initView. Each case stores 1 or 0 in
     * the static field and the config, then sends and saves.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        if (!isNetworkConnected(Objects.requireNonNull(getContext()).getApplicationContext())) {
            ToastUtils.showShort(getString(R.string.tip_network_not_connect));
            // Back to the state that was stored and sent (this call is not broadcast again).
            compoundButton.setChecked(!isCheck);
            return;
        }

        // Boxes without a case here, such as sw_start_up, reach the switch and change nothing.
        switch (compoundButton.getId()) {

            case R.id.sw_humidity:
                if (isCheck) {
                    ShowInfoActivity.sw_humidity = 1;
                    mActivity.configData.setsw_humidity(1);
                } else {
                    ShowInfoActivity.sw_humidity = 0;
                    mActivity.configData.setsw_humidity(0);
                }
                mActivity.sendAdverData();
                mActivity.configData.saveDeviceData();
                break;
            case R.id.sw_kick_quilt:
                if (isCheck) {
                    ShowInfoActivity.sw_kick_quilt = 1;
                    mActivity.configData.setsw_kick_quilt(1);
                } else {
                    ShowInfoActivity.sw_kick_quilt = 0;
                    mActivity.configData.setsw_kick_quilt(0);
                }
                mActivity.sendAdverData();
                mActivity.configData.saveDeviceData();
                break;

            case R.id.sw_wake_up:
                if (isCheck) {
                    // Turning wake-up on sets isNumber33; turning it off clears isNumber33 and
                    // also resets sleepNumber to 0.
                    mActivity.isNumber33 = true;
                    ShowInfoActivity.sw_wake_up = 1;
                    mActivity.configData.setsw_wake_up(1);
                } else {
                    mActivity.isNumber33 = false;
                    ShowInfoActivity.sw_wake_up = 0;
                    mActivity.sleepNumber = 0;
                    mActivity.configData.setsw_wake_up(0);
                }
                mActivity.sendAdverData();
                mActivity.configData.saveDeviceData();
                break;
            case R.id.sw_message_push:
                if (isCheck) {
                    ShowInfoActivity.sw_message_push = 1;
                    mActivity.configData.setSw_message_push(1);
                } else {
                    ShowInfoActivity.sw_message_push = 0;
                    mActivity.configData.setSw_message_push(0);
                }
                // Sends before saving, the same order as the other cases.
                mActivity.sendAdverData();
                mActivity.configData.saveDeviceData();

                break;
        }
    }

    /**
     * Left empty so that programmatic setProgress on the two shared sliders sends nothing; only a
     * finished drag acts.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Adds each slider's offset back to get the real value, stores it, saves it, relabels it and
     * sends it, once per released drag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int showNumber;
        switch (seekBar.getId()) {
            case R.id.val_temperature:
                // Progress 6 gives 26, stored as the temperature and shown as 26°.
                showNumber = val_temperature.getProgress() + 20;

                // Cast to byte, so the value has to stay within the byte range the slider's max
                // allows.
                ShowInfoActivity.val_temperature = (byte) showNumber;
                mActivity.configData.setval_temperature(showNumber);
                mActivity.configData.saveDeviceData();
                tv_kick.setText(getResources().getString(R.string.text_val_temperature) + ":" + showNumber + "°");
                mActivity.sendAdverData();

                break;

            case R.id.val_rolling_time:
                // Progress 2 gives a rolling time of 3 + 2 = 5.
                showNumber = val_rolling_time.getProgress() + 3;

                ShowInfoActivity.val_rolling_time = (byte) showNumber;
                mActivity.configData.setval_rolling_time(showNumber);
                mActivity.configData.saveDeviceData();
                tv_sleep.setText(getResources().getString(R.string.text_val_rolling_time) + ":" + showNumber
                        + getResources().getString(R.string.numbers));
                LogUtils.e(TAG, "val_rolling_time = " + ShowInfoActivity.val_rolling_time);
                mActivity.sendAdverData();

                break;
        }
    }

    /**
     * Builds one JSON event from the type and value, with status Unknow and an empty Describe, and
     * publishes it; MusicManager.setVolume is the caller here.
     */
    public void sendData(int index, int value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EventType", index);
            jsonObject.put("EventStatus", CommonData.EventStatus.Unknow);
            jsonObject.put("EventData", value);
            jsonObject.put("Describe", "");
            // The publish call is made on the calling thread, which for volume is the UI thread
            // while dragging.
            CapacitorApp.mqttClient.publish(jsonObject.toString());
        } catch (JSONException e) {
            // A JSON error is only printed; nothing is published, and the caller does not learn of
            // the failure.
            e.printStackTrace();
        }
    }

    /**
     * @param context
     * @return true 表示网络可用
     */
    public boolean isNetworkConnected(Context context) {
        // A null context or no active network gives false; otherwise the result is the active
        // network's isAvailable().
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Packs the low 16 bits little-endian, low byte first: 0x1234 gives {0x34, 0x12}. Higher bits
     * are dropped, so 0x11234 gives the same result, and −1 gives {0xFF, 0xFF}.
     */
    public byte[] intToBytes(int value) {
        byte[] b = new byte[2];
        b[1] = (byte) ((value >> 8) & 0xFF);
        b[0] = (byte) (value & 0xFF);
        return b;
    }

}
