package com.alriria.adcontrol;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Controller for the Amazon network. Loading and showing always report failure, and the banner
 * view is always null.
 */
public class AmazonAd extends AdNetworkController implements BannerAd, InterstitialAd {
	private static final String LOG_TAG = "AmazonAd";
	public static final String NETWORK_NAME = "Amazon";

	@SuppressWarnings("unused")
	private AmazonAd thisAd = this;
	
	@SuppressWarnings("unused")
	private float adHeight;
	
	private boolean interstitialAdLoaded = false;

	private boolean isInitialized = false;
	
	public AmazonAd(AdNetwork adNetwork, String placementName, String adType) {
		super(adNetwork, placementName, adType);
	}
	
	/**
	 * AdController implementations should use this method to do any required initialization and/or
	 * initiate loading of the minimum required ads, if needed.
	 * 
	 * @param context context that the ad controller will be a part of
	 * @return true indicates that the ads have been successfully initialized.
	 */
	@Override
	public boolean initAds(Context context) {
		super.initAds(context);
		Log.i(LOG_TAG, "Init Ads");
		
		// Always returns false, and isInitialized never becomes true.
		return false;
	}
	

	/**
	 * Indicates whether the Ad Controller has been successfully initialized and
	 * is ready to use.
	 * 
	 * @return true if the AdController is ready for use, false otherwise
	 */
	@Override
	public boolean isInitialized() {
		return isInitialized;
	}
	
	@Override
	public boolean loadAd() {
		// A null type means the controller picks its own ad type.
		return loadAd(null);
	}
	
	/**
	 * Loads the ad for the specified adType.
	 * 
	 * @param adType ad type
	 * @return true if ad was loaded, false if ad could not be loaded
	 */
	@Override
	public boolean loadAd(AdType adType) {
		return false;
	}

	@Override
	public View getAdView() {
		return null;
	}
	
	@Override
	public String getDefaultAdType() {
		// Used when no ad type is given for this controller.
		return AD_TYPE_BANNER;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean loadInterstitial(String placement) {
		return false;
	}

	@Override
	public boolean showInterstitial(ViewGroup adViewGroup) {
		return false;
	}
}
