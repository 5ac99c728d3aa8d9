/*
 * Sends screen views and events to the app's Google Analytics tracker, and sends some events only
 * once while the app's stored preferences last. Every send first fetches the tracker from the
 * application object and does nothing if it is null. The one-time methods share a private
 * SharedPreferences file named by METRICS_RECORDED. Each checks a boolean flag keyed on the
 * action, sends the event, and only then sets the flag.
 */
package com.alriria.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alriria.drawdown.DrawDownApp;

public class Analytics {

	private static final String METRICS_RECORDED = "MetricsRecorded";
	
	/**
	 * The activity's Application must be a DrawDownApp, or the cast throws ClassCastException.
	 * Every send in this class goes through the tracker returned here.
	 */
	public static Tracker getTracker(Activity activity) {
		// Obtain the shared Tracker instance.
		DrawDownApp application = (DrawDownApp) activity.getApplication();
		return application.getTracker(DrawDownApp.TrackerName.APP_TRACKER);
	}

	public static void recordScreenView(Activity activity, String screenName) {
		Tracker t = getTracker(activity);
		if (t != null) {
			// Set screen name.
			t.setScreenName(screenName);
	
			// Send a screen view.
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}	

	public static void recordEvent(Activity activity, String category)  {
		recordEvent(activity, category, null, null);
	}
	
	public static void recordEvent(Activity activity, String category, String action)  {
		recordEvent(activity, category, action, null);
	}

	/**
	 * Action and label are nested. A null or empty action drops the label too, so ("Menu", "",
	 * "Tap") sends only the category "Menu".
	 */
	public static void recordEvent(Activity activity, String category, String action, String label) {
		Tracker t = getTracker(activity);
		if (t != null) {
			HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
			eventBuilder.setCategory(category);
			if (action != null && action.length() > 0) {
				eventBuilder.setAction(action);
				if (label != null && label.length() > 0) {
					eventBuilder.setLabel(label);
				}
			}
			t.send(eventBuilder.build());
		}
	}
	
	public static void recordEvent(Activity activity, String category, String action, int value)  {
		recordEvent(activity, category, action, null, value);
	}
	
	/**
	 * The value is attached only when the action is non-empty, with the same nesting of label
	 * under action as the string-only form.
	 */
	public static void recordEvent(Activity activity, String category, String action, String label, int value) {
		Tracker t = getTracker(activity);
		if (t != null) {
			HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
			eventBuilder.setCategory(category);
			if (action != null && action.length() > 0) {
				eventBuilder.setAction(action);
				eventBuilder.setValue(value);
				if (label != null && label.length() > 0) {
					eventBuilder.setLabel(label);
				}
			}
			t.send(eventBuilder.build());
		}
	}
	
	/**
	 * The key is "OneTimeUser" plus the action, for example "OneTimeUserStart". Every overload
	 * shares that key, so the first call with a given action blocks the others. The flag is set
	 * even when the tracker was null, so a skipped send is not retried. Only this overload also
	 * sends the device metrics.
	 */
	public static void recordOneTimeUserMetric(Activity activity, String action) {
		String metricId = "OneTimeUser"+action;
		if (!wasMetricRecorded(activity,metricId)) {
			recordEvent(activity,"One Time User Metrics", action);
			recordDeviceOTUM(activity, action);
			setMetricRecorded(activity,metricId,true);
		}
	}
	
	public static void recordOneTimeUserMetric(Activity activity, final String action, final String label) {
		String metricId = "OneTimeUser"+action;
		if (!wasMetricRecorded(activity,metricId)) {
			recordEvent(activity,"One Time User Metrics", action, label);
			setMetricRecorded(activity,metricId,true);
		}
	}

	public static void recordOneTimeUserMetric(Activity activity, final String action, final int value) {
		String metricId = "OneTimeUser"+action;
		if (!wasMetricRecorded(activity,metricId)) {
			recordEvent(activity,"One Time User Metrics", action, value);
			setMetricRecorded(activity,metricId,true);
		}
	}

	/**
	 * The flag is read and written through context, while the event is sent through activity.
	 */
	public static void recordOneTimeUserMetric(Activity activity, Context context, final String action, final String label, final int value) {
		String metricId = "OneTimeUser"+action;
		if (!wasMetricRecorded(context,metricId)) {
			recordEvent(activity,"One Time User Metrics", action, label, value);
			setMetricRecorded(context,metricId,true);
		}
	}

	public static void recordDeviceOTUM(Activity activity, final String action) {
		int memoryClass = Util.getMemoryClass(activity);
		String deviceModel = Build.MODEL;
		String deviceVersion = Build.VERSION.RELEASE;
		// With model "X1", release "4.4" and memory class 64, this gives "X1(4.4) 64MB " with a
		// trailing space. That string is sent as the action, with the caller's action as the
		// label; the second event uses "64MB".
		String deviceString = deviceModel + "(" + deviceVersion + ") " + memoryClass +"MB ";
		Analytics.recordEvent(activity,"Device OTUM", deviceString, action);
		
		Analytics.recordEvent(activity,"Memory OTUM", memoryClass+"MB", action);
	}
	
	/**
	 * A missing key counts as not yet recorded.
	 */
	public static boolean wasMetricRecorded(Context context, String metricId) {
		SharedPreferences prefs = context.getSharedPreferences(METRICS_RECORDED, Context.MODE_PRIVATE);
		return prefs.getBoolean(metricId,false);
		
	}
	public static void setMetricRecorded(Context context, String metricId, boolean metricRecorded) {
		SharedPreferences prefs = context.getSharedPreferences(METRICS_RECORDED, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(metricId, metricRecorded);
		// commit writes synchronously, and its boolean result is ignored.
		editor.commit();
	}
}
