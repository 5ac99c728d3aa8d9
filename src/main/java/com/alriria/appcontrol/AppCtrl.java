package com.alriria.appcontrol;

import android.util.Log;

import com.alriria.util.SecurityUtil;
import com.alriria.util.Util;
import com.alriria.util.XmlNode;

import java.io.UnsupportedEncodingException;
import java.security.PublicKey;

import org.w3c.dom.Element;

/**
 * Root of app_control data. Header attributes are cross-checked against the signed section, whose
 * text is covered by a DSA signature.
 */
public class AppCtrl extends XmlNode {

	private static final String LOG_TAG = "AppCtrl";

	// XML Element Names
	public static final String ELEMENT_NAME = "AppCtrl";
	
	// Package Display IDs
	public static final String PRODUCTS_DISPLAY_ID = "products_display";
	public static final String OFFERS_DISPLAY_ID = "offers_display";
	public static final String LOCATIONS_DISPLAY_ID = "locations_display";
	public static final String CHALLENGES_DISPLAY_ID = "challenges_display";
	public static final String AC_BUNDLES_DISPLAY_ID = "ac_bundles_display";
	public static final String AC_BILLING_ITEMS_DISPLAY_ID = "ac_billing_items_display";

	// Default AppControl File Name
	public static final String DEFAULT_APPCTRL_FILE = "game_data/appctrl.xml";

    // XML Attribute Names
	private static final String VERSION_ATTRIBUTE = "version";
	private static final String SERIAL_NUMBER_ATTRIBUTE = "serialNumber";
	
	private static final String SIGNED_DATA_START_TAG = "<SignedData>";
	private static final String SIGNED_DATA_END_TAG = "</SignedData>";

	// AppControl Data
	private SignedData signedData;
	private Signature signature;
	
	private int serialNumber;
	private int version;
	@SuppressWarnings("unused")
	private String clientGroupName;

	// Whether or not signature verified
	private boolean signatureVerified = false;
	
	private ClientInfo clientInfo;
	

	public AppCtrl(Element element, ClientInfo clientInfo) {
		super(element);
		this.clientInfo = clientInfo;
		parseChildNodes(element);
		parse(element);
		// Runs after child parsing, so signedData already exists when init asks for its data.
		init();
	}
	

	private void init() {

		// Make sure we've extracted the AppCtrlData object 
		getAppCtrlData();
	}
	

	private void parse(Element element) {
		// Header version and serial number may be missing. Values of 0 or less make the getters
		// fall back to the signed data.
		this.version = Util.stringToInt(element.getAttribute(VERSION_ATTRIBUTE));
		this.serialNumber = Util.stringToInt(element.getAttribute(SERIAL_NUMBER_ATTRIBUTE));
	}
	

	protected void onParseChildElement(Element childElement, String childName) {

		// Only the first section is used: it is the one whose text verify checks.
		if (childName.equals(SignedData.ELEMENT_NAME) && signedData == null) {
			signedData = new SignedData(childElement, clientInfo);
		}
		else if (childName.equals(Signature.ELEMENT_NAME)) {
			signature = new Signature(childElement);
		}
	}
	
	
	/**
	 * Gets the version of the current AppControl data
	 * 
	 * @return version of the current AppControl data
	 */
	public int getVersion() {
		// A positive header value takes precedence, otherwise the value comes from the signed
		// data. The result is 0 when neither is present.
		int version = 0;
		if (this.version > 0) {
			version = this.version;
		}
		else {
			AppCtrlData appCtrlData = getAppCtrlData();
			version = (appCtrlData != null) ? appCtrlData.getVersion() : 0;
		}
		return version;
	}
	
	
	/**
	 * Gets the serial number of the current AppControl data
	 * 
	 * @return serial number of the current AppControl data
	 */
	public int getSerialNumber() {
		int serialNumber = 0;
		if (this.serialNumber > 0) {
			serialNumber = this.serialNumber;
		}
		else {
			AppCtrlData appCtrlData = getAppCtrlData();
			serialNumber = (appCtrlData != null) ? appCtrlData.getSerialNumber() : 0;
		}
		return serialNumber;
	}
	

	/**
	 * Gets the name of the ClientGroup used to configure this AppControl object
	 * 
	 * @return ClientGroup name used to configure this AppControl object
	 */
	public String getClientGroupName() {
		return clientGroupName;
	}
	

	private AppCtrlData getAppCtrlData() {
		return (signedData != null) ? signedData.getAppCtrlData() : null;
	}
	

	/**
	 * Gets the AppVersion containing the current app version.
	 * 
	 * @return AppVersion object containing the current app version or null if not defined.
	 */
	public AppVersion getAppVersion() {
		AppCtrlData appCtrlData = getAppCtrlData();
		return (appCtrlData != null) ? appCtrlData.getAppVersion() : null;
	}
	

