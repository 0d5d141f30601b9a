// Stand-in glue for Robolectric runs: BillingClient.newBuilder(..).build() returns the Play
// billing stand-in (stubs.billing.PlayBillingService) with the builder's purchase listener, in
// place of the real client, which finds no Play Store here.
package stubs.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;

@Implements(className = "com.android.billingclient.api.BillingClient$Builder")
public class ShadowBillingClientBuilder {
    @RealObject
    private Object builder;

    /**
     * Unlike Play Billing's build(), which rejects a null listener, this returns a
     * PlayBillingService even when the listener field is null.
     */
    @Implementation
    protected BillingClient build() {
        // the builder keeps setListener's listener in an obfuscated field: find it by its type
        for (Field field : builder.getClass().getDeclaredFields()) {
            if (field.getType() == PurchasesUpdatedListener.class) {
                try {
                    field.setAccessible(true);
                    return new PlayBillingService((PurchasesUpdatedListener) field.get(builder));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("BillingClient.Builder has no listener field");
    }
}
