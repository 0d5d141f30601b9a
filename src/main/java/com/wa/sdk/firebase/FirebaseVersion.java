/*
 * Holds the Firebase module version string, which WAFirebaseCore overwrites when it initializes.
 */
package com.wa.sdk.firebase;

public abstract class FirebaseVersion {
    public static String sdkVersion = "FIREBASE4.6.0";
}
