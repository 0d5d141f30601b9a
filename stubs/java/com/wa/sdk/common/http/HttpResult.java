// Stand-in for the game SDK's core (no registry serves it): an HTTP response.
package com.wa.sdk.common.http;

public class HttpResult {
    private final int responseCode;
    private final String responseMessage;
    private final Object responseData;

    public HttpResult(int responseCode, String responseMessage, Object responseData) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseData = responseData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public Object getResponseData() {
        return responseData;
    }
}
