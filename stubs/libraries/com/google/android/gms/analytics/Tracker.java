/*
 * Stand-in for Google Analytics' Tracker, an outside analytics service that no registry here serves.
 * It records the screen name and the hits it is sent, and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private String mScreenName;
    private final List<Map<String, String>> mHits = new ArrayList<>();

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> recorded = new HashMap<>(hit);
        if (mScreenName != null)
            recorded.put("&cd", mScreenName);
        mHits.add(recorded);
    }
}
