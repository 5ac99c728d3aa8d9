/*
 * Plays short vibrations through the system Vibrator held by a lazily created singleton. init must
 * be called with a Context first; before that, every vibrate call does nothing. The hit and strafe
 * presets are fixed durations of 30 and 10 milliseconds.
 */
package com.alriria.device;

import android.content.Context;
import android.os.Vibrator;

public class Vibrate {
	private static final String LOG_TAG = "Vibrate";
	private static Vibrate vibrateInstance;
	private Context	appContext;
	private Vibrator vibrator;
	
	public static Vibrate instance() {
		if (vibrateInstance == null) {
			vibrateInstance = new Vibrate();
		}
		return vibrateInstance;
	}
	
	public static void init(Context context) {
		instance().initVibrate(context);
	}
		
	public static void vibrateHit() {
		instance().vibrationHit();
	}
	
	public static void vibrate(long milliseconds) {
		instance().vibration(milliseconds);
	}
	
	public static void vibrateStrafe() {
		instance().vibrationStrafe();
	}
	
	private Vibrate() {
		
	}
	
	private void initVibrate(Context context) {
		Context contextApp = context.getApplicationContext();
		// Calling init again with the same application context skips the service lookup, so
		// repeated init calls are cheap.
		if (contextApp != appContext) {
			appContext = contextApp;
			vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);  
		}
	}
	
	protected void vibrationHit() {
		vibration(30);
	}
	
	protected void vibrationStrafe() {
		vibration(10);
	}
	
	protected void vibration(long milliSeconds) {
		// The vibrator is null until init runs, and the getSystemService lookup may also return
		// null; in either case the request is dropped.
		if (vibrator != null) {
			vibrator.vibrate(milliSeconds);
		}
	}
}
