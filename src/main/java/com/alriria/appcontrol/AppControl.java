package com.alriria.appcontrol;

import android.content.Context;

/**
 * Main class of app_control
 * 
 *
 */
public class AppControl {

	/**
	 * Entry point for the app_control framework. Every accessor goes through the singleton, so
	 * initialize must run first.
	 */
	public static final int DEFAULT_APP_CTRL_SERIAL_NUMBER = 1;

	public static final int CURRENT_APP_CTRL_VERSION = 1;

	public static final boolean TEST_MODE = false;
	

	/**
	 * Initializes AppControl framework and loads the latest app_control data.
	 * Should be called once at start-up.
	 * 
	 * @param context Application Context
	 * @param clientInfo ClientInfo
	 */
	public static void initialize(Context context, ClientInfo clientInfo) {
		AppControlSingleton.initialize(context, clientInfo);
	}
	
	/**
	 * Gets the version of the app_control data currently in use
	 * @return version of app_control currently in use
	 */
	public static int getVersion() {
		// Unlike getAppVersion and getBeta, this dereferences the singleton without a null check
		// and throws if initialize was not called.
		return AppControlSingleton.getInstance().getVersion();
	}
	
	/**
	 * Gets the serial number of the app_control data currently in use
	 * @return serial number of app_control currently in use
	 */
	public static int getSerialNumber() {
		return AppControlSingleton.getInstance().getSerialNumber();
	}
	
	/**
	 * Reloads app_control data (uses latest cached version, if newer)
	 * 
	 * @param context Application Context
	 * @return true if app_control data was successfully updated, false otherwise
	 */
	public static boolean update(Context context) {
		return AppControlSingleton.getInstance().update(context);
	}
	
	/**
	 * Gets the ClientInfo that was used to load the current app_control data
	 * 
	 * @return ClientInfo that was used to load the current app_control data
	 */
	public static ClientInfo getClientInfo() {
		return AppControlSingleton.getInstance().getClientInfo();
	}
	
	/**
	 * Gets the AppVersion containing the current app version.
	 * 
	 * @return AppVersion object containing the current app version or null if not defined.
	 */
	public static AppVersion getAppVersion() {
		AppControlSingleton instance = AppControlSingleton.getInstance();
		// Returns null instead of throwing when the singleton was never initialized.
		return (instance != null) ?  instance.getAppVersion() : null;
	}

	/**
	 * Gets the Beta object containing the beta status of the current app
	 * 
	 * @return Beta object containing the beta status of the current app
	 */
	public static Beta getBeta() {
		AppControlSingleton instance = AppControlSingleton.getInstance();
		return (instance != null) ?  instance.getBeta() : null;
	}
}
