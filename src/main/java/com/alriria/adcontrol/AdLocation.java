/*
 * Gathers AdGroup entries for one location from two sources in document order: direct AdGroup
 * children that pass isValid, and the group list of any valid ClientGroup child, whose name is
 * also recorded.
 */
package com.alriria.adcontrol;

import com.alriria.appcontrol.ClientInfo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class AdLocation extends AdNode {
	public static final String ELEMENT_NAME = "AdLocation";
	
	private String clientGroupName;
	private List<AdGroup> groupList;
	
	public AdLocation(Element adLocationElement, ClientInfo clientInfo) {
		super(adLocationElement, clientInfo);
		
		groupList = new ArrayList<AdGroup>();
		
		parseChildNodes(adLocationElement);
		parse(adLocationElement);
   	}

	private void parse(Element adLocationElement) {
	}

	protected void onParseChildElement(Element childElement, String childElementName) {
		if (childElementName.equals(AdGroup.ELEMENT_NAME)) {
			add(new AdGroup(childElement, getClientInfo()));
		}
		else if (childElementName.equals(ClientGroup.ELEMENT_NAME)) {
			// Start by loading a client group based on the client info
			ClientGroup clientGroup = new ClientGroup(childElement, getClientInfo());
			if (clientGroup.isValid()) {
				// With several valid ClientGroup children, each appends its groups and the last
				// one's name is kept.
				this.clientGroupName = clientGroup.getClientGroupName();
				add(clientGroup.getGroupList());
			}
		}
	}

	public void add(AdGroup adGroupToAdd) {
		if (adGroupToAdd.isValid()) {
			groupList.add(adGroupToAdd);
		}
	}
	
	/**
	 * Unlike the single-group add, this does not check isValid on the entries.
	 */
	public void add(List<AdGroup> adGroupListToAdd) {
		groupList.addAll(adGroupListToAdd);
	}
	
	public List<AdGroup> getGroupList() {
		return groupList;
	}
	
	/**
	 * Null when no valid ClientGroup child was seen.
	 */
	public String getClientGroupName() {
		return clientGroupName;
	}
}
