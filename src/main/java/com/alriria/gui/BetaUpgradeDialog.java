/*
 * Builds a themed two-button dialog from an inflated layout and records which of the two buttons
 * the player pressed. Builder.create inflates the layout, creates the dialog in the DialogStyle
 * theme, sets the owner activity when the context is one, gives the title an asset font with a
 * black shadow, and wires both buttons. Each button stores YES or NO in the dialog and then
 * dismisses it, so callers read getDialogSelection once the dialog is gone.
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

public class BetaUpgradeDialog extends Dialog {

    /**
     * Codes kept in dialogSelection; since it starts at NO, a dialog closed without pressing a
     * button reports NO.
     */
    public static final int NO = 0;
    public static final int YES = 1;

    // Keep a reference of the selection made by the player
    private int dialogSelection = NO;

    public BetaUpgradeDialog ( Context context ) {
        super( context );
    }

    public BetaUpgradeDialog ( Context context, int theme ) {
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
         * Builds a new Typeface from the assets fonts folder on each call; createFromAsset throws
         * if the file is missing.
         */
        protected Typeface getTypeface( Context context, String typefaceName ) {
            return Typeface.createFromAsset( context.getAssets(), "fonts/" + typefaceName);
        }

        private Context context;
        View.OnClickListener onClickYesListener;

        public Builder( Context context ) {
            this.context = context;
        }

        public BetaUpgradeDialog create () {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            // Inflated without a parent view, so the dialog attaches it itself below.
            final View layout = inflater.inflate(R.layout.beta_upgrade_dialog, null );

            // instantiate the dialog with the custom Theme
            final BetaUpgradeDialog dialog = new BetaUpgradeDialog(context, R.style.DialogStyle );

            // Only an Activity can own the dialog; for other contexts getOwnerActivity stays null.
            if ( context instanceof Activity ) {
                dialog.setOwnerActivity( (Activity) context );
            }

            dialog.addContentView( layout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView exitConfirmText = (TextView) layout.findViewById( R.id.exitConfirmText );

            TextView confirmTitleText = (TextView) layout.findViewById( R.id.confirmTitle );

            confirmTitleText.setTypeface( getTypeface( context, "thedeadsaloon-Regular.ttf" ) );

            Resources resources = context.getResources();

            // getDimension returns pixels for the current display, so the shadow follows screen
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
                        // The selection is stored before dismiss so anything that reacts to the
                        // dismissal already sees it.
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
