package com.alriria.util;

import android.graphics.Bitmap;

/**
 * Interface used for image updates async load.
 *
 */
public interface ImageUpdateInterface {
	/**
	 * Method used to received image update from image loading async task.
	 *
	 * @param imageFileName Image file name.
	 * @param image Loaded image bitmap.
	 */
	void onImageUpdate(String imageFileName, Bitmap image);
}
