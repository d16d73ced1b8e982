/*
 * Stand-in for the maker's media library (com.wh.media.SoundUtils): plays a short raw sound once.
 */
package com.wh.media;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;

public final class SoundUtils {
    private SoundUtils() {
    }

    public static void playSound(int rawResId) {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return;
        }
        final SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {
                    soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
                }
            }
        });
        pool.load(app, rawResId, 1);
    }
}
