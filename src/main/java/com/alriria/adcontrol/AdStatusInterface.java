package com.alriria.adcontrol;

/**
 * Callback for ad network controllers to report load, display, click and close events for their
 * ads.
 */
public interface AdStatusInterface {
	/**
	 * Indicates that the specified AdNetworkController has loaded its ad and it may be used.
	 * 
	 * @param adController AdNetworkController that loaded an ad
	 */
	public void onAdLoaded(AdNetworkController adController);
	
	/**
	 * Indicates that the specified AdNetworkController has failed to load an ad and cannot be used.
	 * 
	 * @param adController AdNetworkController that failed to load an ad
	 */
	public void onAdLoadFailed(AdNetworkController adController);
	
	/**
	 * Indicates that the specified AdNetworkController has shown one of its ads.
	 * 
	 * @param adController AdNetworkController that shown an ad.
	 */
	public void onAdShown(AdNetworkController adController);
	
	/**
	 * Indicates that the specified AdNetworkController has had one of its ads clicked.
	 * 
	 * @param adController AdNetworkController with the ad that was clicked.
	 */
	public void onAdClicked(AdNetworkController adController);
	
	/**
	 * Indicates that the specified AdNetworkController has had one of its ads closed.
	 * 
	 * @param adController AdNetworkController with the ad that was closed.
	 */
	public void onAdClosed(AdNetworkController adController);
	
	/**
	 * Indicates that the specified AdNetworkController has had an Interstitial ad dismissed.
	 * 
	 * @param adController AdNetworkController with the ad that was dismissed.
	 */
	public void onInterstitialAdDismissed(AdNetworkController adController);
}
