/*
 * Forwards SDK tracking events to Firebase Analytics and applies consent choices to it, all
 * through one shared instance. initialize must succeed before trackEvent does anything, and it
 * reads a manifest flag that decides whether a FirebaseAnalytics handle is created at all.
 * trackEvent checks the initialized, enabled and per-event channel flags, then picks a Firebase
 * event name. It translates SDK event names and parameter keys through two lookup tables built in
 * the constructor and logs the resulting Bundle. updateConsent initializes on demand from the
 * SDK's application context before pushing consent states.
 */
package com.wa.sdk.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseTracker {

    /**
     * Maps the SDK's default event names to Firebase's standard event names; it is consulted only
     * when the event uses its default name for this channel.
     */
    private final Map<String, String> eventNameMap = new HashMap<>();

    /**
     * Maps default parameter keys to Firebase's standard parameter keys. Several keys share a
     * target: price and currencyAmount both become PRICE, so when an event carries both, whichever
     * is written last overwrites the other in the Bundle.
     */
    private final Map<String, String> paramNameMap = new HashMap<>();

    private static FirebaseTracker instance;

    /**
     * Stays null when the manifest flag disables Firebase; every use sits behind the enabled
     * check.
     */
    private FirebaseAnalytics analytics;

    /**
     * Set only after the manifest metadata was read, so a failed read leaves initialize able to
     * try again on its next call.
     */
    private boolean initialized = false;

    private boolean enabled = false;

    private FirebaseTracker() {
        initEventNameMap();
        initParamNameMap();
    }

    /**
     * Lazy double-checked creation; the constructor fills both lookup tables before any caller
     * receives the instance.
     */
    public static FirebaseTracker getInstance() {
        if (instance == null) {
            synchronized (FirebaseTracker.class) {
                if (instance == null) {
                    instance = new FirebaseTracker();
                }
            }
        }
        return instance;
    }

    private void initEventNameMap() {
        eventNameMap.put("ghw_login", FirebaseAnalytics.Event.LOGIN);
        eventNameMap.put(
                "ghw_initiated_payment",
                FirebaseAnalytics.Event.BEGIN_CHECKOUT);
        eventNameMap.put(
                "ghw_purchase",
                FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY);
        eventNameMap.put(
                "ghw_level_achieved", FirebaseAnalytics.Event.LEVEL_UP);
    }

    private void initParamNameMap() {
        paramNameMap.put("success", FirebaseAnalytics.Param.SUCCESS);
        paramNameMap.put("level", FirebaseAnalytics.Param.LEVEL);
        paramNameMap.put("itemName", FirebaseAnalytics.Param.ITEM_NAME);
        paramNameMap.put("itemAmount", FirebaseAnalytics.Param.QUANTITY);
        paramNameMap.put("score", FirebaseAnalytics.Param.SCORE);
        paramNameMap.put("price", FirebaseAnalytics.Param.PRICE);
        paramNameMap.put("currencyAmount", FirebaseAnalytics.Param.PRICE);
        paramNameMap.put(
                "contentType", FirebaseAnalytics.Param.ITEM_CATEGORY);
        paramNameMap.put("contentId", FirebaseAnalytics.Param.ITEM_ID);
        paramNameMap.put("quantity", FirebaseAnalytics.Param.QUANTITY);
        paramNameMap.put(
                "searchString", FirebaseAnalytics.Param.SEARCH_TERM);
        paramNameMap.put("iapName", FirebaseAnalytics.Param.ITEM_NAME);
        paramNameMap.put("iapId", FirebaseAnalytics.Param.ITEM_ID);
        paramNameMap.put("iapAmount", FirebaseAnalytics.Param.QUANTITY);
        paramNameMap.put(
                "transactionId", FirebaseAnalytics.Param.TRANSACTION_ID);
    }

    /**
     * Reads the com.wa.sdk.track.ENABLE_FIREBASE metadata flag, which defaults to true when the
     * key is absent. When the metadata bundle itself is null, the method returns without marking
     * itself initialized, so trackEvent keeps skipping until a later call succeeds. Calls after a
     * success are no-ops, so the flag is read once per process.
     */
    public void initialize(Context context) {
        if (this.initialized) {
            return;
        }

        Bundle data = WAUtil.getMataDatasFromManifest(context);
        if (data == null) {
            return;
        }
        this.enabled = data.getBoolean(
                "com.wa.sdk.track.ENABLE_FIREBASE", true);
        if (this.enabled) {
            this.analytics = FirebaseAnalytics.getInstance(context);
        }
        this.initialized = true;
    }

    /**
     * Ad consent drives three consent types (ad storage, ad user data, ad personalization), while
     * analytics consent drives only analytics storage. For example, (true, false) grants the three
     * ad types and denies analytics storage. Collection is switched on at each successful call,
     * and the consent map then decides what storage is permitted.
     */
    public void updateConsent(
            boolean isAdConsent, boolean isAnalyticsConsent) {
        if (!this.initialized) {
            LogUtil.w(
                    LogTag.tag, "Call Firebase initialize in updateConsent");
            // If initialization still fails here, enabled stays false and the else branch only
            // logs a warning.
            initialize(WASdkProperties
                    .getInstance()
                    .getApplicationContext());
        }

        if (this.enabled && this.analytics != null) {
            this.analytics.setAnalyticsCollectionEnabled(true);
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>
                    consentSettings = new EnumMap<>(
                    FirebaseAnalytics.ConsentType.class);
            consentSettings.put(
                    FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                    isAnalyticsConsent
                            ? FirebaseAnalytics.ConsentStatus.GRANTED
                            : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(
                    FirebaseAnalytics.ConsentType.AD_STORAGE,
                    isAdConsent
                            ? FirebaseAnalytics.ConsentStatus.GRANTED
                            : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(
                    FirebaseAnalytics.ConsentType.AD_USER_DATA,
                    isAdConsent
                            ? FirebaseAnalytics.ConsentStatus.GRANTED
                            : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(
                    FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,
                    isAdConsent
                            ? FirebaseAnalytics.ConsentStatus.GRANTED
                            : FirebaseAnalytics.ConsentStatus.DENIED);
            this.analytics.setConsent(consentSettings);
            LogUtil.v(
                    LogTag.tag,
                    "Firebase updateConsent: " + isAdConsent + ","
                            + isAnalyticsConsent);
        } else {
            LogUtil.w(
                    LogTag.tag,
                    "Firebase updateConsent fail,"
                            + " mEnabled: " + this.enabled
                            + " mAnalytics:" + this.analytics);
        }
    }

    /**
     * The three early returns (not initialized, disabled by the manifest, disabled for this event)
     * only log at debug level; the caller gets no signal.
     */
    public void trackEvent(Context context, WAEvent event) {
        if (!this.initialized) {
            LogUtil.d(
                    LogTag.tag,
                    "WAFirebaseTrack::Firebase track uninitialized");
            return;
        }

        if (!this.enabled) {
            LogUtil.d(
                    LogTag.tag,
                    "WAFirebaseTrack::Firebase tracking was disabled");
            return;
        }

        if (!event.isChannelEnabled("FIREBASE")) {
            LogUtil.d(
                    LogTag.tag,
                    "WAFirebaseTrack::Firebase tracking was disabled by event");
            return;
        }

        // A Firebase-specific name wins; otherwise the event's default name is used. If both are
        // empty, the method stops with an error log.
        String eventName =
                event.getChannelEventName("FIREBASE");
        if (StringUtil.isEmpty(eventName)) {
            eventName = event.getDefaultEventName();
        }
        if (StringUtil.isEmpty(eventName)) {
            LogUtil.e(
                    LogTag.tag,
                    "WAFirebaseTrack::Firebase tracking error:"
                            + " eventName was null");
            return;
        }
        Bundle eventParam = new Bundle();

        // Translation applies only when the event reports using its default name for this channel,
        // so a channel-specific name is sent unchanged. For example, the default name
        // ghw_level_achieved becomes LEVEL_UP, while an unmapped default name is sent as it is.
        if (event.isDefaultEventName("FIREBASE")
                && eventNameMap.containsKey(eventName)) {
            eventName = eventNameMap.get(eventName);
        }

        fillBundle(event, eventParam);
        this.analytics.logEvent(eventName, eventParam);
        // Mirrors the sent event into the SDK's common log, using the final translated name and
        // the Bundle's string form.
        WACommonProxy.logEvent(
                "FIREBASE",
                eventName,
                System.currentTimeMillis(),
                "\ndescription：" + eventParam);
    }

    /**
     * Channel-specific values are copied with their keys untouched; only default values go through
     * paramNameMap, and unknown keys are kept as they are. Every value is stored as a string via
     * String.valueOf, so the number 5 becomes "5" and a null value becomes "null". When both value
     * maps are null, the Bundle stays empty.
     */
    private void fillBundle(WAEvent event, Bundle eventParam) {
        Map<String, Object> eventValue =
                event.getChannelEventValues("FIREBASE");
        if (eventValue == null) {
            eventValue = event.getDefaultEventValues();
            if (eventValue != null) {
                Iterator<String> iter = eventValue.keySet().iterator();
                while (iter.hasNext()) {
                    String defaultEventParamName = iter.next();
                    if (paramNameMap.containsKey(defaultEventParamName)) {
                        eventParam.putString(
                                paramNameMap.get(
                                        defaultEventParamName),
                                String.valueOf(
                                        eventValue.get(
                                                defaultEventParamName)));
                    } else {
                        eventParam.putString(
                                defaultEventParamName,
                                String.valueOf(
                                        eventValue.get(
                                                defaultEventParamName)));
                    }
                }
            }
        } else {
            Iterator<String> iter = eventValue.keySet().iterator();
            while (iter.hasNext()) {
                String eventParamName = iter.next();
                eventParam.putString(
                        eventParamName,
                        String.valueOf(eventValue.get(eventParamName)));
            }
        }
    }
}
