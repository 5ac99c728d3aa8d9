package com.alriria.adcontrol;

import com.alriria.appcontrol.ClientInfo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Holds the AdGroups for one client group. A nested ClientGroup element can supply both the name
 * and its groups.
 */
public class ClientGroup extends AdNode {

	private static final String LOG_TAG = "ClientGroup";
	public static final String ELEMENT_NAME = "ClientGroup";
	
	// Group Name
	public String clientGroupName;
	
	// List to store AdGroups
	private List<AdGroup> groupList = new ArrayList<AdGroup>();

	public ClientGroup(Element element, ClientInfo clientInfo) {
		super(element, clientInfo);
		parseChildNodes(element);
		parse(element);
	}

	
	private void parse(Element element) {
		// A name taken from a nested ClientGroup wins over this element's own name, because child
		// nodes are parsed first.
		if (clientGroupName == null) {
			clientGroupName = getName();
		}
	}


	protected void onParseChildElement(Element childElement, String childName) {

		if (childName.equals(AdGroup.ELEMENT_NAME)) {
			AdGroup adGroup = new AdGroup(childElement, getClientInfo());
			add(adGroup);
		}
		// Include AdGroups from embedded ClientGroups in this ClientGroup
		else if (childName.equals(ClientGroup.ELEMENT_NAME) && clientGroupName == null) {
			ClientGroup clientGroup = new ClientGroup(childElement, getClientInfo());
			if (clientGroup.isValid()) {
				clientGroupName = clientGroup.getClientGroupName();
				add(clientGroup.getGroupList());
			}
		}
	}
	
	
	/**
	 * Adds the specified AdGroup to the ClientGroup if it is valid
	 * 
	 * @param group AdGroup to add to the ClientGroup
	 */
	public void add(AdGroup group) {
		if (group.isValid()) {
			groupList.add(group);
		}
	}
	
	
	/**
	 * Adds the AdGroups in the specified list to the ClientGroup
	 * 
	 * @param adGroupList List of AdGroups to add to the ClientGroup
	 */
	public void add(List<AdGroup> adGroupList) {
		// No validity check here. The nested ClientGroup already filtered its groups through
		// add(AdGroup).
		groupList.addAll(adGroupList);
	}
	
	
	public List<AdGroup> getGroupList() {
		return groupList;
	}
	
	
	public String getClientGroupName() {
		return clientGroupName;
	}
}
