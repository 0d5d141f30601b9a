package com.wa.sdk.google;

/**
 * Log tag of the Google channel's billing classes, the same as GoogleLoginManager.getLogTag().
 */
public abstract class GoogleLogTags {

    public static final String TAG = "WA_INTERFACE_4.6.0";
}
