/*
 * Common base for the ad configuration nodes; it only passes the element and client info on to
 * FilterNode.
 */
package com.alriria.adcontrol;

import com.alriria.appcontrol.ClientInfo;
import com.alriria.appcontrol.FilterNode;

import org.w3c.dom.Element;

public class AdNode extends FilterNode {
	private static final String LOG_TAG = "AdNode";
	
	public AdNode(Element element, ClientInfo clientInfo) {
		super(element, clientInfo);
	}
}
