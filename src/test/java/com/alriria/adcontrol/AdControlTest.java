/*
 * Checks ad control under Robolectric. Initializing yields two placements in a fixed order, each
 * with a controller of the expected ad type. A parsed AdCtrl document picks the client group that
 * matches this client and maps that group's networks onto a placement in document order. Each
 * getNextAdNetwork call gives the following network, and after the last one it gives null.
 */
package com.alriria.adcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alriria.appcontrol.ClientInfo;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdControlTest {

	@Test
	public void startLoadsTheShippedPlacementsAndFallsBackPastAmazon() {
		Context context = RuntimeEnvironment.getApplication();
		AdControl.initialize(context, new ClientInfo(context));
		List<AdPlacement> placements = AdControl.getAdPlacements();
		assertEquals(2, placements.size());
		assertEquals(AdPlacements.MAIN_MENU_BANNER, placements.get(0).getName());
		assertEquals(AdPlacements.RETURN_TO_MENU_INTERSTITIAL, placements.get(1).getName());

		AdNetworkController banner = AdControl.getAdController(AdPlacements.MAIN_MENU_BANNER);
		assertTrue(banner instanceof AmazonAd);
		assertEquals("banner", banner.getAdType());
		// In this environment the banner's controller fails both initAds and loadAd.
		// getNextAdController gives null because no other network follows it in the placement.
		assertFalse(banner.initAds(context));
		assertFalse(banner.loadAd());
		assertNull(AdControl.getNextAdController(banner));
		assertEquals("interstitial",
				AdControl.getAdController(AdPlacements.RETURN_TO_MENU_INTERSTITIAL).getAdType());
	}

	@Test
	public void validClientGroupMapsItsAdGroupsOntoPlacements() {
		// The first client group is limited to a market this client does not report, so the parser
		// falls through to "everyone". That group lists two networks for the banner.
		String adCtrl = "<AdCtrl version=\"1\" serialNumber=\"2\">"
				+ "<AdPlacements><AdPlacement name=\"MainMenuBanner\"><AdNetwork name=\"Amazon\"/></AdPlacement></AdPlacements>"
				+ "<AdGroups><AdGroup name=\"twoTries\"><AdPlacement name=\"MainMenuBanner\">"
				+ "<AdNetwork name=\"Amazon\" id=\"first\"/><AdNetwork name=\"Amazon\" id=\"second\"/>"
				+ "</AdPlacement></AdGroup></AdGroups>"
				+ "<ClientGroups><ClientGroup name=\"amazonBuyers\" markets=\"Amazon\"><AdGroup name=\"none\"/></ClientGroup>"
				+ "<ClientGroup name=\"everyone\"><AdGroup name=\"twoTries\"/></ClientGroup></ClientGroups>"
				+ "</AdCtrl>";
		Context context = RuntimeEnvironment.getApplication();
		AdCtrl parsed = AdControlParser.parse(new ByteArrayInputStream(adCtrl.getBytes()), new ClientInfo(context));
		assertEquals("everyone", parsed.getClientGroupName());

		// first and second come from the group's two entries in order; asking past the second
		// gives null, so the fallback chain ends with the list.
		AdNetworkController first = parsed.getAdNetwork(AdPlacements.MAIN_MENU_BANNER);
		AdNetworkController second = parsed.getNextAdNetwork(AdPlacements.MAIN_MENU_BANNER, first);
		assertEquals("first", first.adNetwork.getId());
		assertEquals("second", second.adNetwork.getId());
		assertNull(parsed.getNextAdNetwork(AdPlacements.MAIN_MENU_BANNER, second));
	}
}
