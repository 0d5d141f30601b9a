/*
 * Robolectric tests that drive MainActivity through its bridge methods and native controls,
 * against stub billing and SDK server services that are reset before each test and stopped after
 * it. Helpers launch the activity through Device, wait for auto-login to load the game page, read
 * the WebView's last URL and last evaluated JavaScript from its shadow, and find dialog buttons by
 * text to click them. Each test then checks one visible effect: a loaded URL, a toast, a dialog, a
 * log line or a JavaScript call.
 */
package com.quaririo.loap;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stubs.billing.PlayBillingService;
import stubs.run.Device;
import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Prefix of the game page URL. Login appends the token, then the uname, version and
     * gameChannel parameters.
     */
    static final String GAME = "http://127.0.0.1:8000/index.html?gameToken=";
    /**
     * The page shown after logout or account deletion; the tests match URLs against it with
     * startsWith or equality.
     */
    static final String LOGOUT_PAGE = "http://127.0.0.1:8000/logout.html?version=1.0.21";

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        // Both stubs are reset so no test sees server or billing state left by another.
        SdkServer.reset();
        PlayBillingService.reset();
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    MainActivity launch(String account) throws Exception {
        // The account goes to Device.launch. Tests pass null when the user must stay logged out.
        controller = Device.launch(account);
        activity = controller.get();
        return activity;
    }

    MainActivity loggedIn() throws Exception {
        launch("player@example.com");
        // Auto-login fires after three seconds, so time is moved past that point before waiting
        // for the game URL.
        Device.passTime(3000);
        assertTrue(Device.waitFor(() -> url().startsWith(GAME), 5000));
        return activity;
    }

    WebView webView() {
        // BaseMainActivity adds its WebView at index 0 of mWebContent, so child 0 is that WebView.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.mWebContent)).getChildAt(0);
    }

    String url() {
        // Appending an empty string turns a missing last URL into the text "null", which the
        // auto-login test compares against.
        return shadowOf(webView()).getLastLoadedUrl() + "";
    }

    String lastJs() {
        // Settling first lets JavaScript posted through callJs's runOnUiThread run before the last
        // evaluated script is read.
        Device.settle();
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    boolean logged(String text) {
        // Matches a substring of any message logged under the app's LogUtils tag.
        return ShadowLog.getLogsForTag("loap").stream().anyMatch(item -> item.msg.contains(text));
    }

    static void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // performClick returns false when the button has no click listener, which fails the
        // assertion. A missing button throws instead.
        assertTrue(find(dialog.getWindow().getDecorView(), text).performClick());
    }

    static View find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view;
        }
        // Depth-first search of the view tree. The first Button whose text matches exactly is
        // returned, or null if none does.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    String dialogText() {
        return Device.dialogText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void startRegistersTheBridgeForEverySdkMethod() throws Exception {
        launch(null);
        assertTrue(webView().getSettings().getJavaScriptEnabled());
        assertEquals(activity, shadowOf(webView()).getJavascriptInterface("android"));
        // Every public method whose name starts with sdk must carry @JavascriptInterface, because
        // without it the page cannot call that method through the bridge.
        for (Method method : MainActivity.class.getDeclaredMethods()) {
            if (method.getName().startsWith("sdk") && java.lang.reflect.Modifier.isPublic(method.getModifiers())) {
                assertNotNull(method.getName(), method.getAnnotation(JavascriptInterface.class));
            }
        }
    }

    @Test
    public void autoLoginAfterThreeSecondsOpensTheGame() throws Exception {
        launch("player@example.com");
        // At 2.9 seconds, nothing may have loaded yet, so url() still reads "null".
        Device.passTime(2900);
        Device.waitFor(() -> false, 300);
        assertEquals("null", url());
        loggedInFromHere();
        UserData user = UserData.getInstance();
        // The expected URL is built from UserData: token, user id, version and channel, in that
        // order.
        assertEquals(GAME + user.sdkToken + "&uname=" + user.sdkUserId + "&version=1.0.21&gameChannel=GOOGLE", url());
        assertEquals("GOOGLE", user.sdkPlatform);
    }

    void loggedInFromHere() throws Exception {
        Device.passTime(100);
        assertTrue(Device.waitFor(() -> url().startsWith(GAME), 5000));
    }

    @Test
    public void loginButtonLogsInAgainWithANewToken() throws Exception {
        loggedIn();
        String firstUrl = url();
        String userId = UserData.getInstance().sdkUserId;
        activity.findViewById(R.id.btnLogin).performClick();
        // A second login changes the URL, through its new token, while keeping the same user id.
        assertTrue(Device.waitFor(() -> !url().equals(firstUrl), 5000));
        assertEquals(userId, UserData.getInstance().sdkUserId);
    }

    @Test
    public void sdkInitErrorOffersRestartAndExit() throws Exception {
        // Removing the APP_ID meta-data from the package info makes SDK initialization fail, which
        // brings up the init-error dialog.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.quaririo.loap").applicationInfo.metaData.remove("com.wa.sdk.APP_ID");
        launch(null);
        assertTrue(dialogText().contains(activity.getString(R.string.app_sdk_init_error)));
        click(activity.getString(R.string.app_restart));
        // Restart must start MainActivity again and finish the current instance.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payInitThenInventoryQuery() throws Exception {
        launch(null);
        // Waits for the log line that ends the product query, then checks that pay initialization
        // had logged success before it.
        assertTrue(Device.waitFor(() -> logged("商品信息查询完毕"), 5000));
        assertTrue(logged("WAPayProxy.initialize success"));
    }

    @Test
    public void confirmedLogoutShowsTheLogoutPageAndLogsInAgain() throws Exception {
        loggedIn();
        String userId = UserData.getInstance().sdkUserId;
        activity.sdkLoginOut();
        Device.settle();
        assertTrue(dialogText().contains(activity.getString(R.string.app_loginout_sure)));
        TypedValue themed = new TypedValue();
        // The OK button's background must come from the theme's selectableItemBackground, compared
        // by resource id.
        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, themed, true);
        View ok = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.app_sure));
        assertEquals(themed.resourceId, shadowOf(ok.getBackground()).getCreatedFromResId());
        click(activity.getString(R.string.app_sure));
        // After confirming, the logout page loads with a toast. Auto-login then brings back the
        // game for the same user.
        assertTrue(url(), url().startsWith(LOGOUT_PAGE));
        assertEquals(activity.getString(R.string.app_loginout_success), ShadowToast.getTextOfLatestToast());
        assertTrue(Device.waitFor(() -> url().startsWith(GAME), 5000));
        assertEquals(userId, UserData.getInstance().sdkUserId);
    }

    @Test
    public void cancelledLogoutKeepsTheGame() throws Exception {
        loggedIn();
        String game = url();
        activity.sdkLoginOut();
        Device.settle();
        click(activity.getString(R.string.app_cancle));
        // Cancelling only toasts; the game URL stays the same.
        assertEquals(activity.getString(R.string.app_loginout_cancle), ShadowToast.getTextOfLatestToast());
        assertEquals(game, url());
    }

    @Test
    public void deleteAccountAsksFirstThenLogsOutAndTheNextLoginIsANewUser() throws Exception {
        loggedIn();
        String game = url();
        String userId = UserData.getInstance().sdkUserId;
        Device.fromPage(activity::sdkDeleAccount);
        // First round: the negative button cancels, so the game stays loaded and the account still
        // exists on the stub server.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.settle();
        assertTrue(logged("用户取消了删除"));
        assertEquals(game, url());
        assertNotNull(SdkServer.accounts(userId));

        Device.fromPage(activity::sdkDeleAccount);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive click posts its work to the main looper. Exactly that one task is run
        // before the URL is checked.
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();// the button's click
        assertEquals(LOGOUT_PAGE, url());
        assertEquals(activity.getString(R.string.app_delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(Device.waitFor(() -> url().startsWith(GAME), 5000));
        // The old account is gone, so the next auto-login yields a different user id.
        assertFalse(userId.equals(UserData.getInstance().sdkUserId));
    }

    @Test
    public void deleteAccountWithoutLoginShowsTheError() throws Exception {
        launch(null);
        Device.fromPage(activity::sdkDeleAccount);
        // Without a login, deletion fails with an error toast that starts with code -202.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error：-202"));
    }

    @Test
    public void payWithoutLoginOpensTheLoginAndShowsTheFailure() throws Exception {
        launch(null);
        Device.waitFor(() -> logged("商品信息查询完毕"), 5000);
        // Paying before login toasts the failure, opens the login, and logs its cancellation.
        activity.sdkPay("loap_gem_60", "");
        Device.settle();
        assertEquals("Payment failed: Not login", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.waitFor(() -> logged("取消登录"), 5000));
    }

    @Test
    public void payWhileUnavailableToastsAndInitializesAgain() throws Exception {
        launch(null);
        Device.waitFor(() -> logged("商品信息查询完毕"), 5000);
        com.wa.sdk.pay.WAPayProxy.onDestroy();
        // Logs are cleared after the pay proxy is destroyed, so the success line awaited below can
        // only come from the new initialization.
        ShadowLog.clear();
        activity.sdkPay("loap_gem_60", "");
        Device.settle();
        assertEquals(activity.getString(R.string.app_pay_init_error), ShadowToast.getTextOfLatestToast());
        assertTrue(Device.waitFor(() -> logged("WAPayProxy.initialize success"), 5000));
    }

    @Test
    public void unreadCustomerServiceCountGoesToThePage() throws Exception {
        launch(null);
        activity.sdkUpdateAiHelpRed();
        // The unread count reaches the page as aiRedNum with the count as a quoted string: 0 at
        // first, and 1 after one stub message arrives.
        assertEquals("aiRedNum('0')", lastJs());
        com.wa.sdk.csc.WACscProxy.receiveMessage();
        activity.sdkUpdateAiHelpRed();
        assertEquals("aiRedNum('1')", lastJs());
    }

    @Test
    public void privacyPageAndDownloadPageOpen() throws Exception {
        launch(null);
        assertTrue(activity.sdkHasPrivacy());
        activity.sdkShowPrivacy();
        // The privacy page opens as an activity intent with the page URL as its data. The download
        // page opens through ACTION_VIEW.
        assertEquals("http://127.0.0.1:8000/privacy.html", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.sdkDownloadGHGApk();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:8000/download.html", download.getDataString());
    }

    @Test
    public void notificationPermissionIsAskedOnlyWhenNotGranted() throws Exception {
        launch(null);
        activity.sdkRequireNotifyPermission();
        Object request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.sdkRequireNotifyPermission();
        // Once the permission is granted, no new request may be made. The identity check with ==
        // shows the last request is still the first one.
        assertTrue(request == shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void consentAnswerReachesTheTracker() throws Exception {
        launch(null);
        activity.sdkShowConsentPreferences();
        // Clicking the neutral button must reach Firebase as the consent pair false,true in its
        // log.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Device.settle();
        assertTrue(ShadowLog.getLogsForTag(com.wa.sdk.firebase.LogTag.tag).stream()
                .anyMatch(item -> item.msg.equals("Firebase updateConsent: false,true")));
    }

    @Test
    public void userCenterShowsTheUserOnlyWhenLoggedIn() throws Exception {
        launch(null);
        activity.sdkShowUserCenter();
        Device.settle();
        // Logged out, the user center only toasts. Logged in, it shows a dialog whose message
        // begins with the user id and then the GOOGLE binding.
        assertEquals("Not login", ShadowToast.getTextOfLatestToast());
        loggedIn();
        activity.sdkShowUserCenter();
        Device.settle();
        String text = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(text, text.startsWith("User " + UserData.getInstance().sdkUserId + "\nGOOGLE: "));
    }

    @Test
    public void completedGameReviewTellsThePage() throws Exception {
        launch(null);
        Device.fromPage(activity::sdkopenComment);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A completed review calls the page's showShopComment with an empty argument.
        assertEquals("showShopComment('')", lastJs());
    }

    @Test
    public void accountManagerOpens() throws Exception {
        loggedIn();
        activity.sdkOpenAccountManager();
        Device.settle();
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void bindAndQueryGhgAccount() throws Exception {
        loggedIn();
        activity.sdkQueueBindAccount();
        // Binding sequence: the query says false, binding answers bindBack, the query then says
        // true, and a second bind fails with a toast.
        assertEquals("queryBindGHG('false')", lastJs());
        activity.sdkBindAccount();
        Device.settle();
        assertEquals("bindBack('GHG_INTEGRATION')", lastJs());
        activity.sdkQueueBindAccount();
        assertEquals("queryBindGHG('true')", lastJs());
        activity.sdkBindAccount();
        Device.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bind Error "));
    }

    @Test
    public void backKeyGoesToThePageWhenLoggedInElseAsksToExit() throws Exception {
        launch(null);
        activity.onBackPressed();
        assertTrue(dialogText().contains(activity.getString(R.string.app_exit_sure)));
        click(activity.getString(R.string.app_sure));
        // The exit confirmation finishes this activity. loggedIn then launches a fresh activity,
        // on which back goes to the page as onBackPressed('').
        assertTrue(activity.isFinishing());
        loggedIn();
        activity.onBackPressed();
        assertEquals("onBackPressed('')", lastJs());
    }

    @Test
    public void closeTearsDownTheWebViewAndBilling() throws Exception {
        launch(null);
        Device.waitFor(() -> logged("商品信息查询完毕"), 5000);
        WebView webView = webView();
        // A full teardown must detach the WebView from its parent and leave the pay service
        // unavailable.
        controller.pause().stop().destroy();
        assertNull(webView.getParent());
        assertFalse(com.wa.sdk.pay.WAPayProxy.isPayServiceAvailable(activity));
    }
}
