/*
 * Root of the parsed ad configuration tree. The constructor builds the AdPlacements, AdGroups and
 * ClientGroups sections from child elements and reads version and serial number. It then applies
 * the client group valid for this client: for each ad group that group names, the full group
 * definition is looked up, and each of its placements' network lists is put onto the top-level
 * placement with the same name. Later lookups go through AdPlacements, returning the first network
 * of a placement or the one after a given network.
 */
package com.alriria.adcontrol;

import android.util.Log;

import com.alriria.appcontrol.ClientInfo;
import com.alriria.util.Util;
import com.alriria.util.XmlNode;

import java.util.List;

import org.w3c.dom.Element;

public class AdCtrl extends XmlNode {
	private static final String LOG_TAG = "AdCtrl";
	
	public static final String DEFAULT_ADCTRL_FILE = "game_data/adctrl.xml";
	public static final String ELEMENT_NAME = "AdCtrl";

	private static final String VERSION_ATTRIBUTE = "version";
	private static final String SERIAL_NUMBER_ATTRIBUTE = "serialNumber";
	
	private ClientInfo clientInfo;
	private AdPlacements adPlacements;
	private AdGroups adGroups;
	private ClientGroups clientGroups;

	private int version;
	private int serialNumber;
	private String clientGroupName;
	
	public AdCtrl(Element adCtrlElement, ClientInfo clientInfo) {
		super(adCtrlElement);
		// Set before the children are parsed, because each section constructor in
		// onParseChildElement receives it.
		this.clientInfo = clientInfo;
		parseChildNodes(adCtrlElement);
		parse(adCtrlElement);

		// If any section is missing, or no client group is valid, placements keep the networks
		// from their own definitions and clientGroupName stays null.
		if (adPlacements != null && adGroups != null && clientGroups != null) {
			ClientGroup clientGroup = clientGroups.getValidClientGroup();
			if (clientGroup != null) {
				this.clientGroupName = clientGroup.getClientGroupName();
				List<AdGroup> clientAdGroupList = clientGroup.getGroupList();
				if (clientAdGroupList != null) {
					// Apply each client ad group's network lists to the matching placements
					for (AdGroup clientAdGroup: clientAdGroupList) {
						// Client group entries only name a group; the networks come from the
						// matching definition in AdGroups.
						AdGroup adGroup = adGroups.getAdGroup(clientAdGroup.getName());
						if (adGroup != null) {
							List<AdPlacement> clientAdPlacementList = adGroup.getPlacementList();
							for (AdPlacement clientAdPlacement: clientAdPlacementList) {
								String placementName = clientAdPlacement.getName();
								if (!Util.isEmpty(placementName)) {
									AdPlacement adPlacement = adPlacements.getAdPlacement(placementName);
									if (adPlacement != null) {
										// The placement takes the group's list object itself, not
										// a copy. When two groups name the same placement, the
										// later group in the client list wins.
										adPlacement.setAdNetworkControllerList(clientAdPlacement.getAdNetworkList());
									}
									else {
										Log.i(LOG_TAG, "Ad Placement " + placementName + " not found");
									}
								}
							}
						}
						else {
							Log.i(LOG_TAG, "Ad Group " + clientAdGroup.getName() + " not found");
						}
					}
				}
			}
		}
	}
	
	private void parse(Element adCtrlElement) {
		this.version = Util.stringToInt(adCtrlElement.getAttribute(VERSION_ATTRIBUTE));
		this.serialNumber = Util.stringToInt(adCtrlElement.getAttribute(SERIAL_NUMBER_ATTRIBUTE));
	}

	/**
	 * Other element names are ignored; a repeated section replaces the earlier one.
	 */
	protected void onParseChildElement(Element childElement, String childElementName) {
		if (childElementName.equals(AdPlacements.ELEMENT_NAME)) {
			this.adPlacements = new AdPlacements(childElement, clientInfo);
		}
		else if (childElementName.equals(AdGroups.ELEMENT_NAME)) {
			this.adGroups = new AdGroups(childElement, clientInfo);
		}
		else if (childElementName.equals(ClientGroups.ELEMENT_NAME)) {
			this.clientGroups = new ClientGroups(childElement, clientInfo);
		}
	}
	
	public int getVersion() {
		return this.version;
	}
	
	public int getSerialNumber() {
		return this.serialNumber;
	}

	public List<AdPlacement> getAdPlacements() {
		return (adPlacements != null) ? adPlacements.getPlacementList() : null;
	}

	public AdPlacement getAdPlacement(String placementName) {
		return (adPlacements != null) ? adPlacements.getAdPlacement(placementName) : null;
	}

	/**
	 * Null for an unknown placement or one with no networks.
	 */
	public AdNetworkController getAdNetwork(String placementName) {
		AdNetworkController adNetworkController = null;

		AdPlacement adPlacement = getAdPlacement(placementName);
		if (adPlacement != null) {
			Log.i(LOG_TAG, "Get Network From Placement");
			adNetworkController = adPlacement.getAdNetwork();
		}
		
		return adNetworkController;
	}
	
	public AdNetworkController getNextAdNetwork(String placementName, AdNetworkController currentAdNetwork) {
		AdNetworkController adNetworkController = null;

		AdPlacement adPlacement = getAdPlacement(placementName);
		if (adPlacement != null) {
			adNetworkController = adPlacement.getNextAdNetwork(currentAdNetwork);
		}
		
		return adNetworkController;
	}
	
	public String getClientGroupName() {
		return clientGroupName;
	}
}
