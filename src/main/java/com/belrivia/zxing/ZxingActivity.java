/*
 * Shows one screen whose content is a QR code holding a small JSON object: the two MQTT topics
 * read from ConfigData and the fixed visitor permission. The back row closes the screen. A failure
 * to build the JSON or the code also closes it, rather than showing an empty image.
 */
package com.belrivia.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belrivia.data.ConfigData;
import com.belrivia.yar_ten.BaseActivity;
import com.belrivia.yar_ten.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows a QR code with what a visitor's app loads to use this device as a visitor: the MQTT
 * topics and the visitor permission (the keys ConfigData keeps them under).
 */
public class ZxingActivity extends BaseActivity {
    /** The permission a visitor gets, ConfigData's default for visitors. */
    public static final int VISITOR_PERMISSION = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing);
        findViewById(R.id.rlay_zxing_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ConfigData configData = ConfigData.getInstance();
        try {
            JSONObject visitor = new JSONObject();
            visitor.put("MqttPublishTopic", configData.getMqttPublishTopic());
            visitor.put("MqttSubscribeTopic", configData.getMqttSubscribeTopic());
            // The key name is used as it stands, and anything reading the code must look it up by
            // this exact spelling.
            visitor.put("vistor_permission", VISITOR_PERMISSION);
            ((ImageView) findViewById(R.id.iv_qr_code)).setImageBitmap(qrCode(visitor.toString(), 480));
        } catch (JSONException | WriterException e) {
            finish();
        }
    }

    /**
     * Encodes the text as a size by size QR code with a UTF-8 hint, so non-ASCII topic text keeps
     * its characters, then copies the module matrix into ARGB pixels.
     */
    private static Bitmap qrCode(String text, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Row-major order: at size 480, point (5, 2) goes to 2 * 480 + 5 = 965. Set
                // modules are black and clear ones white.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
