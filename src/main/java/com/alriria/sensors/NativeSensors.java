/*
 * Holds one process-wide instance that wraps a single OrientationSensor and exposes it through
 * static calls that forward to the instance. initSensors must run before the sensor exists; until
 * then, or if the sensor service is unavailable, every query returns 0, false or a zero array and
 * every control call does nothing. Lifecycle calls such as onResume, onPause and close pass
 * straight through to the sensor. It also hands out fixed dampening and minimum-change settings
 * for readers of pitch, roll and orientation, and implements OrientationInterface with an empty
 * callback.
 */
package com.alriria.sensors;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.util.Log;

import com.alriria.drawdown.DrawDownActivity;

public class NativeSensors implements OrientationInterface {

	private static final String LOG_TAG = "NativeSensors";
	/**
	 * Created on the first instance() call and kept from then on.
	 */
	private static NativeSensors sensorPluginInstance;
	/**
	 * Returned by getSensorData while no sensor exists; the same zero-filled array object is
	 * returned each time.
	 */
	private float[] emptyOrienationData = new float[3];

	private Context appContext;

	// Native Sensors
	private OrientationSensor orientationSensor;
	
	/**
	 * Constructor defaults; once a sensor is created the minimum pitch and roll changes become 0,
	 * so before init the getters report 0.5 and 0.2.
	 */
	private float pitchDampen = 1.0f;
	private float minPitchChange = 0.5f;
	private float rollDampen = 1.0f;
	private float minRollChange = 0.2f;

	private final static float ROLL_DAMPEN = 1.0f;
	private final static float MIN_ROLL_CHANGE = 0.2f;
	private final static float ROLL_MULTIPLIER = 0.5f; 

	private final static float PITCH_DAMPEN = 1.0f;
	private final static float MIN_PITCH_CHANGE = 0.5f;

	private final static float ORIENTATION_DAMPEN = 1.0f;
	private final static float MIN_ORIENTATION_CHANGE = 0.0f;
	private final static float MAX_ORIENTATION_CHANGE = 60.0f;
	private final static float ORIENTATION_ADJUST = 180.0f;
	private final static int ORIENTATION_HISTORY_SIZE = 0;

	private float orientationDampen = 1.0f;
	private float minOrientationChange = MIN_ORIENTATION_CHANGE;
	private float maxOrientationChange = MAX_ORIENTATION_CHANGE;
	private int orientationHistorySize = 0;
	private boolean disableCompass = false;
	
	private NativeSensors() {
	}

	// Singleton pattern, there is only a single instance of this plugin.
	public static NativeSensors instance() {
		if (sensorPluginInstance == null) {
			sensorPluginInstance = new NativeSensors();
		}
		return sensorPluginInstance;
	}

	public static void init(Context context, Activity activity) {
		NativeSensors.instance().initSensors(context, activity);
	}
	
	public static void close() {
		NativeSensors.instance().unregisterSensor();
	}

	public static void onResume() {
		NativeSensors.instance().onAppResume();
	}

	public static void onPause() {
		NativeSensors.instance().onAppPause();
	}

	public void onAppResume() {
		if (orientationSensor != null) {
			orientationSensor.onResume();
		}
	}
	
	public void onAppPause() {
		if (orientationSensor != null) {
			orientationSensor.onPause();
		}
	}
	
	public void initSensors(Context context, Activity activity) {
		// The application context is stored instead of the passed one so the stored reference is
		// not tied to a single activity; a null context throws NullPointerException here.
		Context newAppContext = context.getApplicationContext();
		
		if (newAppContext != appContext) {
			appContext = newAppContext;
		}

		// Check for System Service
		if (appContext != null) {

			SensorManager sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
			
			if (sensorManager != null) {

				Log.i(LOG_TAG, "Create Orientation Sensor");			
				// Always rotation-vector mode; each call replaces any sensor object an earlier
				// call created.
				orientationSensor = new OrientationSensor(appContext, activity, null, sensorManager, OrientationSensor.SENSOR_MODE_ROTATION_VECTOR);

				// The activity link is set only when the passed context is that activity type;
				// instanceof already rules out null.
				if (context != null && context instanceof DrawDownActivity) {
					orientationSensor.drawdownActivity = (DrawDownActivity)context;
				}
				
				// Dampen variables
				pitchDampen = PITCH_DAMPEN;
				minPitchChange = 0.0f; 
				rollDampen = ROLL_DAMPEN;
				minRollChange = 0.0f;
				
			} else {
				Log.i(LOG_TAG, "Native Sensors: SensorManager is null");
			}
		} else {
			Log.i(LOG_TAG, "Native Sensors: App Context is null");
		}
	}

