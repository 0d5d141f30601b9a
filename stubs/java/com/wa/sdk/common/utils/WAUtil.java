// Stand-in for the game SDK's core (no registry serves it): hashing, JWT reading, manifest settings.
package com.wa.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WAUtil {

    public static String getMD5Hex(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The claims of a JWT (its middle part, base64url); an empty object when it cannot be read. */
    public static JSONObject decodedJwtBody(String jwt) {
        try {
            String body = jwt.split("\\.")[1];
            byte[] json = Base64.decode(body, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new JSONObject(new String(json, StandardCharsets.UTF_8));
        } catch (RuntimeException | JSONException e) {
            LogUtil.e("WAUtil", "decode jwt error: " + e);
            return new JSONObject();
        }
    }

    /** The application's meta-data from the manifest, or null. */
    public static Bundle getMataDatasFromManifest(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
