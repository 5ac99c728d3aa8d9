/*
 * Static helpers that forward each call to the shared ImageCacheSingleton instance, which is
 * created on first use, so all callers share one image map.
 */
package com.alriria.util;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageCache {
	public static Bitmap getImage(String imageFilename, Context context) {
        Bitmap image = null;

    	ImageCacheSingleton imageCacheSingleton = ImageCacheSingleton.getInstance();

    	if (imageCacheSingleton != null) {
    		// Gives null for names not in the map; a placeholder entry is decoded from drawables
    		// using the context.
    		image = imageCacheSingleton.getImage(imageFilename, context);
    	}

    	return image;
    }

	public static void addImage(String imageFilename, Bitmap image) {
    	ImageCacheSingleton imageCacheSingleton = ImageCacheSingleton.getInstance();

    	if (imageCacheSingleton != null) {
    		// The first add under a name wins; later adds under that name are ignored.
    		imageCacheSingleton.addImage(imageFilename, image);
    	}
    }

    public static void clear() {
    	ImageCacheSingleton imageCacheSingleton = ImageCacheSingleton.getInstance();

    	if (imageCacheSingleton != null) {
    		imageCacheSingleton.clear();
    	}
    }
}
