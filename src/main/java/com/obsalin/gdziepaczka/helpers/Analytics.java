/*
 * Sends Google Analytics hits through EasyTracker: screen views and events with category, action
 * and label. Each call fetches the tracker for the given context into the shared static field and
 * sends immediately.
 */
package com.obsalin.gdziepaczka.helpers;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class Analytics {
    private static Tracker tracker;

    public static void screenEvent(Context context, String screenName) {
        //pageview
        Analytics.tracker = EasyTracker.getInstance(context);
        // Setting the screen name on the tracker itself keeps it attached to later hits sent
        // through the same tracker.
        Analytics.tracker.set("&cd", screenName);
        Analytics.tracker.send(MapBuilder.createAppView().build());
    }

    public static void clickEvent(Context context, String category, String action, String label) {
        //event
        Analytics.tracker = EasyTracker.getInstance(context);
        Analytics.tracker.send(MapBuilder.createEvent(category, action, label, null).build());
    }
}
