/*
 * Collection of AdGroup definitions from the AdGroups section, kept in document order and by name;
 * AdCtrl resolves a client group's group names through getAdGroup.
 */
package com.alriria.adcontrol;

import com.alriria.appcontrol.ClientInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

public class AdGroups extends AdNode {
	public static final String ELEMENT_NAME = "AdGroups";
	
	private List<AdGroup> groupList;
	private HashMap<String, AdGroup> groupMap;
	
	public AdGroups(Element adGroupsElement, ClientInfo clientInfo) {
		super(adGroupsElement, clientInfo);
		
		groupList = new ArrayList<AdGroup>();
		groupMap = new HashMap<String, AdGroup>();
		
		parseChildNodes(adGroupsElement);
		parse(adGroupsElement);
   	}

	private void parse(Element adGroupsElement) {
	}

	protected void onParseChildElement(Element childElement, String childElementName) {
		if (childElementName.equals(AdGroup.ELEMENT_NAME)) {
			add(new AdGroup(childElement, getClientInfo()));
		}
	}

	/**
	 * Invalid groups are skipped. On duplicate names the list holds both and the map keeps the
	 * later one, and null names stay out of the map.
	 */
	public void add(AdGroup adGroupToAdd) {
		if (adGroupToAdd.isValid()) {
			groupList.add(adGroupToAdd);
			String groupName = adGroupToAdd.getName();
			if (groupName != null) {
				groupMap.put(groupName, adGroupToAdd);
			}
		}
	}
	
	/**
	 * Null when no group of that name was added.
	 */
	public AdGroup getAdGroup(String groupName) {
		return groupMap.get(groupName);
	}
	
	public List<AdGroup> getGroupList() {
		return groupList;
	}
}
