/*
 * Shows readings for a measuring device: a humidity level icon, temperature text and a volume
 * figure on a button. In engineering mode it also shows a debug panel with the raw value, voltage,
 * device name, address, version, serial number and phone ID. onCreateView inflates the layout,
 * keeps the hosting ShowInfoActivity and caches the views. Callers outside the fragment pass fresh
 * values to the public setters, which write them into those views. setNumber reads the static
 * ShowInfoActivity.CCfactor, and setDataValue reads static StaticValues fields and fields of the
 * host activity, so both show whatever those hold at call time.
 */
package com.belrivia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrivia.bt.StaticValues;
import com.belrivia.view.GifView;
import com.belrivia.yar_ten.CapacitorApp;
import com.belrivia.yar_ten.R;
import com.belrivia.yar_ten.ShowInfoActivity;
import com.wh.util.LogUtils;

/**
 * 手机APP的界面
 */
public class UrineCheckFragment extends Fragment {
    private final String TAG = "UrineCheckFragment";
    private View urineLayout;
    // 液位图标
    private ImageView iv_humidity;
    // 温度值
    private TextView tv_temperature;

    private GifView mGvPhoto;
    private TextView mTvErrorInfo;
    //尿量测量值
    private Button btn_measure;
    private Button btn_number;

    private TextView tv_disHum_test;
    private TextView tv_disVol_test;
    private TextView tv_disAddress;
    private TextView tv_disName;
    private TextView tvStaticValue;
    private TextView tv_wifi_devSn;//设备序列号
    private TextView tv_phoneId;//手机ID
    /**
     * This is public so other code can show or hide the debug panel; initView hides it when
     * engineering mode is off.
     */
    public LinearLayout mLineLayDebug;

