/*
 * Enumerates the ad types accepted by loadAd; both are banner variants.
 */
package com.alriria.adcontrol;

public enum AdType {
	BANNER_LANDSCAPE,
	BANNER_PORTRAIT,
}
