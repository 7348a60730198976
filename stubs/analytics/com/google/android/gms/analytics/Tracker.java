// Stand-in for Google Analytics v4 (the analytics service): only the members the app calls. Hits
// are built as parameter maps and logged instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Logs the hit (tag "GAv4") with the tracking id and the screen name set before.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(params);
        hit.put("tid", mTrackingId);
        hit.put("cd", mScreenName);
        Log.i("GAv4", "hit " + hit);
    }
}
