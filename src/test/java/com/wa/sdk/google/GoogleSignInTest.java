/*
 * Robolectric tests of the Google sign-in path against the stub SDK server. Tests either launch
 * the app and read the sign-in attempts from the SDK interface log, or call GoogleLoginManager and
 * GoogleCredentialCallback directly with Answer callbacks and wait for arrived(). The server is
 * reset before and stopped after each test, so orders and accounts from one test don't carry into
 * the next.
 */
package com.wa.sdk.google;

import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.exceptions.GetCredentialUnknownException;
import androidx.credentials.exceptions.NoCredentialException;

import com.quaririo.loap.MainActivity;
import com.wa.sdk.Answer;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import stubs.run.Device;
import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    @Before
    public void setUp() {
        SdkServer.reset();
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    static List<String> signIns() {
        // Keeps only the sign-in start lines, whose ending names the flow and whether all accounts
        // were listed.
        return ShadowLog.getLogsForTag("WA_INTERFACE_4.6.0").stream().map(item -> item.msg)
                .filter(msg -> msg.contains("start google sign in")).collect(Collectors.toList());
    }

    static boolean loggedApp(String text) {
        return ShadowLog.getLogsForTag("loap").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void noAccountRetriesWithAllAccountsThenTheButtonFlowThenCancels() throws Exception {
        Device.launch(null);
        Device.passTime(3000);
        // The launch with no account ends in the app's login-cancelled log line under the "loap"
        // tag.
        assertTrue(Device.waitFor(() -> loggedApp("取消登录"), 5000));
        // A wait that never succeeds simply lets 300 ms pass, so any further sign-in attempt would
        // be logged before they are counted.
        Device.waitFor(() -> false, 300);
        List<String> signIns = signIns();
        // Three attempts are expected: the standard flow with saved accounts only, the standard
        // flow with all accounts, and then the button flow.
        assertEquals(3, signIns.size());
        assertTrue(signIns.get(0).endsWith("standard flow. isShowAll:false"));
        assertTrue(signIns.get(1).endsWith("standard flow. isShowAll:true"));
        assertTrue(signIns.get(2).endsWith("button flow. isShowAll:true"));
    }

    @Test
    public void internalCallAnswersTheGoogleUserWithoutWaLogin() throws Exception {
        MainActivity activity = Device.launch("amy@example.com").get();
        GoogleLoginManager manager = GoogleLoginManager.getInstance();
        Answer<WAUser> account = new Answer<>();
        manager.getGoogleAccount(account);
        // Before any Google login the account query answers 400.
        assertEquals(400, account.code);

        Answer<WALoginResult> login = new Answer<>();
        // This call form returns the Google user to the caller. The asserts below show the
        // platform user id equals the token's sub claim and that no WA user id is stored.
        manager.loginWithGoogle(activity, true, login, null, false);
        assertTrue(Device.waitFor(login::arrived, 5000));
        assertEquals(200, login.code);
        String sub = WAUtil.decodedJwtBody(login.result.getPlatformToken()).optString("sub");
        assertEquals(sub, login.result.getPlatformUserId());
        assertEquals("amy", login.result.getUserId());
        // The WA user id stays empty because this call does not perform a WA login.
        assertEquals("", WASdkProperties.getInstance().getUserId());

        // The same Answer is reused, so its fields are overwritten and its count becomes 2.
        manager.getGoogleAccount(account);
        assertEquals(200, account.code);
        assertEquals(sub, account.result.getId());
        assertEquals("GOOGLE", account.result.getPlatform());
        // The picture URL carries the account email with '@' percent-encoded as %40.
        assertEquals("https://example.com/photos/amy%40example.com.png", account.result.getPicture());
    }

    @Test
    public void logoutClearsTheCredentialStateAndListsAllAccountsNext() throws Exception {
        MainActivity activity = Device.launch("amy@example.com").get();
        GoogleLoginManager manager = GoogleLoginManager.getInstance();
        Answer<WALoginResult> login = new Answer<>();
        manager.loginWithGoogle(activity, true, login, null, false);
        assertTrue(Device.waitFor(login::arrived, 5000));
        manager.logout();
        // Clearing the credential state is asynchronous, so the test waits for its success log
        // line before signing in again.
        assertTrue(Device.waitFor(() -> ShadowLog.getLogsForTag("WA_INTERFACE_4.6.0").stream()
                .anyMatch(item -> item.msg.contains("clear google credential success.")), 5000));
        manager.loginWithGoogle(activity, true, new Answer<>(), null, false);
        // After logout the next attempt goes straight to listing all accounts instead of first
        // trying saved ones.
        assertTrue(signIns().get(signIns().size() - 1).endsWith("standard flow. isShowAll:true"));
    }

    @Test
    public void otherErrorsNoCredentialFromTheButtonFlowAndOtherCredentialTypesAnswer400() throws Exception {
        MainActivity activity = Device.launch(null).get();
        Answer<WALoginResult> failed = new Answer<>();
        // The error is fed to the callback directly. Any exception type other than "no credential"
        // must answer 400, with a message naming the exception's class and text.
        new GoogleCredentialCallback(GoogleLoginManager.getInstance(), activity, failed, true, null, false, false)
                .onError(new GetCredentialUnknownException("boom"));
        // Callbacks are delivered through the looper, so queued work is run before the code is
        // read.
        Device.settle();
        assertEquals(400, failed.code);
        assertEquals("sign in failure, please try again. GetCredentialUnknownException - boom", failed.message);

        Answer<WALoginResult> none = new Answer<>();
        new GoogleCredentialCallback(GoogleLoginManager.getInstance(), activity, none, true, null, true, true)
                .onError(new NoCredentialException("no Google account"));
        Device.settle();
        assertEquals(400, none.code);
        // A "no credential" error coming from the button flow answers 400 without starting another
        // sign-in attempt.
        assertTrue(signIns().isEmpty());

        Answer<WALoginResult> password = new Answer<>();
        new GoogleCredentialCallback(GoogleLoginManager.getInstance(), activity, password, false, null, false, false)
                .onResult(new GetCredentialResponse(new PasswordCredential("amy", "secret")));
        Device.settle();
        assertEquals(400, password.code);
        assertEquals("credential is not ID_TOKEN_CREDENTIAL", password.message);
    }
}
