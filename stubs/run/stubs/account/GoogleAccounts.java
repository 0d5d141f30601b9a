// Stand-in installer for the device's Google account (Robolectric only): makes androidx.credentials
// answer through stubs.account.GoogleAccountProvider instead of the framework's credential service.
package stubs.account;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

public class GoogleAccounts {

    /**
     * CredentialManager.create(activity) and getCredentialAsync(activity, ...) look up the provider
     * through the activity: the framework service (SDK 34+) wins when the activity's context has
     * one, otherwise the app package's service whose meta-data names a provider class. So the
     * service is added to the app package and the framework service removed from this activity's
     * base context; call it for each activity that signs in, once it is built (attached).
     */
    public static void install(Activity activity) {
        ServiceInfo service = new ServiceInfo();
        service.packageName = activity.getPackageName();
        service.name = GoogleAccountProvider.class.getName();
        service.metaData = new Bundle();
        service.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY",
                GoogleAccountProvider.class.getName());
        shadowOf(activity.getPackageManager()).addOrUpdateService(service);
        ShadowContextImpl context = Shadow.extract(activity.getBaseContext());
        context.removeSystemService(Context.CREDENTIAL_SERVICE);
    }
}
