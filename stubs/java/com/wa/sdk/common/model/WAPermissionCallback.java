// Stand-in for the game SDK's core (no registry serves it): answers a permission request.
package com.wa.sdk.common.model;

public interface WAPermissionCallback {
    void onRequestPermissionResult(String[] permissions, boolean[] grantResults);

    void onCancel();
}
