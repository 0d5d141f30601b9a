/*
 * Bound to the main looper, so clearOrderPending always runs on the main thread, whichever thread
 * sent the message. Messages with any other what are ignored.
 */
package com.wa.sdk.google.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of GoogleBillingManager: message 256 ends the order throttle.
 */
final class MessageHandler extends Handler {
    private final GoogleBillingManager manager;

    MessageHandler(GoogleBillingManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 256) {// 限流时间到，允许再次下单
            manager.clearOrderPending();
        }
    }
}
