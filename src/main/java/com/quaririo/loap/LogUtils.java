/*
 * Static helpers: debug logs under one fixed tag, which the tests read back through ShadowLog, and
 * short toasts.
 */
package com.quaririo.loap;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogUtils {
    private static final String TAG = "loap";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
