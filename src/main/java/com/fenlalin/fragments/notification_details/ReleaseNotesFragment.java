package com.fenlalin.fragments.notification_details;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.fragments.ParentFragment;
import com.fenlalin.ui.progress.IntermediateProgressLoading;
import com.fenlalin.utils.Utilities;

import org.json.JSONObject;

/**
 * 
 * fragment extend from ParentFragment
 * ReleaseNotesFragment is an class which extends ParentFragment
 * It reads the release notes from the fragment arguments and displays them in a scroll view
 */

public class ReleaseNotesFragment extends ParentFragment {

	Resources res;
	
	private Activity thisActivity;
	IntermediateProgressLoading loading;
	
	WebView viewWeb;
	View v;
	String status ="";
	String message ="";
	


	private Unbinder unbinder;

	@BindView(R.id.frmBackArrow)	FrameLayout frmBackArrow;
	@BindView(R.id.lblPrivacyOk)	TextView lblPrivacyOk;
	@BindView(R.id.lblPolicyHeader)	TextView lblPolicyHeader;
	@BindView(R.id.viewScroll)		ScrollView viewScroll;
	@BindView(R.id.lblPrivacyContent) TextView lblPrivacyContent;
	@BindView(R.id.lblReleaseVersion) TextView lblReleaseVersion;
	/**
	 * on create
	 * init ui and load data
	 * @param    inflater the layout inflater
     * @param    container the container view
     * @param    savedInstanceState Bundle savedInstanceState
     * @return 	 view the view for fragment
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
    	thisActivity = getActivity();	
    	res      = thisActivity.getResources();		
        v	= inflater.inflate(R.layout.fragment_privacy_policy, null, false);
		
        // Binding must come before init(), which uses the @BindView fields such as lblPrivacyOk
        // and viewScroll; they are null until this call fills them.
        unbinder = ButterKnife.bind(this, v);
		init(v);
		return v;
	}

	/**
	 * on resume
	 */
	@Override
	public void onResume()
	{
		super.onResume();		
	}
	
	/**
	 * on destroy view
	 */
	
    @Override
    public void onDestroyView()
    {
		super.onDestroyView();	
		unbinder.unbind();
    }
    
    private void init(View v)
    {
    	loading = new IntermediateProgressLoading();	
   		// The loading dialog cannot be closed by the user; only code can dismiss it.
   		loading.setCancelable(false);
   		
   		lblPrivacyOk.setOnClickListener(new OnClick());

		frmBackArrow.setOnClickListener(new OnClick());

		// viewWeb has no @BindView, so it is looked up by hand. It is hidden so that the text goes
		// in lblPrivacyContent inside the scroll view.
		viewWeb = (WebView)v.findViewById(R.id.viewWeb);
		viewWeb.setVisibility(View.GONE);
		
		viewScroll.setVisibility(View.VISIBLE);
		lblPolicyHeader.setText("Whats new ?");

    //release_changes
		if(getArguments()!=null)
		{
			// The argument is a JSON string with "status", an optional "message", and, when the
			// status is "ok", a "releaseDeatils" object holding "release_changes" and
			// "release_version". The key spellings must match the data exactly.
			if(getArguments().containsKey("release_changes"))
			{
				// arguments should have data as an JSON formatted String
				String release_notes_data = getArguments().getString("release_changes");
				// Malformed JSON, or a missing "releaseDeatils" or inner key, throws. That is
				// caught below and shown as the timed-out toast.
				try
				{
					// convert the String to JSONObject
					JSONObject jsonObj = new JSONObject(release_notes_data);

					// Validate the response
					if (jsonObj.has("status"))
					{
						// Only the exact, case-sensitive "ok" counts as success. Any other status
						// shows an alert built from message, which stays "" if "message" is
						// absent.
						status = jsonObj.getString("status");
						if (jsonObj.has("message"))
							message = jsonObj.getString("message");

						// take appropriate control if response is an error.
						if (status.equals("ok"))
						{
							// parse release details object out of Whole Obj
							JSONObject releaseDeatils = jsonObj.getJSONObject("releaseDeatils");

							// get the release_changes which needs to be displayed
							String release_changes = releaseDeatils.getString("release_changes");

							// Set the release notes to a content Label
							lblPrivacyContent.setText(release_changes);

							// get the version of the release
							String software_version = releaseDeatils.getString("release_version");

							// Set the version of the relase on a label
							lblReleaseVersion.setText("Software Version : " + software_version);
						}
						else
						{
							// init runs on the main thread from onCreateView, so runOnUiThread
							// runs this at once.
							thisActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
								}
							});
						}
					}
					else
					{
						thisActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utilities.showToast(thisActivity, "Loading Release Notes failed." +
										" Please try again");
							}
						});
					}
				} catch (Exception e)
				{
					Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
				}

			}
			else
			{
				// With no notes, the content is cleared and the version label keeps its layout
				// text.
				lblPrivacyContent.setText("");
			}
		}
		else
		{
			lblPrivacyContent.setText("");
		}
    }
    
    private class OnClick implements View.OnClickListener
	{
		@Override
		 public void onClick(View v)
		 {
			 switch (v.getId()) 
			 {

			 	// Both the back arrow and the OK label leave the screen by popping the activity's
			 	// back stack.
			 	case R.id.frmBackArrow:
				case R.id.lblPrivacyOk:
				{
					thisActivity.getFragmentManager().popBackStack();			 
					break;
				}
				default:
				    break;	
			 }
		 }
	}

	private class ChromeClient extends WebChromeClient 
    {
		@Override
	    public void onProgressChanged(WebView view, int newProgress) 
		{ 
			if(newProgress>=85)
				loading.dismiss();				

	        super.onProgressChanged(view, newProgress);
	    }
    }

}
