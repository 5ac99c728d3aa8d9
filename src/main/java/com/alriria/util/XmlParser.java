/*
 * Loads XML through Util.parseXML and returns its document element only when the root tag matches
 * the expected name. I/O and SAX failures are logged and, like a name mismatch or a null document,
 * give null, so callers must check the result.
 */
package com.alriria.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class XmlParser {
	private static final String LOG_TAG = "XmlParser";

	
	/**
	 * Opens the named asset and hands it to parse(InputStream, String); any exception raised here,
	 * checked or not, is logged and yields null.
	 */
	public static Element parseAsset(Context context, String xmlAsset, String documentElementName) {
		AssetManager assetManager = context.getAssets();
		Element element = null;
		
		try {
			InputStream stream = assetManager.open(xmlAsset);
			if (stream != null) {
				element = parse(stream, documentElementName);
				stream.close();
			}
		} catch (IOException e) {
			Log.e("Util", "Error Loading XML Data Asset: ", e);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception parsing XML Data Asset", e);
		}
		return element;
	}
	
	public static Element parse(InputStream stream, String documentElementName) {
		Element element = null;
		try {
			Document root = Util.parseXML(stream);
			element = parse(root, documentElementName);
		} catch (IOException e) {
			Log.e(LOG_TAG, "IO Exception Parsing XML Data", e);
		} catch (SAXException e) {
			Log.e(LOG_TAG, "SAX Exception Parsing XML Data", e);
		}
		return element;
	}
	
	public static Element parse(Document dom, String documentElementName) {
		Element element = null;
		if (dom != null) {
			Element documentElement = dom.getDocumentElement();
			element = parse(documentElement, documentElementName);
		}
		return element;
	}
	
	/**
	 * Compares getNodeName exactly and case-sensitively, so a prefixed root such as "ns:root" must
	 * be passed in that form.
	 */
	private static Element parse(Element root, String documentElementName) {
		Element element = null;
		
		if ((root != null) && root.getNodeName().equals(documentElementName)) {
			element = root;
		}

		return element;
	}
}
