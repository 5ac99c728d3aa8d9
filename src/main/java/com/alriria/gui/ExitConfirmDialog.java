/*
 * Builds a themed yes/no confirmation dialog whose message text can be replaced by the caller, and
 * records which button the player pressed. Both create methods end in create(String), which
 * inflates the layout, creates the dialog in the DialogStyle theme, sets the owner activity when
 * the context is one, styles the title with an asset font and black shadow, and wires the buttons.
 * Each button stores YES or NO and dismisses the dialog, so getDialogSelection is read after it
 * closes.
 */
package com.alriria.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alriria.drawdown.R;

public class ExitConfirmDialog extends Dialog {

    /**
     * Codes kept in dialogSelection; it starts at NO, so closing without a button press reports
     * NO.
     */
    public static final int NO = 0;
    public static final int YES = 1;

    // Keep a reference of the selection made by the player
    private int dialogSelection = NO;

    public ExitConfirmDialog( Context context ) {
        super( context );
    }

    public ExitConfirmDialog( Context context, int theme ) {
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
         * Creates a new Typeface from the assets fonts folder each time; createFromAsset throws
         * when the file is absent.
         */
        protected Typeface getTypeface( Context context, String typefaceName ) {
            return Typeface.createFromAsset( context.getAssets(), "fonts/" + typefaceName);
        }

        private Context context;
        View.OnClickListener onClickYesListener;

        public Builder( Context context ) {
            this.context = context;
        }

        public ExitConfirmDialog create () {
            // Passing null keeps the message text defined in the layout.
            return this.create( null );
        }

        public ExitConfirmDialog create ( String confirmText ) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            final View layout = inflater.inflate(R.layout.exit_confirm_dialog, null );

            // instantiate the dialog with the custom Theme
            final ExitConfirmDialog dialog = new ExitConfirmDialog(context, R.style.DialogStyle );

            // Only an Activity can be an owner; other contexts leave getOwnerActivity returning
            // null.
            if ( context instanceof Activity ) {
                dialog.setOwnerActivity( (Activity) context );
            }

            dialog.addContentView( layout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView exitConfirmText = (TextView) layout.findViewById( R.id.exitConfirmText );

            // A null confirmText leaves the layout's own message; any other string replaces it.
            if ( confirmText != null ) {
                exitConfirmText.setText( confirmText );
            }

            TextView confirmTitleText = (TextView) layout.findViewById( R.id.confirmTitle );

            confirmTitleText.setTypeface( getTypeface( context, "thedeadsaloon-Regular.ttf" ) );

            Resources resources = context.getResources();

            // getDimension gives pixels for the current display, so the shadow scales with
            // density.
            float shadowRadius = resources.getDimension( R.dimen.shadow_radius );
            float shadowWidth = resources.getDimension( R.dimen.shadow_width );
            float shadowHeight = resources.getDimension( R.dimen.shadow_height );

            confirmTitleText.setShadowLayer(shadowRadius, shadowWidth, shadowHeight, Color.BLACK);

            RelativeLayout adLayout = (RelativeLayout) layout.findViewById( R.id.adLayout );

            Button yesButton = (Button) layout.findViewById(R.id.yesButton);

            yesButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The choice is stored before dismiss so code reacting to the dismissal
                        // already sees it.
                        dialog.setDialogSelection( YES );
                        dialog.dismiss();
                    }
                }
            );

            Button noButton = (Button) layout.findViewById(R.id.noButton);

            noButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.setDialogSelection( NO );
                        dialog.dismiss();
                    }
                }
            );

            dialog.setContentView( layout );
            return dialog;
        }
    }
}
