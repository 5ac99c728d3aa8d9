/*
 * Builds an OK/Cancel dialog from an AlririaMessage, filling the title, two message texts, an
 * image and button labels, and hiding each part the message leaves null. Builder.create reads the
 * message once, inflates the layout in the InfoDialog theme, then handles each part in turn:
 * header and title, the two texts in an asset font, the image decoded from bytes and sized against
 * the screen, and the buttons. OK and Cancel store their code in the dialog and dismiss it; the
 * selection starts at CANCEL, so any other way of closing reports CANCEL.
 */
package com.alriria.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alriria.drawdown.R;
import com.alriria.util.AlririaMessage;
import com.alriria.util.Util;

/**
 * Message dialog filled from a AlririaMessage; every part that is null in the message is hidden
 * rather than shown empty.
 */
public class InfoMessageDialog extends Dialog {

    private static final String LOG_TAG = "InfoMessageDialog";

    /**
     * Codes the OK and Cancel buttons store in dialogSelection.
     */
    public static final int OK = 0;
    public static final int CANCEL = 1;

    // Keep a reference of the selection made by the player; default to cancel
    private int dialogSelection = CANCEL;

    public InfoMessageDialog( Context context ) {
        super( context );
    }

    public InfoMessageDialog( Context context, int theme ) {
        super(context, theme);
    }

    public int getDialogSelection( ) {
        return dialogSelection;
    }

    public void setDialogSelection( int selection ) {
        this.dialogSelection = selection;
    }

    public static class Builder {

        /**
         * Builds a new Typeface from the assets fonts folder on each call, so the same font is
         * loaded again for the title and each text.
         */
        protected Typeface getTypeface( Context context, String typefaceName ) {
            return Typeface.createFromAsset( context.getAssets(), "fonts/" + typefaceName);
        }

        private Context context;
        private View contentView;

        private AlririaMessage message;

        /**
         * The message must not be null, since create reads all its parts without a check; it is
         * read when create runs, not here.
         */
        public Builder( Context context, AlririaMessage message ) {
            this.context = context;
            this.message = message;
        }

