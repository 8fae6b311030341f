/*
 * Builds a confirmation dialog from a shared layout, hiding a button when its label is empty and
 * the whole option row when both labels are empty. Each visible button dismisses the dialog and
 * then runs the Runnable stored in the public fields.
 */
package com.fenlalin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fenlalin.R;

public class DialogHandler {
	public Runnable ans_true = null;
	public Runnable ans_false = null;
 	public boolean Confirm(Activity act, String title, final String ConfirmText, final String OkBtn, final String CancelBtn, final Runnable aProcedure, final Runnable bProcedure)
	{
		
		// The Runnables are read from these fields only at click time, so reassigning ans_true or
		// ans_false before a click changes what runs.
		ans_true=aProcedure;
		ans_false=bProcedure;
		final Dialog dialogView = Utilities.getDialog(act);
		
		((TextView)dialogView.findViewById(R.id.lblHeader)).setText(ConfirmText);
		// For example, empty OK and Cancel labels hide the option row and leave only the message.
		if(OkBtn.length()==0 && CancelBtn.length()==0){
			dialogView.findViewById(R.id.ll_options).setVisibility(View.GONE);
		}
		
		if(OkBtn.length()==0){
			dialogView.findViewById(R.id.lblOK).setVisibility(View.GONE);
		}
		else {
			((TextView)dialogView.findViewById(R.id.lblOK)).setText(OkBtn);
			dialogView.findViewById(R.id.lblOK).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
					ans_true.run();
				}
			});
		}
		if(CancelBtn.length()==0){
			dialogView.findViewById(R.id.lblCancel).setVisibility(View.GONE);
		}
		else {
			// lblView is made visible only together with a Cancel button.
			dialogView.findViewById(R.id.lblView).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.lblCancel).setVisibility(View.VISIBLE);
			((TextView)dialogView.findViewById(R.id.lblCancel)).setText(CancelBtn);
			dialogView.findViewById(R.id.lblCancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
					ans_false.run();
				}
			});
		}
			
		try {
			dialogView.show();
		} catch (Exception e) {}
		// Returns true even if showing the dialog threw and the exception was ignored.
		return true;
	}
}
