/*
 * Runs after the purchase result has been reported, whatever the report's outcome. It maps the
 * purchase result's code, not the report's, onto the caller's callback.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.pay.model.WAPurchaseResult;

/**
 * After the purchase result has been reported, answers the caller by the purchase result's code.
 * A report that failed is only logged: the pay component keeps it for a later report.
 */
final class PurchaseReportCallback implements WACallback {
    private final GoogleBillingManager manager;
    private final WACallback callback;
    private final WAPurchaseResult result;

    PurchaseReportCallback(GoogleBillingManager manager, WACallback callback, WAPurchaseResult result) {
        this.manager = manager;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        answer();
    }

    @Override
    public void onCancel() {
        answer();
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        // A failed report reaches only the log. The caller still gets the purchase answer below.
        LogUtil.e(manager, "WAGoogleIab--Report pay result failed: " + code + " - " + message);
        answer();
    }

    private void answer() {
        if (callback == null) {
            return;
        }
        // A code of 200 gives onSuccess with the result, and -100 gives onCancel. The four codes
        // below get no answer here. Any other code, such as 1, gives onError with that code.
        switch (result.getCode()) {
            case 200:
                callback.onSuccess(200, result.getMessage(), result);
                break;
            case -100:
                callback.onCancel();
                break;
            case -510:
            case -506:
            case -305:
            case 400:
                break;// onPurchasesUpdated has already answered these with onError
            default:
                callback.onError(result.getCode(), result.getMessage(), result, null);
                break;
        }
    }
}
