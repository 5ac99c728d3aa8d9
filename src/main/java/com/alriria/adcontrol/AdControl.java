/*
 * Static entry point that forwards every call to the single AdControlSingleton instance.
 * initialize must run first: until then getInstance logs an error and returns null, so any other
 * method here throws a NullPointerException.
 */
package com.alriria.adcontrol;

import android.content.Context;

import com.alriria.appcontrol.ClientInfo;

import java.util.List;

public class AdControl {
	public static final boolean TEST_MODE = false;
	public static final int DEFAULT_AD_CTRL_SERIAL_NUMBER = 1;
	public static final int CURRENT_AD_CTRL_VERSION = 1;
	
	public static void initialize(Context context, ClientInfo clientInfo) {
		 // Ads start active when no flag is given.
		 initialize(context, clientInfo, true);
	}

	public static void initialize(Context context, ClientInfo clientInfo, boolean adsActive) {
		AdControlSingleton.initialize(context, clientInfo, adsActive);
	}

    public static int getVersion() {
		return AdControlSingleton.getInstance().getVersion();
    }
	
    public static int getSerialNumber() {
		return AdControlSingleton.getInstance().getSerialNumber();
    }
	
	public static boolean update(Context context) {
		return AdControlSingleton.getInstance().update(context);
	}
	
	public static AdNetworkController getAdController(String placementName) {
		return AdControlSingleton.getInstance().getAdNetwork(placementName);
	}
	
	/**
	 * Returns null when the given controller is the last one for its placement, is not in that
	 * placement's list, or ads are off.
	 */
	public static AdNetworkController getNextAdController(AdNetworkController currentAdNetwork) {
		return AdControlSingleton.getInstance().getNextAdNetwork(currentAdNetwork);
	}
	
	public static List<AdPlacement> getAdPlacements() {
		return AdControlSingleton.getInstance().getAdPlacements();
	}

    public static String getClientGroupName() {
        return AdControlSingleton.getInstance().getClientGroupName();
    }

    /**
     * These are instance methods, yet both act on the shared singleton, so every AdControl object
     * sees the same flag.
     */
    public boolean adsActive() {
		return AdControlSingleton.getInstance().adsActive();
    }

    public void setAdsActive(boolean adsActive) {
		AdControlSingleton.getInstance().setAdsActive(adsActive);
    }
}
