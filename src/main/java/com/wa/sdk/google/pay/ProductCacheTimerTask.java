/*
 * Each run is one check. It cancels its own Timer, counts the attempt on the manager's shared
 * queryAttempts, and then either calls getProducts again with the same callback or, past
 * MAX_ATTEMPTS, resets the count and reports error 400.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Checks the product cache again for GoogleBillingManager.getProducts, up to MAX_ATTEMPTS times
 * (0.5 s apart), then answers the caller with an error.
 */
final class ProductCacheTimerTask extends TimerTask {
    static final int MAX_ATTEMPTS = 10;

    private final GoogleBillingManager manager;
    private final ProductCacheCallback callback;
    private final Timer timer;

    ProductCacheTimerTask(GoogleBillingManager manager, ProductCacheCallback callback, Timer timer) {
        this.manager = manager;
        this.callback = callback;
        this.timer = timer;
    }

    @Override
    public void run() {
        // Cancelling first means this Timer fires the task at most once. A further check needs a
        // new Timer and task.
        timer.cancel();
        // Runs 1 through 10 retry. The eleventh run sees 11 > 10 and fails.
        manager.queryAttempts++;
        if (manager.queryAttempts > MAX_ATTEMPTS) {
            // Reset before failing, so the next wait for the product cache starts counting from
            // zero.
            manager.queryAttempts = 0;
            LogUtil.w(manager, "Product cache still empty after " + MAX_ATTEMPTS + " checks");
            callback.onError(400, "Query products timeout: product cache is empty", null, null);
            return;
        }
        manager.getProducts(callback);
    }
}
