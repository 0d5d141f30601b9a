// Stand-in for Google Play's billing service on the device (Play billing 7.1.1), for Robolectric
// runs, where ShadowBillingClientBuilder makes BillingClient.newBuilder(..).build() return it.
// It sells the catalogue's products (stubs.server.Catalogue) at their default prices, keeps the
// purchases not yet consumed, and answers each billing flow unpaid (the user backed out) unless a
// test has called setPays(true). Like the real client, it answers connections, queries and
// consumption on a background thread and billing flows on the main thread.
package stubs.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.server.Catalogue;

public class PlayBillingService extends BillingClient {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    /** Purchases not yet consumed, by purchase token. */
    private static final Map<String, Purchase> OWNED = Collections.synchronizedMap(new LinkedHashMap<>());
    private static volatile boolean pays;
    private static int orderCount;

    private final PurchasesUpdatedListener listener;
    private volatile int state = ConnectionState.DISCONNECTED;

    public PlayBillingService(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Whether the next billing flows are paid (true) or backed out of (false, the default). */
    public static void setPays(boolean value) {
        pays = value;
    }

    /** The purchases not yet consumed. */
    public static List<Purchase> ownedPurchases() {
        synchronized (OWNED) {
            return new ArrayList<>(OWNED.values());
        }
    }

    /** Forgets the purchases and answers unpaid again. */
    public static void reset() {
        pays = false;
        OWNED.clear();
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        // Connection always succeeds here, with OK on the worker thread. The real client can
        // report a failure such as BILLING_UNAVAILABLE or SERVICE_UNAVAILABLE when Google Play's
        // service cannot be reached.
        state = ConnectionState.CONNECTED;
        WORKER.execute(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    @Override
    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    @Override
    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Only PRODUCT_DETAILS counts as supported in this stub. The real client reports whichever
        // features the installed Play Store supports, such as SUBSCRIPTIONS.
        return FeatureType.PRODUCT_DETAILS.equals(feature)
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature + " not supported");
    }

    /** Details of the asked products that the catalogue sells as channel products. */
    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<QueryProductDetailsParams.Product> asked = params.zza();// the product list
        WORKER.execute(() -> {
            List<ProductDetails> details = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : asked) {
                JSONObject entry = Catalogue.find(product.zza());// zza: product id, zzb: type
                if (entry != null && entry.optString("channelProductId").equals(product.zza())) {
                    details.add(productDetails(entry, product.zzb()));
                }
            }
            detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
        });
    }

    private static ProductDetails productDetails(JSONObject entry, String type) {
        long micros = entry.optLong("defaultAmountMicro");
        String currency = entry.optString("defaultCurrency");
        // Prices here are always the catalogue's default amount, formatted with US conventions.
        // Play prices and formats a product for the user's own country and locale.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currency));
        try {
            JSONObject offer = new JSONObject()
                    .put("formattedPrice", format.format(micros / 1000000.0))
                    .put("priceAmountMicros", micros)
                    .put("priceCurrencyCode", currency);
            JSONObject json = new JSONObject()
                    .put("productId", entry.optString("channelProductId"))
                    .put("type", type)
                    .put("title", entry.optString("productName"))
                    .put("name", entry.optString("productName"))
                    .put("description", entry.optString("productName"))
                    .put("oneTimePurchaseOfferDetails", offer);
            // ProductDetails(String json) is package-private
            Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            return constructor.newInstance(json.toString());
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Buys the flow's product when setPays(true), keeping it as owned, else answers
     * USER_CANCELED; a product still owned answers ITEM_ALREADY_OWNED.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // zzh: the ProductDetailsParams list, zzc / zzd: the obfuscated account / profile id
        ProductDetails product = ((BillingFlowParams.ProductDetailsParams) params.zzh().get(0)).zza();
        BillingResult answer;
        List<Purchase> purchases = null;
        // No purchase sheet is shown, and only the first product of the flow is considered. The
        // outcome comes from setPays alone, where the real client opens Play's purchase screen and
        // the user decides.
        if (!pays) {
            answer = result(BillingResponseCode.USER_CANCELED, "User canceled");
        } else if (owns(product.getProductId())) {
            answer = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
        } else {
            Purchase purchase = purchase(activity.getPackageName(), product.getProductId(), params.zzc(), params.zzd());
            OWNED.put(purchase.getPurchaseToken(), purchase);
            answer = result(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(purchase);
        }
        List<Purchase> answered = purchases;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(answer, answered));
        // Always OK, and isReady is never checked. The real client returns an error from
        // launchBillingFlow when it cannot start the flow, for example SERVICE_DISCONNECTED before
        // a connection.
        return result(BillingResponseCode.OK, "");
    }

    private static boolean owns(String productId) {
        for (Purchase purchase : ownedPurchases()) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized Purchase purchase(String packageName, String productId, String accountId, String profileId) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", String.format(Locale.US, "GPA.0000-0000-0000-%05d", ++orderCount))
                    .put("packageName", packageName)
                    .put("productIds", new JSONArray().put(productId))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)// PURCHASED
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", false)
                    .putOpt("obfuscatedAccountId", accountId)
                    .putOpt("obfuscatedProfileId", profileId);
            // The purchase carries an empty signature, whereas Play signs each purchase's JSON
            // with the app's licensing key.
            return new Purchase(json.toString(), "");// the stand-in does not sign
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        // Subscription queries always answer an empty list, since only in-app purchases are ever
        // kept. The real client would return the user's active subscriptions.
        boolean inApp = ProductType.INAPP.equals(params.zza());// zza: the product type
        WORKER.execute(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""),
                inApp ? ownedPurchases() : new ArrayList<>()));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String token = params.getPurchaseToken();
        WORKER.execute(() -> consumeListener.onConsumeResponse(OWNED.remove(token) != null
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), token));
    }

    // Not used by the app.

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        // Throws, where the real client acknowledges the purchase. Purchases made here therefore
        // keep acknowledged false until they are consumed.
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchasesAsync(String type, PurchasesResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        throw new UnsupportedOperationException();
    }
}
