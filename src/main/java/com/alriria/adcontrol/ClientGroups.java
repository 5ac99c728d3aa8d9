/*
 * Keeps the first valid ClientGroup among the child elements handed to onParseChildElement.
 */
package com.alriria.adcontrol;

import com.alriria.appcontrol.ClientInfo;

import org.w3c.dom.Element;

public class ClientGroups extends AdNode {

	public static final String ELEMENT_NAME = "ClientGroups";
	
	private ClientGroup validClientGroup;

	
	public ClientGroups(Element element, ClientInfo clientInfo) {
		super(element, clientInfo);
		parseChildNodes(element);
		parse(element);
	}

	
	private void parse(Element element) {
	}


	protected void onParseChildElement(Element childElement, String childName) {

		// After a valid group is stored, later ClientGroup children are not even parsed, so
		// document order decides which one wins.
		if (childName.equals(ClientGroup.ELEMENT_NAME) && this.validClientGroup == null) {
			ClientGroup clientGroup = new ClientGroup(childElement, getClientInfo());
			if (clientGroup.isValid()) {
				this.validClientGroup = clientGroup;
			}
		}
	}

	
	/**
	 * Null when no valid ClientGroup was found.
	 */
	public ClientGroup getValidClientGroup() {
		return validClientGroup;
	}	
}
