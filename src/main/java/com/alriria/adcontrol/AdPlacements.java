package com.alriria.adcontrol;

import com.alriria.appcontrol.ClientInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Holds the ad placements parsed from an AdPlacements element, kept both in document order and by
 * name.
 */
public class AdPlacements extends AdNode {

	private static final String LOG_TAG = "AdPlacements";
	public static final String ELEMENT_NAME = "AdPlacements";
	
	// Known Placement Names
	public static final String MAIN_MENU_BANNER = "MainMenuBanner";
	public static final String RETURN_TO_MENU_INTERSTITIAL = "ReturnToMenuInterstitial";

	// List to store AdPlacements
	private List<AdPlacement> placementList = new ArrayList<AdPlacement>();
	
	// Map used for quick access to AdPlacements by name
	private HashMap<String, AdPlacement> placementMap = new HashMap<String, AdPlacement>();
	

	public AdPlacements(Element element, ClientInfo clientInfo) {
		super(element, clientInfo);
		// Child elements are parsed before parse() runs, so the list and map are filled by then.
		parseChildNodes(element);
		parse(element);
	}

	
	private void parse(Element element) {
	}


	protected void onParseChildElement(Element childElement, String childName) {

		if (childName.equals(AdPlacement.ELEMENT_NAME)) {
			AdPlacement adPlacement = new AdPlacement(childElement, getClientInfo());
			add(adPlacement);
		}
	}
	
	
	/**
	 * Adds the specified AdPlacement to the placements if it is valid
	 * 
	 * @param placement placement to add to the placements
	 */
	public void add(AdPlacement placement) {
		// Invalid placements are dropped entirely. A valid placement with a null name goes in the
		// list but cannot be looked up by name, and a repeated name replaces the earlier map entry
		// while both stay in the list.
		if (placement.isValid()) {
			placementList.add(placement);
			String name = placement.getName();
			if (name != null) {
				placementMap.put(name, placement);
			}
		}
	}
	
	
	/**
	 * Gets the AdPlacement object for the specified placement name
	 * 
	 * @param placementName name of the placement to return
	 * @return AdPlacement object for the specified placement or null if not found
	 */
	public AdPlacement getAdPlacement(String placementName) {
		return placementMap.get(placementName);
	}

	
	public List<AdPlacement> getPlacementList() {
		// Returns the live list, so callers that change it change this object.
		return placementList;
	}
}
