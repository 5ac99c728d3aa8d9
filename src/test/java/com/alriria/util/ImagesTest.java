/*
 * Draws ImageBackground into bitmaps with Robolectric's native graphics, so the pixels read back
 * are really rendered. One test checks four things: a named drawable is stretched over the view,
 * and a resource set after a remote image replaces it. It also checks that BitmapLoader gives null
 * for an asset that isn't there and that a wide bitmap is cropped around its centre. The other
 * serves icon.png from a loopback HTTP server and waits for Util.getRemoteImage to hand the
 * decoded bitmap to a callback through a main-looper Handler.
 */
package com.alriria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.alriria.drawdown.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

	@Test
	public void backgroundDrawsTheNamedDrawableScaledToTheView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageBackground background = new ImageBackground(activity);
		assertTrue(background.setImageFile("faded_icon_128"));
		background.layout(0, 0, 120, 60);
		Bitmap screen = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
		background.draw(new Canvas(screen));
		// Opposite corners with the same colour show that the image covers the whole 120 by 60
		// view.
		assertEquals(0xFF556B55, screen.getPixel(5, 5));
		assertEquals(0xFF556B55, screen.getPixel(115, 55));
		// a resource set after a remote image is the one drawn
		background.setRemoteImage(activity, "faded_icon_128");
		background.setImageResource(R.drawable.icon);
		background.draw(new Canvas(screen));
		assertEquals(0xFF8B1A1A, screen.getPixel(5, 5));

		assertNull(BitmapLoader.loadBitmap("images/none.png", activity, new BitmapFactory.Options()));

		// an image wider than the view is cropped to the view's shape around its centre
		Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
		wide.eraseColor(0xFF00FF00);
		Canvas square = new Canvas(wide);
		// A 100 by 100 red square in the middle of a 400 by 100 green bitmap.
		square.clipRect(150, 0, 250, 100);
		square.drawColor(0xFFFF0000);
		ImageBackground crop = new ImageBackground(activity);
		crop.setImageBitmap(wide);
		// For a square 200 by 200 view the crop is the centre 100 by 100 of the image, which is
		// the red square, scaled twice over.
		crop.layout(0, 0, 200, 200);
		screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		crop.draw(new Canvas(screen));
		// Red at x 5 and x 195 on the middle row shows that the green sides were cut away and not
		// squeezed in.
		assertEquals(0xFFFF0000, screen.getPixel(5, 100));
		assertEquals(0xFFFF0000, screen.getPixel(195, 100));
	}

	@Test
	public void remoteImageIsFetchedAndHandedBack() throws Exception {
		// The path is relative, so the test has to run from the project directory.
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/icon.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			OutputStream out = exchange.getResponseBody();
			out.write(png);
			out.close();
		});
		server.start();
		try {
			final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
			// A one-slot array lets the anonymous callback store the bitmap for the test to read.
			final Bitmap[] received = new Bitmap[1];
			assertTrue(Util.getRemoteImage(new ImageUpdateInterface() {
				public void onImageUpdate(String imageFileName, Bitmap image) {
					assertEquals(url, imageFileName);
					received[0] = image;
				}
			}, url, new Handler(Looper.getMainLooper())));
			// Waits up to 200 times 25 ms, 5 seconds. idle runs the tasks posted to the main
			// looper so far, where the Handler delivers the callback.
			for (int i = 0; i < 200 && received[0] == null; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull(received[0]);
			// Width 48 and the centre colour show that the PNG was decoded, not just received.
			assertEquals(48, received[0].getWidth());
			assertEquals(0xFF8B1A1A, received[0].getPixel(24, 24));
		} finally {
			server.stop(0);
		}
	}
}
