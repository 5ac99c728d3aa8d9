/*
 * Reads and writes typed settings in one private SharedPreferences file named "AppConfig" through
 * static calls on a lazily created singleton. init must run with a Context before any value is
 * stored. Until then, every getter returns its default and every setter returns false without
 * writing. The preferences object is fetched again on each call rather than cached, so all reads
 * see the same backing file.
 */
package com.alriria.config;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {
	/**
	 * Key name that callers pass to the getters and setters. This class itself never reads it.
	 */
	public static final String DISABLE_COMPASS = "DisableCompass";
	private static final String LOG_TAG = "AppConfig";
	private static final String APP_CONFIG = "AppConfig";
	static private AppConfig appConfigInstance;
	/**
	 * Static, so it is shared by every caller. It stays null until init runs, and that null is the
	 * only signal the getters and setters check.
	 */
	static private Context appContext;
	
	static public AppConfig instance() {
		if (appConfigInstance == null) {
			appConfigInstance = new AppConfig();
		}
		return appConfigInstance;
	}
	
	private AppConfig() {
		
	}
	
	static public void init(Context context) {
		instance().initConfig(context);
	}
	
    private void initConfig(Context context) {
    	// Holding the application context rather than the passed one keeps a short-lived component
    	// such as an Activity from being kept alive by this static field.
    	appContext = context.getApplicationContext();		
	}
	
	static public String get(String configName) {
		// With no default given, a missing key or an uninitialized config yields an empty string.
		return AppConfig.instance().getConfigString(configName, "");
	}

	static public String get(String configName, String defaultValue) {
		return AppConfig.instance().getConfigString(configName, defaultValue);
	}

	static public int getInt(String configName) {
		return AppConfig.instance().getConfigInt(configName, 0);
	}

	static public int getInt(String configName, int defaultValue) {
		return AppConfig.instance().getConfigInt(configName, defaultValue);
	}

	static public long getLong(String configName) {
		return AppConfig.instance().getConfigLong(configName, 0);
	}

	static public long getLong(String configName, long defaultValue) {
		return AppConfig.instance().getConfigLong(configName, defaultValue);
	}

	static public float getFloat(String configName) {
		// The one-argument numeric getters fall back to zero, so a stored 0 cannot be told apart
		// from an absent key.
		return AppConfig.instance().getConfigFloat(configName, 0);
	}

	/**
	 * The int default is widened to float, so getFloat(name, 2) falls back to 2.0f.
	 */
	static public float getFloat(String configName, int defaultValue) {
		return AppConfig.instance().getConfigFloat(configName, defaultValue);
	}

	static public boolean getBoolean(String configName) {
		return AppConfig.instance().getConfigBoolean(configName, false);
	}

	static public boolean getBoolean(String configName, boolean defaultValue) {
		return AppConfig.instance().getConfigBoolean(configName, defaultValue);
	}
	
	static public boolean set(String configName, String value) {
		return AppConfig.instance().setConfig(configName, value);
	}
	
	static public boolean set(String configName, int value) {
		return AppConfig.instance().setConfig(configName, value);
	}
	
	static public boolean set(String configName, long value) {
		return AppConfig.instance().setConfig(configName, value);
	}
	
	static public boolean set(String configName, float value) {
		return AppConfig.instance().setConfig(configName, value);
	}
	
	static public boolean set(String configName, boolean value) {
		return AppConfig.instance().setConfig(configName, value);
	}
	
	/**
	 * SharedPreferences throws ClassCastException when the key holds a value of another type, for
	 * example one written with set(name, 5) and read here as a string.
	 */
	private String getConfigString(String configName, String defaultValue) {
		if (appContext != null) {
			SharedPreferences settings = appContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
			defaultValue = settings.getString(configName, defaultValue);
		}
		return defaultValue;
	}
	
	/**
	 * commit writes synchronously on the calling thread. The returned flag only says the context
	 * was set; it ignores commit's own success result.
	 */
	private boolean setConfig(String configName, String value) {
		boolean valueSet = false;
		if (appContext != null) {
			SharedPreferences settings = appContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(configName, value);
			editor.commit();
			valueSet = true;
		}
		return valueSet;
	}
	
	/**
	 * Same pattern as the string getter: the default survives only when the context is missing or
	 * the key is absent.
	 */
	private int getConfigInt(String configName, int defaultValue) {
		if (appContext != null) {
			SharedPreferences settings = appContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
			defaultValue = settings.getInt(configName, defaultValue);
		}
		return defaultValue;
	}
	
	private boolean setConfig(String configName, int value) {
		boolean valueSet = false;
		if (appContext != null) {
			SharedPreferences settings = appContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(configName, value);
			editor.commit();
			valueSet = true;
		}
		return valueSet;
	}
	
	private long getConfigLong(String configName, long defaultValue) {
		if (appContext != null) {
			SharedPreferences settings = appContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
			defaultValue = settings.getLong(configName, defaultValue);
		}
		return defaultValue;
	}
	
	/**
	 * An overload is chosen by the static type of value, so set(name, 5) stores an int and getLong
	 * on that key will not read it back.
	 */
	private boolean setConfig(String configName, long value) {
		boolean valueSet = false;
		if (appContext != null) {
			SharedPreferences settings = appContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(configName, value);
			editor.commit();
			valueSet = true;
		}
		return valueSet;
	}
	
	private float getConfigFloat(String configName, float defaultValue) {
		if (appContext != null) {
			SharedPreferences settings = appContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
			defaultValue = settings.getFloat(configName, defaultValue);
		}
		return defaultValue;
	}
	
	private boolean setConfig(String configName, float value) {
		boolean valueSet = false;
		if (appContext != null) {
			SharedPreferences settings = appContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putFloat(configName, value);
			editor.commit();
			valueSet = true;
		}
		return valueSet;
	}
	
	/**
	 * A key stored through set(name, "true") is a string, not a boolean, so it will not read back
	 * as a boolean here.
	 */
	private boolean getConfigBoolean(String configName, boolean defaultValue) {
		if (appContext != null) {
			SharedPreferences settings = appContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
			defaultValue = settings.getBoolean(configName, defaultValue);
		}
		return defaultValue;
	}
	
	private boolean setConfig(String configName, boolean value) {
		boolean valueSet = false;
		if (appContext != null) {
			SharedPreferences settings = appContext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(configName, value);
			editor.commit();
			valueSet = true;
		}
		return valueSet;
	}
}
