/*
 * Robolectric tests of Google Play billing through WAPayProxy and GoogleBillingManager, against a
 * stub Play billing service and the stub SDK server. Both stubs are reset before and after every
 * test. Most tests log in first and wait until the app has its SDK token and has finished the
 * product query. They then pay with Answer callbacks and read the order the server stored. Some
 * tests reach the private purchase listener by reflection to feed it store results directly, and
 * each case checks that exactly one answer reaches the caller.
 */
package com.wa.sdk.google.pay;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.quaririo.loap.MainActivity;
import com.quaririo.loap.UserData;
import com.wa.sdk.Answer;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.google.AccountIdHelper;
import com.wa.sdk.google.LastOrderQuery;
import com.wa.sdk.google.LastOrderResult;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

import stubs.billing.PlayBillingService;
import stubs.run.Device;
import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
    /**
     * Store product id of the WA product loap_gem_60, as the server and billing stub record it.
     */
    static final String GEM = "com.quaririo.loap.gem60";
    MainActivity activity;

    @Before
    public void setUp() {
        SdkServer.reset();
        PlayBillingService.reset();
    }

    @After
    public void tearDown() {
        SdkServer.stop();
        PlayBillingService.reset();
    }

    void loggedIn() throws Exception {
        activity = Device.launch("player@example.com").get();
        Device.passTime(3000);
        // Login is complete only when the SDK token is set and the app has logged that its product
        // query finished.
        assertTrue(Device.waitFor(() -> !UserData.getInstance().sdkToken.isEmpty()
                && ShadowLog.getLogsForTag("loap").stream().anyMatch(item -> item.msg.startsWith("商品信息查询完毕")), 5000));
    }

    Answer<WAPurchaseResult> pay(String waProductId) {
        Answer<WAPurchaseResult> answer = new Answer<>();
        WAPayProxy.payUI(activity, waProductId, "ext", answer);
        // The wait's result is ignored here; callers judge the outcome from kind and code.
        Device.waitFor(answer::arrived, 5000);
        return answer;
    }

    @Test
    public void inventoryAnswersTheCatalogueAtTheStorePrices() throws Exception {
        loggedIn();
        Answer<WASkuResult> answer = new Answer<>();
        WAPayProxy.queryInventory(answer);
        assertTrue(Device.waitFor(answer::arrived, 5000));
        assertEquals(3, answer.result.getProducts().size());
        WAChannelProduct gem = answer.result.getProducts().get("loap_gem_60");
        assertEquals("$0.99", gem.getPrice());
        // The micro-price converted to a double, compared with a tolerance.
        assertEquals(0.99, gem.getPriceAmount(), 1e-9);
        assertEquals("USD", gem.getPriceCurrencyCode());
    }

    @Test
    public void unpaidPurchaseAnswersCancel() throws Exception {
        loggedIn();
        // Unless setPays(true) is called, the billing stub does not pay, which the SDK reports as
        // cancel.
        assertEquals("cancel", pay("loap_gem_60").kind);
    }

    @Test
    public void paidPurchaseFromThePageIsReportedAndConsumed() throws Exception {
        loggedIn();
        PlayBillingService.setPays(true);
        Device.fromPage(() -> activity.sdkPay("loap_gem_60", "ext"));
        assertTrue(Device.waitFor(() -> ShadowLog.getLogsForTag("loap").stream().anyMatch(item -> item.msg.equals("支付成功")), 5000));
        WAPayReportBean order = SdkServer.lastOrder(UserData.getInstance().sdkUserId, GEM);
        // Status 1 marks the order as reported paid on the server, and the "GPA." prefix shows the
        // store's order id was attached to it.
        assertEquals(1, order.getOrderStatus());
        assertTrue(order.getPlatformOrderId().startsWith("GPA."));
        // The purchase is consumed after reporting, so the store's owned list empties.
        assertTrue(Device.waitFor(() -> PlayBillingService.ownedPurchases().isEmpty(), 5000));
    }

    @Test
    public void unknownProductIsRefused() throws Exception {
        loggedIn();
        Answer<WAPurchaseResult> answer = pay("no_such_product");
        assertEquals(400, answer.code);
        // The message is asserted as the SDK words it.
        assertEquals("sku dose not exists", answer.message);
    }

    @Test
    public void secondPurchaseWithinTheThrottleIsRefusedUntilItEnds() throws Exception {
        loggedIn();
        pay("loap_gem_60");
        // A second purchase right after the first is refused with -509. After 3000 ms of device
        // time it is allowed again and ends in the unpaid cancel.
        assertEquals(-509, pay("loap_gem_300").code);
        Device.passTime(3000);
        assertEquals("cancel", pay("loap_gem_300").kind);
    }

    @Test
    public void ownedUnconsumedProductIsReportedAgainFromTheLastOrder() throws Exception {
        loggedIn();
        PlayBillingService.setPays(true);
        Answer<WAPurchaseResult> first = new Answer<>();
        WAPayProxy.payUI(activity, "loap_gem_60", "ext", first);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time until the store holds the purchase, sleeping 10
        // ms when idle, for at most 500 rounds. This stops the flow between purchase and
        // consumption.
        for (int i = 0; i < 500 && PlayBillingService.ownedPurchases().isEmpty(); i++) {
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }
        WAPayProxy.onDestroy();// the game closes before the purchase is consumed
        assertTrue(Device.waitFor(first::arrived, 5000));
        // The purchase is still owned, so it was never consumed.
        assertEquals(1, PlayBillingService.ownedPurchases().size());
        String orderId = first.result.getOrderId();

        // Logging in again relaunches the app. Logs are cleared afterwards so the search below
        // only sees this run.
        loggedIn();
        ShadowLog.clear();
        // Buying the still-owned product answers -505. The SDK then reports the last order again
        // under its order id and consumes the purchase.
        assertEquals(-505, pay("loap_gem_60").code);
        assertTrue(Device.waitFor(() -> PlayBillingService.ownedPurchases().isEmpty(), 5000));
        assertTrue(ShadowLog.getLogsForTag("WA_INTERFACE_4.6.0").stream()
                .anyMatch(item -> item.msg.contains("report order again:" + orderId)));
    }

    @Test
    public void lastOrderQueryAnswersTheStoredOrderOr4074() throws Exception {
        Device.launch(null);
        String account = AccountIdHelper.obfuscate("YOUR_ACCOUNT_ID_KEY", "100777");
        Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA.1").put("purchaseToken", "t")
                .put("productIds", new org.json.JSONArray().put(GEM)).put("obfuscatedAccountId", account).toString(), "");
        // With no stored order for that user and product, the query answers 4074.
        assertEquals(4074, new LastOrderQuery().queryLastOrder(purchase).getCode());
        WAPayReportBean order = SdkServer.createOrder("GOOGLE", "100777", "loap_gem_60");
        LastOrderResult result = new LastOrderQuery().queryLastOrder(purchase);
        assertEquals(200, result.getCode());
        assertEquals(order.getOrderId(), result.getOrderId());
        // 990000 micros is the $0.99 price times 1,000,000.
        assertEquals(990000L, result.getDefaultAmountMicro().longValue());
        assertEquals("60 Gems", result.getProductName());
    }

    PurchasesUpdatedListener listenerFor(String payload, WACallback callback) throws Exception {
        // The listener is private, so it is read by reflection. setOrderContext puts a product,
        // payload, extra string and callback in place, as if a purchase were in flight.
        Field field = GoogleBillingManager.class.getDeclaredField("purchaseListener");
        field.setAccessible(true);
        Object listener = field.get(GoogleBillingManager.getInstance());
        Method context = listener.getClass().getDeclaredMethod("setOrderContext",
                String.class, ProductInfo.class, String.class, String.class, WACallback.class);
        context.setAccessible(true);
        context.invoke(listener, "loap_gem_60", new ProductInfo(), payload, "ext", callback);
        return (PurchasesUpdatedListener) listener;
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("debug").build();
    }

    @Test
    public void eachStoreAnswerReachesTheCallerOnce() throws Exception {
        loggedIn();
        // Each row pairs a store response code with the SDK code expected. A 0 means the caller
        // gets a cancel instead of an error.
        int[][] cases = {{BillingResponseCode.BILLING_UNAVAILABLE, -305}, {BillingResponseCode.ITEM_ALREADY_OWNED, -505},
                {BillingResponseCode.ITEM_NOT_OWNED, -506}, {BillingResponseCode.ERROR, 400}, {BillingResponseCode.USER_CANCELED, 0}};
        for (int[] c : cases) {
            Answer<WAPurchaseResult> answer = new Answer<>();
            listenerFor("{'userId':'1','orderId':'WA1'}", answer).onPurchasesUpdated(result(c[0]), null);
            Device.settle();
            // Exactly one answer per store result, so no path delivers the same result twice.
            assertEquals("store code " + c[0], 1, answer.count);
            assertEquals(c[1] == 0 ? "cancel" : "error", answer.kind);
            assertEquals(c[1], answer.code);
        }
    }

    @Test
    public void purchaseOfAnotherOrderOrWithoutOrderIsNotReported() throws Exception {
        loggedIn();
        // The purchase names another profile, so it belongs to neither the in-flight order nor
        // this user.
        Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA.9").put("purchaseToken", "t9")
                .put("purchaseState", 0).put("productIds", new org.json.JSONArray().put(GEM))
                .put("obfuscatedProfileId", "WA-other").toString(), "");
        WAPayReportBean order = SdkServer.createOrder("GOOGLE", UserData.getInstance().sdkUserId, "loap_gem_60");
        Answer<WAPurchaseResult> other = new Answer<>();
        // One listener gets the payload of the real order and the other a null payload. Neither
        // may answer or report the purchase, so the order stays at status 0.
        listenerFor("{'userId':'" + order.getUserId() + "','orderId':'" + order.getOrderId() + "'}", other).onPurchasesUpdated(result(0), Collections.singletonList(purchase));
        Answer<WAPurchaseResult> noOrder = new Answer<>();
        listenerFor(null, noOrder).onPurchasesUpdated(result(0), Collections.singletonList(purchase));
        Device.settle();
        assertEquals(0, other.count + noOrder.count);
        assertEquals(0, order.getOrderStatus());
    }

    @Test
    public void productsNotCachedInTimeAnswerAnError() throws Exception {
        // In a fresh process the product cache is empty, so getProducts waits and then answers
        // 400. queryAttempts stays 0 because no store query was started.
        Device.newProcess();
        Answer<Object> answer = new Answer<>();
        GoogleBillingManager.getInstance().getProducts(answer);
        assertTrue(Device.waitFor(answer::arrived, 8000));
        assertEquals(400, answer.code);
        assertEquals(0, GoogleBillingManager.getInstance().queryAttempts);
    }
}
