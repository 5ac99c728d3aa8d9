/*
 * Integrates gyroscope rates into pitch, orientation and roll: each event multiplies the rates by
 * the time since the last event and converts them to degrees turned during that step. Pitch and
 * roll add those steps directly, while the Y-axis step that drives orientation first has a bias
 * subtracted. The bias is learned in a calibration phase that needs more than 2 seconds of
 * wall-clock time and more than 20 events, then kept current every second from a ring buffer of
 * slew-limited readings. startCalibration and setCalibrationMode reset parts of this state, and
 * setOrientationSensitivity scales the orientation step.
 */
package com.alriria.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.Log;

import com.alriria.util.MathUtil;

import java.util.Date;

public class GyroHandler extends SensorHandler {

	private static final String LOG_TAG = "GyroHandler";

	private static final String SENSOR_NAME = "Gyro";
	private static final int GYRO_CALIBRATION_CYCLES = 5;
	private static final long GYRO_CALIBRATION_TIME = 2 * 1000; // 2 seconds
	private static final int MIN_ORIENTATION_BUFFER_SIZE = 20;
	private static final int ORIENTATION_BUFFER_SIZE_MULTIPLIER = 3;
	private static final long ADJUSTMENT_INTERVAL = 1000;
	private static final float MAX_GYRO_CHANGE = 90.0F;
	private static final float MIN_GYRO_CHANGE = 0.01F;
	private static final float MAX_ORIENTATION_DIFF = 0.003F;
	private static final float MAX_ORIENTATION_SLOPE = 0.15F;
	private static final float GYRO_ADJUST = (200000.0F);

	private static final int ORIENTATION_SMOOTH_BUFFER_SIZE = 2;

	private float [] values = new float[3];
	private float [] previousValues = new float[values.length];
	private float [] valueBaseline = new float[values.length];
	private float adjustment = 0;
	private float diff = 0;
	private float delta = 0;

	private float[] orientationSmoothBuffer = new float[ORIENTATION_SMOOTH_BUFFER_SIZE];
	private int orientationSmoothBufferIndex = 0;

	private int orientationHistoryIndex = 0;
	private float[] orientationHistory;
	private float orientationAverage = 0;
	private float lastOrientationValue = 0;
	private float orientationAvgTotal = 0;

	private int gyroCalibrationCount = 0;
	private boolean gyroCalibrated = true;

	private float orientationAdjustment = 0;

	private boolean gyroOrientationCalibrated = false;
	private long firstEventTime = 0;
	private float orientationInitTotal = 0;
	private int orientationValuesCounted = 0;
	private int orientationAvgBufferSize = 0;
	private float orientationInitAvg = 0;

	private float previousOrientationValue = 0.0f;

	private long timeSinceAdjustment = 0;
	private float orientationSensitivity = 0.5f;

	private boolean calibrationMode = false;

	// Smoothing
    private boolean orientationSmoothBufferInitialized = false;

	@Override
	public int getSensorType() {
		return Sensor.TYPE_GYROSCOPE;
	}

