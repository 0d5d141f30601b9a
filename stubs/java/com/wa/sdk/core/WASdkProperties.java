// Stand-in for the game SDK's core (no registry serves it): the SDK's settings, read from the
// application meta-data of the manifest, and the state of the current login.
package com.wa.sdk.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.WAUtil;

import java.util.UUID;

public class WASdkProperties {
    private static final WASdkProperties instance = new WASdkProperties();

    private Context applicationContext;
    private Bundle metaData = new Bundle();
    private String clientId = "";
    private String userId = "";

    public static WASdkProperties getInstance() {
        return instance;
    }

    /** Keeps the application context and reads the settings; the client id is made once per install. */
    void init(Context context) {
        applicationContext = context.getApplicationContext();
        Bundle data = WAUtil.getMataDatasFromManifest(applicationContext);
        metaData = data == null ? new Bundle() : data;
        WASharedPrefHelper prefs = WASharedPrefHelper.newInstance(applicationContext, "wa_sdk_config");
        clientId = prefs.getString("sp_key_client_id", "");
        if (clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString();
            prefs.saveString("sp_key_client_id", clientId);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getSetting(String name) {
        String value = metaData.getString(name);
        return value == null ? "" : value;
    }

    public String getSdkAppId() {
        return getSetting("com.wa.sdk.APP_ID");
    }

    public String getSdkAppKey() {
        return getSetting("com.wa.sdk.APP_KEY");
    }

    public String getSdkRequestBaseUrl() {
        return getSetting("com.wa.sdk.SERVER_URL");
    }

    public String getOS() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public String getClientId() {
        return clientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    /** Nothing in the app sets a game server or game user. */
    public String getServerId() {
        return "";
    }

    public String getGameUserId() {
        return "";
    }
}