    private ShowInfoActivity mActivity;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        urineLayout = inflater.inflate(R.layout.urinetest_layout, container,false );
        // The cast expects the host to be a ShowInfoActivity. setNumber returns early while this
        // is null, and setDataValue reads the serial number and phone ID through it.
        mActivity = (ShowInfoActivity) getActivity();
        initView();
        return urineLayout;
    }

    private void initView(){
        if(urineLayout == null){
            return;
        }
        iv_humidity = (ImageView) urineLayout.findViewById(R.id.iv_humidity);
        tv_temperature = (TextView) urineLayout.findViewById(R.id.tv_temperature);

        btn_measure = (Button)urineLayout.findViewById(R.id.btn_measure);
        btn_number  = (Button)urineLayout.findViewById(R.id.btn_number);
        mLineLayDebug   = (LinearLayout) urineLayout.findViewById(R.id.llay_debug_mode);
        tv_disHum_test = (TextView) urineLayout.findViewById(R.id.tv_disH);
        tv_disVol_test = (TextView) urineLayout.findViewById(R.id.tv_vol);
        tv_disAddress = (TextView) urineLayout.findViewById(R.id.tv_address);
        tv_disName = (TextView) urineLayout.findViewById(R.id.tv_name);
        tvStaticValue = (TextView) urineLayout.findViewById(R.id.tv_StaticValues);
        tv_phoneId   = (TextView) urineLayout.findViewById(R.id.tv_phoneId);
        tv_wifi_devSn = (TextView) urineLayout.findViewById(R.id.tv_wifi_devSn);
        // Outside engineering mode the debug panel is GONE and takes no space, but its text views
        // are still found, and setDataValue and setVoltage still write into them.
        if (CapacitorApp.EngineeringModel == false) {
            mLineLayDebug.setVisibility(View.GONE);
        }
    }
    /**
     * Writes the prefix text plus the value and "ml". If the value exceeds the limit for the
     * current CCfactor, it shows the limit with a trailing plus sign instead. The limits are 120
     * for 0 and 1, 150 for 2, 180 for 3 and 200 for 4. For example, with CCfactor 2 a value of 160
     * shows the prefix followed by " 150+ ", and 140 shows the prefix followed by "140ml". Any
     * other CCfactor leaves the button text unchanged.
     */
    public void setNumber(int urineValue) {
        // Both guards return without any change until onCreateView has stored the activity and the
        // layout.
        if (mActivity == null){
            return;
        }
        if (urineLayout == null){
            LogUtils.e(TAG,"urineLayout == null, setNumber is called !");
            return;
        }

        switch (ShowInfoActivity.CCfactor)
        {
            case 0x00:
                if (urineValue>120){
                    String str=getResources().getString(R.string.humidity_number);
                    btn_measure.setText(str + " " + "120" + "+" +" ");
                }else {
                    String str=getResources().getString(R.string.humidity_number);
                    btn_measure.setText(str + urineValue + "ml");
                }
                break;
            case 0x01:
                if (urineValue>120){
                    String str=getResources().getString(R.string.humidity_number);
                    btn_measure.setText(str + " " + "120" + "+" +" ");
                }else {
                    String str=getResources().getString(R.string.humidity_number);
                    btn_measure.setText(str + urineValue + "ml");
                }
                break;
            case 0x02:
                if (urineValue>150){
                    String str=getResources().getString(R.string.humidity_number);
                    btn_measure.setText(str + " " + "150" + "+" +" ");
                }else {
                    String str=getResources().getString(R.string.humidity_number);
                    btn_measure.setText(str + urineValue + "ml");
                }
                break;
            case 0x03:
                if (urineValue>180){
                    String str=getResources().getString(R.string.humidity_number);
                    btn_measure.setText(str + " " + "180" + "+" +" ");
                }else {
                    String str=getResources().getString(R.string.humidity_number);
                    btn_measure.setText(str + urineValue + "ml");
                }
                break;
            case 0x04:
                if (urineValue>200){
                    String str=getResources().getString(R.string.humidity_number);
                    btn_measure.setText(str + " " + "200" + "+" +" ");
                }else {
                    String str=getResources().getString(R.string.humidity_number);
                    btn_measure.setText(str + urineValue + "ml");
                }
                break;
        }
    }
    /**
     * The raw value is shown on every call; the device details are refreshed only in engineering
     * mode.
     */
    public void setDataValue(int data)
    {
        if (urineLayout == null){
            return;
        }
        tv_disHum_test.setText(Integer.toString(data));
        if (urineLayout != null && CapacitorApp.EngineeringModel)
        {
            tv_disName.setText(StaticValues.deviceName);
            tv_disAddress.setText(StaticValues.deviceAddress);
            tvStaticValue.setText(Integer.toString(StaticValues.Version));
            tv_wifi_devSn.setText(mActivity.mSerialNumber);
            tv_phoneId.setText(mActivity.mPhoneIdCode);
        }
    }

    /**
     * There is no layout check here, so this relies on onCreateView having already run.
     */
    public void setVoltage(int voltage) {
        tv_disVol_test.setText(Integer.toString(voltage));
    }

    /**
     * Picks one of fourteen level images from the first threshold the value reaches, checked from
     * the top down: 100, 90, 80, 75, 70, 60, 50, 40, 30, 25, 20, 10, 5. For example, 77 reaches 75
     * and shows humidity_7_5. Anything below 5, including negative values, shows humidity_0.
     */
    public void setHumidity(int humidity) {
        if (urineLayout == null){
            LogUtils.e(TAG,"urineLayout == null, setHumidity is called !");
            return;
        }
        if(humidity >= 100){
            iv_humidity.setImageResource(R.mipmap.humidity_10);
        }else if(humidity >= 90){
            iv_humidity.setImageResource(R.mipmap.humidity_9);
        }else if(humidity >= 80){
            iv_humidity.setImageResource(R.mipmap.humidity_8);
        }else if(humidity >= 75){
            iv_humidity.setImageResource(R.mipmap.humidity_7_5);
        } else if(humidity >= 70){
            iv_humidity.setImageResource(R.mipmap.humidity_7);
        }else if(humidity >= 60){
            iv_humidity.setImageResource(R.mipmap.humidity_6);
        }else if(humidity >= 50){
            iv_humidity.setImageResource(R.mipmap.humidity_5);
        }else if(humidity >= 40){
            iv_humidity.setImageResource(R.mipmap.humidity_4);
        }else if(humidity >= 30){
            iv_humidity.setImageResource(R.mipmap.humidity_3);
        }else  if(humidity >= 25){
            iv_humidity.setImageResource(R.mipmap.humidity_2_5);
        }else  if(humidity >= 20){
            iv_humidity.setImageResource(R.mipmap.humidity_2);
        }else if(humidity >= 10){
            iv_humidity.setImageResource(R.mipmap.humidity_1);
        } else if(humidity >= 5){
            iv_humidity.setImageResource(R.mipmap.humidity_0_5);
        }else {
            iv_humidity.setImageResource(R.mipmap.humidity_0);
        }
    }

    /**
     * The string is shown as given, so the caller handles formatting and units.
     */
    public void setTemperature(String temper) {
        if (urineLayout == null){
            LogUtils.e(TAG,"urineLayout == null, setTemperature is called !");
            return;
        }
        tv_temperature.setText(temper);
    }
}
