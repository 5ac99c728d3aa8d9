/*
 * Records events through Analytics and counts the hits that the stub Tracker logs under its tag.
 * An ordinary event gives one hit with its category and label, and a one-time user metric recorded
 * twice gives one hit in each of its two categories.
 */
package com.alriria.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private static int hits(String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			if (item.msg.contains(text)) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void eventsReachTheAppTrackerAndOneTimeMetricsGoOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Analytics.recordEvent(activity, "Game", "Start", "Boot Hill");
		assertEquals(1, hits("category=Game"));
		assertEquals(1, hits("label=Boot Hill"));

		Analytics.recordOneTimeUserMetric(activity, "First Win");
		Analytics.recordOneTimeUserMetric(activity, "First Win");
		assertEquals(1, hits("category=One Time User Metrics"));
		assertEquals(1, hits("category=Device OTUM"));
	}
}
