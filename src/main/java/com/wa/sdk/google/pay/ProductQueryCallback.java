/*
 * Carries the purchase arguments across an asynchronous product lookup. On success, the found
 * ProductInfo and the kept arguments go to startPurchase with the caller's callback, so the
 * purchase resumes where the cache miss stopped. Cancel and errors are forwarded to the caller.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;

/**
 * The purchased product was not in the product cache: once Google Billing has found it, the
 * purchase goes on, otherwise the query error goes to the caller.
 */
final class ProductQueryCallback implements WACallback {
    private final GoogleBillingManager manager;
    private final WACallback callback;
    /**
     * Used only in the failure log line.
     */
    private final String channelId;
    private final Activity activity;
    private final String waProductId;
    private final String extInfo;

    ProductQueryCallback(GoogleBillingManager manager, WACallback callback, String channelId,
                         Activity activity, String waProductId, String extInfo) {
        this.manager = manager;
        this.callback = callback;
        this.channelId = channelId;
        this.activity = activity;
        this.waProductId = waProductId;
        this.extInfo = extInfo;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        // The query's result is cast to ProductInfo, so a successful answer must carry one.
        manager.startPurchase(activity, waProductId, (ProductInfo) result, extInfo, callback);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        LogUtil.w(manager, "查询商品失败：" + channelId + " " + message);
        if (callback != null) {
            callback.onError(code, message, result, throwable);
        }
    }
}
