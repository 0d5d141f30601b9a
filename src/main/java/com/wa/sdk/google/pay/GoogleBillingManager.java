package com.wa.sdk.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.google.AccountIdHelper;
import com.wa.sdk.google.GoogleLogTags;
import com.wa.sdk.google.LastOrderQuery;
import com.wa.sdk.google.LastOrderResult;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Payment Manager. Handles business logic
 */
public class GoogleBillingManager implements LogUtil.LoggerInterface {

    private static GoogleBillingManager instance;

    private BillingClient billingClient;
    private PurchaseUpdateListener purchaseListener;

    private final MessageHandler handler=new MessageHandler(this);
    private boolean orderPending = false;

    private final Object lock = new Object();
    private final List<WASdkPayChannel> channelProducts = new ArrayList<>();// 缓存从服务端获取的商品列表信息
    private final SortedMap<String, ProductInfo> productInfoCache = new TreeMap<>();// 缓存从Google Billing中获取的商品详情信息
    private final SortedMap<String, ProductDetails> productDetailsMap = new TreeMap<>();
    private Map<String, String> waToChannelIdMap = new HashMap<>();// WASdk商品id 以及 Google商品id 的映射
    private WASharedPrefHelper prefHelper;


    private final int invalidCode=-1;
    private final int defaultCode=1;

    WAIPay payComponent;
    int queryAttempts = 0;
    boolean productsLoaded = false;

    private GoogleBillingManager(){
    }

    /**
     * query product details api
     */
    private boolean isProductDetailsSupported(){
        if (billingClient == null) return false;
        String feature = BillingClient.FeatureType.PRODUCT_DETAILS;
        BillingResult billingResult = billingClient.isFeatureSupported(feature);
        int responseCode = billingResult.getResponseCode();
        String msg = "ProductDetail API Support："+responseCode +" [ok is "+ BillingClient.BillingResponseCode.OK+"]   " + billingResult.getDebugMessage();
        boolean support = responseCode == BillingClient.BillingResponseCode.OK;
        if (support) {
            Log.v(GoogleLogTags.TAG,msg);
        }else{
            Log.w(GoogleLogTags.TAG,msg);
        }
        return support;
    }

    public boolean isBillingConnected(){
        boolean result = billingClient!=null && billingClient.getConnectionState()== BillingClient.ConnectionState.CONNECTED;
        LogUtil.v(this, "isBillingConnect state:"+(billingClient == null? "null": billingClient.getConnectionState()));
        return result;
    }

    @Override
    public String getLogSource() {
        return "GoogleIab";
    }

    @Override
    public String getLogTag() {
        return GoogleLogTags.TAG;
    }

    private void scheduleOrderTimeout() {
        this.orderPending = true;
        if (handler.hasMessages(256)) return;
        int delay=prefHelper.getInt("wa_sdk_pay_order_delay", 3)*1000;
        handler.sendEmptyMessageDelayed(256, delay);
    }

    final void clearOrderPending() {
        this.orderPending = false;
    }

    private Map<String, WAChannelProduct> buildChannelProductMap(){
        Map<String, WAChannelProduct> result = new HashMap<>();
        if(channelProducts.isEmpty() || productInfoCache.isEmpty()){
            return result;
        }
        synchronized (lock){
            for (Iterator<WASdkPayChannel> iter = channelProducts.iterator(); iter.hasNext();) {
                WASdkPayChannel waProduct = iter.next();

                String cid = waProduct.getChannelProductId();
                ProductInfo productObj = productInfoCache.get(cid);
                if(productObj == null) continue;

                String sku = waProduct.getWaProductId();
                WAChannelProduct channelProduct = new WAChannelProduct();
                channelProduct.setSku(sku);
                channelProduct.setChannel("GOOGLE");
                channelProduct.setPrice(productObj.getPrice());
                channelProduct.setPriceCurrencyCode(productObj.getPriceCurrencyCode());
                if(productObj.getPriceAmountMicros() !=0){
                    channelProduct.setPriceAmount(((double)productObj.getPriceAmountMicros()) / 1000000);
                }

                result.put(sku, channelProduct);
            }
        }

        return  result;
    }

    public BillingClient getBillingClient(){
        return billingClient;
    }

    private void initBillingClient(Context context) {
        LogUtil.d(this, "Billing 开始初始化..." + billingClient + "..." + purchaseListener);
        // 先关闭连接
        if (billingClient != null) {
            billingClient.endConnection();
        }
        purchaseListener = null;
        billingClient = null;

        // 支付结果监听
        purchaseListener = new PurchaseUpdateListener();
        // 新建BillingClient对象,支付以及连接的监听对象
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(purchaseListener)
                .build();
    }

