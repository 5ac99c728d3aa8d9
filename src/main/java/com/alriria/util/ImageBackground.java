package com.alriria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Custom View class that allows for a background image for a screen with an image resource or an image bitmap.
 *
 */
public class ImageBackground extends View {
    private static final String LOG_TAG = "ImageBackground";

    // Minimum size to use high res images.
    private static final int HI_RES_MIN_WIDTH = 400;

    // Image rendering values.
    private Bitmap imageBitmap;
    private int imageResource;
    private Rect destRect;
    private Rect srcRect;

    // Remote image values.
    private Context remoteContext = null;
    private String remoteImageFile = null;

    // Flag used to determine if the image background is being used for the title screen,
    // in which case the image is not downsampled on low memory devices.
    private boolean isTitleScreen = false;

    // Asset to be used instead of bitmap
    private String imageAssetFile = null;

    /**
     * Constructor.
     *
     * @param context
     */
    public ImageBackground(Context context) {
        super(context);

        this.init(context, null);
    }

    /**
     * Constructor.
     *
     * @param context View context.
     * @param attrs Passed in attributes used to initialize object.
     */
    public ImageBackground(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context View context.
     * @param attrs Passed in attributes used to initialize object.
     * @param defStyle Style of view.
     */
    public ImageBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.init(context, attrs);
    }

    /**
     * Helper method that initializes the custom view given passed in attributes.
     *
     * @param context View context.
     * @param attrs Passed in attributes used to initialize object.
     */
    private void init(Context context, AttributeSet attrs) {
        // With no attributes (code construction), imageResource stays 0 until a setter gives a
        // source.
        if (attrs == null) {
            return;
        }

        int attributeCount = attrs.getAttributeCount();

        // Loop through the attributes looking for source attribute.
        for (int i = 0; i < attributeCount; i++) {
            String attrName = attrs.getAttributeName(i);

            // Only the first "src" attribute is read; a non-resource value leaves imageResource at
            // 0.
            if (attrName.equals("src")) {
                this.imageResource = attrs.getAttributeResourceValue(i, 0);

                break;
            }
        }
    }

    /**
     * Method used to set the source of the bitmap image in a different process for use as a background image.
     *
     * @param remoteContext Remote process context.
     * @param remoteImageFile Remote process image file name.
     */
    public void setRemoteImage(Context remoteContext, String remoteImageFile) {
        // Clear out previous background image.
        this.imageBitmap = null;

        // Set remote resources.
        this.remoteContext = remoteContext;
        // The remote pair is used by loadBitmap only while both values are non-null; either one
        // null falls back to imageResource.
        this.remoteImageFile = remoteImageFile;

        // Clearing the asset name keeps onDraw from preferring a stale asset over the new remote
        // image.
        this.imageAssetFile = null;
    }

    /**
     * Method used to clear remote image resources.
     */
    public void clearRemoteImage() {
        // The current bitmap is kept, so the remote image stays on screen until a new source
        // clears imageBitmap.
        this.remoteContext = null;
        this.remoteImageFile = null;
    }

    /**
     * Accessor to let us know that this image background is for the title screen so we can use the
     * largest image that we have for the phone/tablet
     * @param isTitleScreen
     */
    public void setTitleScreen(boolean isTitleScreen) {
        this.isTitleScreen = isTitleScreen;
    }
    /**
     * Method used to set the bitmap image to be used as the background image.
     *
     * @param imageBitmap Bitmap image to be used as the background image.
     */
    public void setImageBitmap(Bitmap imageBitmap) {
        // A null bitmap here makes the next onDraw reload from imageResource or the remote image.
        this.imageBitmap = imageBitmap;

        // Without this, onDraw would not reload the asset, but a later reload would take the asset
        // over this bitmap.
        this.imageAssetFile = null;
    }

    /**
     * Method used to set the bitmap image resource to be used as the background image.
     *
     * @param imageResource Bitmap image resource to be used as the background image.
     */
    public void setImageResource(int imageResource) {
        // Load the background image if it has not already been loaded.
        if (this.imageBitmap == null || this.imageResource != imageResource) {
            // The bitmap is dropped only when the id changes or nothing is loaded, so repeated
            // calls with the same id cost no decode.
            this.imageResource = imageResource;
            this.imageBitmap = null;

            this.imageAssetFile = null;

            // A remote image would otherwise keep priority in loadBitmap.
            this.remoteImageFile = null;
        }
    }

