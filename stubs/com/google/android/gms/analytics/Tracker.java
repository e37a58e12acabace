package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (part of Google Play services, which is not here): it sends
 * nothing; it keeps the last screen name and the hits it was given.
 */
public class Tracker {

    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("screenName", screenName);
        hits.add(hit);
    }

    /**
     * Only this stub has this; the Analytics Tracker has no getHits.
     */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
