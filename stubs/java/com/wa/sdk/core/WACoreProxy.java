// Stand-in for the game SDK's core (no registry serves it): SDK start-up and its pages. It starts
// this project's modules as the real core does.
package com.wa.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.WActivityLifecycleUtil;
import com.wa.sdk.firebase.core.WAFirebaseCore;
import com.wa.sdk.google.GoogleLoginManager;

public class WACoreProxy {
    private static Application trackedApplication;
    private static String nickname = "";

    public static void initialize(Activity activity, WACallback<Void> callback) {
        WASdkProperties properties = WASdkProperties.getInstance();
        properties.init(activity);
        if (properties.getSdkAppId().isEmpty()) {
            callback.onError(400, "com.wa.sdk.APP_ID is not set in the manifest", null, null);
            return;
        }
        // WActivityLifecycleUtil registers itself on each init, so only the first start does it.
        if (trackedApplication != activity.getApplication()) {
            trackedApplication = activity.getApplication();
            WActivityLifecycleUtil.getInstance().init(activity);
        }
        new WAFirebaseCore().initialize(activity);
        GoogleLoginManager.getInstance().initialize(activity);
        callback.onSuccess(200, "WA SDK initialized", null);
    }

    public static String getPrivacyUrl(Context context) {
        return WASdkProperties.getInstance().getSetting("com.wa.sdk.PRIVACY_URL");
    }

    public static void showPrivacyUI(Activity activity, WACallback<WAResult> callback) {
        openPage(activity, getPrivacyUrl(activity), callback);
    }

    public static void showOpenUrl(Activity activity, WACallback<WAResult> callback) {
        openPage(activity, WASdkProperties.getInstance().getSetting("com.wa.sdk.DOWNLOAD_URL"), callback);
    }

    public static void setNickname(String name) {
        nickname = name;
    }

    private static void openPage(Activity activity, String url, WACallback<WAResult> callback) {
        if (url.isEmpty()) {
            callback.onError(400, "page url is not set", null, null);
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        callback.onSuccess(200, "page opened", new WAResult(200, url));
    }
}
