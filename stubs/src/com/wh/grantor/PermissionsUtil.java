/*
 * Stand-in for the runtime-permission library (com.wh.grantor.PermissionsUtil): answers at once
 * when the permissions are held, otherwise asks for them in PermissionActivity and answers with
 * the user's choice.
 */
package com.wh.grantor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public final class PermissionsUtil {
    /** The dialog text shown before asking; null for none. */
    public static class TipInfo {
    }

    static final Map<String, PermissionListener> LISTENERS = new HashMap<>();

    private PermissionsUtil() {
    }

    public static void requestPermission(Context context, PermissionListener listener, String[] permissions,
                                         boolean showTip, TipInfo tip) {
        boolean all = true;
        for (String p : permissions) {
            all &= context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
        }
        if (all) {
            listener.permissionGranted(permissions);
            return;
        }
        String key = String.valueOf(System.nanoTime());
        LISTENERS.put(key, listener);
        context.startActivity(new Intent(context, PermissionActivity.class)
                .putExtra("key", key).putExtra("permissions", permissions)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
