// Stand-in for the Google Analytics tracker: each hit sent is written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private static final String LOG_TAG = "Tracker";

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> params = new HashMap<String, String>(hit);
		if (screenName != null) {
			params.put("screen", screenName);
		}
		Log.i(LOG_TAG, "hit " + trackingId + " " + params);
	}
}