        public InfoMessageDialog create () {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            // Inflated without a parent; the dialog attaches it below.
            final View layout = inflater.inflate(R.layout.info_message, null );

            // instantiate the dialog with the custom Theme
            final InfoMessageDialog dialog = new InfoMessageDialog(context, R.style.InfoDialog );

            // Only an Activity can own the dialog; for any other context getOwnerActivity returns
            // null.
            if ( context instanceof Activity ) {
                dialog.setOwnerActivity( (Activity) context );
            }

            dialog.addContentView( layout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            String title = message.getTitle();
            String firstMessage = message.getMessage1();
            String secondMessage = message.getMessage2();
            byte [] imageBytes = message.getImageData();

            Resources resources = context.getResources();

            // getDimension gives pixels for the current display, so the title shadow follows
            // screen density.
            float shadowRadius = resources.getDimension( R.dimen.shadow_radius );
            float shadowWidth = resources.getDimension( R.dimen.shadow_width );
            float shadowHeight = resources.getDimension( R.dimen.shadow_height );

            // The layout has two header views and exactly one stays visible: the first when there
            // is a title, the second when there is none.
            View headerView = layout.findViewById( R.id.infoHeader );
            View headerView2 = layout.findViewById( R.id.infoHeader2 );

            TextView infoTitle = (TextView) layout.findViewById( R.id.infoTitle );

            if ( title != null ) {
                headerView2.setVisibility( View.GONE );

                infoTitle.setText( title );

                infoTitle.setTypeface( getTypeface( context, "BPreplayBold.otf" ) );
                infoTitle.setShadowLayer( shadowRadius, shadowWidth, shadowHeight, Color.BLACK);
            } else {
                headerView.setVisibility( View.GONE );
            }

            TextView message1Text = (TextView) layout.findViewById( R.id.message1 );

            // Each text is shown in the asset font when present and removed with GONE, not
            // INVISIBLE, when null, so it takes no space.
            if ( firstMessage != null ) {
                message1Text.setText( firstMessage );
                message1Text.setTypeface( getTypeface( context, "BPreplayBold.otf" ) );
            } else {
                // This event has no text - lose the text placeholder
                message1Text.setVisibility( View.GONE );
            }

            TextView message2Text = (TextView) layout.findViewById( R.id.message2 );

            if ( secondMessage != null ) {
                message2Text.setText( secondMessage );
                message2Text.setTypeface( getTypeface( context, "BPreplayBold.otf" ) );
            } else {
                message2Text.setVisibility( View.GONE );
            }

            Bitmap imageBitmap;

            ImageView imageView = (ImageView) layout.findViewById( R.id.messageImage );

            // decodeByteArray returns null for bytes it cannot decode; then no bitmap is set and
            // the image view stays visible with whatever the layout gives it.
            if ( imageBytes != null ) {
                imageBitmap = BitmapFactory.decodeByteArray( imageBytes, 0, imageBytes.length );
                if ( imageBitmap != null ) {

                    int bmWidth = imageBitmap.getWidth();
                    int bmHeight = imageBitmap.getHeight();

                    Log.i( LOG_TAG, "Decoded Bitmap Width: " + bmWidth + ", Height: " + bmHeight );

                    DisplayMetrics metrics = Util.getDisplayMetrics( context );
                    int screenWidth = metrics.widthPixels;
                    int screenHeight = metrics.heightPixels;

                    Log.i( LOG_TAG, "Screen Width: " + screenWidth + ", Screen Height: " + screenHeight );

                    // A bitmap larger than the screen in either direction is not rescaled; instead
                    // the view is set to screen width with height kept in proportion, e.g.
                    // 1600x1200 on an 800-wide screen gives 800 x (800 x 0.75) = 600.
                    if ( bmWidth > screenWidth || bmHeight > screenHeight ) {
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = screenWidth;
                        params.height = (int) (params.width * ((float) bmHeight / (float) bmWidth));
                        imageView.setLayoutParams( params );
                    } else if (bmWidth < screenWidth )  {

                        // Example: a 400-pixel-wide bitmap on a 800-pixel screen gives a factor of
                        // 2.0, and 1.9 after the border reduction, so it is drawn 760 pixels wide.
                        // A tall bitmap takes the smaller height factor, so it stays on screen.
                        float scaleFactor = Math.min((float)screenWidth/(float)bmWidth, (float)screenHeight/(float)bmHeight);

                        Log.i( LOG_TAG, "Scale Factor: " + scaleFactor );

                        // Scale up slightly less than the full factor so the bitmap
                        // leaves a small border around the image.
                        scaleFactor *= .95;

                        // The int casts truncate, e.g. 333 x 1.9 = 632.7 becomes 632.
                        int scaledWidth = (int) (bmWidth * scaleFactor );
                        int scaledHeight = (int) (bmHeight * scaleFactor );

                        // imageBitmap is reassigned only on success, so after an exception or an
                        // error such as running out of memory the unscaled bitmap is still shown.
                        try {
                            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, scaledWidth, scaledHeight, true);
                        } catch ( Exception e ) {
                            Log.e( LOG_TAG, "Exception creating scaled bitmap:", e );
                        } catch ( Error e ) {
                            Log.e( LOG_TAG, "Error creating scaled bitmap:", e );
                        }
                    }

                    imageView.setImageBitmap( imageBitmap);

                }

            } else {
                // This event has no image - lose the image placeholder
                imageView.setVisibility(View.GONE);
            }

            Button okButton = (Button) layout.findViewById( R.id.okButton);

            okButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The selection is stored before dismiss so code reacting to the dismissal
                        // already sees it.
                        dialog.setDialogSelection( OK );
                        dialog.dismiss();
                    }
                }
            );

            Button cancelButton = (Button) layout.findViewById( R.id.cancelButton);

            cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.setDialogSelection( CANCEL );
                        dialog.dismiss();
                    }
                }
            );

            // A null button text keeps the OK label from the layout, but a null cancel text hides
            // the Cancel button, leaving OK as the only choice.
            String buttonText = message.getButtonText();
            if ( buttonText != null ) {
                okButton.setText( buttonText );
            }

            buttonText = message.getCancelText();

            if ( buttonText != null ) {
                cancelButton.setText( buttonText );
            } else {
                cancelButton.setVisibility( View.GONE );
            }

            dialog.setContentView( layout );
            return dialog;
        }

        public void recordAnalytics( String itemId, String type, String title ) {}
    }
}