	public void unregisterSensor() {
		if (orientationSensor != null) {
			orientationSensor.unregisterListener();
		}
	}

	// Orientation Sensor events
	@Override
	public void onOrientationChange(float orientation, float pitch, float roll) {
	}

	public boolean hasGyroscope() {
		return (orientationSensor != null) ? orientationSensor.hasGyroscope() : false;
	}
	
	public boolean hasCompass() {
		return (orientationSensor != null) ? orientationSensor.hasCompass() : false;
	}
	
	public boolean hasHeadTracking() {
		return (orientationSensor != null) ? orientationSensor.hasHeadTracking() : false;
	}

	/**
	 * Logs and returns the flag, which nothing in this class changes, so it is always false.
	 */
	public boolean disableCompass() {
		Log.i(LOG_TAG, "Disable Compass: " + disableCompass);
		return disableCompass;
	}
	
	public float getOrientation() {
		return (orientationSensor != null) ? orientationSensor.getOrientation() : 0.0f;
	}

	public float getPitch() {
		return (orientationSensor != null) ? orientationSensor.getPitch() : 0.0f;
	}

	public float getRoll() {
		return (orientationSensor != null) ? orientationSensor.getRoll() : 0.0f;
	}

	// Sensor values
	public float[] getSensorData() {
		return (orientationSensor != null) ? orientationSensor.getSensorData() : emptyOrienationData;
	}

	public float getPitchDampen() {
		return pitchDampen;
	}
	
	public float getMinPitchChange() {
		return minPitchChange;
	}
	
	public float getRollDampen() {
		return rollDampen;
	}
	
	public float getMinRollChange() {
		return minRollChange;
	}
	
	public float getRollMultiplier() {
		return ROLL_MULTIPLIER;
	}
	
	public float getOrientationDampen() {
		return orientationDampen;
	}
	
	public float getMinOrientationChange() {
		return minOrientationChange;
	}

	public float getMaxOrientationChange() {
		return maxOrientationChange;
	}
	
	public int getOrientationHistorySize() {
		return orientationHistorySize;
	}
		
	/**
	 * Fixed at 180 whether or not init has run.
	 */
	public float getOrientationAdjust() {
		return ORIENTATION_ADJUST;
	}
	
	public void testPlugin() {
		Log.i(LOG_TAG, "Test Plugin");
	}
	
	/**
	 * Calibration and sensitivity calls made before init are dropped, not queued.
	 */
	public static void startCalibration() {
		NativeSensors.instance().startSensorCalibration();
	}
	
	private void startSensorCalibration() {
		if (orientationSensor != null) {
			orientationSensor.startCalibration();
		}
	}
	
	public static void setCalibrationMode(boolean calibrationOn) {
		NativeSensors.instance().setCalibration(calibrationOn);		
	}
	
	private void setCalibration(boolean calibrationOn) {
		if (orientationSensor != null) {
			orientationSensor.setCalibrationMode(calibrationOn);
		}
	}
	
	public static void setOrientationSensitivity(float sensitivity) {
		NativeSensors.instance().setSensorOrientationSensitivity(sensitivity);		
	}
	
	private void setSensorOrientationSensitivity(float sensitivity) {
		if (orientationSensor != null) {
			orientationSensor.setOrientationSensitivity(sensitivity);
		}
	}
	
	/**
	 * The static availability checks report false until init has created the sensor.
	 */
	public static boolean gyroscopeAvailable() {
		return NativeSensors.instance().hasGyroscope();		
	}
	
	public static boolean headTrackingAvailable() {
		return NativeSensors.instance().hasHeadTracking();		
	}
	
}
