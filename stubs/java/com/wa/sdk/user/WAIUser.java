// Stand-in for the game SDK's core (no registry serves it): the user component
// (WAComponentFactory.createComponent("WINGA", "USR")).
package com.wa.sdk.user;

import com.wa.sdk.common.model.WACallback;

public interface WAIUser {
    /** Logs in to the SDK server with a platform's account; answers a WALoginResult. */
    void loginWA(String platform, String platformUserId, String platformToken, WACallback callback,
                 String extra, String extraAuth);
}
