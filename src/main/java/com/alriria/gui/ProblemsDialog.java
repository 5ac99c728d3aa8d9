/*
 * Builds a dialog that tells the user about device problems. The Builder takes two problem flags
 * and inflates the problem layout. It styles the title with an asset font and shadow, hides each
 * message whose flag is false, and wires the OK button. The dialog records which choice closed it.
 * The selection starts as CANCEL and, in the code shown, only the OK button sets it to OK.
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

public class ProblemsDialog extends Dialog {
	private static final String LOG_TAG = "ProblemsDialog";
	public static final int CANCEL = 0;
	public static final int OK = 1;
	/**
	 * Callers read this after dismissal; it stays CANCEL unless OK was pressed or
	 * setDialogSelection was called.
	 */
	private int dialogSelection = CANCEL;
	
	public ProblemsDialog(Context context) {
		super(context);
	}
	
	public ProblemsDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * @return the dialogSelection
	 */
	
	public int getDialogSelection() {
		return dialogSelection;
	}

	/**
	 * @param dialogSelection the dialogSelection to set
	 */
	
	public void setDialogSelection(int dialogSelection) {
		this.dialogSelection = dialogSelection;
	}
	
	/**
	 * Builder class for the problems dialog
	 */

	public static class Builder {
		private Context context;
		private View contentView;
		private boolean noGyroscope = false;
		private boolean lowMemory = false;
	
		/**
		 * A true flag keeps its matching message visible; with both false, neither message is
		 * shown.
		 */
		public Builder(Context context, boolean noGyroscope, boolean lowMemory) {
			this.context = context;
			this.noGyroscope = noGyroscope;
			this.lowMemory = lowMemory;
		}
		
		/**
	     * @return A typeface to be used on the dialog title
	     */
	    
	    protected Typeface getTypeface(Context context, String typefaceName) {
	        return Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + typefaceName);
	    }
		
		public ProblemsDialog create() {
			Resources resources = context.getResources();
	        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.problem_dialog, null);
			// Styled with InfoDialog; when the context is an Activity it becomes the owner, so
			// getOwnerActivity returns it.
			final ProblemsDialog dialog = new ProblemsDialog(context, R.style.InfoDialog);

			if (context instanceof Activity) {
		        Activity activity = (Activity)context;
				dialog.setOwnerActivity(activity);
			}
			
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.addContentView(layout, layoutParams);
			TextView problemTitle = (TextView)layout.findViewById(R.id.problemTitle);
			problemTitle.setTypeface(getTypeface(context, "thedeadsaloon-Regular.ttf"));
			float shadowRadius = resources.getDimension(R.dimen.shadow_radius);
			float shadowWidth = resources.getDimension(R.dimen.shadow_width);
			float shadowHeight = resources.getDimension(R.dimen.shadow_height);
			problemTitle.setShadowLayer(shadowRadius, shadowWidth, shadowHeight, Color.BLACK);
			
			TextView noGyroscopeText = (TextView)layout.findViewById(R.id.noGyroscopeText);
			TextView lowRamText = (TextView)layout.findViewById(R.id.lowRamText);
			
			// Example: noGyroscope false and lowMemory true hide the gyroscope text and leave only
			// the low-RAM text shown. GONE also frees the hidden text's space in the layout.
			if (!noGyroscope) {
				noGyroscopeText.setVisibility(View.GONE);
			}
			
			if (!lowMemory) {
				lowRamText.setVisibility(View.GONE);
			}
			
	        Button okButton = (Button)layout.findViewById(R.id.okButton);
			// OK is stored before dismiss, so any code that reads getDialogSelection once the
			// dialog is dismissed sees OK rather than CANCEL.
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.setDialogSelection(OK);
					dialog.dismiss();
				}
			});

            // The same inflated layout passed to addContentView is set here as the content view,
            // and the dialog is returned unshown.
            dialog.setContentView(layout);
	                    
			return dialog;
		}
	}
}
