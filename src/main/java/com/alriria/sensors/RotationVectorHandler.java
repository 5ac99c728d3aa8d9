/*
 * Converts rotation-vector events into a heading, pitch and roll in degrees. The first event
 * records the starting heading; later events add the change in heading, taken the short way round,
 * to a running total that a moving average smooths into orientation, so orientation is relative to
 * the start. Heading changes are ignored while pitch exceeds 35 degrees and for 40 events after,
 * and steps above 5 degrees are absorbed by moving the reference 5 degrees per event.
 * setOrientationSensitivity sets how many values the average spans.
 */
package com.alriria.sensors;

import android.annotation.TargetApi;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import com.alriria.util.AverageBuffer;
import com.alriria.util.MathUtil;

public class RotationVectorHandler extends SensorHandler {

	private static final String LOG_TAG = "RotationVectorHandler";

	private static final String SENSOR_NAME = "Rotation Vector";
	private static final int ORIENTATION_AVERAGE_SIZE = 10;

	float delta;

	/** Holds Sensor Values from a Sensor */
	private float[] rotationVector;

	private float[] values = new float[3];
	private float[] previousValues = new float[values.length];
	private float[] rotationMatrix = new float[9];
	private float[] adjustedRotationMatrix = new float[9];

	private float orientationOffset = 0;
	private boolean orientationInitialized = false;
	private float currentOrientation = 0;
	private float lastOrientation = 0;

	private int ignoreOrientationCount = 0;

	private AverageBuffer orientationAverage = new AverageBuffer( ORIENTATION_AVERAGE_SIZE );  

	private static final float MAX_ORIENTATION_PITCH = 35.0f;
	private static final float MAX_SENSOR_CHANGE = 5.0f;

	@Override
	public int getSensorType() {
		return Sensor.TYPE_ROTATION_VECTOR;
	}

	@Override
	protected void handleSensorEvent(SensorEvent event, long timeElapsed) {
		handleRotationVectors(event, timeElapsed);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void handleRotationVectors(SensorEvent event, long timeElapsed) {
		int accuracy = event.accuracy;

		rotationVector = event.values.clone();

		SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);

		// Remapping with AXIS_X and AXIS_Z gives angles for a device held upright rather than
		// lying flat; getOrientation then fills azimuth, pitch and roll in radians.
		SensorManager.remapCoordinateSystem(rotationMatrix,
				SensorManager.AXIS_X, SensorManager.AXIS_Z,
				adjustedRotationMatrix);
		SensorManager.getOrientation(adjustedRotationMatrix, values);

		for (int i = 0; i < values.length; i++) {
			values[i] = MathUtil.radiansToDegrees( values[i] );
		}

		pitch = values[1];
		roll = values[2];

		if (orientationInitialized == false) {

			orientationAverage.clear();

			// Reset
			orientation = 0;
			orientationDelta = 0;

			currentOrientation = 0;
			lastOrientation = 0;

			// The raw heading is only logged and stored as the reference; orientation itself
			// starts at zero.
			orientationOffset = values[0];
			previousValues[0] = values[0];
			previousValues[1] = values[1];
			previousValues[2] = values[2];
			Log.i(LOG_TAG, "OrientationOffset: "+orientationOffset);

			orientationInitialized = true;

		} else {

			// Init previous delta, if falling over, don't flip orientation.
			if (pitch <= MAX_ORIENTATION_PITCH) {

				if (ignoreOrientationCount <= 0) {
					// Example: previous 170 and now -175 gives -345, corrected to +15.
					delta = values[0] - previousValues[0];
					// Across the +180/-180 seam the turn is the short way round.
					if (delta > 180) {
						delta -= 360;
					} else if (delta < -180) {
						delta += 360;
					}
				} else {
					// Ignore
					delta = 0;
					ignoreOrientationCount--;
				}

			} else {
				// Ignore
				delta = 0;
				// Every steep event restarts the countdown; the zero delta still passes the limit
				// below, so the reference follows the real heading and turns made while tilted are
				// never counted.
				ignoreOrientationCount = 40;
			}

			// Limit change
			if (Math.abs(delta) <= MAX_SENSOR_CHANGE) {

				// Example: with reference 0 and a steady reading of 12, the reference moves to 5,
				// then 10, and only the final 2 of the 12 degrees reach currentOrientation.
				currentOrientation += delta;
				orientationAverage.add(currentOrientation);

				lastOrientation = orientation;
				orientation = orientationAverage.getAverage();
				// orientation is the mean of the buffered totals, and orientationDelta is how far
				// that mean moved this event.
				orientationDelta = orientation - lastOrientation;

				previousValues[0] = values[0];

			} else {

				// Limit change			
				if (delta > 0) {
					previousValues[0] += MAX_SENSOR_CHANGE;
				} else {
					previousValues[0] -= MAX_SENSOR_CHANGE;					
				}
			}
		} // init

		// Pitch and roll deltas use the raw previous readings and are not gated like the heading.
		pitchDelta =  values[1] - previousValues[1];
		rollDelta = values[2] - previousValues[2];

		previousValues[1] = values[1];
		previousValues[2] = values[2];
	} // handleRotationVectors

	@Override
	public String getSensorName() {
		return SENSOR_NAME;
	}

	public void setOrientationSensitivity(float sensitivity) {
		// Higher sensitivity gives a shorter average: 0.5 gives 0.5 × 10 × 2 = 10 values, 0.75
		// gives 5, and 1 or more falls below 1 and is raised to 1. The buffer is resized only when
		// the size changes.
		int size = (int) ((1.0f - sensitivity) * ORIENTATION_AVERAGE_SIZE * 2.0f);
		if (size < 1) {
			size = 1;
		}
		if (size != orientationAverage.size()) {
			Log.i(LOG_TAG, "Set Orientation Average Buffer Size: "+size);
			orientationAverage.setSize(size);
		}
	}
	
}
