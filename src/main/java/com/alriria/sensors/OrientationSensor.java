/*
 * Turns Android sensor events into orientation (heading), pitch and roll angles in degrees,
 * optionally blended with head-tracking angles. The constructor probes which sensors exist,
 * registers this object as listener for the accelerometer, gyroscope and rotation vector when
 * present, and only then derives the pitch, roll and orientation modes from that availability.
 * onSensorChanged first passes each event to a per-type handler, then copies the handler's pitch,
 * roll or orientation delta into the volatile angle fields, applying the reverse-direction and
 * adjust-angle calibration. The result is pushed to an OrientationInterface when one is set, and
 * getSensorData reads the same fields for polling callers. onResume and onPause pair the
 * head-tracking listener registration, while unregisterListener removes the sensor listeners.
 */
package com.alriria.sensors;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import com.amazon.headtracking.HeadTrackingEvent;
import com.amazon.headtracking.HeadTrackingListener;
import com.amazon.headtracking.HeadTrackingManager;
import com.alriria.drawdown.DrawDownActivity;
import com.alriria.util.DeviceUtil;
import com.alriria.util.MathUtil;
import com.alriria.util.Util;

import java.util.List;

/**
 * Implements both listener interfaces so one instance can be registered with SensorManager and
 * with the head-tracking manager.
 */
