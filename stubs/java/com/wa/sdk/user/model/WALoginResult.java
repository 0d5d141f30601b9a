// Stand-in for the game SDK's core (no registry serves it): a login's result.
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

public class WALoginResult extends WAResult {
    private String platform;
    private String userId;
    private String token;
    private String platformUserId;
    private String platformToken;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }
}
