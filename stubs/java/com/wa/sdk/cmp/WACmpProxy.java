// Stand-in for the game SDK's core (no registry serves it): the consent preferences, a plain
// dialog whose answer goes to the Firebase tracker.
package com.wa.sdk.cmp;

import android.app.Activity;
import android.app.AlertDialog;

import com.wa.sdk.firebase.FirebaseTracker;

public class WACmpProxy {

    public static void showConsentPreferences(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Privacy preferences")
                .setMessage("May we use your data for analytics and ads?")
                .setPositiveButton("Accept all", (dialog, which) -> FirebaseTracker.getInstance().updateConsent(true, true))
                .setNeutralButton("Analytics only", (dialog, which) -> FirebaseTracker.getInstance().updateConsent(false, true))
                .setNegativeButton("Reject all", (dialog, which) -> FirebaseTracker.getInstance().updateConsent(false, false))
                .show();
    }
}
