// Stand-in for the permission-request library com.anthonycr.grant (not served to this build):
// only the calls SettingsActivity makes.
package com.anthonycr.grant;

import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Receives the results of runtime permission requests. The library resolves the actions it queued
 * while asking for permissions; this app queues none through it, so there is nothing to resolve
 * and the results are only logged.
 */
public final class PermissionsManager {

    private static final String TAG = "PermissionsManager";
    private static PermissionsManager instance;

    private PermissionsManager() {
    }

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            Log.d(TAG, permissions[i] + (results[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
        }
    }
}
