/*
 * Wraps the caller's callback for the first billing connection. It logs success or failure against
 * the manager, then forwards code, message and result unchanged. With a null caller callback, only
 * the log happens.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;

/**
 * Passes the result of the first billing connection (GoogleBillingManager.init) on to the caller.
 */
final class BillingInitCallback implements WACallback {
    private final GoogleBillingManager manager;
    private final WACallback callback;

    BillingInitCallback(GoogleBillingManager manager, WACallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        LogUtil.d(manager, "Billing 初始化成功：" + code + " " + message);
        if (callback != null) {
            callback.onSuccess(code, message, result);
        }
    }

    @Override
    public void onCancel() {
        // Cancel is forwarded without a log line, unlike success and error.
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        LogUtil.w(manager, "Billing 初始化失败：" + code + " " + message);
        if (callback != null) {
            callback.onError(code, message, result, throwable);
        }
    }
}
