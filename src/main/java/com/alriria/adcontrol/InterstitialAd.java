package com.alriria.adcontrol;

import android.view.ViewGroup;

/**
 * The InterstitialAd interface must be implemented by any AdControllers that wish
 * to be able to display Interstitial ads
 *
 */
public interface InterstitialAd {
	
	/**
	 * Starts loading an Interstitial ad with the specified placement name.
	 * Must be called prior to being able to display an interstitial ad
	 * 
	 * @param placementName name of the placement associated with the ad 
	 * @return true if ad was successfully found and started loading, false otherwise
	 */
	public boolean loadInterstitial (String placementName);
	
	/**
	 * Shows the Interstitial ad previously loaded by a call to loadInterstitial
	 * and displays it full screen
	 * 
	 * @param adParentLayout ViewGroup that the ad should be added to
	 * @return true if ad was successfully displayed, false otherwise
	 */
	public boolean showInterstitial (ViewGroup adParentLayout);
}
