/*
 * Stand-in for Google Analytics v3 (no registry serves it): only the members the app calls.
 * One tracker per process; it sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Map;

public class EasyTracker implements Tracker {
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    @Override
    public void set(String key, String value) {
        // Nothing keeps the field: no hit is ever sent with it.
    }

    @Override
    public void send(Map<String, String> params) {
        // Nothing is sent: this stand-in has no analytics server.
    }
}
