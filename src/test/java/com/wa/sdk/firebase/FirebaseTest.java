/*
 * Robolectric tests of the Firebase module. Each test launches the stub device app and drives
 * FirebaseTracker, either directly or through the app's login. It then checks what reached
 * Analytics by reading the WASDK_EVENT log lines, and reads the module's own diagnostics from the
 * LogTag.tag log. Analytics lines are expected in the order sent, each starting with "FIREBASE",
 * the mapped event name and " @". The stub SDK server is stopped after every test.
 */
package com.wa.sdk.firebase;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.quaririo.loap.MainActivity;
import com.quaririo.loap.UserData;
import com.wa.sdk.common.utils.WActivityLifecycleUtil;
import com.wa.sdk.track.model.WAEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.run.Device;
import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    /** What reached Firebase Analytics' logEvent, as the tracker hands it on to the SDK's event log. */
    static List<String> sent() {
        // One entry per event, oldest first, so index 0 is the first event tracked in the test.
        return ShadowLog.getLogsForTag("WASDK_EVENT").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static boolean logged(String text) {
        // Matches by substring, so a message only has to contain the text, not equal it.
        return ShadowLog.getLogsForTag(LogTag.tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * Builds an event value map from alternating key and value arguments. For example
     * values("level", 3) gives {level=3}. An odd argument count throws when reading pairs[i + 1],
     * and a repeated key keeps its last value.
     */
    static Map<String, Object> values(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void startInitializesTheCoreThePushTokenAndTheTracker() throws Exception {
        // A launch with null still starts the core, so the version and tag checks below run
        // against the initialized module.
        Device.launch(null);
        assertEquals("4.6.0_FIREBASE4.6.0", FirebaseVersion.sdkVersion);
        assertEquals("WASDK_4.6.0_FIREBASE4.6.0", LogTag.tag);
        assertFalse(FirebaseApp.getApps(context).isEmpty());
        // The push token is fetched asynchronously, so this polls for up to 5000 ms rather than
        // checking once.
        assertTrue(Device.waitFor(() -> logged("Firebase push token"), 5000));
        FirebaseTracker.getInstance().trackEvent(context, new WAEvent("ghw_level_achieved", values("level", 3)));
        // The default name ghw_level_achieved must arrive as Firebase's level_up.
        assertTrue(sent().get(0).startsWith("FIREBASE level_up @"));
    }

    @Test
    public void loginEventsGoToAnalyticsUnderTheMappedNames() throws Exception {
        Device.launch("amy@example.com");
        // Moving the clock by 3000 ms lets the app's delayed login start; the wait then polls
        // until the app holds an SDK token.
        Device.passTime(3000);
        assertTrue(Device.waitFor(() -> !UserData.getInstance().sdkToken.isEmpty(), 5000));
        List<String> sent = sent();
        // Exactly three events in this order: the platform login start, the post-third-party step,
        // and the mapped login event carrying success=true.
        assertEquals(3, sent.size());
        assertTrue(sent.get(0).startsWith("FIREBASE ghw_initiated_platform_login @"));
        assertTrue(sent.get(1).startsWith("FIREBASE ghw_post_third_party_login @"));
        assertTrue(sent.get(2).startsWith("FIREBASE login @"));
        assertTrue(sent.get(2).contains("success=true"));
    }

    @Test
    public void eventsAreDroppedWhenTheManifestTurnsFirebaseOff() throws Exception {
        // The manifest flag is changed before launch, so initialization reads it as off and every
        // later event is dropped with a log line instead of being sent.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putBoolean("com.wa.sdk.track.ENABLE_FIREBASE", false);
        Device.launch("amy@example.com");
        Device.passTime(3000);
        assertTrue(Device.waitFor(() -> !UserData.getInstance().sdkToken.isEmpty(), 5000));
        assertTrue(sent().isEmpty());
        assertTrue(logged("Firebase tracking was disabled"));
    }

    @Test
    public void defaultNamesAndParamsAreMappedAndValuesSentAsStrings() throws Exception {
        Device.launch(null);
        FirebaseTracker.getInstance().trackEvent(context,
                new WAEvent("ghw_purchase", values("iapId", "gem", "iapAmount", 2, "extra", null)));
        String sent = sent().get(0);
        assertTrue(sent, sent.startsWith("FIREBASE spend_virtual_currency @"));
        assertTrue(sent, sent.contains("item_id=gem") && sent.contains("quantity=2") && sent.contains("extra=null"));
    }

    @Test
    public void channelSpecificNamesAndParamsAreSentUnchanged() throws Exception {
        Device.launch(null);
        WAEvent event = new WAEvent("ghw_purchase", values("iapId", "gem"));
        // When the event carries a name and values for the FIREBASE channel, those replace the
        // default mapping, so ghw_login and iapId arrive unchanged.
        event.setChannelEventName("FIREBASE", "ghw_login");
        event.setChannelEventValues("FIREBASE", values("iapId", "gem"));
        FirebaseTracker.getInstance().trackEvent(context, event);
        String sent = sent().get(0);
        assertTrue(sent, sent.startsWith("FIREBASE ghw_login @") && sent.contains("iapId=gem"));
    }

    @Test
    public void eventsAreCheckedInOrderAndDroppedBeforeInitialize() throws Exception {
        // A fresh process leaves the tracker uninitialized, so the first event is rejected by that
        // check before the per-event disable is looked at.
        Device.newProcess();
        WAEvent disabled = new WAEvent("ghw_login", null);
        disabled.setChannelEnabled("FIREBASE", false);
        FirebaseTracker.getInstance().trackEvent(context, disabled);
        assertTrue(logged("Firebase track uninitialized"));
        Device.launch(null);
        // After launch, the same event now fails the next check, its FIREBASE channel being
        // disabled.
        FirebaseTracker.getInstance().trackEvent(context, disabled);
        assertTrue(logged("Firebase tracking was disabled by event"));
        // An empty name is treated like a missing one and is rejected after the channel check.
        FirebaseTracker.getInstance().trackEvent(context, new WAEvent("", null));
        assertTrue(logged("eventName was null"));
        // None of the three rejected events may reach Analytics.
        assertTrue(sent().isEmpty());
    }

    @Test
    public void topActivityIsTheNewestNotYetDestroyed() throws Exception {
        // Opening a second activity makes it the top one; destroying it must fall back to the
        // launched MainActivity.
        MainActivity first = Device.launch(null).get();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        assertEquals(second.get(), WActivityLifecycleUtil.getInstance().getTopActivity());
        second.destroy();
        assertEquals(first, WActivityLifecycleUtil.getInstance().getTopActivity());
    }
}
