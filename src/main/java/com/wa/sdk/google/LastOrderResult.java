/*
 * A plain result bean. Code and message come from WAResult, and each order field below is set
 * through its own setter by the code that reads the server answer.
 */
package com.wa.sdk.google;

import com.wa.sdk.common.model.WAResult;

/**
 * The SDK server's last order of a user and channel product, as LastOrderQuery reads it. Apart
 * from code and message, the fields are filled in only when code is 200.
 */
public class LastOrderResult extends WAResult {
    private String productName;
    private String defaultCurrency;
    /**
     * Micro units, 1,000,000 per currency unit, so 0.99 is stored as 990000.
     */
    private long defaultAmountMicro;
    /**
     * A count of virtualCurrency units, not a price.
     */
    private long virtualCoinAmount;
    private String virtualCurrency;
    private String serverId;
    private String gameUserId;
    /**
     * The SDK server's order id, null until set.
     */
    private String orderId;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    /** Micro units of defaultCurrency. */
    public Long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    /**
     * The primitive is boxed on return, so this getter never returns null: an unset value reads as
     * 0.
     */
    public Long getVirtualCoinAmount() {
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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
