/*
 * Builds a themed two-button rating prompt and remembers which button closed it. Builder.create
 * inflates the layout, gives two texts fonts loaded from the app's assets, and puts a black shadow
 * on the title. It wires the OK and No buttons so each stores its constant in the dialog's
 * selection before dismissing it. The selection starts at NO, so a caller reading
 * getDialogSelection after the dialog closes sees NO unless OK was pressed.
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
import android.widget.TextView;

import com.alriria.drawdown.R;

public class RatingPromptDialog extends Dialog {
	
	public static final int NO = 0;
	public static final int OK = 1;
	
	/**
	 * The button handlers write this just before dismiss, so once the dialog closes it holds the
	 * final choice. It stays NO if the dialog is closed without a button.
	 */
	private int dialogSelection = NO;
	
	public RatingPromptDialog(Context context) {
        super(context);
    }

    /**
     * Builder calls this with R.style.DialogStyle to apply the custom theme.
     */
    public RatingPromptDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public int getDialogSelection() {
        return dialogSelection;
    }

    public void setDialogSelection(int dialogSelection) {
        this.dialogSelection = dialogSelection;
    }
    
	public static class Builder {
        private Context context;
        View.OnClickListener onClickYesListener;
        
        public Builder(Context context) {
            this.context = context;
        }
        
        /**
         * Resolves the name under the assets fonts folder, so "BPreplayBold.otf" is read from
         * "fonts/BPreplayBold.otf".
         */
        protected Typeface getTypeface(Context context, String typefaceName) {
    		return Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName);
    	}
        
        public RatingPromptDialog create() {
        	LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
           
            View layout = inflater.inflate(R.layout.rating_prompt_dialog, null);
            final RatingPromptDialog dialog = new RatingPromptDialog(context, R.style.DialogStyle);
            // The owner is set only when the context is an Activity; any other context leaves the
            // dialog without one.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                dialog.setOwnerActivity(activity);
            }
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            
            TextView ratingText = (TextView)layout.findViewById(R.id.ratingText);
            ratingText.setTypeface(getTypeface(context, "BPreplayBold.otf"));
            
            TextView rateTitleText = (TextView)layout.findViewById(R.id.rateTitle);
            rateTitleText.setTypeface(getTypeface(context, "thedeadsaloon-Regular.ttf"));
            
            // Have a shadow behind the text
            Resources resources = context.getResources();
        	// getDimension returns these resource values already converted to pixels, which is the
        	// unit setShadowLayer expects.
        	float radius = resources.getDimension(R.dimen.shadow_radius);
        	float dx = resources.getDimension(R.dimen.shadow_width);
        	float dy = resources.getDimension(R.dimen.shadow_height);
        	rateTitleText.setShadowLayer(radius, dx, dy, Color.BLACK);
        	
        	Button okButton = (Button)layout.findViewById(R.id.okButton);
            okButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v)
                {
                	// The choice is stored before dismiss so that any dismiss listener already
                	// sees OK.
                	dialog.setDialogSelection(OK);
                	dialog.dismiss();
                }
            });
            
            Button noButton = (Button)layout.findViewById(R.id.noButton);
            noButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v)
                {
                	dialog.setDialogSelection(NO);
                	dialog.dismiss();
                }
            });
            
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
