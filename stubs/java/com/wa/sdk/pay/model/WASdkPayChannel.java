// Stand-in for the game SDK's core (no registry serves it): a WA product id and its store product id.
package com.wa.sdk.pay.model;

public class WASdkPayChannel {
    private String waProductId;
    private String channelProductId;

    public String getWaProductId() {
        return waProductId;
    }

    public void setWaProductId(String waProductId) {
        this.waProductId = waProductId;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }
}
