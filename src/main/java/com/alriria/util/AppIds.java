/*
 * Holds ad service app IDs and signatures, a default pair and a store-specific pair, plus a games
 * API key, as shared constants.
 */
package com.alriria.util;

public class AppIds {
	public static final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
	public static final String CHARTBOOST_APP_SIGNATURE =  "YOUR_CHARTBOOST_APP_SIGNATURE";
	public static final String CHARTBOOST_AMAZON_APP_ID ="YOUR_CHARTBOOST_AMAZON_APP_ID";
	public static final String CHARTBOOST_AMAZON_APP_SIGNATURE = "YOUR_CHARTBOOST_AMAZON_APP_SIGNATURE";
	
	// Amazon Games API Key
	public static final String AMAZON_APP_ID="YOUR_AMAZON_APP_ID";
	
}
