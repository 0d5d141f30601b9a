/*
 * Forwards each of the three login outcomes unchanged to the wrapped callback. Every method does
 * nothing when that callback is null.
 */
package com.wa.sdk.google;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

/**
 * WA 登录结果回调：把 WA 登录的成功、取消和失败原样交给调用方的回调。
 */
class WaLoginCallback implements WACallback<WALoginResult> {

    /**
     * A raw WACallback, so the caller's callback gets the WALoginResult through an unchecked call.
     */
    private final WACallback callback;

    /**
     * The credential callback is the Google sign-in this WA login follows; nothing more is
     * needed from it.
     */
    WaLoginCallback(GoogleCredentialCallback credentialCallback, WACallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, WALoginResult result) {
        // A null check in each method lets a caller pass no callback and still complete the login.
        if (callback != null) {
            callback.onSuccess(code, message, result);
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, WALoginResult result, Throwable throwable) {
        if (callback != null) {
            callback.onError(code, message, result, throwable);
        }
    }
}
