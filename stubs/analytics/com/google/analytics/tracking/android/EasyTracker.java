/*
 * Stand-in for Google Analytics v3 (no registry serves it): only the members the app calls.
 * One tracker per process; it keeps the fields set on it and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker implements Tracker {
    private static EasyTracker instance;
    private final Map<String, String> fields = new HashMap<String, String>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    @Override
    public void set(String key, String value) {
        fields.put(key, value);
    }

    @Override
    public void send(Map<String, String> params) {
        // Nothing is sent: this stand-in has no analytics server.
    }
}
