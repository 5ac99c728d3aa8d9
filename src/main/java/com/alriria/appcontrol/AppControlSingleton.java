package com.alriria.appcontrol;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alriria.util.Util;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Holds the active AppCtrl, chosen between the bundled default and the latest downloaded copy.
 */
public class AppControlSingleton {
	

	private static final String LOG_TAG = "AppControlSingleton";
	
	// Singleton 
	private static AppControlSingleton appControlInstance = null;

	private AppCtrl appCtrl;
	private AppCtrl defaultAppCtrl;
	
	private ClientInfo clientInfo;

	
	public static AppControlSingleton getInstance() {
		if (appControlInstance == null) {
			// Only logs. Callers still receive null and must handle it.
			Log.e(LOG_TAG, "Singleton not initialized");
		}
		return appControlInstance;
	}
	
	
	public static void initialize(Context context, ClientInfo clientInfo) {
		if (appControlInstance == null) {
			// Uses the application context so a passed Activity is not retained.
			appControlInstance = new AppControlSingleton(context.getApplicationContext(), clientInfo);
		} else {
			// On a second call the new ClientInfo replaces the old one before reloading, so the
			// data is selected for the new client.
			appControlInstance.clientInfo = clientInfo;
			appControlInstance.update(context.getApplicationContext());
		}
	}
	

	public AppControlSingleton(Context context, ClientInfo clientInfo) {
		this.clientInfo = clientInfo;
		update(context);
	}
	

	/**
	 * Returns the version of the app_control data currently in use
	 * 
	 * @return version of the app_control data currently in use
	 */
	public int getVersion() {
		// Returns 0 when nothing was loaded.
		return (appCtrl != null) ? appCtrl.getVersion() : 0;
	}
	
	
	/**
	 * Returns the serial number of the app_control data currently in use
	 * 
	 * @return serial number of the app_control data currently in use
	 */
	public int getSerialNumber() {
		return (appCtrl != null) ? appCtrl.getSerialNumber() : 0;
	}
	
	
	/**
	 * Returns the AppVersion object with the current app version or null if not defined.
	 * 
	 * @return AppVersion object with the current app version or null if not defined
	 */
	public AppVersion getAppVersion() {
		return (appCtrl != null) ? appCtrl.getAppVersion() : null;
	}
	

	/**
	 * Return the Beta object indicating the beta status of the current app
	 * 
	 * @return Beta object containing the beta status of the current app
	 */
	public Beta getBeta() {
		return (appCtrl != null) ? appCtrl.getBeta() : null;
	}
	

	/**
	 * Loads the default AppCtrl data
	 * 
	 * @param context Application Context
	 * @return AppCtrl object for the default AppCtrl data
	 */
	public AppCtrl loadDefaultAppCtrl(Context context) {

		AssetManager am = context.getAssets();
		AppCtrl appCtrl = null;
		
		try {
			// The bundled default is never version-checked or signature-verified, unlike the test
			// and downloaded data.
			InputStream defaultAppCtrlStream = am.open(AppCtrl.DEFAULT_APPCTRL_FILE);
			
			if (defaultAppCtrlStream != null) {
				appCtrl = AppControlParser.parse(defaultAppCtrlStream, clientInfo);
				defaultAppCtrlStream.close();
			}
			
		} catch (IOException e) {
			// Any failure leaves the result null, so update falls back to the downloaded data
			// alone.
			Log.e("Util", "Error Loading AppCtrl Data: ", e);
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "Exception parsing default AppCtrl", e);
		}
		
