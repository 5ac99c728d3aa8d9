/*
 * Sets up the app's shared services when the activity is created. It shows a welcome dialog on
 * each create until the player accepts it once, and asks for confirmation before Back closes the
 * activity. onCreate hands one ClientInfo instance to both AppControl and AdControl. NativeSensors
 * follows the activity lifecycle: it resumes in onResume, pauses in onPause and closes in
 * onDestroy. The options menu has one handled item, which opens the About activity.
 */
package com.alriria.drawdown;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.alriria.adcontrol.AdControl;
import com.alriria.appcontrol.AppControl;
import com.alriria.appcontrol.ClientInfo;
import com.alriria.config.AppConfig;
import com.alriria.device.Vibrate;
import com.alriria.gui.Dialogs;
import com.alriria.gui.ExitConfirmDialog;
import com.alriria.gui.WelcomeScreenDialog;
import com.alriria.multiplayer.Multiplayer;
import com.alriria.sensors.NativeSensors;
import com.alriria.util.Util;

/**
 * Launcher activity: sets the plug-ins going for the game engine, which draws the game here.
 */
public class DrawDownActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppConfig.init(this);
		Vibrate.init(this);
		NativeSensors.init(this, this);
		ClientInfo clientInfo = new ClientInfo(this);
		AppControl.initialize(this, clientInfo);
		AdControl.initialize(this, clientInfo);
		Multiplayer.initialize(this);

		// The viewed flag is stored only when the dialog is dismissed with OK. Closing it any
		// other way leaves the flag unset, so the welcome shows again on the next create.
		if (!Util.getWelcomeScreenViewed(this)) {
			final WelcomeScreenDialog welcomeDialog = Util.getWelcomeScreenDialog(this);
			welcomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (welcomeDialog.getDialogSelection() == WelcomeScreenDialog.OK) {
						Util.setWelcomeScreenViewed(DrawDownActivity.this, true);
					}
				}
			});
			welcomeDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		NativeSensors.onResume();
	}

	@Override
	protected void onPause() {
		// Sensors are paused before the superclass call, which mirrors onResume, where they resume
		// after it.
		NativeSensors.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		NativeSensors.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		final ExitConfirmDialog exitDialog = Dialogs.getExitConfirmDialog(this);
		exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// finish runs only if the dismissed dialog's selection is YES; any other way of
				// closing the dialog keeps the activity open.
				if (exitDialog.getDialogSelection() == ExitConfirmDialog.YES) {
					DrawDownActivity.this.finish();
				}
			}
		});
		exitDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_drawdown, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.about_menu_item) {
			startActivity(new Intent(this, About.class));
			return true;
		}
		// Items this activity does not handle go to the superclass, whose result is returned as
		// is.
		return super.onOptionsItemSelected(item);
	}
}
