// Stand-in for the game SDK's core (no registry serves it): the pay component
// (WAComponentFactory.createComponent("WINGA", "PAY")), backed by the SDK server stand-in.
package com.wa.sdk.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.Map;

public interface WAIPay {
    /** Reports not yet accepted by the SDK server, by platform order id. */
    Map<String, WAPayReportBean> getPayReporterMemoryCache();

    /**
     * Creates an order for the logged-in user: the answer carries the order id, default price
     * and currency, virtual coin amount and currency, product name and channel product id.
     */
    void createOrder(String platform, String waProductId, String extInfo, WACallback<WAPayReportBean> callback);

    /** Reports a payment (code 200 when the SDK server accepts it). */
    void reportPayResult(WAPayReportBean report, WACallback<WAResult> callback);
}
