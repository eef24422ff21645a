/*
 * Stand-in for Google Analytics v3 (no registry serves it): only the members the app calls.
 * It sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

public interface Tracker {
    void set(String key, String value);

    void send(Map<String, String> params);
}