    public static synchronized GoogleBillingManager getInstance() {
        if (instance == null) {
            instance = new GoogleBillingManager();
        }
        return instance;
    }

    public void init(Context context, WACallback callback) {
        payComponent = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");

        if(null==this.prefHelper){
            this.prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        }

        PayReportManager.getInstance().init(context);

        // 设置新的Billing以及监听对象
        initBillingClient(context);
        // 开启连接
        connectBilling(context, new BillingInitCallback(this, callback));
    }

    /**
     * 连接Google Billing订阅信息，连接成功后可以查询订阅商品信息等
     */
    private void connectBilling(Context context, WACallback callback) {
        LogUtil.d(this, "Billing 开始连接..." + billingClient);
         if (billingClient == null) {
            initBillingClient(context);
        }
        BillingClientStateListener listener = new BillingConnectionListener(callback);
        billingClient.startConnection(listener);
    }

    final void launchBillingFlow(Activity activity, String waProductId, ProductInfo product, String extInfo, WACallback callback) {
        // 缓存支付信息
        String payload = buildPayload(WASdkProperties.getInstance().getUserId(), WASdkProperties.getInstance().getServerId(), product);
        LogUtil.d(this, "开始调起谷歌支付，消息荷载Payload: " + payload);
        purchaseListener.setOrderContext(waProductId, product, payload, extInfo, callback);

        String userId = WASdkProperties.getInstance().getUserId();
        String obfuscatedUserId  = AccountIdHelper.obfuscate("YOUR_ACCOUNT_ID_KEY",userId);
        List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
        ProductDetails productDetails = productDetailsMap.get(product.getProductId());
        productList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails( productDetails ).build());

        BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(obfuscatedUserId)
                .setObfuscatedProfileId(product.getOrderId())
                .setProductDetailsParamsList(productList)
                .build();

