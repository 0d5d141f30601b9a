// Stand-in for the game SDK's core (no registry serves it): string checks.
package com.wa.sdk.common.utils;

public class StringUtil {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
