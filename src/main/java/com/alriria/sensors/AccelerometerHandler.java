/*
 * Turns each accelerometer sample into tilt angles in degrees, smooths them, and publishes pitch,
 * roll and their per-event changes through the fields inherited from SensorHandler. Pitch is
 * averaged over the last 3 samples and roll over the last 10, so roll reacts more slowly;
 * orientation and its delta are set to zero on every event.
 */
package com.alriria.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.alriria.util.AverageBuffer;
import com.alriria.util.MathUtil;

public class AccelerometerHandler extends SensorHandler {

	private static final int ROLL_AVERAGE_SIZE = 10;
	private static final int PITCH_AVERAGE_SIZE = 3;

	private static final String LOG_TAG = "AccelerometerHandler";

	private static final String SENSOR_NAME = "Accelerometer";

	private float [] values = new float[3];
	private float [] previousValues = new float[values.length];
	private AverageBuffer rollAverage = new AverageBuffer( ROLL_AVERAGE_SIZE );
	private AverageBuffer pitchAverage = new AverageBuffer( PITCH_AVERAGE_SIZE );

	@Override
	public int getSensorType() {
		return Sensor.TYPE_ACCELEROMETER;
	}

	@Override
	protected void handleSensorEvent(SensorEvent event, long timeElapsed) {
		int accuracy = event.accuracy;

		// Dividing by standard gravity puts each component in g; X and Y are negated so their
		// signs match the tilt convention used below.
		double accX = (-1.0F*event.values[0] / SensorManager.GRAVITY_EARTH);
		double accY = (-1.0F*event.values[1] / SensorManager.GRAVITY_EARTH);
		double accZ = (event.values[2] / SensorManager.GRAVITY_EARTH);
		
		// asin of a component over the vector's length is that axis's angle to the horizontal
		// plane: lying flat, accZ is about 1, so tiltZ is about 90 and the other two about 0. A
		// zero length makes all three NaN.
		double totAcc = Math.sqrt(accX * accX + accY * accY + accZ * accZ);

		double tiltX = MathUtil.radiansToDegrees( (float) Math.asin(accX / totAcc) );
		double tiltY = MathUtil.radiansToDegrees( (float) Math.asin(accY / totAcc) );
		double tiltZ = MathUtil.radiansToDegrees( (float) Math.asin(accZ / totAcc) );

		tiltX *= -1.0D;
		// With the screen facing down, pitch is mirrored about -90 so it keeps falling past -90: a
		// tilt of -60 becomes -90 + (-90 + 60) = -120.
		if (event.values[2] < 0) {
			// Inverted
			tiltY = -90.0D + (-90.0D - tiltY);
		}

		// Together with the earlier negation this cancels out, so roll uses the unmodified asin of
		// accX.
		values[0] = -1.0F * (float)tiltX;
		values[1] = (float)tiltY;
		values[2] = (float)tiltZ;

		orientation = 0;

		pitchAverage.add(values[1]);
		pitch = pitchAverage.getAverage();

		rollAverage.add(values[0]);
		roll = rollAverage.getAverage();

		orientationDelta = 0;
		// Deltas compare the smoothed values with the smoothed values stored at the end of the
		// previous event, not with raw readings.
		pitchDelta = pitch - previousValues[1];
		rollDelta = roll - previousValues[0];

		// Update previous values
		previousValues[0] = roll;
		previousValues[1] = pitch;
	}

	@Override
	public String getSensorName() {
		return SENSOR_NAME;
	}
}
