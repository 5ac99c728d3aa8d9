/*
 * Base for classes that read a DOM element: parseChildNodes passes each direct child element, with
 * its tag name, to onParseChildElement for subclasses to override; text and other node types are
 * skipped.
 */
package com.alriria.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlNode {

	//
	// Construction
	//
	public XmlNode(Element element) {
	}
	
	public XmlNode() {
	}
	
	//
	// Access
	//
	public void parseChildNodes(Element element) {
		NodeList nodeList = element.getChildNodes();
		int nodeCount = nodeList.getLength();
		for (int i = 0; i < nodeCount; i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element childElement = (Element)node;
				String nodeName = node.getNodeName();
				onParseChildElement(childElement, nodeName);
			}
		}
	}
	
	protected void onParseChildElement(Element element, String nodeName) {
		
	}

}
