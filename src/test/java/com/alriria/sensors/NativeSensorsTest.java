package com.alriria.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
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

	private static void send(ShadowSensorManager sensors, int type, long timestamp, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(type)).setTimestamp(timestamp).setValues(values).build());
	}

	@Test
	public void sensorEventsChangeTheDataTheEngineReads() {
		ShadowSensorManager sensors = shadowOf(sensorManager());
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		Robolectric.buildActivity(DrawDownActivity.class).setup();
		assertTrue(NativeSensors.gyroscopeAvailable());
		assertFalse(NativeSensors.headTrackingAvailable());

		float[] before = NativeSensors.instance().getSensorData().clone();
		for (int i = 1; i <= 20; i++) {
			long timestamp = i * 20000000L;
			send(sensors, Sensor.TYPE_ACCELEROMETER, timestamp, 0f, 6f, 7.5f);
			send(sensors, Sensor.TYPE_ROTATION_VECTOR, timestamp, 0.2f, 0.1f, 0.3f, 0.9f, 0f);
			send(sensors, Sensor.TYPE_GYROSCOPE, timestamp, 0.5f, 0.8f, 0.1f);
		}
		assertFalse(Arrays.equals(before, NativeSensors.instance().getSensorData()));
	}

	/** Turns an upright device from the heading start by the same 30 degrees, 3 at a time. */
	private static float turnThirtyDegreesFrom(float start) {
		RotationVectorHandler handler = new RotationVectorHandler();
		// the first event only starts the clock, the second is the first reading
		for (int i = 0; i <= 21; i++) {
			double half = Math.toRadians(start + 3 * Math.min(Math.max(i - 1, 0), 10)) / 2;
			float c = (float) (Math.cos(half) * Math.sqrt(0.5)), s = (float) (Math.sin(half) * Math.sqrt(0.5));
			handler.handleSensorEvent(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
					.setTimestamp(i * 20000000L).setValues(new float[] {c, s, s, c, 0f}).build());
		}
		return Math.abs(handler.orientation);
	}

	@Test
	public void rotationVectorTurnReadsTheSameFromAnyHeading() {
		assertEquals(30f, turnThirtyDegreesFrom(0), 0.5f);
		assertEquals(30f, turnThirtyDegreesFrom(90), 0.5f);
		assertEquals(30f, turnThirtyDegreesFrom(150), 0.5f);
	}

	@Test
	public void calibrationStringSetsAxisDirectionAndAngle() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OrientationSensor sensor = new OrientationSensor(activity, activity, sensorManager(),
				OrientationSensor.SENSOR_MODE_ROTATION_VECTOR);
		sensor.parseCurrentGameDataString("x:T:F:15:");
		assertTrue(sensor.getSwitchAxis());
		assertFalse(sensor.getReverseDirection());
		assertEquals(15, sensor.getAdjustAngle());

		sensor.parseCurrentGameDataString("x:F:T:level:");
		assertFalse(sensor.getSwitchAxis());
		assertTrue(sensor.getReverseDirection());
		assertEquals(0, sensor.getAdjustAngle());

		// a field with no closing colon, and an empty string, change nothing
		sensor.parseCurrentGameDataString("x:T:F:30");
		assertEquals(0, sensor.getAdjustAngle());
		sensor.parseCurrentGameDataString("");
		assertTrue(sensor.getSwitchAxis());
	}
}
