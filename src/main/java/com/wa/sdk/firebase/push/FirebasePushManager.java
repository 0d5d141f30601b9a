/*
 * Lazily creates one manager with double-checked locking. initialize makes sure a default
 * FirebaseApp exists, then asks Firebase Messaging for the push token. The token is only logged,
 * never stored or returned.
 */
package com.wa.sdk.firebase.push;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.firebase.LogTag;

/**
 * Firebase 推送：初始化 FirebaseApp 并获取推送 token。
 */
public class FirebasePushManager {

    /**
     * volatile is required for the double-checked locking below, so another thread never sees a
     * half-built instance.
     */
    private static volatile FirebasePushManager instance;

    private boolean initialized;

    private FirebasePushManager() { }

    public static FirebasePushManager getInstance() {
        if (instance == null) {
            synchronized (FirebasePushManager.class) {
                if (instance == null) {
                    instance = new FirebasePushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once. FirebaseApp is made from the app's string resources (google_app_id etc.) if none
     * exists yet; then the push token is requested and its result logged.
     */
    public void initialize(Context context) {
        if (initialized) return;
        // The flag is set before any Firebase call, so a second call returns at once even if the
        // work below throws or the token request fails.
        initialized = true;
        // Initializes only when no app exists, because initializing the default FirebaseApp a
        // second time throws.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
        // The listener runs later and asynchronously, so initialize returns before the token is
        // known.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                LogUtil.d(LogTag.tag, "Firebase push token: " + task.getResult());
            } else {
                LogUtil.w(LogTag.tag, "Firebase push token failure: " + task.getException());
            }
        });
    }
}
