// Stand-in for the game SDK's core (no registry serves it): a binding's result.
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

public class WABindResult extends WAResult {
    private String platform;
    private String platformUserId;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }
}
