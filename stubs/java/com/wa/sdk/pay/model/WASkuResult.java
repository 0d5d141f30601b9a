// Stand-in for the game SDK's core (no registry serves it): the store's products, by WA product id.
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import java.util.Map;

public class WASkuResult extends WAResult {
    private final Map<String, WAChannelProduct> products;

    public WASkuResult(Map<String, WAChannelProduct> products) {
        super(200, "success");
        this.products = products;
    }

    public Map<String, WAChannelProduct> getProducts() {
        return products;
    }
}
