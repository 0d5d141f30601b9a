/*
 * One mutable static tag, built from the Firebase module's version constant when the class loads.
 */
package com.wa.sdk.firebase;

/**
 * The tag the Firebase module logs under. WAFirebaseCore.initialize sets it from the version.
 */
public class LogTag {
    public static String tag = "WASDK_" + FirebaseVersion.sdkVersion;
}
