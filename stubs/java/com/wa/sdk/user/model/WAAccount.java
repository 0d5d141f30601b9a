// Stand-in for the game SDK's core (no registry serves it): an account bound to the user.
package com.wa.sdk.user.model;

public class WAAccount {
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
