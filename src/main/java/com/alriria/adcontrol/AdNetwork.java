/*
 * Leaf configuration element for one ad network: it reads its id and type attributes and takes no
 * child elements. AdPlacement uses its name and chance check to build controllers and pick a
 * primary network.
 */
package com.alriria.adcontrol;

import com.alriria.appcontrol.ClientInfo;

import org.w3c.dom.Element;

public class AdNetwork extends AdNode {
	public static final String ELEMENT_NAME = "AdNetwork";
	
	private static final String ID_ATTRIBUTE = "id";
	private static final String TYPE_ATTRIBUTE = "type";
	
	private String id;
	private String type;
	
	public AdNetwork(Element adNetworkElement, ClientInfo clientInfo) {
		super(adNetworkElement, clientInfo);
		
		parseChildNodes(adNetworkElement);
		parse(adNetworkElement);
   	}

	private void parse(Element adNetworkElement) {
		this.id = adNetworkElement.getAttribute(ID_ATTRIBUTE);
		this.type = adNetworkElement.getAttribute(TYPE_ATTRIBUTE);
	}

	protected void onParseChildElement(Element childElement, String childElementName) {
	}
	
	public String getId() {
		return id;
	}

	public boolean isInterstitial() {
		// The match is exact and case sensitive, so banner, video or an absent type all give
		// false.
		return (type != null && type.equals(AdNetworkController.AD_TYPE_INTERSTITIAL));
	}
}
