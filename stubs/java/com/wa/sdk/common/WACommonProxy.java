// Stand-in for the game SDK's core (no registry serves it): permissions, activity results and the
// event log.
package com.wa.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class WACommonProxy {
    private static final int REQUEST_PERMISSION = 0x5741;
    private static final Map<Integer, WAPermissionCallback> pendingPermissions = new HashMap<>();

    /** Answers at once when granted, else asks the activity and answers in onRequestPermissionsResult. */
    public static void checkSelfPermission(Activity activity, String permission, boolean force, String rationale,
                                           String deniedMessage, WAPermissionCallback callback) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onRequestPermissionResult(new String[]{permission}, new boolean[]{true});
            return;
        }
        pendingPermissions.put(REQUEST_PERMISSION, callback);
        activity.requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        WAPermissionCallback callback = pendingPermissions.remove(requestCode);
        if (callback == null) {
            return;
        }
        if (grantResults.length == 0) {
            callback.onCancel();
            return;
        }
        boolean[] granted = new boolean[grantResults.length];
        for (int i = 0; i < grantResults.length; i++) {
            granted[i] = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        callback.onRequestPermissionResult(permissions, granted);
    }

    /** The SDK starts no activity for a result here, so it claims none. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void logEvent(String channel, String eventName, long time, String description) {
        LogUtil.d("WASDK_EVENT", channel + " " + eventName + " @" + time + description);
    }
}
