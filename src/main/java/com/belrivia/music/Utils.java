package com.belrivia.music;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * Helpers for the music screen: time labels, lyric files in the app's external files folder and
 * toasts.
 */
public class Utils {
    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    /** Milliseconds as "mm:ss", e.g. 125000 gives "02:05". */
    public static String showTime(int millis) {
        // Integer division drops the leftover milliseconds. Minutes are not capped, so 3725000
        // gives "62:05".
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Needs setContext first, as does displayToast.
     */
    public static boolean hasExternalStoragePrivateFile(String name) {
        File dir = mContext.getExternalFilesDir(null);
        // False when the external files folder is not available.
        return dir != null && new File(dir, name).exists();
    }

    /** {available, writeable} for the external storage. */
    public static boolean[] checkExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        boolean writeable = Environment.MEDIA_MOUNTED.equals(state);
        // Writeable implies available; read-only media count as available but not writeable.
        return new boolean[]{writeable || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state), writeable};
    }

    public static void displayToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }
}
