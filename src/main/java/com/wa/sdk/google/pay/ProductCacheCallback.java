/*
 * Keeps exactly one real caller while a product-cache check waits and retries. Every answer is
 * forwarded to that caller, and errors are logged first.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;

/**
 * The caller of GoogleBillingManager.getProducts while the product cache is being filled: the
 * answer of a later check goes to it.
 */
final class ProductCacheCallback implements WACallback {
    private final GoogleBillingManager manager;
    private final WACallback callback;

    ProductCacheCallback(GoogleBillingManager manager, WACallback callback) {
        this.manager = manager;
        // a check that waits again keeps the one caller
        this.callback = callback instanceof ProductCacheCallback ? ((ProductCacheCallback) callback).callback : callback;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        callback.onSuccess(code, message, result);
    }

    @Override
    public void onCancel() {
        callback.onCancel();
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        // Only errors are logged here; success and cancel pass through silently.
        LogUtil.w(manager, "get google product failed: " + message);
        callback.onError(code, message, result, throwable);
    }
}