        billingClient.launchBillingFlow(activity, billingParams);
    }

    public boolean isGooglePlayAvailable(Context context) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * 商品购买发起支付入口方法
     *
     * @param activity  the activity
     * @param waProductId
     * @param extInfo extInfo
     * @param callback  callback
     */
    public void purchase(Activity activity, String waProductId, String extInfo, WACallback callback){
        // 判断BillingClient连接是否已经建立
        if(!isBillingConnected()){
            BillingReconnectCallback reconnectCb = new BillingReconnectCallback(this, activity, waProductId, extInfo, callback);
            connectBilling(activity, reconnectCb);
        }else {
            // 判断商品列表是否已经准备好了
            if (waToChannelIdMap == null || waToChannelIdMap.isEmpty()) {
                if(callback!=null){
                    callback.onError(400, "Internal error: Product cache is empty!", null, null);
                }
                BillingEventLogger.log("Purchase","Internal error: Product cache is empty，it may be query product info failed from wing-sdk server");
                LogUtil.e(this, "Product cache is empty!");
                return;
            }

            String channelId = waToChannelIdMap.get(waProductId);
            if(StringUtil.isEmpty(channelId)) {
                if(callback!=null) {
                    callback.onError(400, "sku dose not exists", null, null);
                }
                BillingEventLogger.log("Purchase","Product dose not exists: product id("+waProductId+") not found on WINGSDK web console");
                LogUtil.e(this, "waProductI: "+waProductId+" not found channelProductId");
                return;
            }

            ProductInfo productInfo = productInfoCache.get(channelId);
            if(productInfo == null) {
                ProductQueryCallback skuCb = new ProductQueryCallback(this, callback, channelId, activity, waProductId, extInfo);
                querySingleSku(channelId, skuCb);
            }else{
                startPurchase(activity, waProductId, productInfo, extInfo, callback);
            }
        }
    }

    /**
     * 断开与Google Billing的连接
     */
    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
        purchaseListener = null;
        LogUtil.w(this, "Billing 断开连接，重置对象");
    }

    private void logSkuQueryFailure(BillingResult result, List<ProductDetails> detailsList){
        try {
            String msg = "Google Billing QuerySkuDetailsAsync Failure!";
            String detailMsg = "";
            if (result == null) {
                detailMsg = " billingResult is Null";
            } else {
                detailMsg = " ResponseCode:" + result.getResponseCode() + " DebugMsg:" + result.getDebugMessage();
            }
            if (detailsList == null) {
                detailMsg += " detailsList is Null";
            } else {
                detailMsg += " Size:" + detailsList.size();
            }
            LogUtil.w(this, msg + detailMsg);
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e(this, e.getMessage());
        }
    }

    private void querySkuDetails(List<String> skuList){
        if(billingClient == null){
            LogUtil.e(this, "Google BillingClient not setup");
            return;
        }
        if(skuList == null || skuList.isEmpty()){
            LogUtil.e(this, "Google product is empty");
            return;
        }

        List<QueryProductDetailsParams.Product> skus = new ArrayList<>();
        for (Iterator<String> iter = skuList.iterator(); iter.hasNext();) {
            String skuId =  iter.next();
            skus.add( QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(skus)
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, detailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && detailsList != null) {
                List<ProductInfo> productList = new ArrayList<>();
                ProductInfo product = null;
                for (Iterator<ProductDetails> iter = detailsList.iterator(); iter.hasNext(); ) {
                    ProductDetails skuDetails = iter.next();
                    product = new ProductInfo();
                    product.setProductId(skuDetails.getProductId());
                    product.setProductType(skuDetails.getProductType());
                    product.setTitle(skuDetails.getTitle());
                    product.setDescription(skuDetails.getDescription());

                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = skuDetails.getOneTimePurchaseOfferDetails();
                    if(offerDetails!=null) {

                        product.setPrice(offerDetails.getFormattedPrice());
                        product.setPriceAmountMicros(offerDetails.getPriceAmountMicros());
                        product.setPriceCurrencyCode(offerDetails.getPriceCurrencyCode());
                    }else{
                        LogUtil.e(this, "OneTimePurchaseOfferDetails 为空，商品："+skuDetails.getProductId());
                    }

                    productList.add(product);
                }
                LogUtil.d(this, "GooglePlay: query product details async success, size:"+detailsList.size());

                cacheProductDetails(productList, detailsList);// 缓存从Google Billing返回的商品详情信息
            } else {
                logSkuQueryFailure(billingResult, detailsList);
                BillingEventLogger.log("QueryInventory","Query inventory failed:"+billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            }
        });
    }

    final void startPurchase(Activity activity, String waProductId, ProductInfo product, String extInfo, WACallback callback) {
        // 1、检查限流处理
        if (orderPending) {// 正在新建订单或正在一次连续支付中不给调用
            if(callback!=null){
                callback.onError(-509, "Operation too frequent", null, null);
            }
            return;
        }
        scheduleOrderTimeout();
        // 2、检查渠道子系统依赖
        if (payComponent == null) {
            if(callback!=null){
                callback.onError(400, "Dependence of WA channel,you need integrate WA channel first", null, null);
            }
            return;
        }

        // 3、查询最后一笔订单后执行开始支付内部方法
        OwnedSkuChecker checker = new OwnedSkuChecker(product, new PurchaseLaunchCallback(this, activity, product, waProductId, extInfo, callback));
        checker.run();
    }

    private String buildPayload(String userId, String serverId, ProductInfo product) {
        String pName;
        String desc = product.getProductName();
        if (StringUtil.isEmpty(desc)) {
            pName = product.getProductId();// no desc use productId
        } else {
            pName = desc.replaceAll("[^\u0001-\u0127]", "");// rm nonlatin1&localized
            pName = pName.replaceAll("^\\s+", "");// rm space at start position
            pName = pName.replaceAll("\\s", "-");// replace space with hyphen
            if (StringUtil.isEmpty(pName)) {
                pName = product.getProductName();
            } else if (pName.length() > 20) {
                pName = pName.substring(0, 20);
            }
        }
        String payload = "{'userId':'" + userId + "'," +
                "'serverId':'" + serverId + "'," +
                "'orderId':'" + product.getOrderId() +"'," +
                "'productId':'" + product.getProductId() + "'," +
                "'pN':'" + pName + "'," +
                "'priceAmountMicros':" + product.getDefaultAmountMicros() + "," +
                "'pC':'" + product.getDefaultCurrency() + "'," +
                "'vA':" + product.getVirtualCoinAmount() + "," +
                "'vC':'" + product.getVirtualCurrency()+ "'," +
                "'pA':" + product.getPriceAmountMicros()+ "}";

        return payload;
    }

    private void reportPurchaseResult(String userId, String serverId, String payload, Purchase purchase, WAPurchaseResult result, WACallback callback){
        LogUtil.d(this, "WAGoogleIab--Report pay result to wa server/" + purchase);
        result.setPlatform("GOOGLE");
        boolean isNotSaveCache = true;
        PayReportManager.getInstance().reportPurchase(userId, serverId, payload, purchase, result, isNotSaveCache, new PurchaseReportCallback(this, callback, result));
    }

    /**
     *  Caches the queried product details when the product details query succeeds
     */
    private void cacheProductDetails(List<ProductInfo> infoList, List<ProductDetails> detailsList){
        if(infoList == null || infoList.isEmpty() || detailsList == null || detailsList.isEmpty()){
            return;
        }

        synchronized (productInfoCache){
            productInfoCache.clear();
            for (Iterator<ProductInfo> iter = infoList.iterator(); iter.hasNext();) {
                ProductInfo productInfo = iter.next();
                productInfoCache.put(productInfo.getProductId(), productInfo);
            }
        }

        synchronized (productDetailsMap){
            productDetailsMap.clear();
            for (Iterator<ProductDetails> iter = detailsList.iterator(); iter.hasNext();) {
                ProductDetails skuDetails = iter.next();
                productDetailsMap.put(skuDetails.getProductId(), skuDetails);
            }
        }
        productsLoaded = true;
    }

    public boolean setChannelProducts(List<WASdkPayChannel> channelProducts) {
        if (channelProducts == null || channelProducts.isEmpty()){
            return false;
        }
        synchronized (lock) {
            this.channelProducts.clear();
            this.channelProducts.addAll(channelProducts);
        }

        // Convert channel product id list
        List<String> channelProductIdList = new ArrayList<>();
        this.waToChannelIdMap.clear();
        for (Iterator<WASdkPayChannel> iter = channelProducts.iterator(); iter.hasNext();) {
            WASdkPayChannel query = iter.next();
            String channelId = query.getChannelProductId();
            this.waToChannelIdMap.put(query.getWaProductId(), channelId);
            if(!channelProductIdList.contains(channelId)){
                channelProductIdList.add(channelId);
            }
        }

        querySkuDetails(channelProductIdList);
        return true;
    }

    private void querySingleSku(String sku, WACallback callback){
        if(StringUtil.isEmpty(sku)){
            if(callback!=null){
                callback.onError(400, "Sku is empty", null, null);
            }
            return;
        }
        if(billingClient == null){
            if(callback!=null){
                callback.onError(400, "Google BillingClient not setup", null, null);
            }
            return;
        }

        LogUtil.d(this,"start query product details async: "+sku);

        List<QueryProductDetailsParams.Product> skus = new ArrayList<>();
        skus.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(skus)
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, detailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && detailsList != null && !detailsList.isEmpty()) {
                ProductInfo product = new ProductInfo();
                ProductDetails skuDetails = detailsList.get(0);
                product.setProductId(skuDetails.getProductId());
                product.setProductType(skuDetails.getProductType());
                product.setTitle(skuDetails.getTitle());
                product.setDescription(skuDetails.getDescription());

                ProductDetails.OneTimePurchaseOfferDetails offerDetails = skuDetails.getOneTimePurchaseOfferDetails();
                if(offerDetails!=null) {

                    product.setPrice(offerDetails.getFormattedPrice());
                    product.setPriceAmountMicros(offerDetails.getPriceAmountMicros());
                    product.setPriceCurrencyCode(offerDetails.getPriceCurrencyCode());
                }else{
                    LogUtil.e(this, "OneTimePurchaseOfferDetails 为空，商品："+skuDetails.getProductId());
                }

                synchronized(productInfoCache){
                    productInfoCache.put(product.getProductId(), product);
                }

                synchronized (productDetailsMap){
                    productDetailsMap.put(product.getProductId(),skuDetails);
                }

                if(callback!=null){
                    callback.onSuccess(200, "Query Sku success", product);
                }
            }else{
                logSkuQueryFailure(billingResult, detailsList);
                if(callback!=null){
                    String msg = billingResult.getDebugMessage() + "(" + billingResult.getResponseCode() +")";
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED){
                        msg = "Please update your Play Store to the latest version.";
                    }
                    callback.onError(400, "Query Sku failed："+ msg, null, null);
                }
            }
        });
    }

    /**
     * @param callback 回调需要返回channelProducts,不需要返回productList,productList只用于评估缓存是否准备好了
     */
    public void getProducts(WACallback callback) {
        if(callback == null) return;

        Map<String, WAChannelProduct> channelProducts = buildChannelProductMap();
        if(!productsLoaded || channelProducts.isEmpty()){// Cache data is not yet ready
            ProductCacheCallback cb = new ProductCacheCallback(this, callback);
            Timer timer = new Timer();

            ProductCacheTimerTask task = new ProductCacheTimerTask(this, cb, timer);
            timer.schedule(task, 500);// check the cache again after 0.5 seconds
        }else{
            LogUtil.d(this, "get google product success!");
            callback.onSuccess(200, "success", channelProducts);
            productsLoaded = false;
            queryAttempts = 0;
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    /**
     * Purchase result listener
     */
    private final class PurchaseUpdateListener implements PurchasesUpdatedListener{
        private String waProductId;
        private ProductInfo product;
        private String developerPayload;
        private String extInfo;
        private WACallback callback;

        public void setOrderContext(String waProductId, ProductInfo product, String developerPayload, String extInfo, WACallback callback) {
            this.waProductId = waProductId;
            this.product = product;
            this.developerPayload = developerPayload;
            this.extInfo = extInfo;
            this.callback = callback;
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            Purchase purchase = null;
            boolean isPending = false;
            WAPurchaseResult result = new WAPurchaseResult();
            result.setExtInfo(extInfo);

            // 判断Billing 支付结果
            int responseCode=billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                purchase = list.get(0);
                switch(purchase.getPurchaseState()){
                    case Purchase.PurchaseState.UNSPECIFIED_STATE:// 未注册
                        result.setCode(-510);
                        result.setMessage("Pay failed: PurchaseState.UNSPECIFIED_STATE");
                        LogUtil.d(GoogleBillingManager.this, "谷歌支付回调，ok-未注册 PurchaseState.UNSPECIFIED_STATE");
                        BillingEventLogger.log("Purchase result","Pay error:PurchaseState.UNSPECIFIED_STATE");
                        if (callback!=null){
                            callback.onError(-506, "item not owned", result,null);// UNSPECIFIED_STATE 属于 没有该商品
                        }
                        break;
                    case Purchase.PurchaseState.PENDING:
                        LogUtil.d(GoogleBillingManager.this, "谷歌支付回调，ok-支付中 PurchaseState.PENDING");
                        isPending = true;
                        break;
                    case Purchase.PurchaseState.PURCHASED:// 此状态下 作为谷歌支付成功的标识
                        result.setCode(200);
                        result.setMessage("Pay success.");
                        LogUtil.d(GoogleBillingManager.this, "谷歌支付回调，ok-支付完成:" + purchase);
                        BillingEventLogger.log("Purchase result", "Pay success: " + purchase);
                        break;
                }
            }else if (responseCode == BillingClient.BillingResponseCode.OK && list == null) {
                LogUtil.d(GoogleBillingManager.this, "谷歌支付回调，兑换码");
            }else if(BillingClient.BillingResponseCode.USER_CANCELED == responseCode) {
                result.setCode(-100);
                result.setMessage("Pay canceled.");
                LogUtil.d(GoogleBillingManager.this, "谷歌支付回调，用户取消");
                BillingEventLogger.log("Purchase result","Pay user canceled!");
            }else if(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE == responseCode){
                result.setCode(-305);
                result.setMessage("Pay error, google billing service unavailable");
                LogUtil.d(GoogleBillingManager.this, "谷歌支付回调，支付服务不可用");
                BillingEventLogger.log("Purchase result","Pay error: Google billing service unavailable!");
                if (callback!=null){
                    callback.onError(-305, "Pay error, google billing service unavailable",result,null);
                }
            }else if(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == responseCode){
                result.setCode(400);
                result.setMessage("Pay failed: item already owned");
                LogUtil.d(GoogleBillingManager.this, "谷歌支付回调，已拥有该商品-未消耗");
                BillingEventLogger.log("Purchase result","Pay error: You have owned this sku!");
                if (callback!=null){
                    callback.onError(-505, "item already owned",result,null);
                }
            }else if(BillingClient.BillingResponseCode.ITEM_NOT_OWNED == responseCode){
                result.setCode(-506);
                result.setMessage("Pay failed: item not owned");
                LogUtil.d(GoogleBillingManager.this, "谷歌支付回调，错误-未拥有该商品");
                BillingEventLogger.log("Purchase result","Pay error: You have not owned this sku!");
                if (callback!=null){
                    callback.onError(-506, "item not owned",result,null);
                }
            }else{
                String errMsg = billingResult.getDebugMessage();
                int errRespCode = billingResult.getResponseCode();
                result.setCode(400);
                result.setMessage("Pay failed:" + errRespCode + " - " + errMsg);
                LogUtil.d(GoogleBillingManager.this, "谷歌支付回调，其他错误：" + errRespCode + " - " + errMsg);
                BillingEventLogger.log("Purchase result","Pay error: "+errMsg);
                if(callback!=null){
                    callback.onError(400, "Pay error:" + errMsg, result, null);
                }
            }
            result.setBillingPurchaseState(-8888);
            result.setBillingResponseCode(-8888);
            result.setBillingDebugMessage("");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                result.setBillingPurchaseState(purchase != null ? purchase.getPurchaseState() : -88);
            }else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED){
                result.setBillingResponseCode(billingResult.getResponseCode());
                result.setBillingDebugMessage(billingResult.getDebugMessage());
            }

            // 判断是否需要上报支付结果
            if (isPending)  {
                resetOrder("isPending is true , 支付中");
                return;
            }
            else if(developerPayload==null && result.getCode() == 200){
                PayReportManager.getInstance().processPurchase(purchase, billingClient);
                resetOrder("mmDeveloperPayload is null and Result code is success");
                return;//支付完+没payload  不上报
            }

            // 上报支付结果
            if(purchase != null) {
                result.setSku(purchase.getProducts().get(0));
                result.setWAProductId(waProductId);
                result.setPlatformOrderId(purchase.getOrderId());
            }
            if(product!=null){
                result.setPriceAmountMicros(product.getPriceAmountMicros());
                result.setPriceCurrencyCode(product.getPriceCurrencyCode());
                result.setDefaultAmountMicro(product.getDefaultAmountMicros());
                result.setDefaultCurrency(product.getDefaultCurrency());
            }

            if(developerPayload == null && purchase == null) {
                LogUtil.d(GoogleBillingManager.this, "兑换码拦截");
                resetOrder("developerPayload and purchase is null , 兑换码拦截");
                return;// 兑换码拦截
            }

            try{
                String userId = "";
                String serverId = "";
                String orderId = "";
                if(developerPayload == null){
                    LogUtil.e(GoogleBillingManager.this,"GoogleIab Error:: developerPayload is NULL");
                    resetOrder("developerPayload is null , 缺少支付信息");
                    return;
                }
                JSONObject json = new JSONObject(developerPayload);

                userId = json.optString("userId");
                serverId = json.optString("serverId");
                orderId = json.optString("orderId");
                long virtualCoinAmount = json.optLong("vA");// 虚拟币个数
                String virtualCurrency = json.optString("vC");// 虚拟币货币符号
                result.setVirtualCoinAmount(virtualCoinAmount);
                result.setVirtualCurrency(virtualCurrency);
                result.setOrderId(orderId);

                if (purchase != null && purchase.getAccountIdentifiers() != null) {
                    String ggId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                    if (!TextUtils.isEmpty(ggId) && !ggId.equals(orderId)) {
                        LogUtil.e(GoogleLogTags.TAG, "onPurchasesUpdated: OrderId is not match, will not report. ggId:" + ggId + ", orderId:" + orderId);
                        return;
                    }
                }

                // 支付结果上报
                reportPurchaseResult(userId, serverId, orderId, purchase, result, callback);

            } catch (JSONException e) {
                LogUtil.e(GoogleBillingManager.this, "WAGoogleIab---Parse purchase result error:" + LogUtil.getStackTrace(e));
                if(callback != null) {
                    callback.onError(400, "Parse payload json error: JSONException --"+ e.getMessage(), result, e);
                }
            }finally {
                resetOrder("finally");
            }
        }

        private void resetOrder(String remark) {
            LogUtil.d(GoogleBillingManager.this, "PurchasesUpdatedListener 重置订单对象:"+remark);
            this.waProductId=null;
            this.product=null;
            this.developerPayload=null;
            this.extInfo=null;
            this.callback=null;
        }
    }

    /**
     * Connect the listener on google billing service
     */
    class BillingConnectionListener implements BillingClientStateListener{
        private WACallback callback;

        private long retryDelay = 1 * 1000L;// 首次连接建立失败后，重新连接的时间间隔
        private final Handler retryHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if(message.what == 100) {
                    retryDelay = Math.min(retryDelay * 2, 10 * 60 * 1000);// 每次间隔成倍时间增加
                    LogUtil.w(GoogleBillingManager.this, "Billing 开始重连，下一次尝试间隔：" + retryDelay);
                    if(billingClient != null) {
                        billingClient.startConnection(BillingConnectionListener.this);
                    }
                }
                return false;
            }
        });

        public BillingConnectionListener(WACallback callback) {
            this.callback = callback;
        }

        @Override
        public void onBillingServiceDisconnected() {
            // 如果连接初始化状态断开,尝试重连
            BillingEventLogger.log("Initialize","Google billing service disconnected.");

            Integer state= billingClient==null?null:billingClient.getConnectionState();
            LogUtil.w(GoogleBillingManager.this,"Billing 连接断开 state："+state+" [0-断开,1-连接中,2-连接,3-关闭]" +
                    "，延迟重连："+retryDelay);

            retryHandler.removeMessages(100);
            retryHandler.sendEmptyMessageDelayed(100, retryDelay);
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            LogUtil.d(GoogleBillingManager.this, "Billing 连接完成："+billingClient.getConnectionState()+"  [2-已连接]");

            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {// 连接成功
                if(isProductDetailsSupported()) {//new api support
                    if (callback != null) {
                        callback.onSuccess(200, "Google billing initialized success", null);
                    }
                    BillingEventLogger.log("Initialize","Google billing initialized success");
                }else {
                    if (callback != null) {
                        callback.onError(400,"Google Billing not support ProductDetails API,"
                                +"please update Play Store.", null, null);
                    }
                    BillingEventLogger.log("Initialize","Google Billing not support ProductDetails API");
                }
                callback = null;
                return;
            }

            // error
            int respCode = billingResult.getResponseCode();
            int code = 400;
            switch (respCode) {
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    code = -502;
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    code = -100;
                    break;
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    code = -506;
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    code = -505;
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    code = -503;
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    code = -504;
                    break;
            }

            LogUtil.w(GoogleBillingManager.this, "Billing 连接失败：" + billingResult.getResponseCode()+"...."+billingResult.getDebugMessage());
            BillingEventLogger.log("Initialize","BillingClient initialize failed: "+billingResult.getDebugMessage());
            if (callback != null) {
                callback.onError(code, billingResult.getDebugMessage(), null, null);
            }
            callback = null;
        }

    }

    /**
     * Check le dernier order & produit consommable
     */
    private class OwnedSkuChecker implements Runnable {
        private ProductInfo product;
        private WACallback callback;

        public OwnedSkuChecker(ProductInfo product, WACallback callback){
            this.product = product;
            this.callback = callback;
        }

        @Override
        public void run() {
            WAPurchaseResult result = new WAPurchaseResult();
            result.setPlatform("GOOGLE");
            result.setCode(200);
            result.setMessage("Sku status ok!");
            try {
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                billingClient.queryPurchasesAsync(params, (queryBillingResult, list) -> {
                    if (queryBillingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        notifyResult(result);//query purchases status error
                        return;
                    }

                    // 循环拿出responseListener内所有sku, 并创建一个HashMap saveConsumingSku用来保存所有sku；
                    List<String> consumingSkuList = new ArrayList<>();
                    Map<String, Purchase> saveConsumingSku = new HashMap<>();
                    Iterator<Purchase> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Purchase p = iterator.next();
                        consumingSkuList.add(p.getProducts().get(0));
                        saveConsumingSku.put(p.getProducts().get(0), p);
                    }
                    if (!consumingSkuList.contains(this.product.getProductId())) {
                        notifyResult(result);
                        return;
                    }
                    // The product is already owned and not yet consumed
                    result.setCode(-505);
                    result.setMessage("You have owned this sku and unconsumed, please try again later");
                    BillingEventLogger.log("Purchase","Product can not buy now: You have owned this sku id(" + this.product.getProductId() + ")");
                    // fix-order 未消耗的商品 , 找到上一个订单上报支付
                    WAPayReportBean waPayReportBean = null;
                    //获取当前所有未上报的内存订单
                    Map<String, WAPayReportBean> localPayList = payComponent.getPayReporterMemoryCache();
                    Iterator<WAPayReportBean> beanIterator = localPayList.values().iterator();
                    while (beanIterator.hasNext()) {
                        WAPayReportBean p = beanIterator.next();
                        String orderId = p.getPlatformOrderId();
                        int orderStatus = p.getOrderStatus();
                        //p是当前遍历到的一笔订单
                        Purchase purchase = saveConsumingSku.get(this.product.getProductId());
                        if ("GOOGLE".equals(p.getPlatform()) && orderStatus == 1 && purchase.getOrderId().equals(orderId)) {
                            waPayReportBean = p;
                            break;
                        }
                    }
                    if (waPayReportBean == null) {
                        //如果没有本地订单,尝试获取并补上报,有的话外面直接补
                        LastOrderQuery lastOrderQuery = new LastOrderQuery();
                        Purchase purchase = saveConsumingSku.get(this.product.getProductId());
                        LastOrderResult lastOrderResult = lastOrderQuery.queryLastOrder(purchase);// 查询最后一次订单信息的接口
                        if (lastOrderResult.getCode() == 200) {
                            WAPayReportBean reportBean=new WAPayReportBean("GOOGLE",
                                    WASdkProperties.getInstance().getUserId(), lastOrderResult.getServerId(),
                                    lastOrderResult.getOrderId(),
                                    lastOrderResult.getDefaultAmountMicro().longValue(),
                                    this.product.getPriceAmountMicros(),
                                    lastOrderResult.getVirtualCoinAmount().longValue(),//vA
                                    lastOrderResult.getVirtualCurrency(),//vC
                                    1);
                            reportBean.setPlatformOrderId(purchase.getOrderId());
                            reportBean.setPlatformPayToken(purchase.getPurchaseToken());
                            reportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
                            reportBean.putExtra("extra_google_purchase", purchase);
                            reportBean.setProductName(lastOrderResult.getProductName());
                            reportBean.setDefaultCurrency(lastOrderResult.getDefaultCurrency());
                            try {
                                JSONObject extVerifyInfoJson = new JSONObject();
                                extVerifyInfoJson.putOpt("purchaseData", purchase.getOriginalJson());
                                extVerifyInfoJson.putOpt("dataSignature", purchase.getSignature());
                                extVerifyInfoJson.putOpt("googleAbnormal", "1");
                                reportBean.putExtra("extVerifyInfo", extVerifyInfoJson.toString());
                                waPayReportBean = reportBean;
                            } catch (JSONException e) {
                                LogUtil.e(GoogleBillingManager.this, "Google report purchase error: create extVerifyInfo error!\n"+LogUtil.getStackTrace(e));
                            }
                        } else if(lastOrderResult.getCode() == 4074){// 最后一次订单为空
                            String serverId = WASdkProperties.getInstance().getServerId();
                            String channelProductId = purchase.getProducts().get(0);
                            WAPayReportBean reportBean=new WAPayReportBean("GOOGLE",
                                    WASdkProperties.getInstance().getUserId(), serverId, "",
                                    0, this.product.getPriceAmountMicros(), 0, "", 1);
                            reportBean.setPlatformOrderId(purchase.getOrderId());
                            reportBean.setPlatformPayToken(purchase.getPurchaseToken());
                            reportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
                            reportBean.putExtra("extra_google_purchase", purchase);
                            reportBean.setProductName(lastOrderResult.getProductName());
                            reportBean.setDefaultCurrency(lastOrderResult.getDefaultCurrency());
                            reportBean.setChannelProductId(channelProductId);
                            try {
                                JSONObject extVerifyInfoJson = new JSONObject();
                                extVerifyInfoJson.putOpt("purchaseData", purchase.getOriginalJson());
                                extVerifyInfoJson.putOpt("dataSignature", purchase.getSignature());
                                reportBean.putExtra("extVerifyInfo", extVerifyInfoJson.toString());
                                waPayReportBean = reportBean;
                            } catch (JSONException e) {
                                LogUtil.e(GoogleBillingManager.this, "Google report purchase error: create extVerifyInfo error!\n"+LogUtil.getStackTrace(e));
                            }

                            LogUtil.i(GoogleLogTags.TAG, "最后一笔订单为空，开始兑换码流程..." + reportBean);

                        }else {
                            LogUtil.e(GoogleBillingManager.this,"WAGoogleIab--Get Last order error ：" + lastOrderResult.getMessage());
                        }
                    }
                    // 上报支付结果服务
                    if (waPayReportBean == null) {
                        LogUtil.e(GoogleBillingManager.this, "掉单！WAGoogleIab--Get WAPayReportBean fail,waPayReportBean is null");
                        notifyResult(result);
                        return;
                    }
                    Purchase finallyPurchase = saveConsumingSku.get(product.getProductId());
                    if (finallyPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                        waPayReportBean.setOrderStatus(1);
                    }
                    PayReportManager.getInstance().reportOrder(waPayReportBean,false, null);
                    // 把上一笔保存的 sku 给删除掉,后面要重新赋值
                    consumingSkuList.remove(this.product.getProductId());
                    notifyResult(result);
                });

            } catch (Exception e){
                // query inventory error
                result.setCode(400);
                result.setMessage("Query inventory error");
                LogUtil.e(GoogleBillingManager.this, "WAGoogleIab--Query inventory error: "+ LogUtil.getStackTrace(e));
                notifyResult(result);
            }
        }

        private void notifyResult(WAPurchaseResult result) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable(){
                @Override
                public void run() {
                    if(callback != null){
                        switch (result.getCode()) {
                            case 200:
                                callback.onSuccess(result.getCode(), result.getMessage(), result);
                                break;
                            case -100:
                                callback.onCancel();
                                break;
                            default:
                                callback.onError(result.getCode(), result.getMessage(), result, null);
                                break;
                        }
                    }
                }
            });
        }
    }

}