	@Override
	protected void handleSensorEvent(SensorEvent event, long timeElapsed) {

		// This time step's delta rotation to be multiplied by the
		// current rotation
		// after computing it from the gyro sample data.
		// axis of rotation from gyro data.
		final float dT = (timeElapsed) * NS2S;

		timeSinceAdjustment += timeElapsed;

		// Rate in rad/s times seconds gives the angle turned during this step, converted to
		// degrees below; 0.5 rad/s over 20 ms is 0.01 rad, about 0.57 degrees.
		values[0] = event.values[0] * dT;
		values[1] = event.values[1] * dT;
		values[2] = event.values[2] * dT;
		
		float orientationValue = event.values[1];
		// The Y rate's change per second since the previous event; readings whose slope exceeds
		// 0.15 count as real motion and are left out of every bias average.
		float orientationSlope = Math.abs((orientationValue - previousOrientationValue) / dT);

		for (int i=0; i<values.length; i++) {
			values[i] = MathUtil.radiansToDegrees(values[i]);				
		}

		// Calibrate Gyro Orientation Average
		if (gyroOrientationCalibrated == false || calibrationMode == true) {
			
			// Calibration timing uses wall-clock time, not event timestamps; the first event of a
			// calibration only records the start time.
			Date date = new Date();
			long currentTime = date.getTime();

			if (firstEventTime == 0) {
				firstEventTime = currentTime;
			} else {

				if (gyroOrientationCalibrated == false) {
					// Counts every event after the first, steep or not; when calibration completes
					// this count becomes the length of the history ring.
					orientationAvgBufferSize ++;						
				}				

				// Calculate average of orientation before determining
				// Init average
				if (orientationSlope <= MAX_ORIENTATION_SLOPE) {
					// In calibration mode this running mean of steady per-step values keeps
					// updating, and the branch further down copies it into orientationAdjustment
					// on each event.
					orientationValuesCounted++;
					orientationInitTotal += values[1];
					orientationInitAvg = orientationInitTotal / (float)orientationValuesCounted;
				}

				if (gyroOrientationCalibrated == false) {

					long timeElapsedCalibration = (currentTime - firstEventTime);

					// Only begin orientation calibration after elapsed time
					if (timeElapsedCalibration > GYRO_CALIBRATION_TIME && orientationAvgBufferSize > MIN_ORIENTATION_BUFFER_SIZE) {

						// At 50 events per second, calibration ends after about 100 events and the
						// ring gets about 100 slots, all filled with the initial mean so the first
						// averages start from it.
						gyroOrientationCalibrated = true;

						orientationAdjustment = orientationInitAvg;	
						orientationAvgTotal = orientationInitTotal;
						Log.i(LOG_TAG, "Gyro Orientation Calibrated: "+orientationAvgBufferSize+", "+orientationInitAvg);				

						// Initialize Orientation History Buffer with average orientation
						orientationHistory = new float[orientationAvgBufferSize];
						for (int i=0; i<orientationHistory.length; i++) {
							orientationHistory[i] = orientationInitAvg;
						}
					}
				}
			} // end calibrate orientation average	
		}

		for (int i = 0; i < values.length; i++) {

			if (timeElapsed > 0) {			

				// Adjust baseline
				if (i == 1) {

					// Gyro Calibrated
					if (gyroOrientationCalibrated == true && calibrationMode == false) {

						if (orientationSlope <= MAX_ORIENTATION_SLOPE) {

							// Keep track of the last 'n' most recent orientation values
							float orientationDiff = values[1] - lastOrientationValue;
							
							if (orientationHistoryIndex >= orientationHistory.length) {
								orientationHistoryIndex = 0;
								orientationAvgBufferSize = orientationHistory.length;
							}
							
							// Did the orientation value change (compared to last value)?
							if (orientationDiff > MAX_ORIENTATION_DIFF) {
								orientationHistory[orientationHistoryIndex] = lastOrientationValue + MAX_ORIENTATION_DIFF;
							} else if (orientationDiff < -MAX_ORIENTATION_DIFF) {
								orientationHistory[orientationHistoryIndex] = lastOrientationValue - MAX_ORIENTATION_DIFF;
							} else {
								orientationHistory[orientationHistoryIndex] = values[1];
							}

							lastOrientationValue = orientationHistory[orientationHistoryIndex];

							orientationHistoryIndex++;
							if (orientationHistoryIndex >= orientationAvgBufferSize) {
								orientationHistoryIndex = 0;
							}

							float totalValues = 0.0f;	
							for (int j=0; j<orientationHistory.length; j++) {
								totalValues += orientationHistory[j];
							}

							// Mean over the whole ring, whose length equals
							// orientationAvgBufferSize once calibration has completed.
							orientationAverage = totalValues / (float) orientationAvgBufferSize;

							// Recalibrate baseline every n seconds (the interval is in ms, event time
							// in ns)
							if (timeSinceAdjustment >= ADJUSTMENT_INTERVAL * 1000000L) {
								timeSinceAdjustment = 0;
								orientationAdjustment = orientationAverage;
							}
						}
					} else {
						// Before calibration completes, or while calibration mode is on, the bias
						// follows the steady-sample mean, which is zero until a steady sample
						// arrives.
						orientationAverage = orientationInitAvg;
						orientationAdjustment = orientationAverage;
					}
				}
				
				// Per-event limit on how far the baseline may move: a 20 ms gap gives 200000 /
				// 20,000,000 ns = 0.01 degrees per event, and longer gaps allow less.
				adjustment = GYRO_ADJUST / timeElapsed;
				diff = (values[i] - valueBaseline[i]);

				// Restrict change
				if (diff > adjustment) {
					diff = adjustment;
				} else if (diff < -1.0f * adjustment) {
					diff = -1.0f * adjustment;
				}

				valueBaseline[i] += diff;
			}

			Math.abs(values[i]);
		}

		// Fills both smoothing slots with the first value so the first average is not pulled
		// toward zero.
		if (orientationSmoothBufferInitialized == false) {
			for (int i=0; i<orientationSmoothBuffer.length; i++) {
				orientationSmoothBuffer[i] = values[1];
			}
			orientationSmoothBufferInitialized = true;
		}

		// Smooth orientation (gyro spikes)
		float newOrientationValue = 0;
		if (orientationSmoothBuffer.length > 0) {
			// Averages the last two Y steps to soften single-event spikes: 0.4 and 0.6 give 0.5.
			orientationSmoothBuffer[orientationSmoothBufferIndex] = values[1];
			
			if (orientationSmoothBuffer.length > 1) {
				orientationSmoothBufferIndex ++;
				if (orientationSmoothBufferIndex >= orientationSmoothBuffer.length) {
					orientationSmoothBufferIndex = 0;
				}
			}
			
			for (int i=0; i<orientationSmoothBuffer.length; i++) {
				newOrientationValue += orientationSmoothBuffer[i];
			}
			
			newOrientationValue = newOrientationValue / (float)orientationSmoothBuffer.length;
		} else {
			newOrientationValue = values[1];
		}
		
		pitchDelta = -1.0F * values[0];
		// Bias-corrected, smoothed step scaled by sensitivity plus 0.4: smoothed 0.02, bias 0.01
		// and sensitivity 0.5 give -(0.01 × 0.9) = -0.009 degrees. Pitch and roll steps get no
		// bias correction.
		orientationDelta = -1.0F * (((newOrientationValue - orientationAdjustment) * (orientationSensitivity + 0.4f)));
		rollDelta = -1.0F * values[2];

		pitch += pitchDelta;
		orientation += orientationDelta;
		roll += rollDelta;

		// Holds the raw Y rate in rad/s, which the next event and getOrientationValueSlope compare
		// against.
		previousOrientationValue = orientationValue;
	} // end handleSensorEvent

