/*
 * Keeps the arguments of a purchase that found billing disconnected, so the same purchase can be
 * made again once the connection is back. Cancel and connection errors go straight to the caller's
 * callback, and a null callback receives nothing.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;

/**
 * A purchase found the billing service disconnected: once connected again the purchase starts
 * again, otherwise the connection error goes to the caller.
 */
final class BillingReconnectCallback implements WACallback {
    private final GoogleBillingManager manager;
    private final Activity activity;
    private final String waProductId;
    private final String extInfo;
    /**
     * May be null. onCancel and onError check for that; onSuccess hands it on to purchase as it
     * is.
     */
    private final WACallback callback;

    BillingReconnectCallback(GoogleBillingManager manager, Activity activity, String waProductId,
                             String extInfo, WACallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.waProductId = waProductId;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        LogUtil.d(manager, "Billing 重连成功，重新发起支付：" + waProductId);
        // Calls purchase again with the kept arguments and the original callback. The caller
        // therefore receives the purchase's final answer, not the reconnect's.
        manager.purchase(activity, waProductId, extInfo, callback);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        LogUtil.w(manager, "Billing 重连失败：" + code + " " + message);
        if (callback != null) {
            callback.onError(code, message, result, throwable);
        }
    }
}
