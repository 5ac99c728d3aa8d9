/*
 * Builds a themed yes/no dialog from the update_version_dialog layout and records which answer
 * closed it. Builder.create inflates the layout and gives the title an asset font and a black
 * shadow. It wires Yes and No so each stores YES or NO in the dialog's selection before dismissing
 * it. The selection starts at NO, so a dialog closed by other means, such as the back key, reads
 * as NO when the caller checks getDialogSelection.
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

public class UpdateVersionDialog extends Dialog {
	
	public static final int NO = 0;
	public static final int YES = 1;
	
	/**
	 * The button handlers set this right before dismiss. After the dialog closes it reflects the
	 * button pressed, or NO if none was.
	 */
	private int dialogSelection = NO;
	
	public UpdateVersionDialog(Context context) {
        super(context);
    }

    public UpdateVersionDialog(Context context, int theme) {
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
         * Prefixes the file name with the fonts folder, so "thedeadsaloon-Regular.ttf" is read
         * from fonts/thedeadsaloon-Regular.ttf in the app's assets.
         */
        protected Typeface getTypeface(Context context, String typefaceName) {
    		return Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName);
    	}

        public UpdateVersionDialog create() {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            View layout = inflater.inflate(R.layout.update_version_dialog, null);
            // The two-argument constructor applies R.style.DialogStyle in place of the default
            // dialog theme.
            final UpdateVersionDialog dialog = new UpdateVersionDialog(context, R.style.DialogStyle);
            // Only an Activity context can own the dialog; other contexts skip this step.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                dialog.setOwnerActivity(activity);
            }
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            
            TextView exitConfirmText = (TextView)layout.findViewById(R.id.exitConfirmText);
            
            TextView title = (TextView)layout.findViewById(R.id.confirmTitle);
            title.setTypeface(getTypeface(context, "thedeadsaloon-Regular.ttf"));
            
            // Have a shadow behind the text
            Resources resources = context.getResources();
        	// The shadow radius and offsets come from dimension resources and are returned in
        	// pixels.
        	float radius = resources.getDimension(R.dimen.shadow_radius);
        	float dx = resources.getDimension(R.dimen.shadow_width);
        	float dy = resources.getDimension(R.dimen.shadow_height);
        	title.setShadowLayer(radius, dx, dy, Color.BLACK);
        	
        	
        	RelativeLayout adLayout = (RelativeLayout)layout.findViewById(R.id.adLayout);
        	
        	
            Button yesButton = (Button)layout.findViewById(R.id.yesButton);
            yesButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v)
                {
                	// Setting the selection before dismiss means that listeners fired by dismiss
                	// read YES.
                	dialog.setDialogSelection(YES);
                	dialog.dismiss();
                }
            });
            
            Button noButton = (Button)layout.findViewById(R.id.noButton);
            noButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v)
                {
                	// NO is written explicitly, since the selection may have been changed through
                	// setDialogSelection beforehand.
                	dialog.setDialogSelection(NO);
                	dialog.dismiss();
                }
            });
            
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
