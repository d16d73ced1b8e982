/*
 * Stand-in for the runtime-permission library (com.wh.grantor).
 */
package com.wh.grantor;

public interface PermissionListener {
    void permissionGranted(String[] permissions);

    void permissionDenied(String[] permissions);
}
