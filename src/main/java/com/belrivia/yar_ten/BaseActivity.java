package com.belrivia.yar_ten;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: each shows the language chosen in the settings.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so everything the activity loads from its resources uses the
        // chosen language.
        CapacitorApp.applyLanguage(getResources());
        super.onCreate(savedInstanceState);
    }
}
