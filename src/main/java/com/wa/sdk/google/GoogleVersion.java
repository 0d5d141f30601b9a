/*
 * Holds the Google module version string, which LastOrderQuery sends and signs as sdkVer.
 */
package com.wa.sdk.google;

public abstract class GoogleVersion {
	
	public static String sdkVersion = "GOOGLE4.6.0";
}
