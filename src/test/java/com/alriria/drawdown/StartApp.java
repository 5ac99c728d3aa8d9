/*
 * Builds the launcher activity through create, start and resume, then idles the main looper so
 * posted work has run. It prints the view tree of the screen, and of the latest dialog if it is
 * showing, to standard output, then draws both into one bitmap saved as PNG. Native graphics mode
 * makes the drawing produce real pixels rather than no-op rendering. The dialog is drawn after the
 * screen, so it lands on top of it.
 */
package com.alriria.drawdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: launches DrawDownActivity under Robolectric as the launcher would, prints
 * the views on screen and in the open dialog, and writes target/screen.png. Run it with
 * mvn test -Dtest=StartApp (the README has the whole command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		DrawDownActivity activity = Robolectric.buildActivity(DrawDownActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		System.out.println("== screen: " + activity.getTitle());
		print(screen, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		View dialogView = null;
		if (dialog != null && dialog.isShowing()) {
			dialogView = dialog.getWindow().getDecorView();
			System.out.println("== dialog: " + dialog.getClass().getSimpleName());
			print(dialogView, "  ");
		}

		// A view that has not been laid out reports 0, and createBitmap rejects a zero side, so
		// each side is at least one pixel.
		int width = Math.max(screen.getWidth(), 1);
		int height = Math.max(screen.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialogView != null) {
			// The dialog's own content, laid out at nine tenths of the screen's width.
			View content = dialog.findViewById(android.R.id.content);
			// For example, on a 480-pixel-wide screen the content is measured at exactly 432
			// pixels wide, with whatever height it asks for.
			content.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
			// Shifts the origin by half the spare width and height, which centers the dialog
			// content over the screen drawing.
			canvas.translate((width - content.getWidth()) / 2f, (height - content.getHeight()) / 2f);
			content.draw(canvas);
		}
		File file = new File("target/screen.png");
		// try-with-resources closes the stream even if compress throws. The target directory must
		// already exist, because FileOutputStream does not create parent directories.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + file.getAbsolutePath());
	}

	/**
	 * Prints depth-first, one line per visible view: the class name, the resource entry name when
	 * the id is positive, and the text of a TextView. A view that is not VISIBLE is skipped
	 * together with all its children.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id report View.NO_ID (-1), and looking that up would throw, so only
		// positive ids are resolved.
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
