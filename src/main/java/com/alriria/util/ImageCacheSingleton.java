package com.alriria.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used to cache images to be used across activities.
 *
 */
public class ImageCacheSingleton {
	private static final String LOG_TAG = "ImageCacheSingleton";

	// Marks an image that is to be loaded into the cache on first request.
	private class Placeholder {
	}

	private static ImageCacheSingleton imageCacheInstance = null;

    private Map<String, Object> imageMap = new HashMap<String, Object>();

    /**
     * These names are seeded as Placeholders so the first getImage with a context decodes them.
     */
    private String[] toBeCachedImages = new String[] {
		"faded_icon_128",
		"ac_faded_icon_128"
	};

    /**
     * Method used to get a reference to the image cache singleton instance and
     * create as needed.
     *
     * @return Reference to image cache singleton instance.
     */
    public static ImageCacheSingleton getInstance() {
        if (imageCacheInstance == null) {
        	imageCacheInstance = new ImageCacheSingleton();

        	imageCacheInstance.init();
        }

        return imageCacheInstance;
    }

    /**
     * Method used to set up default values of image cache.
     */
    private void init() {
    	for (String imageFile : this.toBeCachedImages) {
    		this.imageMap.put(imageFile, new Placeholder());
    	}
    }

    /**
     * Method used to get image from image map.
     *
     * @param imageFilename Image file name
     * @param context Context used to load resource in converting to bitmap.
     * @return Bitmap if found else null.
     */
    public Bitmap getImage(String imageFilename, Context context) {
    	Bitmap image = null;

    	Object imageObject = this.imageMap.get(imageFilename);

    	if (imageObject != null) {
    		// With a null context a placeholder yields null and stays a placeholder for a later
    		// call.
    		if (imageObject instanceof Placeholder && context != null) {
	    		Log.i(LOG_TAG, "Load to be cached image: " + imageFilename);

    			Resources resources = context.getResources();

    	        BitmapFactory.Options options = new BitmapFactory.Options();
    	        options.inPurgeable = true;
    	        options.inInputShareable = true;

    	        // Load image resource from resource map.
    	        int resourceId = resources.getIdentifier(imageFilename, "drawable", context.getPackageName());

    	        // getIdentifier gives 0 for unknown names; 0 passes this check and decodeResource
    	        // on it returns null or throws.
    	        if (resourceId >= 0) {
    	            try {
    	            	image = BitmapFactory.decodeResource(resources, resourceId, options);
    	            } catch (OutOfMemoryError oome) {
    	            	Log.e(LOG_TAG, "Out of memory loading image cache bitmap", oome);
    	            }
    	        }

    	        // A failed decode leaves the Placeholder, so the next request tries again.
    	        if (image != null) {
    	        	this.imageMap.put(imageFilename, image);
    	        }
    		} else if (imageObject instanceof Bitmap) {
    			image = (Bitmap)imageObject;
    		}
    	}

    	return image;
    }

    /**
     * Method used to add image to map.
     *
     * @param imageFilename Image file name.
     * @param image Image bitmap.
     */
    public void addImage(String imageFilename, Bitmap image) {
    	// Existing entries, including placeholders, are never replaced; a name cleared by clear()
    	// can be added again.
    	if (this.imageMap.get(imageFilename) == null) {
    		Log.i(LOG_TAG, "Add to Image Cache: " + imageFilename);

    		this.imageMap.put(imageFilename, image);
    	}
    }

    /**
     * Method used to clear out map.
     */
    public void clear() {
    	// Placeholders are removed too, so seeded names are no longer loaded on demand after this.
    	this.imageMap.clear();
    }
}
