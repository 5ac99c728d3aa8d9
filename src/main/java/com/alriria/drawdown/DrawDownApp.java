/*
 * The Application subclass creates Google Analytics trackers on first request and keeps them for
 * reuse, one per TrackerName.
 */
package com.alriria.drawdown;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class DrawDownApp extends Application {

    public static int GENERAL_TRACKER = 0;
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public enum TrackerName {
        APP_TRACKER
    }

    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so that two threads asking at once cannot each create a tracker. Only
     * APP_TRACKER gets a tracker built; any other name would return null.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics theAnalytics =
                    GoogleAnalytics.getInstance(this);

            if (trackerId == TrackerName.APP_TRACKER) {
                Tracker appTracker = theAnalytics.newTracker(PROPERTY_ID);
                trackers.put(trackerId, appTracker);
            }
        }
        return trackers.get(trackerId);
    }
}
