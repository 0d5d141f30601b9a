/*
 * Mutable bean filled in two stages. Setters store the Google Billing details when products are
 * queried. Then PurchaseLaunchCallback copies the created order's id, default amount and currency,
 * virtual coins and product name onto the same instance before the billing flow is launched.
 */
package com.wa.sdk.google.pay;

/**
 * A Google Play product: its details from Google Billing, and once an order is created for it,
 * the order's id, default price and currency, virtual coins and product name.
 */
public class ProductInfo {
    private String productId;
    private String productType;
    private String title;
    private String description;
    private String price;// formatted price, e.g. "$0.99"
    /**
     * Google's price in micros, 1,000,000 per unit, so 0.99 is 990000, in priceCurrencyCode.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String productName;
    /**
     * Null until an order has been created for this product.
     */
    private String orderId;
    /**
     * The order's default price, also in micros but in defaultCurrency, taken from the order
     * rather than from Google.
     */
    private long defaultAmountMicros;
    private String defaultCurrency;
    /**
     * Zero until an order is created. It counts units of virtualCurrency.
     */
    private long virtualCoinAmount;
    private String virtualCurrency;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getDefaultAmountMicros() {
        return defaultAmountMicros;
    }

    public void setDefaultAmountMicros(long defaultAmountMicros) {
        this.defaultAmountMicros = defaultAmountMicros;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }
}
