/*
 * Named set of AdPlacement definitions, filled while its child elements are parsed and kept both
 * in document order and by name for lookup. AdCtrl reads its placement list to copy network lists
 * onto top-level placements.
 */
package com.alriria.adcontrol;

import com.alriria.appcontrol.ClientInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

public class AdGroup extends AdNode {
	public static final String ELEMENT_NAME = "AdGroup";
	
	private List<AdPlacement> placementList;
	private HashMap<String, AdPlacement> placementMap;

	public AdGroup(Element adGroupElement, ClientInfo clientInfo) {
		super(adGroupElement, clientInfo);
		
		placementList = new ArrayList<AdPlacement>();
		placementMap = new HashMap<String, AdPlacement>();
		
		parseChildNodes(adGroupElement);
		parse(adGroupElement);
   	}

	private void parse(Element adGroupElement) {
	}

	protected void onParseChildElement(Element childElement, String childElementName) {
		if (childElementName.equals(AdPlacement.ELEMENT_NAME)) {
			add(new AdPlacement(childElement, getClientInfo()));
		}
	}

	/**
	 * Placements failing isValid are dropped. A repeated name stays twice in the list while the
	 * map keeps the last one, and a null name goes only into the list.
	 */
	public void add(AdPlacement adPlacementToAdd) {
		if (adPlacementToAdd.isValid()) {
			placementList.add(adPlacementToAdd);
			String placementName = adPlacementToAdd.getName();
			if (placementName != null) {
				placementMap.put(placementName, adPlacementToAdd);
			}
		}
	}
	
	public AdPlacement getAdPlacement(String placementName) {
		return placementMap.get(placementName);
	}
	
	public List<AdPlacement> getPlacementList() {
		return placementList;
	}
}
