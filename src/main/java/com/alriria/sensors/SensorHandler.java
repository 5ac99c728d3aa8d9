/*
 * Base for the sensor handlers: the public entry takes each event, works out the nanoseconds since
 * the previous one and passes both to the subclass, which writes the six public fields that
 * callers read. The first event only seeds the timestamp.
 */
package com.alriria.sensors;

import android.hardware.SensorEvent;

public abstract class SensorHandler {

	private static final String LOG_TAG = "SensorHandler";

	// Nanosecond to second conversion
	protected static final float NS2S = 1.0f / 1000000000.0f;
	protected static final float EPSILON = 0.001f;
	
	// Sensor data from processed SensorEvents
	public float orientation = 0;
	public float pitch = 0;
	public float roll = 0;
	public float orientationDelta = 0;
	public float pitchDelta = 0;
	public float rollDelta = 0;

	private long lastTimestamp = 0;
	private boolean timestampInitialized = false;
	
	// Event specific variables
	private float[] valueBaseline = new float[3];
	
	/**
	 * Receive a SensorEvent.
	 * @param event
	 */
	public void handleSensorEvent(SensorEvent event) {
		// Null events are skipped without moving the stored timestamp, and the first event is
		// never passed to the subclass.
		if (event != null) {
			if (timestampInitialized) {
				// The gap comes from event timestamps in nanoseconds; GyroHandler converts it to
				// seconds with NS2S.
				long timeElapsed = event.timestamp - lastTimestamp;
				handleSensorEvent(event, timeElapsed);
			} else {
				timestampInitialized = true;
			}
			lastTimestamp = event.timestamp;
		}
	}
	
	protected abstract void handleSensorEvent(SensorEvent event, long timeElapsed);
	
	public abstract int getSensorType();
	public abstract String getSensorName();
}
