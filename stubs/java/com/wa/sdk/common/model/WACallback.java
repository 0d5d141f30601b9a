// Stand-in for the game SDK's core (no registry serves it): the SDK's result callback.
package com.wa.sdk.common.model;

public interface WACallback<T> {
    void onSuccess(int code, String message, T result);

    void onCancel();

    void onError(int code, String message, T result, Throwable throwable);
}
