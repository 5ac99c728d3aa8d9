/*
 * Checks the helpers in Util and its neighbours one by one. It covers stored play counts and
 * install ids, the labels for count buckets, and the packing of several byte arrays into one and
 * back. It also covers hex conversion, the colon-separated InstallOffer, AverageBuffer's window,
 * and the bounds of RandomUtil.
 */
package com.alriria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alriria.appcontrol.InstallOffer;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void playCountsAndInstallIdsAreKept() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each test starts from a fresh application, so the first increment returns 1.
		assertEquals(1, Util.incrementPlayCount(activity));
		assertEquals(2, Util.incrementPlayCount(activity));
		assertEquals(2, Util.getPlayCount(activity));
		// The test expects the day and month counts to follow the play count when both plays
		// happen at once.
		assertEquals(2, Util.getDayCount(activity));
		assertEquals(2, Util.getMonthCount(activity));

		int installId = Util.getInstallId(activity);
		assertEquals(installId, Util.getInstallId(activity));
		// The first installed version is also saved under firstInstalledVersion in the Preferences
		// file.
		assertEquals(1, Util.getFirstInstalledVersion(activity));
		assertEquals(1, activity.getSharedPreferences("Preferences", 0).getInt("firstInstalledVersion", 0));
	}

	@Test
	public void countBucketsAreReportedAtTheirLowerEdge() {
		assertEquals("9", Util.getLastCountString(9));
		assertEquals("10-14", Util.getLastCountString(10));
		// Only the lower edge of a bucket has a label. 11 lies inside 10-14 and gets null, as does
		// 20000 above the 10000+ edge.
		assertNull(Util.getLastCountString(11));
		assertEquals("100-499", Util.getLastCountString(100));
		assertEquals("10000+", Util.getLastCountString(10000));
		assertNull(Util.getLastCountString(20000));
	}

	@Test
	public void combinedDataSplitsBackIntoItsEntries() {
		byte[] one = Util.combineData(Arrays.asList(new byte[] {1, 2, 3}));
		// One array becomes a 2-byte count of 1 followed by its bytes, the same single-message
		// form that GameServer.combine writes.
		assertArrayEquals(new byte[] {0, 1, 1, 2, 3}, one);
		assertArrayEquals(new byte[] {1, 2, 3}, Util.splitData(one).get(0));

		// Three entries, the last one empty, check that a zero-length entry survives the round
		// trip.
		List<byte[]> three = Arrays.asList(new byte[] {7}, "draw".getBytes(), new byte[0]);
		List<byte[]> split = Util.splitData(Util.combineData(three));
		assertEquals(3, split.size());
		assertArrayEquals(new byte[] {7}, split.get(0));
		assertEquals("draw", new String(split.get(1)));
		assertEquals(0, split.get(2).length);

		// null packs to no bytes, and no bytes split into no entries.
		assertEquals(0, Util.combineData(null).length);
		assertEquals(0, Util.splitData(new byte[0]).size());
	}

	@Test
	public void hexStringsRoundTrip() {
		// Lower- and upper-case digits are both read, and output is upper case.
		assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, Util.parseHexString("0aFF"));
		assertEquals("0AFF80", Util.toHexString(new byte[] {0x0A, (byte) 0xFF, (byte) 0x80}));
		assertEquals("", Util.toHexString(null));
	}

	@Test
	public void installOfferDecodesPackageCreditsAndId() {
		// Everything after the second colon is the id, so offer:7 keeps its own colon.
		InstallOffer offer = new InstallOffer("com.alriria.other:250:offer:7");
		assertEquals("com.alriria.other", offer.getPackageName());
		assertEquals(250, offer.getCreditOffer());
		assertEquals("offer:7", offer.getOfferId());
		assertEquals("com.alriria.other:250:offer:7", offer.encode());

		offer = new InstallOffer("com.alriria.other:250");
		assertEquals("com.alriria.other", offer.getPackageName());
		assertNull(offer.getOfferId());
		// With nothing after the colon the package name is null.
		assertNull(new InstallOffer("com.alriria.other:").getPackageName());
	}

	@Test
	public void averageCoversOnlyTheValuesHeld() {
		AverageBuffer buffer = new AverageBuffer(3);
		assertEquals(0f, buffer.getAverage(), 0f);
		buffer.add(3f);
		buffer.add(6f);
		assertEquals(4.5f, buffer.getAverage(), 0f);
		buffer.add(9f);
		buffer.add(12f);
		// The window of 3 holds 6, 9 and 12 after 3 drops out, so the average is 9.
		assertEquals(9f, buffer.getAverage(), 0f);
		buffer.clear();
		buffer.add(1f);
		assertEquals(1f, buffer.getAverage(), 0f);

		buffer = new AverageBuffer(3);
		buffer.add(1f);
		buffer.add(3f);
		buffer.setSize(8);
		// Growing the size keeps the held 1 and 3, and the average still covers only those two.
		assertEquals(2f, buffer.getAverage(), 0f);
	}

	@Test
	public void randomValuesStayInTheRangeAsked() {
		// Returns the top value for every draw, so the tests see each range's upper edge.
		Random highest = new Random() {
			public int nextInt(int bound) { return bound - 1; }
			public float nextFloat() { return 0.999f; }
		};
		assertEquals(5, RandomUtil.getRandomInt(5, 5, highest));
		// An int range includes its upper bound, so 0 to 10 can give 10.
		assertEquals(10, RandomUtil.getRandomInt(0, 10, highest));
		float value = RandomUtil.getRandomFloat(2f, 5f, highest);
		// 2 + 0.999 * 3 = 4.997, so a float range stays below its upper bound.
		assertTrue(value >= 4.99f && value < 5f);
	}
}
