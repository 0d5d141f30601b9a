// Stand-in for the game SDK's core (no registry serves it): hands out the SDK's components.
package com.wa.sdk.core;

import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.user.WAUserProxy;

public class WAComponentFactory {

    /** "WINGA" "USR" → the user component, "WINGA" "PAY" → the pay component, else null. */
    public static Object createComponent(String platform, String type) {
        if (!"WINGA".equals(platform)) {
            return null;
        }
        if ("USR".equals(type)) {
            return WAUserProxy.USER_COMPONENT;
        }
        if ("PAY".equals(type)) {
            return WAPayProxy.PAY_COMPONENT;
        }
        return null;
    }
}
