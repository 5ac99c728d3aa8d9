/*
 * Feeds sensor events built with Robolectric's SensorEventBuilder to the sensor code, either
 * through a ShadowSensorManager that passes them to its listeners or by calling a handler
 * directly. The tests check four things: that events change the data the engine reads once
 * DrawDownActivity is up, and that a rotation-vector turn reads 30 degrees from any start heading.
 * They also check that accelerometer pitch ignores sideways tilt and that accelerometer events
 * leave a calibrated rotation-vector pitch alone. Two more cover the gyroscope baseline after
 * calibration and how the calibration string is parsed.
 */
package com.alriria.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.alriria.drawdown.DrawDownActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class NativeSensorsTest {

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Timestamps are in nanoseconds, so the 20000000 steps used below are 20 ms apart.
	 */
	private static SensorEvent event(int type, long timestamp, float... values) {
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
				.setTimestamp(timestamp).setValues(values).build();
	}

	private static void send(ShadowSensorManager sensors, int type, long timestamp, float... values) {
		sensors.sendSensorEventToListeners(event(type, timestamp, values));
	}

	/** A device with a gyroscope, an accelerometer and a rotation vector. */
	private static ShadowSensorManager addSensors() {
		// Sensors added to this shadow are the ones the application's manager reports, and send
		// reaches the listeners registered on it.
		ShadowSensorManager sensors = shadowOf(sensorManager());
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		return sensors;
	}

	@Test
	public void sensorEventsChangeTheDataTheEngineReads() {
		ShadowSensorManager sensors = addSensors();
		Robolectric.buildActivity(DrawDownActivity.class).setup();
		// The gyroscope is reported from the added sensors, while head tracking is expected to be
		// unavailable.
		assertTrue(NativeSensors.gyroscopeAvailable());
		assertFalse(NativeSensors.headTrackingAvailable());

		// The clone keeps the values as they stand, so a later change to the same array cannot
		// hide the difference.
		float[] before = NativeSensors.instance().getSensorData().clone();
		for (int i = 1; i <= 20; i++) {
			// 20 rounds of three events, 20 ms apart, cover 0.4 s.
			long timestamp = i * 20000000L;
			send(sensors, Sensor.TYPE_ACCELEROMETER, timestamp, 0f, 6f, 7.5f);
			send(sensors, Sensor.TYPE_ROTATION_VECTOR, timestamp, 0.2f, 0.1f, 0.3f, 0.9f, 0f);
			send(sensors, Sensor.TYPE_GYROSCOPE, timestamp, 0.5f, 0.8f, 0.1f);
		}
		assertFalse(Arrays.equals(before, NativeSensors.instance().getSensorData()));
	}

	/** Turns an upright device from the heading start by the same 30 degrees, 3 at a time. */
	private static float turnThirtyDegreesFrom(float start) {
		// A fresh handler per call, so no heading carries over from one start to the next.
		RotationVectorHandler handler = new RotationVectorHandler();
		// the first event only starts the clock, the second is the first reading
		for (int i = 0; i <= 21; i++) {
			// For i of 0 and 1 the heading is start, then it rises 3 degrees a reading until i is
			// 11 (start + 30) and holds there until i is 21.
			double half = Math.toRadians(start + 3 * Math.min(Math.max(i - 1, 0), 10)) / 2;
			// The components (x, y, z, w) = (c, s, s, c) are the product of the heading turn about
			// the vertical z axis and a 90-degree tilt about x, which stands the device upright.
			float c = (float) (Math.cos(half) * Math.sqrt(0.5)), s = (float) (Math.sin(half) * Math.sqrt(0.5));
			handler.handleSensorEvent(event(Sensor.TYPE_ROTATION_VECTOR, i * 20000000L, c, s, s, c, 0f));
		}
		// Only the size of the turn is returned, so the direction's sign is left open.
		return Math.abs(handler.orientation);
	}

	@Test
	public void rotationVectorTurnReadsTheSameFromAnyHeading() {
		assertEquals(30f, turnThirtyDegreesFrom(0), 0.5f);
		assertEquals(30f, turnThirtyDegreesFrom(90), 0.5f);
		assertEquals(30f, turnThirtyDegreesFrom(150), 0.5f);
		// across the heading where yaw wraps from +180 to -180
		assertEquals(30f, turnThirtyDegreesFrom(165), 0.5f);
	}

	/** Pitch from an accelerometer that reads the same few times. */
	private static float accelerometerPitch(float x, float y, float z) {
		AccelerometerHandler handler = new AccelerometerHandler();
		// Four identical readings 20 ms apart, so any smoothing over them settles on the same
		// value.
		for (int i = 0; i <= 3; i++) {
			handler.handleSensorEvent(event(Sensor.TYPE_ACCELEROMETER, i * 20000000L, x, y, z));
		}
		return handler.pitch;
	}

	@Test
	public void faceDownPitchIsTheSameWhateverTheSidewaysTilt() {
		// both lean 30 degrees past upright towards face down; the second is also tilted sideways
		assertEquals(-150f, accelerometerPitch(0f, 4.9f, -8.487f), 0.1f);
		assertEquals(-150f, accelerometerPitch(4.9f, 4.9f, -6.930f), 0.1f);
	}

	@Test
	public void accelerometerEventsKeepTheCalibratedRotationVectorPitch() {
		addSensors();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OrientationSensor sensor = new OrientationSensor(activity, activity, sensorManager(),
				OrientationSensor.SENSOR_MODE_ROTATION_VECTOR);
		// The adjust angle is set before the first reading.
		sensor.setAdjustAngle(15);
		float c = (float) Math.sqrt(0.5);
		// (c, 0, 0, c) is a 90-degree turn about x, the upright pose. The first event starts the
		// clock, and with the adjust angle of 15 the second is expected to read as pitch 15.
		sensor.onSensorChanged(event(Sensor.TYPE_ROTATION_VECTOR, 0L, c, 0f, 0f, c, 0f));
		sensor.onSensorChanged(event(Sensor.TYPE_ROTATION_VECTOR, 20000000L, c, 0f, 0f, c, 0f));
		assertEquals(15f, sensor.getPitch(), 0.5f);
		for (int i = 2; i < 5; i++) {
			// 9.8 on y is also upright, and the test expects these accelerometer events to leave
			// the rotation-vector pitch at 15.
			sensor.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, i * 20000000L, 0f, 9.8f, 0f));
		}
		assertEquals(15f, sensor.getPitch(), 0.5f);
	}

	@Test
	public void gyroBaselineIsRecalibratedOncePerSecondOfEvents() throws Exception {
		GyroHandler handler = new GyroHandler();
		long timestamp = 0;
		// calibration takes two seconds of wall-clock time and more than 20 still readings
		for (int i = 0; i <= 22; i++) {
			// 23 still readings 20 ms apart, more than the 20 that calibration needs.
			handler.handleSensorEvent(event(Sensor.TYPE_GYROSCOPE, timestamp += 20000000L, 0f, 0f, 0f));
		}
		// Waits past the two seconds of wall-clock time.
		Thread.sleep(2100);
		handler.handleSensorEvent(event(Sensor.TYPE_GYROSCOPE, timestamp += 20000000L, 0f, 0f, 0f));
		float still = handler.orientation;
		// 20 turning readings (0.4 s): the baseline stays, so each counts in full, the first
		// at half through the two-reading smoothing
		for (int i = 0; i < 20; i++) {
			// 0.1 rad/s about y, applied over 20 ms each.
			handler.handleSensorEvent(event(Sensor.TYPE_GYROSCOPE, timestamp += 20000000L, 0f, 0.1f, 0f));
		}
		// 0.1 rad/s times 0.02 s is 0.002 rad, about 0.1146 degrees per reading.
		float turn = (float) Math.toDegrees(0.1 * 0.02);
		// 19.5 readings of about 0.1146 degrees, times the expected factor -0.9, is about -2.01
		// degrees.
		assertEquals(-0.9f * 19.5f * turn, handler.orientation - still, 0.01f);
	}

	@Test
	public void calibrationStringSetsAxisDirectionAndAngle() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OrientationSensor sensor = new OrientationSensor(activity, activity, sensorManager(),
				OrientationSensor.SENSOR_MODE_ROTATION_VECTOR);
		// The colon-ended fields after x give switch axis T, reverse direction F and adjust angle
		// 15.
		sensor.parseCurrentGameDataString("x:T:F:15:");
		assertTrue(sensor.getSwitchAxis());
		assertFalse(sensor.getReverseDirection());
		assertEquals(15, sensor.getAdjustAngle());

		// level as the angle field reads as 0.
		sensor.parseCurrentGameDataString("x:F:T:level:");
		assertFalse(sensor.getSwitchAxis());
		assertTrue(sensor.getReverseDirection());
		assertEquals(0, sensor.getAdjustAngle());

		// a field with no closing colon, and an empty string, change nothing
		sensor.parseCurrentGameDataString("x:T:F:30");
		assertEquals(0, sensor.getAdjustAngle());
		sensor.parseCurrentGameDataString("");
		// Switch axis is true from the T of the unfinished string above, whose closed fields were
		// still read. The empty string leaves it as it was.
		assertTrue(sensor.getSwitchAxis());
	}
}
