/*
 * Exercises the gui dialogs and the Util helpers that build them, each against a fresh plain
 * Activity made in setUp. It covers yes/no dialogs recording the choice and closing, and the play
 * counts at which the rating prompt appears. It also covers the problems dialog's warnings and
 * signed info messages from save through verification to display. Further tests cover text-request
 * and simple message dialogs, and menu list rows, including a recycled row. The click helper idles
 * the main looper after each click, so dismissal and its listeners have run before the assertions.
 */
package com.alriria.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alriria.drawdown.R;
import com.alriria.util.AlririaMessage;
import com.alriria.util.OnTextEntryConfirm;
import com.alriria.util.Util;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void click(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateAndBetaDialogsRecordYesAndNo() {
		UpdateVersionDialog update = Dialogs.getUpdateVersionDialog(activity);
		update.show();
		click(update, R.id.yesButton);
		assertEquals(UpdateVersionDialog.YES, update.getDialogSelection());
		assertFalse(update.isShowing());

		BetaUpgradeDialog beta = Dialogs.getBetaUpgradeDialog(activity);
		beta.show();
		// The selection is preset to YES, so the assertion shows the no button overwrites it
		// rather than keeping a default.
		beta.setDialogSelection(BetaUpgradeDialog.YES);
		click(beta, R.id.noButton);
		assertEquals(BetaUpgradeDialog.NO, beta.getDialogSelection());
		assertFalse(beta.isShowing());

		ExitConfirmDialog exit = Dialogs.getExitConfirmDialog(activity, "Leave the game?");
		// The overload that takes text puts the given question into the exitConfirmText view.
		assertEquals("Leave the game?", ((TextView) exit.findViewById(R.id.exitConfirmText)).getText().toString());
	}

	@Test
	public void ratingPromptComesAtThirdPlayThenFourPlaysLater() {
		// These assertions pin down the schedule: no prompt at 2 plays and a prompt at 3. After No
		// there is none at 6 and another at 7, four plays later. After OK the game is marked
		// rated, the store page for this package opens and the prompt stops appearing.
		Util.setPlayCount(activity, 2);
		assertFalse(Util.ShowRatingPromptDialog(activity));
		Util.setPlayCount(activity, 3);
		assertTrue(Util.ShowRatingPromptDialog(activity));
		click(ShadowDialog.getLatestDialog(), R.id.noButton);
		assertFalse(Util.getGameRated(activity));

		Util.setPlayCount(activity, 6);
		assertFalse(Util.ShowRatingPromptDialog(activity));
		Util.setPlayCount(activity, 7);
		assertTrue(Util.ShowRatingPromptDialog(activity));
		click(ShadowDialog.getLatestDialog(), R.id.okButton);
		assertTrue(Util.getGameRated(activity));
		assertEquals("market://details?id=com.alriria.drawdown",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Once the game is rated there is no prompt, even though the count of 7 earlier gave one.
		assertFalse(Util.ShowRatingPromptDialog(activity));
	}

	@Test
	public void problemsDialogShowsOnlyTheWarningsThatApply() {
		// The first flag controls the gyroscope warning and the second the low-RAM warning. Each
		// text view is VISIBLE when its flag is true and GONE when it is false.
		ProblemsDialog dialog = Util.getProblemsDialog(activity, true, false);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.noGyroscopeText).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.lowRamText).getVisibility());
		dialog = Util.getProblemsDialog(activity, false, true);
		assertEquals(View.GONE, dialog.findViewById(R.id.noGyroscopeText).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.lowRamText).getVisibility());
	}

	/**
	 * Builds a message in the framing the loader reads. It writes a start marker, version and id,
	 * then the signature's length and bytes, then the signed part's length and bytes. The signed
	 * part repeats the version and id and adds the title, two message lines and a string written
	 * under code 7, which OK later opens. Only that part is signed.
	 */
	private static byte[] signedMessage(KeyPair signer, AlririaMessage writer) throws Exception {
		ByteArrayOutputStream tbs = new ByteArrayOutputStream();
		tbs.write(writer.getMessageVersionBytes());
		tbs.write(writer.getMessageIdBytes(5));
		tbs.write(writer.getTitleBytes("News"));
		tbs.write(writer.getMessage1Bytes("A new game is out"));
		tbs.write(writer.getMessage2Bytes("Try it today"));
		tbs.write(writer.getStringBytes((short) 7, "market://details?id=com.alriria.other"));
		Signature dsa = Signature.getInstance("SHA1withDSA");
		dsa.initSign(signer.getPrivate());
		dsa.update(tbs.toByteArray());
		byte[] signature = dsa.sign();

		ByteArrayOutputStream message = new ByteArrayOutputStream();
		message.write(writer.getMessageStartBytes());
		message.write(writer.getMessageVersionBytes());
		message.write(writer.getMessageIdBytes(5));
		message.write(Util.getIntBytes(signature.length));
		message.write(signature);
		// Each block is preceded by its length, so the signature and the signed part can be
		// separated when the bytes are read back.
		message.write(Util.getIntBytes(tbs.size()));
		message.write(tbs.toByteArray());
		return message.toByteArray();
	}

	@Test
	public void signedMessageIsVerifiedShownAndOpensItsLink() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		byte[] data = signedMessage(keys, new AlririaMessage());

		// Saving takes no key, while loading with an unrelated key gives null and the signing key
		// yields message 5, so the signature is checked when loading.
		assertTrue(Util.saveAlririaMessage(data, activity));
		assertNull(Util.loadAlririaMessage(activity, generator.generateKeyPair().getPublic()));
		AlririaMessage message = Util.loadAlririaMessage(activity, keys.getPublic());
		assertEquals(5, message.getMessageId());

		Util.displayInfoMessageDialog(message, activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("News", ((TextView) dialog.findViewById(R.id.infoTitle)).getText().toString());
		assertEquals("A new game is out", ((TextView) dialog.findViewById(R.id.message1)).getText().toString());
		assertEquals("Try it today", ((TextView) dialog.findViewById(R.id.message2)).getText().toString());
		// The message has no image and no cancel option, so both views are GONE; OK starts an
		// activity for the stored link.
		assertEquals(View.GONE, dialog.findViewById(R.id.messageImage).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.cancelButton).getVisibility());
		click(dialog, R.id.okButton);
		assertEquals("market://details?id=com.alriria.other",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void smallDialogsShowAndTextRequestHandsBackTheTextOnOkOnly() {
		final List<String> entered = new ArrayList<String>();
		OnTextEntryConfirm onConfirm = new OnTextEntryConfirm() {
			public void onTextEntryConfirm(String textEntryValue) {
				entered.add(textEntryValue);
			}
		};
		// The four-argument form starts with no text, and the negative button never calls back.
		Util.displayTextRequestDialog(activity, "Name", "Your name", onConfirm);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(entered.isEmpty());

		// The five-argument form pre-fills the field. The test replaces the text, and the positive
		// button hands back exactly the edited text, once.
		Util.displayTextRequestDialog(activity, "Name", "Your name", "Player1", onConfirm);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText edit = (EditText) shadowOf(dialog).getView();
		edit.setText("Annie");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Annie]", entered.toString());

		Util.displayMessage(activity, "Saved", "The game was saved.");
		assertEquals("Saved", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		// A null listener is accepted, and the dialog still shows.
		Util.confirmMessage(activity, "Restart", "Start the level again?", null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Util.displayToast(activity, "Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuListRowShowsItemAndTapCallsBackWithItsId() {
		List<MenuItemData> items = new ArrayList<MenuItemData>();
		// The first item has an int id, texts and a cost string; the second has only a string id
		// and a title.
		items.add(new MenuItemData(4, "Boot Hill", "Second level", (String) null, "100", null));
		items.add(new MenuItemData("death_alley", "Death Alley"));
		MenuListArrayAdapter adapter = new MenuListArrayAdapter(activity, items);
		FrameLayout parent = new FrameLayout(activity);

		MenuListItemView row = (MenuListItemView) adapter.getView(0, null, parent);
		assertEquals("Boot Hill", ((TextView) row.findViewById(R.id.menuItemTitle)).getText().toString());
		assertEquals("Second level", ((TextView) row.findViewById(R.id.menuItemText)).getText().toString());
		assertEquals("100", ((TextView) row.findViewById(R.id.costText)).getText().toString());

		final List<String> selected = new ArrayList<String>();
		MenuListSelectionInterface selection = new MenuListSelectionInterface() {
			public void onMenuListItemSelected(View container, int itemId, MenuItemData data) {
				selected.add("id " + itemId);
			}
			public void onMenuListItemSelected(View container, String stringId, String menuId) {
				selected.add(stringId + " in " + menuId);
			}
		};
		// The row's item has an int id, so the callback with the int id is expected. The string-id
		// row below uses the overload that takes a menu id. The looper is advanced 300 ms so that
		// any delayed callback has run before the check.
		row.setItemSelected(parent, true, selection, false);

		// A recycled row is reset from the next item: no cost, its string id on selection.
		assertTrue(row == adapter.getView(1, row, parent));
		assertEquals("Death Alley", ((TextView) row.findViewById(R.id.menuItemTitle)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.costText).getVisibility());
		row.setItemSelected(parent, true, selection, true, "levels");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		assertEquals("[id 4, death_alley in levels]", selected.toString());
	}

	@Test
	public void recycledRowDropsTheEarlierItemsImageAndClearForgetsIds() {
		// The URL serves only as a key here, since the test delivers an image for it by hand
		// through onImageUpdate.
		String url = "http://127.0.0.1:1/saloon.png";
		Bitmap own = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		List<MenuItemData> items = new ArrayList<MenuItemData>();
		items.add(new MenuItemData(5, "Saloon", "Third level", url));
		items.add(new MenuItemData(6, "Jail", "Fourth level", own));
		MenuListArrayAdapter adapter = new MenuListArrayAdapter(activity, items);
		FrameLayout parent = new FrameLayout(activity);
		// The row is first bound to the URL item and then recycled for the item with its own
		// bitmap. A late image for the old URL must not replace the new item's picture, which
		// assertSame confirms.
		MenuListItemView row = (MenuListItemView) adapter.getView(1, adapter.getView(0, null, parent), parent);
		row.onImageUpdate(url, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		ImageView image = (ImageView) row.findViewById(R.id.menuItemImage);
		assertSame(own, ((BitmapDrawable) image.getDrawable()).getBitmap());

		MenuItemList list = new MenuItemList();
		list.addItem(1, "Boot Hill");
		list.clear();
		// After clear, id 1 is unknown: getMenuItem gives null and lockItem reports false.
		assertNull(list.getMenuItem(1));
		assertFalse(list.lockItem(1, true));
	}
}
