// Stand-in for the game SDK's core (no registry serves it): a result with code and message.
package com.wa.sdk.common.model;

public class WAResult<T> {
    private int code;
    private String message;

    public WAResult() {
    }

    public WAResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
