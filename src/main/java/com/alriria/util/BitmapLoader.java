/*
 * Loads bitmaps from the app's assets and caches them by filename through weak references. A
 * bitmap stays shared while something holds it and is reloaded after the garbage collector clears
 * it. Callers use loadBitmap, which goes through one instance created on first use. A cache miss
 * decodes the asset and raises the sample size after each out-of-memory error. On the last failure
 * it shows a dialog that closes the activity.
 */
package com.alriria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapLoader {
	
	private static final String LOG_TAG = "BitmapLoader";
	private static BitmapLoader bitmapLoaderInstance = null;
	
	/**
	 * The key is the filename only, so a later call with different options gets the bitmap decoded
	 * with the first call's options.
	 */
	private Map<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();
	
	public static BitmapLoader getInstance() {
		if (bitmapLoaderInstance == null) {
			bitmapLoaderInstance = new BitmapLoader();
		}
		return bitmapLoaderInstance;
	}

	public static Bitmap loadBitmap(String imageFilename, Context context, BitmapFactory.Options bitmapOptions) {
		return getInstance().getBitmap(imageFilename,context, bitmapOptions);
	}
	
	/**
	 * Retries at most twice: a sample size below 2 becomes 2, then one below 4 becomes 4. Size 2
	 * decodes at half width and height. The caller's options object is changed in place and keeps
	 * the raised sample size. A third failure returns null, showing the dialog only when the
	 * context is an Activity.
	 */
	private static Bitmap loadBitmapAsset(String bitmapFilename, Context context, BitmapFactory.Options bitmapOptions) {
    	Bitmap bitmap = null;
    	try {
    		bitmap = decodeAssetBitmap(bitmapFilename,context, bitmapOptions);
    	} catch (OutOfMemoryError e) {
    		if (bitmapOptions.inSampleSize < 2) {
    			bitmapOptions.inSampleSize = 2;
        		Log.e(LOG_TAG, "Out of memory loading large image bitmap(1):", e);
    			bitmap = loadBitmapAsset(bitmapFilename,context, bitmapOptions);
    		} else if (bitmapOptions.inSampleSize < 4) {
    			bitmapOptions.inSampleSize = 4;
        		Log.e(LOG_TAG, "Out of memory loading large image bitmap(2):", e);
    			bitmap = loadBitmapAsset(bitmapFilename,context, bitmapOptions);
    		} else if (context instanceof Activity) {
        		Log.e(LOG_TAG, "Out of memory loading large image bitmap(3):", e);
    			showOutOfMemoryMessage((Activity)context);
    		}
    	}

    	return bitmap;
	}	

	private static Bitmap decodeAssetBitmap(String bitmapFilename, Context context, BitmapFactory.Options bitmapOptions) {
		Log.i(LOG_TAG,"Decode Asset Bitmap: " + bitmapFilename + " Sample Size: " + bitmapOptions.inSampleSize);
    	Resources resources = context.getResources();
    	// Returns null when there are no resources or no asset manager. An IOException, such as
    	// for a missing asset, is logged and also gives null.
    	if (resources == null) return null;
    	AssetManager am = resources.getAssets();
    	if (am == null) return null;
        try
        {
        	InputStream is = new BufferedInputStream(am.open(bitmapFilename));
            try {
                return BitmapFactory.decodeStream(is, null, bitmapOptions);
            } finally {
                // Also closed when decoding runs out of memory and the caller retries.
                is.close();
            }
        } catch (IOException e) {
        	Log.e(LOG_TAG, "Exception decoding bitmap asset: ", e);
        }
        return null;
	}


	/**
	 * The dialog is not cancelable, so the only way out is Ok, which finishes the activity.
	 */
	private static void showOutOfMemoryMessage(final Activity activity) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle("Low Memory");
    	builder.setCancelable(false);
    	builder.setMessage("Your phone does not currently have enough memory to run the game. Try freeing up some additional memory by restarting your phone, closing any other apps you have running or removing apps you don\'t use.");
    	builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			activity.finish();
    		}
    	});
    	AlertDialog dialog = builder.create();
    	dialog.show();
	}

	/**
	 * A cleared reference is removed before reloading. Failed loads are not cached, so the next
	 * call tries the asset again.
	 */
	private Bitmap getBitmap(String imageFilename, Context context, BitmapFactory.Options bitmapOptions) {
		Bitmap image = null;
		WeakReference<Bitmap> bitmapReference = bitmapCache.get(imageFilename);
		if (bitmapReference != null)
		{
			image = bitmapReference.get();
			if (image == null)
				bitmapCache.remove(imageFilename);
		}
		
		if (image==null) {
			image = loadBitmapAsset(imageFilename,context, bitmapOptions);
			if (image != null) {
				Log.i(LOG_TAG,"Add to Bitmap Loader Cache: " + imageFilename);
				bitmapCache.put(imageFilename, new WeakReference<Bitmap>(image));
			}
		}
		return image;
	}
}