	@Override
	public String getSensorName() {
		return SENSOR_NAME;
	}

	/**
	 * Compares against the raw rate from the last processed event; dT is in whatever unit the
	 * caller passes.
	 */
	public float getOrientationValueSlope(float orientationValue, long dT) {
		return (orientationValue - previousOrientationValue) / dT;
		
	}
	
	/**
	 * Restarts the initial calibration from the next event; orientationAdjustment is not cleared
	 * here but is overwritten by the steady-sample mean on each event until calibration completes
	 * again and the ring is rebuilt.
	 */
	public void startCalibration() {
		// Reset calibration
		gyroOrientationCalibrated = false;
		orientationAvgBufferSize = 0;
		firstEventTime = 0;
		orientationValuesCounted = 0;
		orientationInitTotal = 0;
		orientationInitAvg = 0;		
	}
	
	/**
	 * Entering the mode clears the steady-sample sum and count but leaves
	 * gyroOrientationCalibrated and the ring untouched; ring updates pause until the mode is
	 * switched off.
	 */
	public void setCalibrationMode(boolean calibrationOn) {
		Log.i(LOG_TAG, "Set Calibration Mode: "+calibrationOn);
		if (calibrationOn == true && calibrationMode == false) {
			Log.i(LOG_TAG, "Restart Calibration");
			// Reset
			orientationValuesCounted = 0;
			orientationInitTotal = 0;
		}
		calibrationMode = calibrationOn;		
	}

	public void setOrientationSensitivity(float sensitivity) {
		orientationSensitivity = sensitivity;
	}
}
