/*
 * Drives DrawDownActivity through a first start, a later start, the Back confirmation and the
 * About menu. It also checks that the widget receiver is declared. After each dialog click the
 * main looper is idled, because Dialog delivers dismiss listeners through posted messages, so they
 * have run before the assertions.
 */
package com.alriria.drawdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alriria.gui.ExitConfirmDialog;
import com.alriria.gui.WelcomeScreenDialog;
import com.alriria.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawDownActivityTest {

	@Test
	public void firstStartShowsWelcomeOnceAndBackAsksBeforeExit() {
		DrawDownActivity activity = Robolectric.buildActivity(DrawDownActivity.class).setup().get();
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome instanceof WelcomeScreenDialog);
		assertTrue(welcome.isShowing());
		welcome.findViewById(R.id.okButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(welcome.isShowing());
		// The flag is set only through the OK dismissal path, so this shows the listener ran.
		assertTrue(Util.getWelcomeScreenViewed(activity));

		DrawDownActivity second = Robolectric.buildActivity(DrawDownActivity.class).setup().get();
		// The second activity reads the stored flag, so it shows no new dialog and the latest
		// dialog is still the first welcome.
		assertSame(welcome, ShadowDialog.getLatestDialog());

		second.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitConfirmDialog);
		exit.findViewById(R.id.noButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No keeps the activity running; the next Back opens a fresh dialog, and Yes there
		// finishes the activity.
		assertFalse(second.isFinishing());

		second.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isFinishing());
	}

	@Test
	public void aboutMenuItemOpensCredits() {
		DrawDownActivity activity = Robolectric.buildActivity(DrawDownActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.about_menu_item);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(About.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void widgetReceiverIsRegistered() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getReceiverInfo throws when the component is not declared, so a matching name also
		// proves the receiver is registered.
		assertEquals(WidgetBroadcastReceiver.class.getName(), context.getPackageManager()
				.getReceiverInfo(new ComponentName(context, WidgetBroadcastReceiver.class), 0).name);
	}
}
