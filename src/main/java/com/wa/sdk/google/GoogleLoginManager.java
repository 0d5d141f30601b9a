/*
 * Runs Google sign-in through Android's Credential Manager and hands the resulting Google identity
 * to the SDK's own user login. loginWithGoogle builds a credential request from the
 * google_server_client_id string resource and a persisted show-all-accounts flag.
 * GoogleCredentialCallback then handles the result: it sets the user field, may retry through
 * loginWithGoogle, and calls loginToWA and reportError back on this class. The flag lives in the
 * wa_sdk_config shared preferences; a success clears it, while a missing credential and logout set
 * it, which widens the next request.
 */
package com.wa.sdk.google;

import android.app.Activity;
import android.content.Context;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.exceptions.ClearCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.wa.sdk.WAAppExecutors;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google credential 登录
 */

public class GoogleLoginManager implements LogUtil.LoggerInterface {

    private static volatile GoogleLoginManager instance;

    private CredentialManager credentialManager;

    /**
     * Package-visible so GoogleCredentialCallback can set it after a successful ID token sign-in;
     * getGoogleAccount reads it.
     */
    WAUser user;

    private boolean initialized;

    private GoogleLoginManager() { }

    public static GoogleLoginManager getInstance() {
        if (instance == null) {
            synchronized (GoogleLoginManager.class) {
                if (instance == null) {
                    instance = new GoogleLoginManager();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context) {
        if (initialized) return;
        initialized = true;
    }

    /**
     * Failures before the request is sent go to reportError with code 400. For external calls, the
     * initiated-login event is posted first, even when the activity turns out to be null.
     * isButtonFlow chooses the option type, and retries from the callback pass the previous
     * show-all value here.
     */
    public void loginWithGoogle(Activity activity, boolean isInternal, WACallback callback, String extra, boolean isButtonFlow) {
        if (!isInternal) {
            LoginTrack.getInstance()
                    .ghwInitiatedPlatformLogin(activity, "GOOGLE");
        }
        if (activity == null) {
            reportError(callback, "activity is null");
            return;
        }

        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package.
        int resStringId = activity.getResources()
                .getIdentifier(
                        "google_server_client_id",
                        "string",
                        activity.getPackageName());
        if (resStringId == 0) {
            reportError(
                    callback,
                    "string resource named \"google_server_client_id\" not found");
            return;
        }
        String webClientId = activity.getString(resStringId);

        GetCredentialRequest.Builder builder =
                new GetCredentialRequest.Builder();

        // Read fresh on each call, so a retry sees the value the callback has just stored.
        boolean isShowAll = isCredentialShowAllAccount();
        // With show-all false, the picker is limited to accounts already authorized for this app
        // and may sign in automatically. With show-all true, all device accounts are offered and
        // the user must choose.
        if (!isButtonFlow) {
            GetGoogleIdOption opt =
                    new GetGoogleIdOption.Builder()
                            .setServerClientId(webClientId)
                            .setFilterByAuthorizedAccounts(!isShowAll)
                            .setAutoSelectEnabled(!isShowAll).build();
            builder.addCredentialOption(opt);
        } else {
            GetSignInWithGoogleOption opt =
                    new GetSignInWithGoogleOption.Builder(webClientId)
                            .build();
            builder.addCredentialOption(opt);
        }
        GetCredentialRequest request = builder.build();

        LogUtil.d(
                this,
                "start google sign in with "
                        + (isButtonFlow ? "button flow" : "standard flow")
                        + ". isShowAll:" + isShowAll);

        // A new manager is created for each attempt; the field keeps the latest one for logout.
        credentialManager = CredentialManager.create(activity);
        // The callback runs on the network executor, and GoogleCredentialCallback moves its work
        // to the UI thread.
        credentialManager
                .getCredentialAsync(
                        activity,
                        request,
                        null,
                        WAAppExecutors
                                .getInstance()
                                .networkIO(),
                        new GoogleCredentialCallback(
                                this,
                                activity,
                                callback,
                                isInternal,
                                extra,
                                isShowAll,
                                isButtonFlow));
    }

    /**
     * Requires the SDK's user component, looked up by name through the component factory; without
     * it, the callback gets code 400. The last argument is the JSON {"googleNewAuth":"Y"}, or an
     * empty string if building it throws.
     */
    void loginToWA(String platform,
                           String platformUserId,
                           String platformToken,
                           String extra,
                           WACallback callback) {
        WAIUser userComponent = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if ( userComponent == null) {
            reportError(callback, "Dependence of WA Sdk, you need integrate WA Sdk first");
            return;
        }

        String googleNewAuth= "";
        try {
        	JSONObject googleNewAuthJO = new JSONObject();
        	googleNewAuthJO.putOpt("googleNewAuth", "Y");
        	googleNewAuth = googleNewAuthJO.toString();
        }catch(JSONException e) {
        	LogUtil.e(this, LogUtil.getStackTrace(e));
        }
        userComponent.loginWA(platform, platformUserId, platformToken, callback, extra, googleNewAuth);
    }

    /**
     * Answers code 400 until a Google ID token sign-in has stored a user; a null callback makes
     * this a no-op.
     */
    public void getGoogleAccount(WACallback callback) {
        if (callback != null) {
            if (user == null) {
                callback.onError(400, "Not login by google account", null, null);
            } else {
                callback.onSuccess(200, "Get google account info success", user);
            }
        }
    }

    /**
     * Defaults to false when nothing is stored, so a first sign-in uses the filtered, auto-select
     * request. Without an application context it answers true, which gives the unfiltered request.
     */
    private boolean isCredentialShowAllAccount() {
        Context context = WASdkProperties.getInstance().getApplicationContext();
        if (context == null) {
            LogUtil.e(this, "isCredentialShowAllAccount context is null and return true.");
            return true;
        }
        return WASharedPrefHelper.newInstance(context, "wa_sdk_config")
                .getBoolean("sp_key_credential_show_all_account", false);
    }

    /**
     * Without an application context, the write is skipped and only logged.
     */
    void setCredentialShowAllAccount(boolean value) {
        Context context = WASdkProperties.getInstance().getApplicationContext();
        if (context == null) {
            LogUtil.e(this, "setCredentialShowAllAccount context is null, update failure.");
            return;
        }
        WASharedPrefHelper.newInstance(context, "wa_sdk_config")
                .saveBoolean("sp_key_credential_show_all_account", value);
    }

    @Override
    public String getLogSource() {
        return "Google Login";
    }

    @Override
    public String getLogTag() {
        return GoogleLogTags.TAG;
    }

    /**
     * Logs the message and, if a callback is given, delivers it as an error with code 400 and no
     * extra data.
     */
    final void reportError(WACallback callback, String msg) {
        LogUtil.e(this, msg);
        if (callback != null) {
            callback.onError(400, msg, null, null);
        }
    }

    /**
     * Credential state is cleared only if this process has already started a sign-in, since that
     * is what creates the manager; the result is only logged. The flag is set to true either way,
     * so the next standard request lists all accounts without auto-select.
     */
    public void logout() {
        if (credentialManager != null) {
            credentialManager.clearCredentialStateAsync(
                    new ClearCredentialStateRequest(),
                    null,
                    WAAppExecutors
                            .getInstance()
                            .networkIO(),
                    new CredentialManagerCallback<
                            Void,
                            ClearCredentialException>() {
                        @Override
                        public void onResult(Void unused) {
                            onClearSuccess(unused);
                        }

                        @Override
                        public void onError(
                                ClearCredentialException e) {
                            onClearFailure(e);
                        }

                        public void onClearSuccess(Void unused) {
                            LogUtil.d(
                                    GoogleLoginManager.this,
                                    "clear google credential success.");
                        }

                        public void onClearFailure(ClearCredentialException e) {
                            LogUtil.w(
                                    GoogleLoginManager.this,
                                    "clear google credential error:"
                                            + e);
                        }
                    });
        }
        setCredentialShowAllAccount(true);
    }
}