    /**
     * Method used to set the bitmap image resource from a resource name to the passed in resource image file to be used
     * as the background image.
     *
     * @param resourceName Bitmap imaage resource file name to be used as the background image.
     */
    public boolean setImageFile(String resourceName) {
        boolean isSet = false;

        if (resourceName != null) {
            Context context = this.getContext();
            Resources resources = context.getResources();

            if (resources != null) {
                // getIdentifier returns 0 when no drawable has that name, so the resourceId > 0
                // check leaves state unchanged and returns false.
                int resourceId = resources.getIdentifier(resourceName, "drawable", context.getPackageName());

                // Load the background image if it has not already been loaded.
                if (resourceId > 0 && (this.imageBitmap == null || this.imageResource != resourceId)) {
                    this.imageResource = resourceId;
                    this.imageBitmap = null;

                    this.imageAssetFile = null;

                    // Only the file name is cleared, which is enough to stop loadBitmap choosing
                    // the remote branch.
                    this.remoteImageFile = null;

                    // Also false when the name resolves to the id already loaded, as nothing
                    // changed.
                    isSet = true;
                }
            }
        }

        return isSet;
    }

    /**
     * Method used to set the bitmap image asset to be used as the background image.
     * @param imageAsset Asset file name for image to be used.
     */
    public void setImageAsset(String imageAsset) {
        // Only do if SDK API 11 or greater.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Resetting the resource means a failed asset load falls back to decoding resource 0
            // or the remote image.
            this.imageResource = 0;
            this.imageBitmap = null;

            this.imageAssetFile = imageAsset;
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Get the display width and height.
        int destinationWidth = this.getWidth();
        int destinationHeight = this.getHeight();

        // Load the background image if it has not already been loaded.
        if (this.imageBitmap == null) {
            Context context = this.getContext();

            Log.i(LOG_TAG, "Load Bitmap");

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inPurgeable and inInputShareable let older platforms discard and re-decode pixel
            // data under memory pressure.
            options.inPurgeable = true;
            options.inInputShareable = true;

            // Check to see if we should load a smaller version of the image.
            if (destinationWidth < HI_RES_MIN_WIDTH || (!this.isTitleScreen && Util.getMemoryClass(context) <= 24)) {
                // Load in sample size of 2 to get a smaller bitmap.
                options.inSampleSize = 2;
            }

            // Load bitmap from asset if defined.
            if (this.imageAssetFile != null) {
                Log.i(LOG_TAG, "Load Bitmap Asset");

                this.imageBitmap = BitmapLoader.loadBitmap(this.imageAssetFile, context, options);
            }

            // Load bitmap from resource if bitmap still not loaded.
            if (this.imageBitmap == null) {
                Log.i(LOG_TAG, "Load Bitmap Resource");

                // Load resources.
                this.imageBitmap = this.loadBitmap(context, options);
            }

            // Both rects are rebuilt for the new bitmap, whose size may differ from the last one.
            this.destRect = null;
            this.srcRect = null;
        }

        // Only draw image if bitmap was loaded successfully.
        if (this.imageBitmap != null) {
            // Create destination Rect if necessary.
            if (this.destRect == null) {
                // destRect is sized once per bitmap; a later view resize keeps the old size until
                // the bitmap is reloaded.
                this.destRect = new Rect(0, 0, destinationWidth, destinationHeight);
            }

            // Create source Rect if necessary.
            if (this.srcRect == null) {
                int imageWidth = this.imageBitmap.getWidth();
                int imageHeight = this.imageBitmap.getHeight();

                // Create adjusted source Rect for use in scaling.
                float imageRatio = (float)imageWidth/imageHeight;
                float destinationRatio = (float)destinationWidth/destinationHeight;

                String msg = "Image Width: " + imageWidth + ", Image Height: " + imageHeight + ", Destination Width: " +
                        destinationWidth + ", Destination Height: " + destinationHeight;

                Log.i(LOG_TAG, msg);

                // Now look to see if the image ratio is wider than the screen ratio, if so, we want to just
                // adjust based on the height.
                if (imageRatio > destinationRatio) {
                    // Image wider than view: crop width, centred, e.g. a 1000x500 image into a
                    // 400x400 view gives finalWidth 500 and offset (1000-500)/2 = 250, so src is
                    // 250..750.
                    int finalWidth = (int)(imageHeight * destinationRatio);
                    int offset = (imageWidth - finalWidth) / 2;
                    this.srcRect = new Rect(offset, 0, imageWidth - offset, imageHeight);
                } else {
                    // Image taller than view: the full width is kept and the excess height is cut
                    // from the bottom only, e.g. 500x1000 into 400x400 gives src height 500.
                    int finalHeight = (int)(imageWidth / destinationRatio);
                    int offset = imageHeight - finalHeight;
                    this.srcRect = new Rect(0, 0, imageWidth, imageHeight - offset);
                }
            }

            // Draw background image to display.
            canvas.drawBitmap(this.imageBitmap, this.srcRect, this.destRect, null);        }
    }

