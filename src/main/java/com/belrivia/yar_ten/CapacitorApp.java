package com.belrivia.yar_ten;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import com.belrivia.data.ConfigData;
import com.belrivia.mqtt.HsMqttAsyncClient;

import java.util.Locale;

/**
 * The application: loads the saved configuration, holds the MQTT client and the app-wide flags,
 * and applies the chosen language.
 */
public class CapacitorApp extends Application {
    public static HsMqttAsyncClient mqttClient;
    public static boolean EngineeringModel = false;
    public static boolean isEnterSystemSettingUi = false;
    public static boolean isFirstWifiBootFlag = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // ConfigData must exist before it loads, and before anything reads the language from it.
        ConfigData.ConfigDataInit(this);
        ConfigData.getInstance().loadConfig();
        ConfigData.getInstance().loadDadaConfig();
        mqttClient = new HsMqttAsyncClient();
        // Runs after loadConfig, because the language id comes from the loaded configuration.
        setLanguage();
    }

    /**
     * Applies ConfigData's language: 0 follows the system, 1 Chinese, 2 English.
     */
    public void setLanguage() {
        applyLanguage(getResources());
    }

    /** Puts the chosen language into these resources (the app's or an activity's). */
    public static void applyLanguage(Resources resources) {
        Locale locale;
        switch (ConfigData.getInstance().getLanguageId()) {
            case 1:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                locale = Locale.ENGLISH;
                break;
            default:
                // Covers 0 and any other id: the first of the system's locales.
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
                break;
        }
        // Also sets the default locale, so formatting that uses it follows the chosen language.
        Locale.setDefault(locale);
        // Works on a copy of the current configuration, so only the locales change.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocales(new LocaleList(locale));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
