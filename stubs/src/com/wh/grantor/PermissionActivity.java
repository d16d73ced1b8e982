/*
 * Stand-in for the runtime-permission library (com.wh.grantor): the window that asks the system
 * for the permissions and hands the answer to the waiting listener.
 */
package com.wh.grantor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionListener listener = PermissionsUtil.LISTENERS.remove(getIntent().getStringExtra("key"));
        boolean all = grantResults.length > 0;
        for (int r : grantResults) {
            all &= r == PackageManager.PERMISSION_GRANTED;
        }
        if (listener != null) {
            if (all) {
                listener.permissionGranted(permissions);
            } else {
                listener.permissionDenied(permissions);
            }
        }
        finish();
    }
}
