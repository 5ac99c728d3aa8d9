package com.alriria.appcontrol;

import android.util.Log;

import com.alriria.util.Util;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Turns XML into an AppCtrl only when the root element is named AppCtrl.
 */
public class AppControlParser {

	private static final String LOG_TAG = "AppControlParser";

	private static final String ROOT_ELEMENT = "AppCtrl";
	
		


	/**
	 * Parses an input stream for AppControl data and returns the data
	 * as an object
	 * 
	 * @param appControlData input stream to parse to retrieve the AppControl data
	 * @param clientInfo values used to select AppControl data to use
	 * @return AppCtrl object representing the AppControl data contained in the input stream
	 * or null if no AppControl data was present in the input stream.
	 */
	public static AppCtrl parse(InputStream appControlData, ClientInfo clientInfo) {
		
		AppCtrl appCtrl = null;
		try {
			Document appControlDocument = Util.parseXML(appControlData);
			appCtrl = parse(appControlDocument, clientInfo);
		} catch (IOException ioe) {
			// IO and SAX errors are logged and turned into a null result. Other runtime exceptions
			// still reach the caller.
			Log.e(LOG_TAG, "IO Exception Parsing AppCtrl Data", ioe);
		} catch (SAXException se) {
			Log.e(LOG_TAG, "SAX Exception Parsing AppCtrl Data", se);
		}
		
		return appCtrl;
	}
	

	/**
	 * Parses a Document containing AppControl data and returns the data
	 * as an object
	 * 
	 * @param appControlDocument Document to parse for AppControl data
	 * @param clientInfo values used to select AppControl data to use
	 * @return AppControl object representing the AppControl data contained in the Document
	 * or null if no valid AppControl data was present in the Document
	 */
	public static AppCtrl parse(Document appControlDocument, ClientInfo clientInfo) {

		AppCtrl appCtrl = null;
		if (appControlDocument != null) {
			Element rootElement = appControlDocument.getDocumentElement();
			appCtrl = parseAppCtrl(rootElement, clientInfo);
		}
		
		return appCtrl;
	}
	

	private static AppCtrl parseAppCtrl(Element rootElement, ClientInfo clientInfo) {
	
		// A document with any other root name gives null, not an exception.
		if (rootElement != null && rootElement.getNodeName().equals(ROOT_ELEMENT)) {
			return new AppCtrl(rootElement, clientInfo);
		}
		else {
			return null;
		}
	}
}