    /**
     * Helper method used to load image bitmap from resource.
     *
     * @param context Current application context.
     * @param options Decoding options to be used if necessary
     *
     * @return Bitmap object that has the loaded image.
     */
    private Bitmap loadBitmap(Context context, BitmapFactory.Options options) {
        Bitmap backgroundImageBitmap = null;

        try {
            // A remote image takes priority over imageResource when both are set.
            if (this.remoteContext != null && this.remoteImageFile != null) {
                Resources remoteResources = this.remoteContext.getResources();

                if (remoteResources != null) {
                    // An unknown name gives id 0; decodeResource then returns null and nothing is
                    // drawn.
                    int resourceId = remoteResources.getIdentifier(this.remoteImageFile, "drawable", this.remoteContext.getPackageName());

                    backgroundImageBitmap = BitmapFactory.decodeResource(remoteResources, resourceId, options);
                }
            } else {
                // Load image.
                Resources resources = context.getResources();

                if (resources != null) {
                    Log.i(LOG_TAG, "Decode Bitmap Resource");

                    backgroundImageBitmap = BitmapFactory.decodeResource(resources, this.imageResource, options);
                }
            }
        } catch (OutOfMemoryError oome) {
            // Load in sample size of 2 to get a smaller bitmap.
            if (options.inSampleSize < 2) {
                options.inSampleSize = 2;

                Log.e(LOG_TAG, "Out of memory loading image background bitmap(1):", oome);

                // Load with this option set.
                backgroundImageBitmap = this.loadBitmap(context, options);
            } else if (options.inSampleSize < 4) {
                options.inSampleSize = 4;

                Log.e(LOG_TAG, "Out of memory loading image background bitmap(2):", oome);

                // Load with this option set.
                backgroundImageBitmap = this.loadBitmap(context, options);
            } else {
                // After sample size 4 fails, the method gives up and returns null; the dialog
                // appears only when the view's context is an Activity.
                if (context instanceof Activity) {
                    Log.e(LOG_TAG, "Out of memory loading image background bitmap(3):", oome);

                    this.showOutOfMemoryMessage((Activity)context);
                }
            }
        }

        return backgroundImageBitmap;
    }

    /**
     * Helper method used to show a low memory message that ends the activity when confirmed.
     */
    private void showOutOfMemoryMessage(final Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle("Low Memory");
        // Not cancelable, so the only exit is Ok, which finishes the activity.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Your phone does not currently have enough memory to run the game. Try freeing up some additional memory by restarting your phone, closing any other apps you have running or removing apps you don't use.");
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            /*
             * (non-Javadoc)
             * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
             */
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // End activity.
                activity.finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Helper method used to recycle image bitmap.
     */
    public void recycleBitmap() {
        try {
            // After recycling the field is nulled, so the next onDraw decodes again instead of
            // drawing a recycled bitmap.
            if (this.imageBitmap != null) {
                this.imageBitmap.recycle();
            }

            this.imageBitmap = null;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception recyling bitmap: ", e);
        } catch (Error e) {
            Log.e(LOG_TAG, "Error recylcing bitmap: ", e);
        }
    }
}
