/*
 * Module entry point: initialize rewrites the Firebase version string, derives the log tag from
 * it, then initializes push handling and the tracker with the application context.
 */
package com.wa.sdk.firebase.core;

import android.app.Activity;

import com.wa.sdk.core.WAICore;
import com.wa.sdk.firebase.FirebaseTracker;
import com.wa.sdk.firebase.FirebaseVersion;
import com.wa.sdk.firebase.LogTag;
import com.wa.sdk.firebase.push.FirebasePushManager;

public class WAFirebaseCore extends WAICore {
    @Override
    public void setDebugMode(boolean isDebugMode) { }

    @Override
    public void initialize(Activity activity) {
        FirebaseVersion.sdkVersion = "4.6.0_FIREBASE4.6.0";
        // The tag is set before the tracker initializes, so the tracker's log lines carry it, e.g.
        // "WASDK_4.6.0_FIREBASE4.6.0".
        LogTag.tag = "WASDK_"
                + FirebaseVersion.sdkVersion;
        FirebasePushManager
                .getInstance()
                .initialize(activity.getApplicationContext());
        FirebaseTracker
                .getInstance()
                .initialize(activity.getApplicationContext());
    }
}
