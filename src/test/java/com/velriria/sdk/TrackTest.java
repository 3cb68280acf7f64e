/*
 * Checks that each WXJTrackUtil helper hands AppsFlyer the expected event name and values, using a
 * Robolectric shadow of AppsFlyerLibCore.trackEvent that records every call in a list instead of
 * sending it.
 */
package com.velriria.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * instrumentedPackages makes Robolectric instrument the com.appsflyer classes, so the shadow's
 * method takes the place of the real trackEvent.
 */
@Config(shadows = TrackTest.AppsFlyerEvents.class, instrumentedPackages = "com.appsflyer")
public class TrackTest extends SdkTestBase {

    /** Keeps each event that AppsFlyer is given, in place of sending it. */
    @Implements(className = "com.appsflyer.AppsFlyerLibCore", isInAndroidSdk = false)
    public static class AppsFlyerEvents {
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void trackEvent(Context context, String name, Map<String, Object> values) {
            // Copying into a TreeMap sorts the keys, so the recorded text is stable; af_purchase,
            // for example, lists af_content_id, af_currency and af_revenue in that order.
            events.add(name + (values == null ? "" : " " + new TreeMap<>(values)));
        }
    }

    @Test
    public void eachTrackingCallGivesAppsFlyerItsEventAndValues() {
        // The list is static and outlives a single test, so it is emptied first.
        AppsFlyerEvents.events.clear();
        WXJTrackUtil.trackSignup(game);
        WXJTrackUtil.trackFinishAchievement(game, "a1");
        WXJTrackUtil.trackFinishGuide(game, "g1");
        WXJTrackUtil.trackLevelup(game, "7");
        WXJTrackUtil.trackLogin(game, "8");
        WXJTrackUtil.trackPurchase(game, "0.99", "USD", "gem100");
        WXJTrackUtil.trackEvent(game, "open_shop", Collections.<String, Object>singletonMap("tab", "gems"));
        assertEquals(List.of(
                "af_complete_registration",
                "af_achievement_unlocked {af_achievement_id=a1}",
                "af_tutorial_completion {af_tutorial_id=g1}",
                "af_level_achieved {af_level=7}",
                "af_login {af_level=8}",
                "af_purchase {af_content_id=gem100, af_currency=USD, af_revenue=0.99}",
                "open_shop {tab=gems}"), AppsFlyerEvents.events);
    }
}