		return appCtrl;
	}
	

	/**
	 * Loads the test AppControl data from the app assets
	 * 
	 * @param context Application Context
	 * @return AppCtrl object for the test AppControl data loaded or null if none to load
	 */
	public AppCtrl loadTestAppCtrl(Context context) {

		AssetManager am = context.getAssets();
		AppCtrl appCtrl = null;
		
		try {
			// Test data is parsed from a string because verify needs the raw text to re-extract
			// the signed section.
			InputStream testAppctrlStream = am.open("game_data/test_appctrl.xml");
			
			if (testAppctrlStream != null) {
				String appCtrlString = Util.convertStreamToString(testAppctrlStream);
				testAppctrlStream.close();
				Document appCtrlDocument = Util.getAppCtrlDocument(appCtrlString);
				if (appCtrlDocument != null) {
					appCtrl = AppControlParser.parse(appCtrlDocument, clientInfo);
					
					// If specified appctrl version is greater than what we're able to handle then don't process it
					if (appCtrl != null) {
						// Versions up to CURRENT_APP_CTRL_VERSION are accepted only if the
						// signature verifies. Newer versions are rejected.
						if (appCtrl.getVersion() <= AppControl.CURRENT_APP_CTRL_VERSION) {
							if (!appCtrl.verify(appCtrlString)) {
								appCtrl = null;
								Log.i(LOG_TAG, "Appctrl Verify Failed");
							}
						}
						else {
							appCtrl = null;
							Log.i(LOG_TAG, "Invalid Appctrl version");
						}
					}
				}
			}
			
		} catch (IOException e) {
			Log.e("Util", "Error Loading AppCtrl Data: ", e);
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "Exception parsing default AppCtrl", e);
		}
		
		return appCtrl;		
	}

	
	/**
	 * Loads the latest AppControl data that was previously downloaded
	 * 
	 * @param context Application Context
	 * @return AppCtrl object for the latest AppControl data that was previously downloaded or null if none to load
	 */
	public AppCtrl loadLatestAppCtrl(Context context) {

		AppCtrl appCtrl = null;
		
		try {
			// Load the latest previously downloaded AppCtrl
			String appCtrlString = Util.getLatestAppCtrlString(context);
			Document appCtrlDocument = Util.getAppCtrlDocument(appCtrlString);
			if (appCtrlDocument != null) {
				appCtrl = AppControlParser.parse(appCtrlDocument, clientInfo);
				
				// If specified appctrl version is greater than what we're able to handle then don't process it
				if (appCtrl != null) {
					// Checks the version before the signature, so data in a format too new is
					// rejected without verifying it.
					if (appCtrl.getVersion() > AppControl.CURRENT_APP_CTRL_VERSION) {
						Log.i(LOG_TAG, "Invalid Appctrl version");
						appCtrl = null;
					} else if (!appCtrl.verify(appCtrlString)) {
						appCtrl = null;
						Log.i(LOG_TAG, "Appctrl verify failed");
					}
				}
			}
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "Exception parsing latest AppCtrl", e);
			appCtrl = null;
		}
		
		
		return appCtrl;		
	}
	

	/**
	 * Loads the AppControl data (uses latest cached version, if newer)
	 * 
	 * @param context Application Context
	 * @return true if app_control data was successfully updated, false otherwise
	 */
	public boolean update(Context context) {

		// The default is reloaded on every update so the serial comparison uses fresh data.
		defaultAppCtrl = loadDefaultAppCtrl(context);

		if (AppControl.TEST_MODE) {
			appCtrl = loadTestAppCtrl(context);
		}
		else {
			Log.i(LOG_TAG, "Load Latest AppCtrl");
			
			AppCtrl loadedLatestAppCtrl = loadLatestAppCtrl(context);
			
			// Downloaded data wins on an equal or higher serial. With serials 5 and 4 it is used,
			// but with 3 against a default of 4 the default is kept. It also wins when the default
			// failed to load.
			if (loadedLatestAppCtrl != null && (defaultAppCtrl == null ||
					loadedLatestAppCtrl.getSerialNumber() >= defaultAppCtrl.getSerialNumber())) {
				Log.i(LOG_TAG, "Add DefaultInfo");
				appCtrl = loadedLatestAppCtrl;
			} else {
				appCtrl = defaultAppCtrl;
			}
		}

		boolean updateSuccessful = (appCtrl != null);
		if (updateSuccessful) {
			// The serial number is saved only when some data was loaded.
			Util.setLastAppCtrlSerialNumber(context, appCtrl.getSerialNumber());
		}
				
		return updateSuccessful;
	}
	
	
	/**
	 * Gets the ClientInfo that was used to load the current AppControl data
	 * 
	 * @return ClientInfo that was used to load the current AppControl data
	 */
	public ClientInfo getClientInfo() {
		return clientInfo;
	}
}
