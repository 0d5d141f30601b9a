/*
 * Holds one constant tag string shared by the Google channel classes.
 */
package com.wa.sdk.google;

/**
 * Log tag of the Google channel: its billing classes and GoogleLoginManager.getLogTag() log under it.
 */
public abstract class GoogleLogTags {

    public static final String TAG = "WA_INTERFACE_4.6.0";
}
