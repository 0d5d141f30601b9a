/*
 * Static-only logger: the private constructor blocks instances. Every line goes out at info level
 * under the Google tag, as a fixed prefix followed by the action and the message.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.google.GoogleLogTags;

/**
 * Logs the billing events (initialize, query inventory, purchase and its result).
 */
final class BillingEventLogger {

    private BillingEventLogger() {
    }

    static void log(String action, String message) {
        LogUtil.i(GoogleLogTags.TAG, "[Billing event] " + action + ": " + message);
    }
}
