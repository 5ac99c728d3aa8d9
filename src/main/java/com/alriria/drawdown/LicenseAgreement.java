/*
 * Shows the license_agreement layout and finishes the activity when its done button is clicked,
 * which returns to the activity below it on the back stack.
 */
package com.alriria.drawdown;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Shows the license agreement; Done closes it.
 */
public class LicenseAgreement extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.license_agreement);

		Button done = (Button) findViewById(R.id.doneButton);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LicenseAgreement.this.finish();
			}
		});
	}
}
