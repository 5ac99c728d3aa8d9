/*
 * Builds a themed welcome dialog with a single OK button and a sentence that links to the
 * LicenseAgreement screen. Builder.create inflates the layout and gives the title an asset font
 * and a black shadow. It divides three text sizes by the system font scale. It turns the
 * underlined words of a fixed HTML sentence into a clickable span that starts LicenseAgreement.
 * Finally it wires OK to record OK and dismiss. The selection starts at CANCEL, so closing the
 * dialog any other way leaves CANCEL.
 */
package com.alriria.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alriria.drawdown.LicenseAgreement;
import com.alriria.drawdown.R;

public class WelcomeScreenDialog extends Dialog {

	public static final int CANCEL = 0;
	public static final int OK = 1;	
	public static final int PURCHASE_FULL = 2;
	
	/**
	 * This stays CANCEL unless the OK handler replaces it with OK before dismissing.
	 */
	private int dialogSelection = CANCEL;
	
	private static final String LOG_TAG = "WelcomeScreenDialog";
	
	public WelcomeScreenDialog(Context context) {
        super(context);
    }

    public WelcomeScreenDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public int getDialogSelection() {
        return dialogSelection;
    }

    public void setDialogSelection(int dialogSelection) {
        this.dialogSelection = dialogSelection;
    }
	
	public static class Builder {
		Context context;
		private View contentView;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		protected Typeface getTypeface(Context context, String typefaceName) {
    		return Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName);
    	}

		public WelcomeScreenDialog create() {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			View layout = inflater.inflate(R.layout.welcome_screen_dialog, null);
			// Uses the InfoDialog style instead of the default dialog theme.
			final WelcomeScreenDialog dialog = new WelcomeScreenDialog(context, R.style.InfoDialog);
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				dialog.setOwnerActivity(activity);
			}
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
            
            TextView welcomeTitle = (TextView)layout.findViewById(R.id.welcomeTitle);
            welcomeTitle.setTypeface(getTypeface(context, "thedeadsaloon-Regular.ttf"));
            
            Resources resources = context.getResources();
            
            TextView welcomeText = (TextView)layout.findViewById(R.id.welcomeText);
            TextView licenseAgreementText = (TextView)layout.findViewById(R.id.licenseAgreementText);
            try {
            	// The font-scale compensation runs only for an Activity context; other contexts
            	// keep the system-scaled sizes.
            	if(context instanceof Activity) {
            		Activity activity = (Activity) context;
            		if(welcomeText != null) {
            			// getTextSize returns the already scaled pixel size, so dividing by
            			// fontScale cancels the user's system font setting. For example, 30 px at
            			// font scale 1.5 becomes 20 px, the size it would have at scale 1.0.
            			welcomeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, welcomeText.getTextSize() / activity.getResources().getConfiguration().fontScale);
            		}
            		if(licenseAgreementText != null) {
            			licenseAgreementText.setTextSize(TypedValue.COMPLEX_UNIT_PX, licenseAgreementText.getTextSize() / activity.getResources().getConfiguration().fontScale);
            		}
            		if(welcomeTitle != null) {
            			welcomeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, welcomeTitle.getTextSize() / activity.getResources().getConfiguration().fontScale);
            		}
            	}
            } 
            catch(Exception e) {
            	// A failure while resizing is logged and swallowed, so the dialog is still built,
            	// possibly with only some texts resized.
            	Log.e(LOG_TAG, "Exception setting font scale");
            }
            catch(Error e) {
            	Log.e(LOG_TAG, "Error setting font scale");
            }
        	
        	// Have a shadow behind the text
            float radius = resources.getDimension(R.dimen.shadow_radius);
        	float dx = resources.getDimension(R.dimen.shadow_width);
        	float dy = resources.getDimension(R.dimen.shadow_height);
        	welcomeTitle.setShadowLayer(radius, dx, dy, Color.BLACK);
        	
        	// Html.fromHtml turns the u tag into an UnderlineSpan, which the loop below uses to
        	// locate the link range.
        	String text = "By using this application you agree to our <u>License Agreement</u>.";
        	CharSequence sequence = Html.fromHtml(text);
        	SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        	UnderlineSpan[] underlines = strBuilder.getSpans(0, strBuilder.length(), UnderlineSpan.class);
        	// Each underline gets a ClickableSpan over the same range with the same flags. The
        	// UnderlineSpan is kept, so the link still looks underlined. The fixed text yields
        	// exactly one span, covering "License Agreement".
        	for(final UnderlineSpan span : underlines) {
        	    int start = strBuilder.getSpanStart(span);
        	    int end = strBuilder.getSpanEnd(span);
        	    int flags = strBuilder.getSpanFlags(span);
        	    ClickableSpan myActivityLauncher = new ClickableSpan() {
        	        public void onClick(View view) {
        	        	// Uses the Builder's context, so the license screen is started from
        	        	// whatever context created the Builder.
        	        	displayLicenseAgreement(context);
        	        }
        	    };
        	    strBuilder.setSpan(myActivityLauncher, start, end, flags);
        	}
        	licenseAgreementText.setText(strBuilder);
        	// LinkMovementMethod makes the ClickableSpan respond to taps; without it the text
        	// shows but does not react.
        	licenseAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
          
            Button okButton = (Button)layout.findViewById(R.id.okButton);
            okButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v)
                {
                	// OK is stored before dismiss so that dismiss listeners see it.
                	dialog.setDialogSelection(OK);
                	dialog.dismiss();
                }
            });
            
            dialog.setContentView(layout);
            return dialog;
		}
		
		/**
		 * Opens LicenseAgreement with an explicit Intent from the given context. Nothing here
		 * dismisses the welcome dialog.
		 */
		protected void displayLicenseAgreement(Context context) {
			Intent i = new Intent(context, LicenseAgreement.class);
			context.startActivity(i);
		}
	}
}
