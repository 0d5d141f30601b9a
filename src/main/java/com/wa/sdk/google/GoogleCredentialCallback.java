/*
 * Receives the outcome of a Credential Manager sign-in request started by GoogleLoginManager and
 * turns it into an SDK login result. Both outcomes are moved onto the activity's UI thread before
 * any work. A Google ID token success stores the user on the manager. It then either returns the
 * result directly for internal calls, or records a tracking event and continues with the SDK's own
 * login through loginToWA. Failures split into cancellation, a retry with a broader account list,
 * or an error reported through the manager, with the persisted show-all-accounts flag linking one
 * attempt to the next.
 */
package com.wa.sdk.google;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONObject;

/**
 * Sign in with Google
 */
class GoogleCredentialCallback implements CredentialManagerCallback<
        GetCredentialResponse, GetCredentialException> {
    private final GoogleLoginManager loginManager;
    private final Activity activity;

    private final WACallback callback;

    /**
     * When true, the outcome goes straight to the caller's callback, with no login tracking events
     * and no SDK login call.
     */
    private final boolean isInternal;

    /**
     * Passed through unchanged to loginToWA and to any retry.
     */
    private final String extra;

    /**
     * The show-all-accounts value that was in force when this attempt's request was built.
     */
    private final boolean isShowAll;

    /**
     * True when the request used the sign-in-with-Google button option rather than the Google ID
     * option; a missing credential in that mode ends the flow as an error.
     */
    private final boolean isButtonFlow;

    GoogleCredentialCallback(
            GoogleLoginManager loginManager,
            Activity activity,
            WACallback callback,
            boolean isInternal,
            String extra,
            boolean isShowAll,
            boolean isButtonFlow) {
        this.loginManager = loginManager;
        this.activity = activity;
        this.callback = callback;
        this.isInternal = isInternal;
        this.extra = extra;
        this.isShowAll = isShowAll;
        this.isButtonFlow = isButtonFlow;
    }

    @Override
    public void onResult(GetCredentialResponse result) {
        onCredentialReceived(result);
    }

    @Override
    public void onError(GetCredentialException e) {
        onCredentialError(e);
    }

    /**
     * The response arrives on the executor given to getCredentialAsync, so the work is posted to
     * the UI thread, which also makes the caller's callback run there. A credential of any type
     * other than a Google ID token is reported as an error with code 400.
     */
    public void onCredentialReceived(GetCredentialResponse result) {
        activity.runOnUiThread(() -> {
            Credential receivedCredential = result.getCredential();
            String receivedType = receivedCredential.getType();
            Bundle receivedCredentialData = receivedCredential.getData();
            if (GoogleIdTokenCredential
                    .TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                    .equals(receivedType)) {
                // A successful sign-in clears the flag, so the next request goes back to filtered
                // accounts with auto-select.
                loginManager.setCredentialShowAllAccount(false);

                GoogleIdTokenCredential googleIdTokenCredential =
                        GoogleIdTokenCredential
                                .createFrom(receivedCredentialData);

                String userName =
                        googleIdTokenCredential.getDisplayName();
                String idToken = googleIdTokenCredential.getIdToken();

                Uri uri = googleIdTokenCredential
                        .getProfilePictureUri();

                // The platform user id is the token's sub claim; the display name goes into the
                // result's userId field instead.
                JSONObject idTokenContentJson =
                        WAUtil.decodedJwtBody(idToken);
                String realUserId = idTokenContentJson.optString("sub");

                WALoginResult waLoginResult = new WALoginResult();
                waLoginResult.setCode(200);
                waLoginResult.setMessage("Google Login Success.");
                waLoginResult.setPlatformUserId(realUserId);
                waLoginResult.setPlatformToken(idToken);
                waLoginResult.setUserId(userName);

                loginManager.user = new WAUser();
                loginManager.user.setId(realUserId);
                loginManager.user.setPlatform(
                        "GOOGLE");
                loginManager.user.setName(userName);
                // The picture is the whole URI. With no URI, the picture is "".
                loginManager.user.setPicture(
                        uri == null ? "" : uri.toString());

                // Internal callers get code 200 with the raw platform result and must do any SDK
                // login themselves.
                if (isInternal) {
                    if (callback != null) {
                        callback.onSuccess(
                                200,
                                "login google account success",
                                waLoginResult);
                    }
                } else {
                    LoginTrack
                            .getInstance()
                            .ghwPostThirdPartyLogin(
                                    activity,
                                    "GOOGLE",
                                    "200");
                    // The wrapper, not the caller's callback, receives the outcome of the SDK
                    // login.
                    WaLoginCallback loginCallback =
                            new WaLoginCallback(
                                    GoogleCredentialCallback.this,
                                    callback);
                    loginManager.loginToWA(
                            "GOOGLE",
                            waLoginResult.getPlatformUserId(),
                            waLoginResult.getPlatformToken(),
                            extra,
                            loginCallback);
                }
            } else {
                String msg =
                        "credential is not ID_TOKEN_CREDENTIAL";
                loginManager.reportError(callback, msg);
            }
        });
    }

    /**
     * Runs on the UI thread, like onCredentialReceived. Cancellation calls onCancel and, for
     * external calls, posts result "-100". Any other error, except a retryable missing credential,
     * posts "-1" with the exception text and reports code 400 through reportError.
     */
    public void onCredentialError(GetCredentialException e) {
        activity.runOnUiThread(() -> {
            if (e instanceof GetCredentialCancellationException) {
                LogUtil.d(
                        loginManager,
                        "sign in result: cancel google login.");
                if (!isInternal) {
                    LoginTrack
                            .getInstance()
                            .ghwPostThirdPartyLogin(
                                    activity,
                                    "GOOGLE",
                                    "-100");
                }
                if (callback != null) {
                    callback.onCancel();
                }
            } else if (e instanceof NoCredentialException && !isButtonFlow) {
                LogUtil.d(
                        loginManager,
                        "sign in result: no credential and isShowAll - "
                                + isShowAll);
                // The flow argument receives isShowAll. A filtered attempt is retried as a
                // standard flow that lists all accounts. An attempt that already listed all
                // accounts is retried as the button flow. No credential from the button flow is a
                // failure, reported below. For external calls, each retry sends the
                // initiated-login event again.
                loginManager.setCredentialShowAllAccount(true);
                loginManager.loginWithGoogle(
                        activity,
                        isInternal,
                        callback,
                        extra,
                        isShowAll);
            } else {
                // For example, a button flow that finds no account yields "sign in failure, please
                // try again. NoCredentialException - " followed by the exception message.
                String errMsg = e.getClass().getSimpleName()
                        + " - " + e.getMessage();
                if (!isInternal) {
                    LoginTrack
                            .getInstance()
                            .ghwPostThirdPartyLogin(
                                    activity,
                                    "GOOGLE",
                                    "-1",
                                    "login failure:"
                                            + e);
                }
                loginManager.reportError(
                        callback,
                        "sign in failure, please try again. "
                                + errMsg);
            }
        });
    }
}
