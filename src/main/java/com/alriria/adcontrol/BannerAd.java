package com.alriria.adcontrol;

import android.view.View;

/**
 * The BannerAd interface must be implemented by any AdControllers that wish
 * to show banner ads
 *
 */
public interface BannerAd {
	
	/**
	 * Returns the ad view to be used to display the ad.  The ad view may need to be loaded
	 * prior to being displayed. 
	 * 
	 * @return View to be used to display the requested ad
	 */
	public View getAdView();
}
