// Stand-in for the game SDK's core (no registry serves it): the account manager's listener.
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

public interface WAAccountCallback {
    void onLoginAccountChanged(WALoginResult data);

    void onBoundAccountChanged(boolean entry, WABindResult data);

    void onRealNameAuthChanged(WAResult<WACertificationInfo> data);
}
