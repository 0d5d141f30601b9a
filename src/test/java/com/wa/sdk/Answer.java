/*
 * Test callback that keeps the latest SDK answer (success, cancel or error) with its code, message
 * and result, and counts how many answers came. A test thread polls arrived() and then reads the
 * fields.
 */
package com.wa.sdk;

import com.wa.sdk.common.model.WACallback;

/** Records how an SDK callback was answered, and how often. */
public class Answer<T> implements WACallback<T> {
    public volatile String kind;
    public volatile int code;
    public volatile String message;
    public volatile T result;
    public volatile int count;

    @Override
    public void onSuccess(int code, String message, T result) {
        record("success", code, message, result);
    }

    @Override
    public void onCancel() {
        record("cancel", 0, null, null);
    }

    @Override
    public void onError(int code, String message, T result, Throwable throwable) {
        record("error", code, message, result);
    }

    /**
     * kind is written last. Because every field is volatile, a thread that sees arrived() return
     * true also sees the code, message and result written before it. The count increment stays
     * under the lock.
     */
    private synchronized void record(String kind, int code, String message, T result) {
        this.code = code;
        this.message = message;
        this.result = result;
        this.kind = kind;
        count++;
    }

    public boolean arrived() {
        return kind != null;
    }
}
