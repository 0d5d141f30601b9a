/*
 * Lazily created singleton; init must run before any report, because it creates the pay component
 * that every report goes through. reportPurchase turns a billing result into a WAPayReportBean and
 * answers only after any consume attempt. reportOrder resends a ready bean and answers right after
 * starting the consume. processPurchase consumes without reporting. All consuming goes through
 * consume, whose optional continuation runs after Google's consumeAsync finishes, or at once when
 * there is no BillingClient.
 */
package com.wa.sdk.google.pay;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.google.GoogleLogTags;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPurchaseResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reports Google purchases to the SDK server through the pay component, and consumes a paid
 * purchase once its report has been accepted (an unaccepted one stays owned, so the owned-product
 * check reports it again).
 */
public class PayReportManager {
    /**
     * Not volatile: getInstance is synchronized, so every read and write of this field happens
     * under the class lock.
     */
    private static PayReportManager instance;

    /**
     * Set only by init, and used by both report methods.
     */
    private WAIPay payComponent;

    private PayReportManager() {
    }

    public static synchronized PayReportManager getInstance() {
        if (instance == null) {
            instance = new PayReportManager();
        }
        return instance;
    }

    public void init(Context context) {
        payComponent = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
    }

    /**
     * Reports the result of a billing flow (a paid purchase or its failure) for the order, then
     * answers the callback with the result: onSuccess when the report is accepted (a paid purchase
     * is consumed first), onError when it is not.
     */
    public void reportPurchase(String userId, String serverId, String orderId, Purchase purchase,
                               WAPurchaseResult result, boolean isNotSaveCache, WACallback callback) {
        // A purchase counts as paid only if it exists and Google marks it PURCHASED. A PENDING
        // purchase, or a failed flow with a null purchase, reports 0 and is never consumed here.
        boolean paid = purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
        // The amounts and currency come from the billing result, not the purchase. The last
        // argument is the paid flag, 1 or 0.
        WAPayReportBean bean = new WAPayReportBean("GOOGLE", userId, serverId, orderId,
                result.getDefaultAmountMicro(), result.getPriceAmountMicros(),
                result.getVirtualCoinAmount(), result.getVirtualCurrency(), paid ? 1 : 0);
        // The game user id comes from the SDK properties at report time, not from the order.
        bean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        bean.setDefaultCurrency(result.getDefaultCurrency());
        bean.setChannelProductId(result.getSku());
        // Without a purchase, the platform order id, token and verification data stay unset, so a
        // failure report carries only the order and product data.
        if (purchase != null) {
            bean.setPlatformOrderId(purchase.getOrderId());
            bean.setPlatformPayToken(purchase.getPurchaseToken());
            // The Purchase object travels with the bean under this key. reportOrder reads the same
            // key to find what to consume.
            bean.putExtra("extra_google_purchase", purchase);
            Map<String, String> extVerifyInfo = new HashMap<>();
            // Google's original purchase JSON and its signature are sent together as one JSON
            // string. The signature covers that exact original text, not a re-serialized copy.
            extVerifyInfo.put("purchaseData", purchase.getOriginalJson());
            extVerifyInfo.put("dataSignature", purchase.getSignature());
            bean.putExtra("extVerifyInfo", new JSONObject(extVerifyInfo).toString());
        }
        LogUtil.d(GoogleLogTags.TAG, "report purchase, order:" + orderId + " paid:" + paid + " code:" + result.getCode());
        payComponent.reportPayResult(bean, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult data) {
                // Consumes only after the server has accepted a paid report. The caller's
                // onSuccess waits for the consume attempt through the continuation.
                if (paid) {
                    // The caller receives the billing result object, not the server's data.
                    consume(GoogleBillingManager.getInstance().getBillingClient(), purchase,
                            () -> callback.onSuccess(code, message, result));
                } else {
                    callback.onSuccess(code, message, result);
                }
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String message, WAResult data, Throwable throwable) {
                // On failure nothing is consumed, so the purchase stays owned and can be reported
                // again later. The caller receives the billing result, not the server data.
                callback.onError(code, message, result, throwable);
            }
        });
    }

    /**
     * Reports again an order whose purchase the owned-product check found unconsumed, and consumes
     * that purchase (extra "extra_google_purchase") once the report is accepted.
     */
    public void reportOrder(WAPayReportBean bean, boolean isNotSaveCache, WACallback callback) {
        LogUtil.d(GoogleLogTags.TAG, "report order again:" + bean.getOrderId() + " / " + bean.getPlatformOrderId());
        payComponent.reportPayResult(bean, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult data) {
                // The purchase is read back from the bean's extra. A bean without one is still
                // reported, but nothing is consumed.
                Purchase purchase = (Purchase) bean.getExtra("extra_google_purchase");
                if (purchase != null) {
                    // No continuation is passed, so the callback below runs without waiting for
                    // the consume to finish.
                    consume(GoogleBillingManager.getInstance().getBillingClient(), purchase, null);
                }
                if (callback != null) {
                    callback.onSuccess(code, message, data);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String message, WAResult data, Throwable throwable) {
                // Nothing is consumed on failure, which leaves the purchase for the next
                // owned-product check.
                LogUtil.e(GoogleLogTags.TAG, "report order again failed: " + code + " - " + message);
                if (callback != null) {
                    callback.onError(code, message, data, throwable);
                }
            }
        });
    }

    /**
     * Consumes a purchase made without an order (no payload), without reporting it.
     */
    public void processPurchase(Purchase purchase, BillingClient billingClient) {
        consume(billingClient, purchase, null);
    }

    private void consume(BillingClient billingClient, Purchase purchase, Runnable then) {
        if (billingClient == null) {// billing disconnected: the purchase stays owned
            LogUtil.w(GoogleLogTags.TAG, "consume skipped, BillingClient is null: " + purchase.getOrderId());
            // The continuation still runs, so a waiting caller is answered even though nothing was
            // consumed.
            if (then != null) {
                then.run();
            }
            return;
        }
        // Google identifies the purchase to consume by its token alone.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // The continuation runs whatever the response code. A failed consume is only logged, never
        // retried here.
        billingClient.consumeAsync(params, (billingResult, token) -> {
            LogUtil.d(GoogleLogTags.TAG, "consume " + purchase.getOrderId() + ": "
                    + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            if (then != null) {
                then.run();
            }
        });
    }
}