public class OrientationSensor implements
		SensorEventListener, HeadTrackingListener {

	/**
	 * Chosen by determinePitchMode; the disabled mode also lets orientation and roll update at any
	 * pitch.
	 */
	private static final int PITCH_MODE_ACCELEROMETER = 0;
	private static final int PITCH_MODE_DISABLED = 1;
	private float accelPitch;
	private float gyroPitch;

	private static final int ROLL_MODE_ACCELEROMETER = 0;
	private static final int ROLL_MODE_DISABLED = 1;
	private float accelRoll;

	/**
	 * Volatile, like the other mode, calibration and angle fields, so a write made on one thread
	 * is seen by another without locking; the constructor replaces this initial value.
	 */
	private volatile int orientationMode = ORIENTATION_MODE_GYRO;
	/**
	 * Public sensor-mode codes stored in sensorMode and named by getSensorModeString;
	 * getDefaultSensorMode only returns ORIENTATION or ACCELEROMETER_ONLY.
	 */
	public static final int SENSOR_MODE_ORIENTATION = 0;
	public static final int SENSOR_MODE_ROTATION_VECTOR = 1;
	public static final int SENSOR_MODE_ROTATION_MATRIX = 2;
	public static final int SENSOR_MODE_ACCELEROMETER_ONLY = 3;

	private volatile int pitchMode = PITCH_MODE_ACCELEROMETER;
	private volatile int rollMode = ROLL_MODE_ACCELEROMETER;

	/**
	 * In gyro mode each gyroscope event adds the gyro handler's delta to orientation; in compass
	 * mode rotation-vector events add that handler's delta; in disabled mode orientation is not
	 * changed.
	 */
	private static final int ORIENTATION_MODE_GYRO = 0;
	private static final int ORIENTATION_MODE_COMPASS = 1;
	private static final int ORIENTATION_MODE_DISABLED = 2;

	/**
	 * Indices into orientationComponents, which the constructor sets to weights 0 and 1.
	 */
	private static final int ORIENTATION_COMPONENT = 0;
	private static final int GYRO_COMPONENT = 1;

	private float lastOrientation;
	private float lastOrientationDiff;
	private float lastSampledOrientation;
	private float lastSampledRoll;
	public DrawDownActivity drawdownActivity;

	/** Orientation offset. */
	private float orientationOffset = 0;

	/**
	 * mGravity and mGeomagnetic hold the latest cloned accelerometer and magnetic readings;
	 * getRotationMatrixValues needs both before it can build a matrix.
	 */
	private float[] mGravity, mGeomagnetic, mRotationVector;
	/**
	 * Reused by getSensorData, so every caller gets the same array and its contents change on the
	 * next call.
	 */
	private float[] sensorData = new float[3];

	/**
	 * timestamp is the previous gyroscope event time in nanoseconds; until the first event sets
	 * timestampInitialized, getGyroscopeValues returns zeros.
	 */
	private final float[] deltaRotationVector = new float[4];
	private long timestamp = 0;
	private boolean timestampInitialized = false;

	private static final String LOG_TAG = "OrientationSensor";

	private OrientationInterface orientationInterface;
	private SensorManager sensorManager;
	private Context context;
	private Activity activity;

	/**
	 * Calibration set by parseCurrentGameDataString or the setters and applied to pitch in
	 * onSensorChanged.
	 */
	private volatile boolean switchAxis = false;
	private volatile boolean reverseDirection = false;
	private volatile int adjustAngle = 0;

	private Integer screenRotation = 0;

	/**
	 * Current angles in degrees, written in onSensorChanged and read by the getters and
	 * getSensorData.
	 */
	private volatile float orientation;
	private volatile float pitch;
	private volatile float roll;
	private volatile float previousCompassOrientation;
	private volatile float previousOrientation;
	private volatile float compassOrientation;
	private volatile float tempRoll;
	
	private volatile float lastValidOrientation;
	private volatile float lastValidCompassOrientation;

	private boolean compassAvailable = false;
	private boolean noCompass = false;
	private boolean noAccelerometer = false;
	private boolean gyroscopeAvailable = false;
	private boolean rotationVectorAvailable = false;
	private boolean accelerometerAvailable = false;
	private boolean headTrackingAvailable = false;

	private int sensorMode = SENSOR_MODE_ROTATION_VECTOR;

	/**
	 * Kept as Object and cast to HeadTrackingManager only inside onResume and onPause, after a
	 * null check.
	 */
	private Object headTrackingManager;

	/**
	 * Head angles in degrees from onHeadTrackingEvent; getSensorData clamps them to ±10.
	 */
	private float headAngleX = 0.0f;
	private float headAngleY = 0.0f;
	private static final float MAX_HEAD_ANGLE_Y = 10.0f;
	private static final float MAX_HEAD_ANGLE_X = 10.0f;

	/**
	 * Reused buffers for the 3x3 rotation matrix and its remapped copy.
	 */
	private float[] mRotationMatrix = new float[9];
	private float[] mAdjustedRotationMatrix = new float[9];

	private static final int ORIENTATION_BUFFER_SIZE = 0;
	private double[] orientationBuffer = new double[ORIENTATION_BUFFER_SIZE];
	private int orientationIndex = 0;
	private boolean orientationBufferFilled = false;

	/**
	 * lowPass moves each output value 15% of the way toward the input; for example, output 0 and
	 * input 10 give 1.5.
	 */
	private static final float ALPHA = 0.15f;

	private boolean orientationInitialized = false;
	private boolean compassOrientationInitialized = false;

	private float deltaOrientation = 0;
	private long lastTimestamp = 0;

	/**
	 * Divided by the gyroscope event interval in nanoseconds to get the bias step; a 20 ms
	 * interval (20,000,000 ns) gives 200000 / 20000000 = 0.01 degrees.
	 */
	private static final float ORIENTATION_COMPASS_ADJUST = 800000f;
	private static final float ORIENTATION_GYRO_ADJUST = 200000f;

	private static final float ORIENTATION_CORRECTION_RATE = 0f;

	/**
	 * Defaults for maxPitch and minPitch: orientation and roll only update while pitch is strictly
	 * between -45 and 55.
	 */
	private static final float MAX_PITCH = 55.0f;
	private static final float MIN_PITCH = -45.0f;
	private static final float NO_GYRO_MAX_PITCH = 30.0f;

	private static final float EPSILON = 0.001f;
	/**
	 * Sensor timestamps are in nanoseconds, so multiplying by this gives seconds.
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;
	/**
	 * gyroYHistoryPos counts up while it is at most length/10 = 100, so it stops at 101 and
	 * gyroYHistoryFull is set from then on.
	 */
	private float[] gyroYHistory = new float[1000];
	private int gyroYHistoryPos = 0;
	private boolean gyroYHistoryFull = false;

	/**
	 * A magnetic heading within 3 degrees of the last one is replaced by the last one; for
	 * example, 120 followed by 121.5 stays 120, while 124 is accepted.
	 */
	private static final float MAX_AVERAGING_DELTA = 3.0f;
	/**
	 * Running estimate of gyroscope Y bias in degrees per event, subtracted from each Y reading in
	 * getGyroscopeValues.
	 */
	private float averageGyroY = 0.0f;

	private boolean useCompassAdjust = false;

	private int sensorErrorCount = 0;
	private int sensorErrorChecks = 0;
	private float errorRate = 0;

	private int rollSensorErrorCount = 0;
	private int rollSensorErrorChecks = 0;
	private float rollErrorRate = 0;
	private float rvRoll;

	private float maxPitch = MAX_PITCH;
	private float minPitch = MIN_PITCH;
	private int surpressBounceCount = 0;

	/**
	 * Running sums of the gyro handler's orientation and roll deltas; gyroRotationDelta scales the
	 * heading passed to the interface.
	 */
	private float gyroRotationDelta = 0f;
	private float gyroRollDelta = 0f;

	/**
	 * Each handler parses events of one sensor type; onSensorChanged reads their public fields
	 * right after calling handleSensorEvent.
	 */
	private RotationVectorHandler rotationVectorHandler = new RotationVectorHandler();

	private GyroHandler gyroHandler = new GyroHandler();

	private AccelerometerHandler accelerometerHandler = new AccelerometerHandler();

	private float[] orientationComponents = new float[2];

	private float orientationComponentTotal = 0f;

	public float zVel = 0;

	private float rollDelta = 0f;

	/**
	 * The order matters: the rotation vector is dropped before registration when it has no
	 * gyroscope or compass, and the modes are derived only after registration. A null
	 * orientationInterface makes onSensorChanged skip the callback.
	 */
	public OrientationSensor(Context context, Activity activity,
			OrientationInterface orientationInterface,
			SensorManager sensorManager, int sensorModeToSet) {
		this.context = context;
		this.activity = activity;
		this.orientationInterface = orientationInterface;
		this.sensorManager = sensorManager;
		this.sensorMode = sensorModeToSet;

		orientationComponents[ORIENTATION_COMPONENT] = 0f;
		orientationComponents[GYRO_COMPONENT] = 1f;

		accelerometerAvailable = accelerometerAvailable(sensorManager);
		gyroscopeAvailable = gryoscopeAvailable(sensorManager);
		compassAvailable = compassAvailable(sensorManager);
		rotationVectorAvailable = rotationVectorAvailable(sensorManager);
		headTrackingAvailable = false;

		// Any Exception or Error from createInstance is logged, and headTrackingAvailable then
		// stays false with the manager left null, so onResume and onPause do nothing.
		if (Util.isAmazonMarket(context)) {

			try {

				headTrackingManager = HeadTrackingManager
						.createInstance(activity);
				headTrackingAvailable = true;
				Log.i(LOG_TAG, "Head Tracking Enabled");
			} catch (final IllegalArgumentException e) {
				Log.i(LOG_TAG,
						"No HeadtrackingManager is available for this application",
						e);
			} catch (final Exception e) {
				Log.i(LOG_TAG, "Exception getting head tracking manager", e);
			} catch (final Error e) {
				Log.i(LOG_TAG, "Error getting head tracking manager", e);
			}

		}

		Log.i(LOG_TAG, "Gryroscope Available: " + gyroscopeAvailable);
		Log.i(LOG_TAG, "Rotation Vector Available: " + rotationVectorAvailable);
		Log.i(LOG_TAG, "Accelerometer Available: " + accelerometerAvailable);
		Log.i(LOG_TAG, "Compass Available: " + compassAvailable);

		// The rotation vector is only used when a gyroscope or compass exists
		if ((!gyroscopeAvailable) && (!compassAvailable)) {
			rotationVectorAvailable = false;
		}

		// This only reads the screen rotation; the calibration string is loaded separately through
		// parseCurrentGameDataString.
		readSensorCalibrationData();

		// registerSensor's return value is ignored here, because each call is guarded by the
		// matching availability flag.
		if (accelerometerAvailable) {
			registerSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (gyroscopeAvailable) {
			registerSensor(Sensor.TYPE_GYROSCOPE);
		}
		if (rotationVectorAvailable) {
			registerSensor(Sensor.TYPE_ROTATION_VECTOR);
		}

		// set pitch/roll AFTER registration
		pitchMode = determinePitchMode();
		rollMode = determineRollMode();

		// set orientation sensor AFTER sensor registration
		orientationMode = determineOrientationMode();
	}

	/**
	 * Builds the sensor without an interface; setInterface can attach one later.
	 */
	public OrientationSensor(Context context, Activity activity,
			SensorManager sensorManager, int sensorModeToSet) {
		this(context, activity, null, sensorManager, sensorModeToSet);
	}

	/**
	 * Registers this object for head-tracking events. Failures are logged and not rethrown, so
	 * resume continues without head tracking.
	 */
	public void onResume() {

		if (Util.isAmazonMarket(context) && headTrackingManager != null) {

			try {

				HeadTrackingManager headTracker = (HeadTrackingManager) headTrackingManager;
				headTracker.registerListener(this);

			} catch (final Exception e) {
				Log.e(LOG_TAG, "Exception registering Head Tracking Manager", e);
			} catch (final Error e) {
				Log.e(LOG_TAG, "Error registering Head Tracking Manager", e);
			}

		}

	}

	/**
	 * Mirrors onResume by removing the head-tracking listener under the same conditions.
	 */
	public void onPause() {

		if (Util.isAmazonMarket(context) && headTrackingManager != null) {

			try {

				HeadTrackingManager headTracker = (HeadTrackingManager) headTrackingManager;
				headTracker.unregisterListener(this);

			} catch (final Exception e) {
				Log.e(LOG_TAG, "Exception unregistering Head Tracking Manager",
						e);
			} catch (final Error e) {
				Log.e(LOG_TAG, "Error unregistering Head Tracking Manager", e);
			}

		}
	}

	private int determinePitchMode() {

		if (accelerometerAvailable) {
			return PITCH_MODE_ACCELEROMETER;
		} else {
			return PITCH_MODE_DISABLED;
		}
	}

	private int determineRollMode() {

		if (accelerometerAvailable) {
			return ROLL_MODE_ACCELEROMETER;
		} else {
			return ROLL_MODE_DISABLED;
		}
	}

	/**
	 * The gyroscope is preferred over the rotation vector; rotationVectorAvailable has already
	 * been cleared when there is neither a gyroscope nor a compass.
	 */
	private int determineOrientationMode() {
		if (this.gyroscopeAvailable) {
			return ORIENTATION_MODE_GYRO;
		} else if (rotationVectorAvailable) {
			return ORIENTATION_MODE_COMPASS;
		} else {
			return ORIENTATION_MODE_DISABLED;
		}
	}

	/**
	 * Returns ACCELEROMETER_ONLY when there is no legacy TYPE_ORIENTATION sensor. If the sensor
	 * service itself is null, it returns ORIENTATION.
	 */
	public static int getDefaultSensorMode(Context context) {
		int result = SENSOR_MODE_ORIENTATION;

		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			if (sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) == null) {
				result = SENSOR_MODE_ACCELEROMETER_ONLY;
			}
		}

		return result;
	}

	/**
	 * Registers at SENSOR_DELAY_GAME rate and returns true only when a default sensor of that type
	 * exists.
	 */
	public boolean registerSensor(int type) {

		boolean returnVal = false;
		Sensor sensor = sensorManager.getDefaultSensor(type);

		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
			returnVal = true;
		}

		return returnVal;
	}

	public void logAvailableSensors(SensorManager sensorManager) {

		Log.i(LOG_TAG, "List Available Sensors:");
		Log.i(LOG_TAG, "Accelerometer Type: " + Sensor.TYPE_ACCELEROMETER);
		Log.i(LOG_TAG, "Gryoscope Type: " + Sensor.TYPE_GYROSCOPE);

		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : sensors) {
			Log.i(LOG_TAG, sensor.getName() + " " + sensor.getType());
		}
	}

	/**
	 * True when the platform lists at least one gyroscope.
	 */
	public boolean gryoscopeAvailable(SensorManager sensorManager) {

		List<Sensor> gyros = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
		if (gyros.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean compassAvailable(SensorManager sensorManager) {

		List<Sensor> sensors = sensorManager
				.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);

		return sensors.size() > 0;
	}

	/**
	 * Also requires the version from DeviceUtil to be GINGERBREAD or later; earlier versions
	 * always report false.
	 */
	public boolean rotationVectorAvailable(SensorManager sensorManager) {

		boolean available = false;
		int androidVersion = DeviceUtil.getAndroidVersion();
		if (androidVersion >= Build.VERSION_CODES.GINGERBREAD) {
			List<Sensor> sensors = sensorManager
					.getSensorList(Sensor.TYPE_ROTATION_VECTOR);
			if (sensors.size() > 0)
				available = true;
		}

		return available;
	}

	public boolean accelerometerAvailable(SensorManager sensorManager) {

		List<Sensor> sensors = sensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		return sensors.size() > 0;
	}

	public void readSensorCalibrationData() {

		screenRotation = DeviceUtil.getScreenRotation(context);
	}

	/**
	 * Fields are the text between consecutive colons. Text before the first colon and after the
	 * last colon is skipped, and fields after the third are read but ignored. Only the exact text
	 * T means true. For example, "v:T:F:15:" sets switchAxis true, reverseDirection false and
	 * adjustAngle 15. A bad number sets adjustAngle to 0, and a string with no colon changes
	 * nothing.
	 */
	public void parseCurrentGameDataString(String sensorCalibrationString) {

		if (sensorCalibrationString != null
				&& sensorCalibrationString.length() != 0) {

			Log.i(LOG_TAG, "Loading Sensor Calibration Data: "
					+ sensorCalibrationString);

			try {

				int currIndex = sensorCalibrationString.indexOf(':');
				int curr = sensorCalibrationString.indexOf(':', currIndex + 1);
				int count = 0;

				while (curr >= 0) {

					String data = sensorCalibrationString.substring(
							currIndex + 1, curr);
					if (count == 0) {
						if (data.equals("T")) {
							switchAxis = true;
						} else {
							switchAxis = false;
						}
					} else if (count == 1) {
						if (data.equals("T")) {
							reverseDirection = true;
						} else {
							reverseDirection = false;
						}
					} else if (count == 2) {
						try {
							adjustAngle = Integer.parseInt(data);
						} catch (NumberFormatException e) {
							Log.e(LOG_TAG, "Exception reading adjustAngle", e);
							adjustAngle = 0;
						}
					}

					currIndex = curr;
					curr = sensorCalibrationString.indexOf(':', currIndex + 1);
					count++;
				}

			} catch (NumberFormatException e) {
				Log.e(LOG_TAG, "Exception Parsing Sensor Calibration String", e);
			}

			Log.i(LOG_TAG, "Switch Axis: " + switchAxis
					+ ",Reverse Direction: " + reverseDirection
					+ ", Adjust Angle: " + adjustAngle);

		} else {
			Log.i(LOG_TAG, "No Sensor Calibration Data found, using defaults");
		}
	}

	public void setInterface(OrientationInterface orientationInterface) {
		this.orientationInterface = orientationInterface;
	}

	public void unregisterListener() {
		sensorManager.unregisterListener(this);
	}

	public boolean getSwitchAxis() {
		return switchAxis;
	}

	public void setSwitchAxis(boolean switchAxis) {
		this.switchAxis = switchAxis;
	}

	public boolean getReverseDirection() {
		return reverseDirection;
	}

	public void setReverseDirection(boolean reverseDirection) {
		this.reverseDirection = reverseDirection;
	}

	public int getAdjustAngle() {
		return adjustAngle;
	}

	public void setAdjustAngle(int adjustAngle) {
		this.adjustAngle = adjustAngle;
	}

	public float getOrientation() {
		return orientation;
	}

	public float getPitch() {
		return pitch;
	}

	public float getRoll() {
		return roll;
	}

	/**
	 * Scales orientation and pitch by 1.3, except that pitch uses 1.0 without a rotation vector
	 * and orientation uses 1.0 in compass mode; roll is passed through unchanged.
	 */
	public float[] getSensorData() {

		float rollFactor = 1.0f;
		float rollMultiplier = 1.0f;

		float pitchFactor = 1.0f;
		float pitchMultiplier = 1.3f;
		if (!rotationVectorAvailable) {
			pitchMultiplier = 1.0f;
		}

		float orientationFactor = 1.0f;
		float orientationMultiplier = 1.3f;
		if (orientationMode == ORIENTATION_MODE_COMPASS) {
			orientationMultiplier = 1.0f;
		}

		// Clamps the head angles in place to ±10, then weights each by (10 - |angle|) / 20, so the
		// head adds half its angle at 0 and nothing at ±10. For example, headAngleY = 4 gives
		// weight 0.3 and adds 1.2, so a gyro-mode orientation of 100 becomes 100 * 1.3 * 0.95 +
		// 1.2 = 124.7.
		if (headTrackingAvailable) {

			if (headAngleY > MAX_HEAD_ANGLE_Y) {
				headAngleY = MAX_HEAD_ANGLE_Y;
			} else if (headAngleY < -MAX_HEAD_ANGLE_Y) {
				headAngleY = -MAX_HEAD_ANGLE_Y;
			}

			if (headAngleX > MAX_HEAD_ANGLE_X) {
				headAngleX = MAX_HEAD_ANGLE_X;
			} else if (headAngleX < -MAX_HEAD_ANGLE_X) {
				headAngleX = -MAX_HEAD_ANGLE_X;
			}

			float absHeadAngleY = Math.abs(headAngleY);
			float absHeadAngleX = Math.abs(headAngleX);

			float orientationAngle = orientation * orientationFactor;
			float pitchAngle = pitch * pitchFactor;
			float headTrackingMultiplier = 0.95f;

			float yAngleAdjust = (MAX_HEAD_ANGLE_Y - absHeadAngleY)
					/ (MAX_HEAD_ANGLE_Y * 2);
			float xAngleAdjust = (MAX_HEAD_ANGLE_X - absHeadAngleX)
					/ (MAX_HEAD_ANGLE_X * 2);

			sensorData[0] = orientationAngle * (orientationMultiplier
					* headTrackingMultiplier)
					+ (headAngleY * yAngleAdjust);

			sensorData[1] = pitchAngle * (pitchMultiplier
					* headTrackingMultiplier) - (headAngleX * xAngleAdjust);

		} else {
			sensorData[0] = orientation * orientationFactor
					* orientationMultiplier;
			sensorData[1] = pitch * pitchMultiplier;
		}

		sensorData[2] = roll * rollFactor * rollMultiplier;

		// Stores the values just returned in lastSampledOrientation and lastSampledRoll.
		lastSampledOrientation = orientation;
		lastSampledRoll = roll;
		return sensorData;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Re-enabling re-derives the mode from sensor availability; it does not restore a mode that
	 * was in force earlier.
	 */
	public void enableOrientationSensors(boolean enabled) {
		if (enabled) {
			orientationMode = determineOrientationMode();
		} else {
			orientationMode = ORIENTATION_MODE_DISABLED;
		}
	}

	public void enablePitchSensors(boolean enabled) {
		if (enabled) {
			pitchMode = determinePitchMode();
		} else {
			pitchMode = PITCH_MODE_DISABLED;
		}
	}

	public void enableRollSensors(boolean enabled) {
		if (enabled) {
			rollMode = determineRollMode();
		} else {
			rollMode = ROLL_MODE_DISABLED;
		}
	}

	public boolean hasGyroscope() {
		return gyroscopeAvailable;
	}

	public boolean hasCompass() {
		return compassAvailable;
	}

	public boolean hasNoAccelerometer() {
		return noAccelerometer;
	}

	public boolean hasHeadTracking() {
		return headTrackingAvailable;
	}

	/**
	 * With a null output it returns the input array itself; otherwise it blends in place and
	 * returns output, which must be at least as long as input.
	 */
	protected float[] lowPass(float[] input, float[] output) {
		if (output == null)
			return input;

		for (int i = 0; i < input.length; i++) {
			output[i] = output[i] + ALPHA * (input[i] - output[i]);
		}
		return output;
	}

	/**
	 * Returns null for events other than rotation vector. Otherwise it remaps the matrix so the
	 * device Z axis becomes the new Y axis, and returns azimuth, pitch and roll from
	 * getOrientation converted from radians to degrees.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public float[] getRotationVectorValues(SensorEvent event) {

		float[] returnValue = null;

		int accuracy = event.accuracy;

		if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {

			mRotationVector = event.values.clone();
			SensorManager.getRotationMatrixFromVector(mRotationMatrix,
					mRotationVector);

			// axisX: A constant specifying which axis should be used for
			// the new X axis.
			// axisY: A constant that specify which axis should be used for
			// the new Y axis.
			SensorManager.remapCoordinateSystem(mRotationMatrix,
					SensorManager.AXIS_X, SensorManager.AXIS_Z,
					mAdjustedRotationMatrix);

			float[] orientation = new float[3];
			SensorManager.getOrientation(mAdjustedRotationMatrix, orientation);

			// Convert Euler angles from radians to degrees.
			for (int i = 0; i < orientation.length; i++) {
				orientation[i] = MathUtil.radiansToDegrees(orientation[i]);
			}

			returnValue = orientation;

		}

		return returnValue;

	}

	/**
	 * Integrates angular rate (rad/s) over the interval since the previous gyroscope event into
	 * degrees. For example, y = 0.5 rad/s over 0.02 s gives 0.01 rad, about 0.573 degrees. The
	 * first call only stores the timestamp and returns zeros.
	 */
	public float[] getGyroscopeValues(SensorEvent event) {
		int accuracy = event.accuracy;

		float[] result = new float[3];

		// Measures the rate of rotation around the device's x, y and z axis.
		// Positive rotations are counter-clockwise.

		if (timestampInitialized) {

			float dT = (event.timestamp - timestamp) * NS2S;

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			float magnitude = (float) Math.sqrt(x * x + y * y + z * z);

			x *= dT;
			y *= dT;
			z *= dT;

			result[0] = x;
			result[1] = y;
			result[2] = z;

			for (int i = 0; i < result.length; i++) {
				result[i] = MathUtil.radiansToDegrees(result[i]);
			}

			int numValues = gyroYHistory.length;
			if (gyroYHistoryPos > numValues / 10) {
				gyroYHistoryFull = true;
			} else {
				gyroYHistoryPos++;
			}

			// A zero or negative interval, from a repeated or out-of-order timestamp, skips the
			// bias update.
			float divisor = (event.timestamp - timestamp);
			if (divisor > 0) {
				// Drift the average gyro Y bias towards the current reading
				float avgGyroAdjust = ORIENTATION_GYRO_ADJUST / divisor;

				// When the reading is more than 0.01 degrees from the bias, the bias moves by the
				// fixed step; when it is within 0.01, the bias moves the whole difference, so the
				// corrected Y comes out as 0.
				float avgPctDiff = result[1] - averageGyroY;
				if (avgPctDiff > 0.01f) {
					avgPctDiff = avgGyroAdjust;
				} else if (avgPctDiff < -0.01f) {
					avgPctDiff = -1.0f * avgGyroAdjust;
				}

				averageGyroY += avgPctDiff;

			}

			result[1] = result[1] - averageGyroY;

		}

		timestamp = event.timestamp;
		timestampInitialized = true;

		return result;
	}

	/**
	 * Stores the accelerometer or magnetic reading. It returns angles only on a magnetic event,
	 * once both readings exist and getRotationMatrix succeeds; every other path returns null.
	 */
	public float[] getRotationMatrixValues(SensorEvent event) {

		int accuracy = event.accuracy;

		boolean useMatrix = false;

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			mGravity = event.values.clone();

		}

		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mGeomagnetic = event.values.clone();
			useMatrix = true;
		}

		if (mGravity != null && mGeomagnetic != null) {

			if (SensorManager.getRotationMatrix(mRotationMatrix, null, mGravity,
					mGeomagnetic)) {

				// axisX: A constant specifying which axis should be used for
				// the
				// new X axis.
				// axisY: A constant that specify which axis should be used for
				// the
				// new Y axis.
				SensorManager.remapCoordinateSystem(mRotationMatrix,
						SensorManager.AXIS_X, SensorManager.AXIS_Z,
						mAdjustedRotationMatrix);

				float[] orientation = new float[3];
				SensorManager.getOrientation(mAdjustedRotationMatrix,
						orientation);

				// Only magnetic events recompute the heading with the 3-degree hysteresis; an
				// accelerometer event reuses lastOrientation.
				if (useMatrix) {
					float newOrientation = MathUtil
							.radiansToDegrees(orientation[0]);

					if (Math.abs(newOrientation - lastOrientation) < MAX_AVERAGING_DELTA) {
						newOrientation = lastOrientation;
					}

					orientation[0] = newOrientation;
					lastOrientation = orientation[0];
				} else {
					orientation[0] = lastOrientation;
				}

				// Convert Euler angles from radians to degrees.
				for (int i = 1; i < orientation.length; i++) {
					orientation[i] = MathUtil.radiansToDegrees(orientation[i]);
				}

				if (useMatrix) {
					return orientation;
				}

			}

		}

		return null;

	}

	/**
	 * Adds the scaled delta to orientation and logs the step under the given sensor label.
	 */
	private void adjustOrientation(String sensor, float orientationDelta,
			float orientationAdjust) {
		orientation += orientationDelta * orientationAdjust;
		Log.i(LOG_TAG, sensor + " Amount: " + orientationDelta
				+ " Orientation: " + orientation + " Adjust: "
				+ orientationDelta * orientationAdjust);
	}

	/**
	 * Converts head position in millimetres into angles from the camera axis. For example, x = 50
	 * and z = 500 give atan2 ≈ 0.0997 rad, about 5.71 degrees for headAngleY.
	 */
	@Override
	public void onHeadTrackingEvent(final HeadTrackingEvent event) {

		float x = event.x_mm;
		float y = event.y_mm;
		float z = event.z_mm;

		headAngleX = MathUtil.radiansToDegrees((float) Math.atan2(y, z));
		headAngleY = MathUtil.radiansToDegrees((float) Math.atan2(x, z));
	}

	/**
	 * Dispatch to the handlers runs first, so the fields read below already reflect this event.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event != null && event.sensor != null) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ROTATION_VECTOR:
				rotationVectorHandler.handleSensorEvent(event);
				break;
			case Sensor.TYPE_GYROSCOPE:
				gyroHandler.handleSensorEvent(event);
				break;
			case Sensor.TYPE_ACCELEROMETER:
				accelerometerHandler.handleSensorEvent(event);
				break;
			}
		}

		float[] values = event.values;
		Sensor sensor = event.sensor;
		if (values != null || sensor.getType() == Sensor.TYPE_GYROSCOPE) {

			long eventTimeStamp = event.timestamp;

			if (pitchMode == PITCH_MODE_ACCELEROMETER
					&& (sensor.getType() == Sensor.TYPE_ACCELEROMETER || sensor
							.getType() == Sensor.TYPE_ROTATION_VECTOR)) {

				int sensorType = sensor.getType();
				// With a rotation vector, accelerometer events also take its pitch, so the reversal
				// and offset below are applied to it once, not again on each event.
				if (rotationVectorAvailable) {
					pitch = rotationVectorHandler.pitch;
				} else if (accelerometerAvailable && !rotationVectorAvailable
						&& sensorType == Sensor.TYPE_ACCELEROMETER) {

					// Without a rotation vector, pitch is shifted by 90, so a handler pitch of -90
					// becomes 0.
					pitch = accelerometerHandler.pitch + 90;

				}

				// Reversal comes before the offset; for example, a source pitch of 20 with
				// reversal and adjustAngle 5 gives -15.
				if (reverseDirection) {
					pitch *= -1;
				}

				pitch += adjustAngle;

			} else {

				// Gyroscope events, or any event while pitch is disabled, leave pitch unchanged
				// and update only gyroPitch.
				gyroPitch = gyroHandler.pitch + adjustAngle;
			}

			// With the default bounds, a pitch of 60 blocks this event's orientation and roll
			// updates; the gyro sums are also not accumulated.
			if ((pitch < maxPitch && pitch > minPitch)
					|| pitchMode == PITCH_MODE_DISABLED) {

				if (event != null && event.sensor != null) {
					switch (event.sensor.getType()) {
					case Sensor.TYPE_GYROSCOPE:

						// The gyro sums grow whatever the orientation mode is; no method here
						// resets them.
						gyroRotationDelta += gyroHandler.orientationDelta;
						gyroRollDelta += gyroHandler.rollDelta;

						if (orientationMode == ORIENTATION_MODE_GYRO) {
							orientation += gyroHandler.orientationDelta;
						}

						break;
					case Sensor.TYPE_ACCELEROMETER:

						if (rollMode == ROLL_MODE_ACCELEROMETER) {
							roll = accelerometerHandler.roll;
						}
						break;
					case Sensor.TYPE_ROTATION_VECTOR:
						if (orientationMode == ORIENTATION_MODE_COMPASS) {
							float orientationDiff = rotationVectorHandler.orientationDelta;

							orientation += orientationDiff;
						}
						break;
					}
				}

			}

			if (orientationInterface != null) {

				float orientationMultiplier = 1f;
				float rollMultiplier = 1f;

				float maxRotationRate = 15.0f;
				float rationScale = 0.1f;

				// The multiplier falls as the summed rotation grows: 1 + (15 - |delta|) * 0.1, so
				// a sum of 5 gives 2.0, 15 gives 1.0 and 25 gives 0. The roll multiplier applies
				// the same formula to the accelerometer handler's rollDelta.
				orientationMultiplier = 1f
						+ (maxRotationRate - Math.abs(gyroRotationDelta))
						* rationScale;

				rollMultiplier = 1f
						+ (maxRotationRate - Math.abs(accelerometerHandler.rollDelta))
						* rationScale;

				// The listener gets scaled orientation and roll but unscaled pitch; the stored
				// fields themselves stay unscaled.
				orientationInterface.onOrientationChange(orientation
						* orientationMultiplier, pitch, roll
						* rollMultiplier);

			}

		}
	}

	/**
	 * Normalises the accelerometer vector by g and by its length. For example, (0, 0, 9.81) gives
	 * pitch 0, roll 0 and azimuth 90. An all-zero vector divides 0 by 0, so every angle comes out
	 * NaN.
	 */
	public float[] getAngles(float[] inputValues) {

		float[] angles = new float[3];

		double Rx = -inputValues[0] / SensorManager.GRAVITY_EARTH;
		double Ry = -inputValues[1] / SensorManager.GRAVITY_EARTH; // note
																	// negatives
		double Rz = inputValues[2] / SensorManager.GRAVITY_EARTH;
		double normXYZ = Math.sqrt(Rx * Rx + Ry * Ry + Rz * Rz);
		double pitch = MathUtil.radiansToDegrees((float) Math.asin(Rx / normXYZ));
		double roll = MathUtil.radiansToDegrees((float) Math.asin(Ry / normXYZ));
		double azimuth = MathUtil.radiansToDegrees((float) Math.asin(Rz
				/ normXYZ));

		pitch = pitch * (-1);

		// When Z is negative the device faces away, so roll is refolded to keep it continuous
		// past vertical.
		if (inputValues[2] < 0) // adjusted for non-vertical rotations, sensor
								// Y->roll
			roll = -90 + (-90 - roll);

		angles[0] = (float) pitch;
		angles[1] = (float) roll;
		angles[2] = (float) azimuth;

		return angles;
	}

	/**
	 * Values outside the four codes give "Unknown (n)", carrying the number.
	 */
	public static String getSensorModeString(int sensorMode) {

		switch (sensorMode) {

		case SENSOR_MODE_ORIENTATION:
			return "Orientation";
		case SENSOR_MODE_ROTATION_VECTOR:
			return "Rotation Vector";
		case SENSOR_MODE_ROTATION_MATRIX:
			return "Rotation Matrix";
		case SENSOR_MODE_ACCELEROMETER_ONLY:
			return "Accelerometer Only";
		}

		return "Unknown (" + sensorMode + ")";

	}

	/**
	 * Calibration and sensitivity calls are forwarded to the handlers; sensitivity goes to both
	 * the gyro and rotation-vector handlers.
	 */
	public void startCalibration() {

		if (gyroHandler != null) {
			gyroHandler.startCalibration();
		}
	}

	public void setCalibrationMode(boolean isCalibrationActive) {

		if (gyroHandler != null) {
			gyroHandler.setCalibrationMode(isCalibrationActive);
		}
	}

	public void setOrientationSensitivity(float orientationSensitivity) {

		if (gyroHandler != null) {
			gyroHandler.setOrientationSensitivity(orientationSensitivity);
		}

		if (rotationVectorHandler != null) {
			rotationVectorHandler
					.setOrientationSensitivity(orientationSensitivity);
		}
	}

}
