/*
 * One placement and its ordered list of network controllers. The constructor reads the type, then
 * turns each valid AdNetwork child into a controller, choosing as primary the first network whose
 * checkChance passes. Afterwards the controller matching the primary is moved to the front.
 * getAdNetwork hands out the front controller, getNextAdNetwork walks the list from there, and
 * AdCtrl may swap in another list later.
 */
package com.alriria.adcontrol;

import android.util.Log;

import com.alriria.appcontrol.ClientInfo;
import com.alriria.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class AdPlacement extends AdNode {
	private static final String LOG_TAG = "AdPlacement";
	
	public static final String ELEMENT_NAME = "AdPlacement";
	
	private static final String TYPE_ATTRIBUTE = "type";
	
	private List<AdNetworkController> adNetworkList;
	private AdNetwork primaryAdNetwork;
	private String placementType;
	
	public AdPlacement(Element adPlacementElement, ClientInfo clientInfo) {
		super(adPlacementElement, clientInfo);
		
		adNetworkList = new ArrayList<AdNetworkController>();
		
		// The type is read first, since each network controller is created with it.
		parse(adPlacementElement);
		parseChildNodes(adPlacementElement);
		
		AdNetworkController controllerToPromote = null;
		
		for (AdNetworkController adNetworkController : adNetworkList) {
			String controllerName = adNetworkController.getName();
			String promoName = (primaryAdNetwork != null) ? primaryAdNetwork.getName() : null;
			
			if (controllerName != null && promoName != null && controllerName.equals(promoName)) {
				controllerToPromote = adNetworkController;
				break;
			}
		}
		
		// For example, controllers [c0, c1, c2] with c2 matching the primary become [c2, c0, c1].
		// A match at index 0 needs no move, and with no primary the document order stays.
		if (controllerToPromote != null) {
			int promoIndex = adNetworkList.indexOf(controllerToPromote);
			if (promoIndex > 0) {
				adNetworkList.remove(controllerToPromote);
				adNetworkList.add(0, controllerToPromote);
			}
		}
	}
	
	private void parse(Element adPlacementElement) {
		this.placementType = adPlacementElement.getAttribute(TYPE_ATTRIBUTE);
	}
	
	protected void onParseChildElement(Element childElement, String childElementName) {
		if (childElementName.equals(AdNetwork.ELEMENT_NAME)) {
			add(new AdNetwork(childElement, getClientInfo()));
		}
	}
	
	private void add(AdNetwork adNetworkToAdd) {
		if (adNetworkToAdd.isValid(false)) {
			String adControllerName = adNetworkToAdd.getName();
			if (!Util.isEmpty(adControllerName)) {
				// Add specific network types (Amazon Only for Now)
				if (adControllerName.equals(AmazonAd.NETWORK_NAME)) {
					// Only networks with the Amazon network name get a controller. Others can
					// still become primary, but then no controller matches and nothing moves.
					add(new AmazonAd(adNetworkToAdd, getName(), placementType));
				}
			}
			
			// Pick a primary ad
			if (primaryAdNetwork == null) {
				// Once set, the primary is never replaced, so later networks are not checked.
				if (adNetworkToAdd.checkChance()) {
					primaryAdNetwork = adNetworkToAdd;
				}
			}
		}
	}
	
	public void add(AdNetworkController adNetworkController) {
		adNetworkList.add(adNetworkController);
	}
	
	/**
	 * Keeps the given list by reference, so controllers handed out earlier are no longer in it.
	 */
	public void setAdNetworkControllerList(List<AdNetworkController> adNetworkList) {
		this.adNetworkList = adNetworkList;
	}

	public AdNetworkController getAdNetwork() {
		AdNetworkController adNetworkController = null;
		
		int size = adNetworkList.size();
		if (size > 0) {
			Log.i(LOG_TAG, "Get Network Controller");
			adNetworkController = adNetworkList.get(0);
		}
		
		return adNetworkController;
	}

	public AdNetworkController getNextAdNetwork(AdNetworkController currentAdNetwork) {
		AdNetworkController adNetworkController = null;
		
		if (currentAdNetwork != null) {
			// indexOf matches by equals. With [a, b], a gives b, while b or a controller not in
			// the list gives null.
			int currentAdIndex = adNetworkList.indexOf(currentAdNetwork);
			if (currentAdIndex >= 0) {
				if ((currentAdIndex + 1) < adNetworkList.size()) {
					adNetworkController = adNetworkList.get(currentAdIndex + 1);
				}
			}
		}
		
		return adNetworkController;
	}
	
	public List<AdNetworkController> getAdNetworkList() {
		return adNetworkList;
	}
	
	public String getType() {
		return placementType;
	}
}