	/**
	 * Gets the Beta object containing the beta status of the current app
	 * 
	 * @return Beta object containing the beta status of the current app
	 */
	public Beta getBeta() {
		AppCtrlData appCtrlData = getAppCtrlData();
		return (appCtrlData != null) ? appCtrlData.getBeta() : null;
	}
	

	/**
	 * Hex-encoded DSA public key used by the one-argument verify.
	 */
	public static final String PUBLIC_KEY = "308201B73082012C06072A8648CE3804013082011F02818100FD7F53811D75122952DF4A9C2EECE4E7F611B7523CEF4400C31E3F80B6512669455D402251FB593D8D58FABFC5F5BA30F6CB9B556CD7813B801D346FF26660B76B9950A5A49F9FE8047B1022C24FBBA9D7FEB7C61BF83B57E7C6A8A6150F04FB83F6D3C51EC3023554135A169132F675F3AE2B61D72AEFF22203199DD14801C70215009760508F15230BCCB292B982A2EB840BF0581CF502818100F7E1A085D69B3DDECBBCAB5C36B857B97994AFBBFA3AEA82F9574C0B3D0782675159578EBAD4594FE67107108180B449167123E84C281613B7CF09328CC8A6E13C167A8B547C8D28E0A3AE1E2BB3A675916EA37F0BFA213562F1FB627A01243BCCA4F1BEA8519089A883DFE15AE59F06928B665E807B552564014C3BFECF492A0381840002818058EFEC2498BE42924CE713376D0D084AE3CBF1CB54141C8CC4A4506666E66D816F28C0AD416767532410F7DCA50D7A5047D30F9F0C143A67724C9673B97F0954EDC16E0D872C1B395461DD4601A9BDCBCF36ECA18D248EC9DE92F597CAB44A2C97A061113850858B1E211BB9FB58F10E2B6976A39056F6A8129801A6DB98733A";
	

	public boolean verify(String appCtrlString) {
	    return verify(appCtrlString, SecurityUtil.dsaLoadPublicKey(PUBLIC_KEY));
	}
	
	
	public boolean verify(String appCtrlString, PublicKey publicKey) {

		boolean ok = false;
		
		AppCtrlData appCtrlData = getAppCtrlData();
		if (appCtrlData != null) {
			
			// Make sure versions match (if specified)
			if (version > 0) {
				int appCtrlVersion = appCtrlData.getVersion();
				if  (version != appCtrlVersion) {
					return false;
				}
			}

			// Make sure serial numbers match (if specified)
			if (serialNumber > 0) {
				int appCtrlSerialNumber = appCtrlData.getSerialNumber();
				if  (serialNumber != appCtrlSerialNumber) {
					return false;
				}
			}

			if (signature != null) {
				String signatureString = signature.getValue();
	
				// Signs exactly the canonicalized text between the SignedData tags, not the whole
				// document.
				String dataToVerify = getAppCtrlDataString(appCtrlString);
				
				// When the signed section cannot be found, dataToVerify is null and nothing is
				// verified.
				byte[] signatureData = Util.parseHexString(signatureString);
				byte[] dataBytes;
				
				try {
					 dataBytes = (dataToVerify != null) ? dataToVerify.getBytes("UTF8") : null;
					if (dataBytes != null && dataBytes.length > 0) {
						ok = SecurityUtil.dsaVerifySignature(dataBytes, signatureData, publicKey);
						// Set only when verification actually runs, and it records the latest
						// result.
						signatureVerified =  ok;
					}
					else {
						Log.e(LOG_TAG, "No valid data to verify");
					}
				}
				catch (UnsupportedEncodingException e) {
					Log.e(LOG_TAG, "Exception getting data to sign", e);
				}
			}
			else {
				Log.e(LOG_TAG, "Unable to verify: Signature node not found");
			}
		}
		else {
			Log.e(LOG_TAG, "Unable to verify: AppCtrlData is null");
		}
		
		return ok;
	}
	

	/**
	 * Takes the text between the first <SignedData> and the next </SignedData>, then canonicalizes
	 * it. Returns null if either tag is missing.
	 */
	public static String getAppCtrlDataString(String appCtrlString) {
		
		StringBuilder sb = new StringBuilder(appCtrlString);
		
		int index1 = sb.indexOf(SIGNED_DATA_START_TAG);
		if (index1 >= 0) {
			index1 += SIGNED_DATA_START_TAG.length();
			sb.delete(0, index1);
	
			int index2 = sb.indexOf(SIGNED_DATA_END_TAG);
			if (index2 >= 0) {
				// Searches after the start tag has been removed, so an end tag that appears
				// earlier is ignored.
				sb.delete(index2, sb.length());
				
				return Util.canonicalizeXmlString(sb);
			}
		}
		return null;		
	}


	/**
	 * @return true if the signature has been verified
	 */
	public boolean isSignatureVerified() {
		return signatureVerified;
	}


}
