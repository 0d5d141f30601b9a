// Stand-in for the game SDK's core (no registry serves it): payment, through this project's Google
// billing module; orders and reports go to the SDK server stand-in.
package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.google.pay.GoogleBillingManager;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.user.WAUserProxy;

import java.util.HashMap;
import java.util.Map;

import stubs.server.SdkServer;

public class WAPayProxy {

    /** The pay component: orders and payment reports on the SDK server. */
    private static final Map<String, WAPayReportBean> memoryCache = new HashMap<>();

    public static final WAIPay PAY_COMPONENT = new WAIPay() {
        @Override
        public Map<String, WAPayReportBean> getPayReporterMemoryCache() {
            return memoryCache;
        }

        @Override
        public void createOrder(String platform, String waProductId, String extInfo, WACallback<WAPayReportBean> callback) {
            WAPayReportBean order = SdkServer.createOrder(platform, WASdkProperties.getInstance().getUserId(), waProductId);
            if (order == null) {
                callback.onError(400, "Create order failed: unknown product " + waProductId, null, null);
            } else {
                callback.onSuccess(200, "Order created", order);
            }
        }

        @Override
        public void reportPayResult(WAPayReportBean report, WACallback<WAResult> callback) {
            memoryCache.put(report.getPlatformOrderId(), report);
            int code = SdkServer.report(report);
            if (code == 200) {
                memoryCache.remove(report.getPlatformOrderId());
                callback.onSuccess(200, "Report success", new WAResult(200, "Report success"));
            } else {
                callback.onError(code, "Report failed", new WAResult(code, "Report failed"), null);
            }
        }
    };

    public static void initialize(Activity activity, final WACallback<WAResult> callback) {
        GoogleBillingManager.getInstance().init(activity, new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object result) {
                GoogleBillingManager.getInstance().setChannelProducts(SdkServer.channelProducts());
                callback.onSuccess(code, message, new WAResult(code, message));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String message, Object result, Throwable throwable) {
                callback.onError(code, message, new WAResult(code, message), throwable);
            }
        });
    }

    /** Asks the SDK server for the catalogue again and answers the store's products of it. */
    public static void queryInventory(final WACallback<WASkuResult> callback) {
        GoogleBillingManager.getInstance().setChannelProducts(SdkServer.channelProducts());
        GoogleBillingManager.getInstance().getProducts(new WACallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(int code, String message, Object result) {
                callback.onSuccess(code, message, new WASkuResult((Map<String, WAChannelProduct>) result));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String message, Object result, Throwable throwable) {
                callback.onError(code, message, null, throwable);
            }
        });
    }

    public static void payUI(Activity activity, String waProductId, String extInfo, WACallback<WAPurchaseResult> callback) {
        if (WASdkProperties.getInstance().getUserId().isEmpty()) {
            callback.onError(WAUserProxy.CODE_NOT_LOGIN, "Not login", null, null);
            return;
        }
        GoogleBillingManager.getInstance().purchase(activity, waProductId, extInfo, callback);
    }

    public static boolean isPayServiceAvailable(Context context) {
        return GoogleBillingManager.getInstance().isBillingConnected();
    }

    public static void onDestroy() {
        GoogleBillingManager.getInstance().disconnect();
    }
}
