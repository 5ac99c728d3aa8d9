/*
 * Wraps a SignedData XML element, keeping the element itself and building an AppCtrlData from its
 * child of that type, with the caller's ClientInfo handed on to it.
 */
package com.alriria.appcontrol;

import com.alriria.util.XmlNode;

import org.w3c.dom.Element;

public class SignedData extends XmlNode {
	private static final String LOG_TAG = "SignedData";
	public static final String ELEMENT_NAME = "SignedData";
	private AppCtrlData appCtrlData;
	private Element signedDataElement;
	private ClientInfo clientInfo;

	public SignedData(Element node, ClientInfo client) {
		super(node);
		// The client must be stored before child parsing starts, because onParseChildElement
		// passes clientInfo into the AppCtrlData it builds.
		clientInfo = client;
		signedDataElement = node;
		parseChildNodes(node);
		parse(node);
	}

	@Override
	protected void onParseChildElement(Element node, String nodeName) {
		// Other child names are ignored. If no child matches, getAppCtrlData returns null. If
		// several match, each later one replaces the earlier.
		if (nodeName.equals(AppCtrlData.ELEMENT_NAME)) {
			appCtrlData = new AppCtrlData(node, clientInfo);
		}
	}

	private void parse(Element node) {

	}

	public AppCtrlData getAppCtrlData() {
		return appCtrlData;
	}

	public Element getSignedDataElement() {
		return signedDataElement;
	}

}
