/*
 * Static helpers that read display and device facts through the platform APIs. Display lookups go
 * from the window manager's default display to its metrics, passing null along when a step is
 * missing. The screen-size checks return false rather than throwing when the configuration can't
 * be read.
 */
package com.alriria.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DeviceUtil {
	
	private static final String LOG_TAG = "DeviceUtil";
	
	public static Display getDisplayData(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			return windowManager.getDefaultDisplay();
		}
		return null;
	}

	/**
	 * Fills a fresh DisplayMetrics from the display; a null display gives null.
	 */
	public static DisplayMetrics getDisplayMetrics(Display display) {
		if (display != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			return metrics;
		}
		return null;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return getDisplayMetrics(getDisplayData(context));
	}

    public static Integer getScreenRotation(Context context) {
        // Gives the current rotation of the screen, looked up through reflection.
        // Returns null if the rotation can't be read.

        Integer rotation = null;

        try {
            Class display = Class.forName("android.view.Display");
            Method method = display.getMethod("getRotation");

            // Invoking the instance method on a null display throws inside the try, so a missing
            // window manager also ends as null.
            rotation = (Integer)method.invoke(getDisplayData(context));
        }
        catch (Exception e) {
        	Log.e(LOG_TAG,"Exception getting screen rotation", e);
        }

        return rotation;
    }

    /**
     * SDK_INT is the numeric API level, while getAndroidVersionText gives the release name string.
     */
    public static int getAndroidVersion() {
    	return Build.VERSION.SDK_INT;
    }

    public static String getAndroidVersionText() {
    	return Build.VERSION.RELEASE;
    }
    
    public static String getDeviceModel() {
    	return Build.MODEL;
    }

	// Detect if the device has a large screen
    public static boolean hasLargeScreen(Context context) {
    	boolean screenDetected = false;
    	try {
    		// Masks out the size bits of screenLayout. The exact comparison means an xlarge screen
    		// returns false here.
    		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    		screenDetected = (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE);
    	} catch (Exception e) {
    		Log.e(LOG_TAG,"Exception getting screen configuration:",e);
    	}
        return screenDetected;
    }

	// Detect if the device has a xlarge screen
    public static boolean hasXLargeScreen(Context context) {
    	boolean screenDetected = false;
    	try {
    		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    		// Logs the raw masked size value. Anything other than exactly xlarge, including large,
    		// gives false.
    		Log.i(LOG_TAG,"Screen Layout: " + screenSize);
    		screenDetected = (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    	} catch (Exception e) {
    		Log.e(LOG_TAG,"Exception getting screen configuration:",e);
    	}
        return screenDetected;
    }

}
