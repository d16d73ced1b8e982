/*
 * Lets the user choose one of three network-setup modes for the device. Each row opens
 * ConfigTipsActivity with an integer ConfigMode extra (0 for AP mode, 1 for AirKiss, 2 for the BLE
 * row) and finishes this screen, so going back from the tips does not return here; the back row
 * just finishes.
 */
package com.belrivia.auxsettings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrivia.yar_ten.BaseActivity;
import com.belrivia.yar_ten.R;

public class NetLoaderActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mRLayBack;
    private LinearLayout mLayApMode;
    private LinearLayout mLayAirKissMode;
    private LinearLayout mLayBleAux;

    /**
     * RestrictedApi warnings are suppressed for this method.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_loader);

        mRLayBack = findViewById(R.id.rlay_BtUiBack);
        mLayApMode = findViewById(R.id.layLineApMode);
        mLayAirKissMode = findViewById(R.id.layLineAirKissMode);
        mLayBleAux = findViewById(R.id.layLineBleAux);
        mRLayBack.setOnClickListener(this);
        mLayApMode.setOnClickListener(this);
        mLayAirKissMode.setOnClickListener(this);
        mLayBleAux.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlay_BtUiBack:
                finish();
                break;
            case R.id.layLineApMode :
                // The ConfigMode values 0, 1 and 2 are the only thing that tells the three
                // launches apart.
                Intent intent2 = new Intent(this, ConfigTipsActivity.class);
                intent2.putExtra("ConfigMode",0);
                startActivity(intent2);
                finish();
                break;
            case R.id.layLineAirKissMode :
                Intent intent3 = new Intent(this, ConfigTipsActivity.class);
                intent3.putExtra("ConfigMode",1);
                startActivity(intent3);
                finish();
                break;

            case R.id.layLineBleAux:
                Intent intent1 = new Intent(this, ConfigTipsActivity.class);
                intent1.putExtra("ConfigMode",2);
                startActivity(intent1);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a copy of sourceString without any occurrence of c, for example "AA:BB:CC" with ':'
     * gives "AABBCC"; an empty string gives "", and null throws NullPointerException.
     */
    public String deleteCharString(String sourceString, char c) {

        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < sourceString.length(); i++) {
            if (sourceString.charAt(i) != c) {
                buffer.append(sourceString.charAt(i));
            }
        }
        return buffer.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
