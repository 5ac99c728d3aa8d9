/*
 * Checks that AppConfig gives defaults and refuses writes before init. After init it stores and
 * reads back string, int, long, float and boolean values by key.
 */
package com.alriria.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Instrumenting the package gives this class a sandbox of its own, so AppConfig starts uninitialized.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.alriria.config"})
public class AppConfigTest {

	@Test
	public void defaultsBeforeInitThenValuesKeptForEachType() {
		// Before init, set returns false and each getter returns the given default, or an empty
		// string for get without one.
		assertFalse(AppConfig.set("name", "Annie"));
		assertEquals("", AppConfig.get("name"));
		assertEquals(7, AppConfig.getInt("level", 7));
		assertTrue(AppConfig.getBoolean(AppConfig.DISABLE_COMPASS, true));

		AppConfig.init(RuntimeEnvironment.getApplication());
		// After init a missing key still gives the supplied default, and each set returns true.
		assertEquals("Player", AppConfig.get("name", "Player"));
		assertTrue(AppConfig.set("name", "Annie"));
		assertTrue(AppConfig.set("level", 3));
		assertTrue(AppConfig.set("score", 12345678901L));
		assertTrue(AppConfig.set("sensitivity", 0.75f));
		assertTrue(AppConfig.set(AppConfig.DISABLE_COMPASS, true));
		assertEquals("Annie", AppConfig.get("name"));
		assertEquals(3, AppConfig.getInt("level"));
		assertEquals(12345678901L, AppConfig.getLong("score"));
		// A delta of 0 demands an exact match; 0.75 is exactly representable as a float, so no
		// rounding intervenes.
		assertEquals(0.75f, AppConfig.getFloat("sensitivity"), 0f);
		assertTrue(AppConfig.getBoolean(AppConfig.DISABLE_COMPASS));
	}
}
