/*
 * Checks that each Vibrate call reaches the system vibrator with its length: 30 ms for a hit, 10
 * ms for a strafe and the given time for vibrate. The test reads each length back through
 * Robolectric's vibrator shadow, after init with the same application context.
 */
package com.alriria.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibrateTest {

	@Test
	public void hitStrafeAndGivenTimeReachTheVibrator() {
		Context context = RuntimeEnvironment.getApplication();
		Vibrate.init(context);
		ShadowVibrator vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
		Vibrate.vibrateHit();
		assertEquals(30, vibrator.getMilliseconds());
		Vibrate.vibrateStrafe();
		assertEquals(10, vibrator.getMilliseconds());
		Vibrate.vibrate(250);
		assertEquals(250, vibrator.getMilliseconds());
	}
}
