// Robolectric glue for the start command and the tests (not app code): a fresh app process with
// the device and server stand-ins installed, MainActivity launched as the launcher would, and a
// reading of what the screen shows.
package stubs.run;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.quaririo.loap.MainActivity;
import com.quaririo.loap.UserData;
import com.wa.sdk.core.WASdkProperties;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.account.GoogleAccountProvider;
import stubs.account.GoogleAccounts;
import stubs.server.SdkServer;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    /** Classes whose static state belongs to one app process (Robolectric keeps statics between tests). */
    private static final String[] PROCESS_STATE = {
            "com.wa.sdk.google.GoogleLoginManager", "com.wa.sdk.google.pay.GoogleBillingManager",
            "com.wa.sdk.google.pay.PayReportManager", "com.wa.sdk.firebase.FirebaseTracker",
            "com.wa.sdk.firebase.push.FirebasePushManager", "com.wa.sdk.common.utils.WActivityLifecycleUtil",
            "com.wa.sdk.user.WAUserProxy", "com.wa.sdk.csc.WACscProxy", "com.wa.sdk.pay.WAPayProxy",
            "com.wa.sdk.common.WACommonProxy"};

    private Device() {
    }

    /**
     * Starts the app in a new process, with the SDK server up and a Google account (email, or none
     * when null) on the device: MainActivity created, started and resumed.
     */
    public static ActivityController<MainActivity> launch(String googleEmail) throws Exception {
        newProcess();
        String serverUrl = SdkServer.start(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData
                .putString("com.wa.sdk.SERVER_URL", serverUrl);
        GoogleAccountProvider.setAccount(googleEmail, googleEmail == null ? null : googleEmail.split("@")[0]);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).create();
        GoogleAccounts.install(controller.get());
        return controller.start().resume().visible();
    }

    /** Forgets what the last app process held in memory. */
    public static void newProcess() throws ReflectiveOperationException {
        for (String name : PROCESS_STATE) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                if (Modifier.isFinal(field.getModifiers())) {
                    if (field.get(null) instanceof Map) {
                        ((Map<?, ?>) field.get(null)).clear();
                    }
                } else {
                    field.set(null, field.getType() == int.class ? 0 : null);
                }
            }
        }
        WASdkProperties.getInstance().setUserId("");
        UserData.getInstance().sdkPlatform = "";
        UserData.getInstance().sdkToken = "";
        UserData.getInstance().sdkUserId = "";
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Calls as the game page does: on the WebView's JavaBridge thread, not the main one. What the
     * call throws fails the caller.
     */
    public static void fromPage(Runnable call) throws InterruptedException {
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        if (thrown[0] != null) {
            throw new AssertionError("the page's call failed", thrown[0]);
        }
        settle();
    }

    /** Runs the main looper (and waits for background work) until the condition holds or time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Lets background work that is under way land on the main looper. */
    public static void settle() {
        waitFor(() -> false, 50);
    }

    /** Lets the given time pass on the main looper, as the 3 s auto-login waits. */
    public static void passTime(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** What the screen shows: the URL the WebView loaded, an open dialog's title and text, the last toast. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        View web = activity.findViewById(com.quaririo.loap.R.id.mWebContent);
        android.webkit.WebView webView = web == null ? null : (android.webkit.WebView) ((ViewGroup) web).getChildAt(0);
        String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        text.append("WebView URL: ").append(url == null ? "(none loaded)" : url).append('\n');
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("Dialog: ").append(shadowOf(dialog).getTitle()).append(" | ")
                    .append(dialogText(dialog.getWindow().getDecorView())).append('\n');
        }
        String toast = ShadowToast.getTextOfLatestToast();
        text.append("Toast: ").append(toast == null ? "(none)" : toast).append('\n');
        return text.toString();
    }

    /** The texts of a dialog's views, in order. */
    public static String dialogText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(dialogText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
