/*
 * Tests the AppCtrl document. Its signed section is checked against a DSA key, and its outer
 * header must match the version and serial number inside the signed data. A stored download that
 * fails these checks is ignored, and the packaged values stay in use. Filter attributes decide
 * which entries apply to the Robolectric client. One key pair is made before any test and shared
 * by all of them; signedAppCtrl signs documents with it, and that key is not the one the app
 * trusts.
 */
package com.alriria.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alriria.util.Util;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppControlTest {
	/**
	 * Written once by makeKeys before the first test, then only read.
	 */
	private static KeyPair keys;

	@BeforeClass
	public static void makeKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
	}

	/** An AppCtrl document whose signed section is signed with the test's own key. */
	private static String signedAppCtrl(String header, String appCtrlData) throws Exception {
		Signature dsa = Signature.getInstance("SHA1withDSA");
		dsa.initSign(keys.getPrivate());
		// The signed bytes are the data with every space removed, encoded as UTF-8, while the
		// document wraps the data in newlines and indentation. verify still accepts it, so it must
		// check the same normalized bytes.
		dsa.update(appCtrlData.replace(" ", "").getBytes("UTF8"));
		return "<AppCtrl" + header + ">\n  <SignedData>\n    " + appCtrlData + "\n  </SignedData>\n"
				+ "  <Signature value=\"" + Util.toHexString(dsa.sign()) + "\"/>\n</AppCtrl>";
	}

	private static AppCtrl parse(String appCtrlString) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return AppControlParser.parse(Util.parseXMLString(appCtrlString), new ClientInfo(context));
	}

	@Test
	public void startLoadsTheShippedDefault() {
		Context context = RuntimeEnvironment.getApplication();
		AppControl.initialize(context, new ClientInfo(context));
		assertEquals(1, AppControl.getVersion());
		assertEquals(1, AppControl.getSerialNumber());
		assertEquals(1, AppControl.getAppVersion().getCurrentVersion());
		assertEquals("1.0", AppControl.getAppVersion().getCurrentVersionString());
	}

	@Test
	public void verifyChecksSignatureAndHeader() throws Exception {
		String data = "<AppCtrlData version=\"1\" serialNumber=\"3\"><AppVersion currentVersion=\"2\"/></AppCtrlData>";
		String good = signedAppCtrl(" version=\"1\" serialNumber=\"3\"", data);
		// Header version 1 and serial 3 match the signed data, so the test key verifies it; the
		// app's own key does not.
		assertTrue(parse(good).verify(good, keys.getPublic()));
		// the same data is not signed by the key the app trusts
		assertFalse(parse(good).verify(good));

		// Changing one attribute in the signed text after signing breaks the signature.
		String altered = good.replace("currentVersion=\"2\"", "currentVersion=\"9\"");
		assertFalse(parse(altered).verify(altered, keys.getPublic()));

		// The signature over the data is still valid here. Only the header's version or serial
		// differs from the signed data, and that mismatch alone makes verify fail.
		String otherVersion = signedAppCtrl(" version=\"2\" serialNumber=\"3\"", data);
		assertFalse(parse(otherVersion).verify(otherVersion, keys.getPublic()));
		String otherSerial = signedAppCtrl(" version=\"1\" serialNumber=\"4\"", data);
		assertFalse(parse(otherSerial).verify(otherSerial, keys.getPublic()));

		// a second signed section after the signed one is not the data that is used
		String twice = good.replace("</AppCtrl>", "<SignedData>" + data.replace("\"2\"", "\"9\"") + "</SignedData></AppCtrl>");
		// Verification passes and the parsed current version is 2, not 9, so both the check and
		// the parsed data use the first section.
		AppCtrl first = parse(twice);
		assertTrue(first.verify(twice, keys.getPublic()));
		assertEquals(2, first.getAppVersion().getCurrentVersion());
		// no plain start tag to find the signed text by: not verified
		String noStartTag = good.replace("<SignedData>", "<SignedData id=\"1\">");
		assertFalse(parse(noStartTag).verify(noStartTag, keys.getPublic()));
	}

	@Test
	public void downloadedDataMustBeSignedByTheAppKeyAndOfAKnownVersion() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String data = "<AppCtrlData version=\"1\" serialNumber=\"5\"><AppVersion currentVersion=\"7\"/></AppCtrlData>";

		// The stored text has no signature, so it is dropped and the serial number stays at the
		// packaged value of 1.
		Util.setLatestAppCtrlString(context, "<AppCtrl><SignedData>" + data + "</SignedData></AppCtrl>");
		AppControl.initialize(context, new ClientInfo(context));
		assertEquals(1, AppControl.getSerialNumber());

		// a signature that is not hex makes verify throw: the parsed data is dropped all the same
		Util.setLatestAppCtrlString(context, "<AppCtrl><SignedData>" + data + "</SignedData><Signature value=\"none\"/></AppCtrl>");
		AppControl.initialize(context, new ClientInfo(context));
		assertEquals(1, AppControl.getSerialNumber());

		// Correctly signed, but by the test key rather than the app's, so it is rejected: the
		// current version stays 1 instead of 7.
		Util.setLatestAppCtrlString(context, signedAppCtrl("", data));
		AppControl.initialize(context, new ClientInfo(context));
		assertEquals(1, AppControl.getSerialNumber());
		assertEquals(1, AppControl.getAppVersion().getCurrentVersion());

		Util.setLatestAppCtrlString(context, signedAppCtrl("", data.replace("version=\"1\"", "version=\"2\"")));
		AppControl.initialize(context, new ClientInfo(context));
		assertEquals(1, AppControl.getVersion());
		// After four rejected downloads the stored last serial number is still 1, so rejected data
		// never records its serial.
		assertEquals(1, Util.getLastAppCtrlSerialNumber(context));
	}

	/**
	 * Builds a bare Filter element with the given attributes and evaluates it against the
	 * Robolectric client's info.
	 */
	private static boolean valid(String attributes) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return new FilterNode(Util.parseXMLString("<Filter " + attributes + "/>").getDocumentElement(),
				new ClientInfo(context)).isValid();
	}

	@Test
	public void filterRulesPickEntriesForThisClient() throws Exception {
		// Results in this environment: no attributes passes, and a market list passes only when it
		// includes Android. Both version bounds at 35 pass while 36 as a minimum and 34 as a
		// maximum fail. minVersion 2 fails, and chance 0 passes while chance 100 fails.
		assertTrue(valid(""));
		assertTrue(valid("markets=\"Amazon,Android\""));
		assertFalse(valid("markets=\"Amazon\""));
		assertFalse(valid("excludeMarkets=\"Opera,Android\""));
		assertTrue(valid("excludeMarkets=\"Amazon\""));
		assertTrue(valid("minAndroidVersion=\"35\" maxAndroidVersion=\"35\""));
		assertFalse(valid("minAndroidVersion=\"36\""));
		assertFalse(valid("maxAndroidVersion=\"34\""));
		assertFalse(valid("minVersion=\"2\""));
		assertTrue(valid("chance=\"0\""));
		assertFalse(valid("chance=\"100\""));
	}
}
