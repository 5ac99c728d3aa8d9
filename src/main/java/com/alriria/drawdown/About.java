/*
 * Shows the About screen. It sets the app name in a custom font loaded from assets, composes the
 * version line, and makes the URL text views clickable. It also wires a button that opens
 * LicenseAgreement and another that closes the screen.
 */
package com.alriria.drawdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);

		Resources resources = getResources();
		ImageView iconImage = (ImageView) findViewById(R.id.iconImage);

		String appName = resources.getString(R.string.app_name);
		String versionName = resources.getString(R.string.versionName);

		ImageView alriria = (ImageView) findViewById(R.id.alririaImage);
		alriria.setImageResource(R.drawable.alriria_xsml);

		TextView text = (TextView) findViewById(R.id.appNameText);
		// The font is loaded from assets only once and then reused for the app name and the three
		// credits headings.
		final Typeface typeFace = getTypeface(this, "thedeadsaloon-Regular.ttf");
		text.setTypeface(typeFace);
		text.setText(appName);

		String versionText = resources.getString(R.string.versionText);
		text = (TextView) findViewById(R.id.version);
		// The label and the version are joined with one space, so a label of "Version" and a
		// version of "1.2" display as "Version 1.2".
		text.setText(versionText + " " + versionName);

		text = (TextView) findViewById(R.id.websiteUrl);
		// Linkify scans the text already in the view and turns each web URL it finds into a link
		// that can be tapped.
		Linkify.addLinks(text, Linkify.WEB_URLS);

		text = (TextView) findViewById(R.id.patUrl);
		Linkify.addLinks(text, Linkify.WEB_URLS);

		text = (TextView) findViewById(R.id.freesoundUrl);
		Linkify.addLinks(text, Linkify.WEB_URLS);

		text = (TextView) findViewById(R.id.artistsText);
		text.setTypeface(typeFace);

		text = (TextView) findViewById(R.id.soundText);
		text.setTypeface(typeFace);

		text = (TextView) findViewById(R.id.otherCreditsText);
		text.setTypeface(typeFace);

		Button viewLicense = (Button) findViewById(R.id.viewLicenseButton);
		viewLicense.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayLicenseAgreement();
			}
		});

		Button done = (Button) findViewById(R.id.doneButton);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing this activity returns the user to whichever screen started it.
				About.this.finish();
			}
		});
	}

	protected void displayLicenseAgreement() {
		final Intent intent = new Intent(this, LicenseAgreement.class);
		startActivity(intent);
	}

	protected Typeface getTypeface(Context context, String assetPath) {
		// The given name is resolved under the assets "fonts" folder, so the name used above loads
		// fonts/thedeadsaloon-Regular.ttf.
		return Typeface.createFromAsset(context.getAssets(), "fonts/" + assetPath);
	}
}
