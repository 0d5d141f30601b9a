/*
 * Chains two asynchronous steps after the owned-product check passes: createOrder on the manager's
 * pay component, then launchBillingFlow. The order data is written onto the shared ProductInfo
 * before the launch, so the product carries the order id and server prices into the billing flow.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.pay.model.WAPayReportBean;

/**
 * Answer of the owned-product check: when it passed, an order is created by the pay component
 * and the Google billing flow is launched with it; otherwise the check's answer goes to the
 * caller.
 */
final class PurchaseLaunchCallback implements WACallback {
    private final GoogleBillingManager manager;
    private final Activity activity;
    private final ProductInfo product;
    private final String waProductId;
    private final String extInfo;
    private final WACallback callback;

    PurchaseLaunchCallback(GoogleBillingManager manager, Activity activity, ProductInfo product,
                           String waProductId, String extInfo, WACallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.product = product;
        this.waProductId = waProductId;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        // Reached only when the check passed. The check's own code, message and result are
        // dropped, and the order request starts.
        manager.payComponent.createOrder("GOOGLE", waProductId, extInfo, new WACallback<WAPayReportBean>() {
            @Override
            public void onSuccess(int code, String message, WAPayReportBean order) {
                LogUtil.d(manager, "下单成功：" + order.getOrderId());
                // These setters change the same ProductInfo object the manager passed in, so later
                // steps holding it see the order fields.
                product.setOrderId(order.getOrderId());
                product.setDefaultAmountMicros(order.getDefaultAmountMicro());
                product.setDefaultCurrency(order.getDefaultCurrency());
                product.setVirtualCoinAmount(order.getVirtualCoinAmount());
                product.setVirtualCurrency(order.getVirtualCurrency());
                product.setProductName(order.getProductName());
                manager.launchBillingFlow(activity, waProductId, product, extInfo, callback);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String message, WAPayReportBean order, Throwable throwable) {
                LogUtil.w(manager, "下单失败：" + code + " " + message);
                // The failure goes both to the manager's log and to the billing event log.
                BillingEventLogger.log("Purchase", "Create order failed: " + code + " - " + message);
                if (callback != null) {
                    // The caller receives null as result, because no order exists to return.
                    callback.onError(code, message, null, throwable);
                }
            }
        });
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        if (callback != null) {
            callback.onError(code, message, result, throwable);
        }
    }
}
