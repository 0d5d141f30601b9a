// Stand-in for the game SDK's core (no registry serves it): login, accounts and the user's pages.
// Login goes through this project's Google module; accounts live on the SDK server stand-in.
package com.wa.sdk.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.google.GoogleLoginManager;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;

import java.util.List;
import java.util.UUID;

import stubs.server.SdkServer;

public class WAUserProxy {
    public static final int CODE_NOT_LOGIN = -202;

    /** The user component: logs in to the SDK server with a platform's account. */
    public static final WAIUser USER_COMPONENT = new WAIUser() {
        @Override
        public void loginWA(String platform, String platformUserId, String platformToken, WACallback callback,
                            String extra, String extraAuth) {
            if (platformUserId == null || platformUserId.isEmpty() || platformToken == null || platformToken.isEmpty()) {
                callback.onError(400, "platform user id or token is empty", null, null);
                return;
            }
            WALoginResult result = new WALoginResult();
            result.setCode(200);
            result.setMessage("Login success");
            result.setPlatform(platform);
            result.setPlatformUserId(platformUserId);
            result.setPlatformToken(platformToken);
            result.setUserId(SdkServer.login(platform, platformUserId));
            result.setToken(UUID.randomUUID().toString());
            login = result;
            WASdkProperties properties = WASdkProperties.getInstance();
            properties.setUserId(result.getUserId());
            prefs().saveString("sp_key_last_login", platform + ":" + result.getUserId());
            LoginTrack.getInstance().ghwLogin(properties.getApplicationContext(), platform, result.getUserId(), true);
            callback.onSuccess(200, "Login success", result);
        }
    };

    private static WALoginResult login;

    public static void loginUI(Activity activity, boolean loginHint, WACallback<WALoginResult> callback) {
        GoogleLoginManager.getInstance().loginWithGoogle(activity, false, callback, null, false);
    }

    public static void logout() {
        login = null;
        WASdkProperties.getInstance().setUserId("");
        GoogleLoginManager.getInstance().logout();
    }

    public static void clearLoginCache() {
        prefs().saveString("sp_key_last_login", "");
    }

    /** Asks on the main thread to confirm, then deletes the account on the SDK server; answers there. */
    public static void requestDeleteAccountUI(Activity activity, WACallback<WAResult> callback) {
        activity.runOnUiThread(() -> {
            if (login == null) {
                callback.onError(CODE_NOT_LOGIN, "Not login", null, null);
                return;
            }
            String userId = login.getUserId();
            new AlertDialog.Builder(activity).setTitle("Delete account")
                    .setMessage("Delete account " + userId + " and all its data?")
                    .setPositiveButton("Delete", (dialog, which) -> {
                        if (SdkServer.deleteAccount(userId)) {
                            callback.onSuccess(200, "Account deleted", new WAResult(200, "Account deleted"));
                        } else {
                            callback.onError(400, "Account does not exist", null, null);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancel())
                    .setOnCancelListener(dialog -> callback.onCancel())
                    .show();
        });
    }

    public static void showUserCenterNoticeUI(Activity activity, final WACallback<WAShortUrlResult> callback) {
        if (login == null) {
            callback.onError(CODE_NOT_LOGIN, "Not login", null, null);
            return;
        }
        new AlertDialog.Builder(activity).setTitle("User center").setMessage(describeUser())
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> callback.onCancel())
                .show();
    }

    public static void openAccountManager(Activity activity, WAAccountCallback callback) {
        new AlertDialog.Builder(activity).setTitle("Account manager")
                .setMessage(login == null ? "Not login" : describeUser())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void bindingAccount(Activity activity, String platform, String extra, WABindCallback callback) {
        if (login == null) {
            callback.onError(CODE_NOT_LOGIN, "Not login", null, null);
            return;
        }
        String platformUserId = platform + "_" + login.getUserId();
        String error = SdkServer.bind(login.getUserId(), platform, platformUserId);
        if (error != null) {
            callback.onError(400, error, null, null);
            return;
        }
        WABindResult result = new WABindResult();
        result.setCode(200);
        result.setMessage("Bind success");
        result.setPlatform(platform);
        result.setPlatformUserId(platformUserId);
        callback.onSuccess(200, "Bind success", result);
    }

    public static void queryBoundAccount(WACallback<WAAccountResult> callback) {
        List<WAAccount> accounts = login == null ? null : SdkServer.accounts(login.getUserId());
        if (accounts == null) {
            callback.onError(CODE_NOT_LOGIN, "Not login", null, null);
            return;
        }
        WAAccountResult result = new WAAccountResult();
        result.setCode(200);
        result.setMessage("success");
        result.setAccounts(accounts);
        callback.onSuccess(200, "success", result);
    }

    /** Shows the review dialog on the main thread; its buttons answer there. */
    public static void openGameReview(Activity activity, WAGameReviewCallback callback) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle("Enjoying the game?")
                .setPositiveButton("Rate now", (dialog, which) -> callback.onReviewComplete())
                .setNegativeButton("No, thanks", (dialog, which) -> callback.onReject())
                .setNeutralButton("Feedback", (dialog, which) -> callback.onOpenAiHelp())
                .show());
    }

    private static String describeUser() {
        StringBuilder text = new StringBuilder("User ").append(login.getUserId());
        List<WAAccount> accounts = SdkServer.accounts(login.getUserId());
        if (accounts != null) {
            for (WAAccount account : accounts) {
                text.append('\n').append(account.getPlatform()).append(": ").append(account.getPlatformUserId());
            }
        }
        return text.toString();
    }

    private static WASharedPrefHelper prefs() {
        Context context = WASdkProperties.getInstance().getApplicationContext();
        return WASharedPrefHelper.newInstance(context, "wa_sdk_config");
    }
}
