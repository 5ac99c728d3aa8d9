/*
 * Base for a runtime ad network implementation bound to one placement. It holds the network's
 * configuration, the placement name and the ad type, while subclasses supply the default type,
 * initialization state and loading. Lifecycle hooks do nothing unless overridden, and dismissal of
 * an interstitial is reported to the client's AdStatusInterface when one exists.
 */
package com.alriria.adcontrol;

import android.content.Context;
import android.view.ViewGroup;

import com.alriria.appcontrol.ClientInfo;

public abstract class AdNetworkController {
	public static final String AD_NETWORK_CONTROLLER = "AdNetworkController";
	
	public static final String AD_TYPE_BANNER = "banner";
	public static final String AD_TYPE_INTERSTITIAL = "interstitial";
	public static final String AD_TYPE_VIDEO = "video";
	
	private boolean isEnabled = true;
	
	private String placementName;
	private String adType;
	
	protected ClientInfo clientInfo;
	protected AdNetwork adNetwork;
	private Context context;
	private boolean autoContinue = true;
	
	public AdNetworkController(AdNetwork adNetwork, String placementName, String adType) {
		this.adNetwork = adNetwork;
		this.placementName = placementName;
		// getDefaultAdType is called from this constructor, before subclass fields are
		// initialized, so overrides should not depend on instance state.
		this.adType = (adType == null || adType.length() == 0) ? getDefaultAdType() : adType;
		// With a null network, clientInfo stays null and getAdStatusInterface returns null.
		if (adNetwork != null) {
			this.clientInfo = adNetwork.getClientInfo();
		}
	}

	public String getName() {
		return (adNetwork != null) ? adNetwork.getName() : null;
	}
	
	public String getAdType() {
		return adType;
	}
	
	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public Context getContext() {
		return context;
	}

	public AdStatusInterface getAdStatusInterface() {
		return (clientInfo != null) ? clientInfo.getAdStatusInterface() : null;
	}
	
	public String getPlacementName() {
		return placementName;
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}

	public void setAutoContinue(boolean autoContinue) {
		this.autoContinue = autoContinue;
	}

	public boolean isAutoContinue() {
		return autoContinue;
	}

	public void setEnabled(boolean enabled) {
		isEnabled = enabled;
	}
	
	public abstract String getDefaultAdType();
	
	/**
	 * getContext returns null until this runs; overrides should call it to keep the context.
	 */
	public boolean initAds(Context context) {
		this.context = context;
		return true;
	}
	
	public abstract boolean isInitialized();
	
	public abstract boolean loadAd();
	public abstract boolean loadAd(AdType adType);
	
	public boolean loadAdToViewGroup(ViewGroup adViewGroup) {
		return false;
	}
	
	public void onCreate() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	/**
	 * Silently skipped when there is no client info or status interface.
	 */
	public void onInterstitialDismissed() {
		AdStatusInterface adStatusInterface = getAdStatusInterface();
		if (adStatusInterface != null) {
			adStatusInterface.onInterstitialAdDismissed(this);
		}
	}
}
