// Stand-in for the game SDK's core (no registry serves it): a binding's callback.
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WACallback;

public interface WABindCallback extends WACallback<WABindResult> {
    void onLoginAccount(String platform);

    void onBindingAccount(String platform, String platformUserId);
}
