/*
 * Walks through the About screen: it checks the app name and version text and a single link in the
 * website text. It also checks that the license button starts LicenseAgreement and that each done
 * button finishes its own activity.
 */
package com.alriria.drawdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void creditsOpenLicenseAndBothClose() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("Draw Down", ((TextView) about.findViewById(R.id.appNameText)).getText().toString());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		TextView website = (TextView) about.findViewById(R.id.websiteUrl);
		// Exactly one URLSpan covers the whole website text.
		assertEquals(1, ((Spannable) website.getText()).getSpans(0, website.length(), URLSpan.class).length);

		about.findViewById(R.id.viewLicenseButton).performClick();
		Intent started = shadowOf(about).getNextStartedActivity();
		assertEquals(LicenseAgreement.class.getName(), started.getComponent().getClassName());

		// The license activity is built from the very intent About started, as it would be when
		// launched from there.
		LicenseAgreement license = Robolectric.buildActivity(LicenseAgreement.class, started).setup().get();
		license.findViewById(R.id.doneButton).performClick();
		assertTrue(license.isFinishing());

		about.findViewById(R.id.doneButton).performClick();
		assertTrue(about.isFinishing());
	}
}
