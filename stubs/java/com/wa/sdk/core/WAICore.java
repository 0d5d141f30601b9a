// Stand-in for the game SDK's core (no registry serves it): a module's core that the SDK starts.
package com.wa.sdk.core;

import android.app.Activity;

public abstract class WAICore {
    public abstract void setDebugMode(boolean isDebugMode);

    public abstract void initialize(Activity activity);
}
