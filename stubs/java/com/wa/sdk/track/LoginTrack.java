// Stand-in for the game SDK's core (no registry serves it): the login events, each built as a
// WAEvent and handed to the Firebase tracker.
package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.firebase.FirebaseTracker;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

public class LoginTrack {
    private static final LoginTrack instance = new LoginTrack();

    public static LoginTrack getInstance() {
        return instance;
    }

    public void ghwInitiatedPlatformLogin(Context context, String platform) {
        Map<String, Object> values = new HashMap<>();
        values.put("platform", platform);
        track(context, "ghw_initiated_platform_login", values);
    }

    public void ghwPostThirdPartyLogin(Context context, String platform, String code) {
        ghwPostThirdPartyLogin(context, platform, code, "");
    }

    public void ghwPostThirdPartyLogin(Context context, String platform, String code, String message) {
        Map<String, Object> values = new HashMap<>();
        values.put("platform", platform);
        values.put("code", code);
        values.put("message", message);
        track(context, "ghw_post_third_party_login", values);
    }

    /** A finished login to the SDK server. */
    public void ghwLogin(Context context, String platform, String userId, boolean success) {
        Map<String, Object> values = new HashMap<>();
        values.put("platform", platform);
        values.put("userId", userId);
        values.put("success", success);
        track(context, "ghw_login", values);
    }

    private void track(Context context, String eventName, Map<String, Object> values) {
        FirebaseTracker.getInstance().trackEvent(context, new WAEvent(eventName, values));
    }
}
