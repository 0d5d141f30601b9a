// Stand-in for the game SDK's core (no registry serves it): customer service, which keeps the
// count of messages the player has not read.
package com.wa.sdk.csc;

import com.wa.sdk.common.model.WACallback;

public class WACscProxy {
    private static int unreadMessages;

    public static void getUnreadMessageCount(WACallback<Integer> callback) {
        callback.onSuccess(200, "success", unreadMessages);
    }

    /** A customer-service reply arrives. */
    public static void receiveMessage() {
        unreadMessages++;
    }
}
