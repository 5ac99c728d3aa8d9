/*
 * Holds the one process-wide ad configuration and the flag that switches ads on or off. initialize
 * builds the instance on the first call; later calls swap in the new client info and flag and
 * reload. update chooses between the bundled asset file and a latest configuration and stores the
 * winner, which every query then reads. While ads are off or nothing has loaded, lookups return
 * null and version and serial number read 0.
 */
package com.alriria.adcontrol;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alriria.appcontrol.ClientInfo;
import com.alriria.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AdControlSingleton {
	private static final String LOG_TAG = "AdControlSingleton";
	
	private static AdControlSingleton adControlInstance = null;

	private AdCtrl adCtrl;
	
	private ClientInfo clientInfo;
	/**
	 * Default only; both the constructor and initialize overwrite it.
	 */
	private boolean adsActive = true;

	public AdControlSingleton(Context context, ClientInfo clientInfo, boolean adsActive) {
		this.clientInfo = clientInfo;
		this.adsActive = adsActive;
		
		this.update(context);
	}

	public static AdControlSingleton getInstance() {
		if (adControlInstance == null) {
			// Does not create the instance; returns null until initialize has run.
			Log.e(LOG_TAG, "Singleton not initialized");
		}
		return adControlInstance;
	}

	public static void initialize(Context context, ClientInfo clientInfo) {
		initialize(context, clientInfo, true);
	}

	public static void initialize(Context context, ClientInfo clientInfo, boolean adsActive) {
		// Only the application context is passed on, even when an Activity is given.
		if (adControlInstance == null) {
			adControlInstance = new AdControlSingleton(context.getApplicationContext(), clientInfo, adsActive);
		}
		else {
			adControlInstance.clientInfo = clientInfo;
			adControlInstance.adsActive = adsActive;
			adControlInstance.update(context.getApplicationContext());
		}
	}

	public int getVersion() {
		return (adCtrl != null) ? adCtrl.getVersion() : 0;
	}
	
	public int getSerialNumber() {
		return (adCtrl != null) ? adCtrl.getSerialNumber() : 0;
	}
	
	public AdCtrl loadDefaultAdCtrl(Context context) {
		AdCtrl adCtrl = null;
		
		InputStream inputStream = null;
		AssetManager assets = context.getAssets();
		try {
			 inputStream = assets.open(AdCtrl.DEFAULT_ADCTRL_FILE);
			 if (inputStream != null) {
				// A malformed file or a wrong root yields null from the parser rather than an
				// exception.
				adCtrl = AdControlParser.parse(inputStream, clientInfo);
				inputStream.close();
			}
		}
		catch (IOException e) {
			Log.e("Util", "Error Loading AdCtrl Data: ", e);
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "Exception parsing default AdCtrl", e);
		}
		
		return adCtrl;
	}

	public AdCtrl loadLatestAdCtrl(Context context) {
		return null;
	}
	
	public boolean update(Context context) {
		boolean updated = false;
		
		// When ads are off nothing loads, the previously held configuration stays, and false is
		// returned.
		if (adsActive) {
			AdCtrl defaultAdCtrl = loadDefaultAdCtrl(context);
			AdCtrl latestAdCtrl = loadLatestAdCtrl(context);

			// Prefer the latest AdCtrl when it is at least as recent as the default
			if (latestAdCtrl != null && defaultAdCtrl != null && latestAdCtrl.getSerialNumber() >= defaultAdCtrl.getSerialNumber()) {
				adCtrl = latestAdCtrl;
			}
			else {
				// Reached when either load returned null or latest is older. For example, default
				// serial 3 with latest 2 keeps the default, and a missing default leaves adCtrl
				// null even if latest loaded.
				adCtrl = defaultAdCtrl;
			}
	
			if (adCtrl != null) {
				// Only a non-null configuration's serial number is handed to
				// Util.setLastAdCtrlSerialNumber.
				Util.setLastAdCtrlSerialNumber(context, adCtrl.getSerialNumber());
				Log.i(LOG_TAG, "Ad Ctrl Client Group: " + getClientGroupName());
				updated = true;
			}
		}
		
		return updated;
	}
	
	public AdNetworkController getAdNetwork(String placementName) {
		AdNetworkController adNetworkController = null;
		
		if (adsActive && adCtrl != null) {
			adNetworkController = adCtrl.getAdNetwork(placementName);
		}
		
		return adNetworkController;
	}
	
	public AdNetworkController getNextAdNetwork(AdNetworkController currentAdNetwork) {
		AdNetworkController adNetworkController = null;
		
		if (adsActive && adCtrl != null) {
			// currentAdNetwork must not be null, or this throws a NullPointerException.
			String placementName = currentAdNetwork.getPlacementName();
			if (placementName != null) {
				adNetworkController = adCtrl.getNextAdNetwork(placementName, currentAdNetwork);
			}
		}
		
		return adNetworkController;
	}
	
	public List<AdPlacement> getAdPlacements() {
		return (adCtrl != null) ? adCtrl.getAdPlacements() : null;
	}

	public String getClientGroupName() {
		return (adCtrl != null) ? adCtrl.getClientGroupName() : null;  
	}
	
	public boolean adsActive() {
		return adsActive;
	}

	public void setAdsActive(boolean adsActive) {
		// Only flips the flag; nothing is reloaded until update or initialize runs again.
		this.adsActive = adsActive;
	}
}
