/*
 * Turns XML into an AdCtrl in two steps: Util.parseXML builds a DOM document from the stream, then
 * the root element is checked and handed to the AdCtrl constructor. IO and SAX failures are logged
 * rather than thrown and yield null. A null document or a root with another name also yields null,
 * so callers always have to handle a null result.
 */
package com.alriria.adcontrol;

import android.util.Log;

import com.alriria.appcontrol.ClientInfo;
import com.alriria.util.Util;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class AdControlParser {
	private static final String LOG_TAG = "AdControlParser";

	private static final String ROOT_ELEMENT = "AdCtrl";
	
	public static AdCtrl parse(InputStream adControlData, ClientInfo clientInfo) {
		AdCtrl adCtrl = null;
		
		try {
			Document adCtrlDocument = Util.parseXML(adControlData);
			adCtrl = parse(adCtrlDocument, clientInfo);
		} catch (IOException e) {
			Log.e(LOG_TAG, "IO Exception Parsing AdCtrl Data", e);
		} catch (SAXException e) {
			Log.e(LOG_TAG, "SAX Exception Parsing AdCtrl Data", e);
		}
		
		return adCtrl;
	}
	
	public static AdCtrl parse(Document adCtrlDocument, ClientInfo clientInfo) {
		AdCtrl adCtrl = null;
		
		if (adCtrlDocument != null) {
			Element rootElement = adCtrlDocument.getDocumentElement();
			adCtrl = parseAdCtrl(rootElement, clientInfo);
		}
		
		return adCtrl;
	}
	
	private static AdCtrl parseAdCtrl(Element rootElement, ClientInfo clientInfo) {
		AdCtrl adCtrl = null;
		
		// The name match is exact and case sensitive, so a root named adctrl gives null.
		if (rootElement != null && rootElement.getNodeName().equals(ROOT_ELEMENT)) {
			adCtrl = new AdCtrl(rootElement, clientInfo);
		}
		return adCtrl;
	}
}
