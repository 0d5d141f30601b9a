// Stand-in for the device's Google account (the Google sign-in service behind androidx.credentials):
// a credential provider holding the account a run gives, or none. Installed on the Robolectric
// device by stubs.account.GoogleAccounts, never through the main manifest.
package stubs.account;

import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.Executor;

public class GoogleAccountProvider implements CredentialProvider {

    private static String email;
    private static String name;

    /** Made by androidx.credentials' CredentialProviderFactory through reflection. */
    public GoogleAccountProvider(Context context) { }

    /** The device's Google account; (null, null) leaves the device with none. */
    public static synchronized void setAccount(String email, String name) {
        GoogleAccountProvider.email = email;
        GoogleAccountProvider.name = name;
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Always true, even when no account is set. The real provider's availability depends on
        // Google Play services on the device.
        return true;
    }

    /**
     * With an account: its Google ID token credential, with a profile picture address. With none:
     * no credential for the standard flow, and a cancel for the button flow (the sign-in sheet
     * closed unused).
     */
    @Override
    public void onGetCredential(Context context, GetCredentialRequest request,
                                CancellationSignal cancellationSignal, Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        String accountEmail;
        String accountName;
        synchronized (GoogleAccountProvider.class) {
            accountEmail = email;
            accountName = name;
        }
        if (accountEmail != null) {
            GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                    .setId(accountEmail)
                    .setIdToken(idToken(accountEmail, accountName))
                    .setDisplayName(accountName)
                    .setProfilePictureUri(
                            Uri.parse("https://example.com/photos/" + Uri.encode(accountEmail) + ".png"))
                    .build();
            executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
            return;
        }
        // With no account, the Sign in with Google button flow ends at once as a cancel. The real
        // sheet would let the user add a Google account instead.
        boolean buttonFlow = false;
        for (CredentialOption option : request.getCredentialOptions()) {
            buttonFlow |= option instanceof GetSignInWithGoogleOption;
        }
        GetCredentialException e = buttonFlow
                ? new GetCredentialCancellationException("sign in with Google closed")
                : new NoCredentialException("no Google account on this device");
        executor.execute(() -> callback.onError(e));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request,
                                  CancellationSignal cancellationSignal, Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Succeeds without clearing anything, since this provider keeps no sign-in state to clear.
        executor.execute(() -> callback.onResult(null));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request,
                                   CancellationSignal cancellationSignal, Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        throw new UnsupportedOperationException("the Google account stand-in creates no credential");
    }

    /** An unsigned JWT ({"alg":"none"}) with sub (derived from the email), email and name. */
    private static String idToken(String email, String name) {
        try {
            JSONObject claims = new JSONObject()
                    .put("sub", String.valueOf(UUID.nameUUIDFromBytes(
                            email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE))
                    .put("email", email)
                    .put("name", name);
            // The token is unsigned. Google issues ID tokens signed with its keys, so a server can
            // verify them; it cannot verify this one.
            return base64Url("{\"alg\":\"none\"}") + "." + base64Url(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(String text) {
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
