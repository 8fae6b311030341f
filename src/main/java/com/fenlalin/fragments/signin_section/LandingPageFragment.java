/*
 * Shows the sign-in landing screen and sends the user to sign-up, password sign-in or Facebook
 * sign-in, with an optional help video. onCreateView inflates the layout once, binds the view
 * fields and calls init. init wires the click and back-key handling, registers the Facebook login
 * callback, shows the app version and acts on any launch arguments. Network work runs on
 * single-thread executors that queue three steps in order: show progress, run the request task,
 * hide progress. The tasks post their results back with runOnUiThread, and the static
 * FenlalinApplication.isVideoLinkAvailable caches the help link, with an empty string meaning it
 * has not been fetched yet.
 */
package com.fenlalin.fragments.signin_section;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.ui.progress.IntermediateProgressLoading;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class LandingPageFragment extends Fragment {

	/**
	 * Captured again on each onCreateView and used by every handler and background task to reach
	 * resources, preferences and the UI thread.
	 */
	Activity thisActivity;
	/**
	 * Kept so the inner click listener can start the Facebook login with this fragment as the
	 * caller, which routes the login result to this fragment's onActivityResult.
	 */
	Fragment thisFragment;
	Unbinder unbinder;
	/**
	 * Created in init; onActivityResult forwards every result to it, so it must exist before a
	 * login result can arrive.
	 */
	CallbackManager callbackManager;
	/**
	 * Assigned on the UI thread by the show step and read by the dismiss step queued on the same
	 * executor.
	 */
	IntermediateProgressLoading progressLoading;

	@BindView(R.id.lblCreateAccount) TextView lblCreateAccount;
	@BindView(R.id.lblLogIn) TextView lblLogIn;
	@BindView(R.id.lblFacebook) ImageView lblFacebook;
	@BindView(R.id.lblAppVersion) TextView lblAppVersion;
	@BindView(R.id.lblNeedHelp) TextView lblNeedHelp;

	/**
	 * Root view kept across onCreateView calls, so a return from the back stack reuses the layout
	 * already inflated instead of inflating it again.
	 */
	View v;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		thisActivity = getActivity();
		thisFragment = this;
		if(v==null) {
			v = inflater.inflate(R.layout.fragment_landing, container, false);
		}

		// The fields are rebound on every call, including when v is reused.
		unbinder = ButterKnife.bind(this,v);
		// Bar colours are only set on API 23 and later; older devices keep the theme's colours.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = thisActivity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.white));
			window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
		}
		init(v);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs after binding in onCreateView, so every bound label field is non-null here.
	 */
	void init(View v) {

		lblCreateAccount.setOnClickListener(new OnClick());
		lblLogIn.setOnClickListener(new OnClick());
		lblFacebook.setOnClickListener(new OnClick());

		// The root must be focusable and hold focus to receive key events, or the back key would
		// never reach this listener.
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only ACTION_DOWN is handled, so one press acts once and the matching key-up
				// returns false. Back finishes the whole activity instead of popping the fragment
				// back stack.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							ApplicationPreferences.setcustom_error_code(thisActivity, "");
							thisActivity.finish();
							return true;
					}
				}
				return false;
			}
		});

		// The manager is registered with LoginManager before any login can start, and
		// onActivityResult feeds it the results that trigger the callbacks below.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						// The token is stored before the sign-in request, so a later tap on the
						// Facebook button skips the login dialog and reuses it directly.
						ApplicationPreferences.setFbToken(thisActivity,loginResult.getAccessToken().getToken());
						Utilities.logE("loginResult: token received");
						Utilities.logE("onSuccess");
						actionFbSignIn(ApplicationPreferences.getFbToken(thisActivity));
					}

					@Override
					public void onCancel() {
						// Cancel and error only log, leaving the screen as it is so the user can
						// tap again.
						Utilities.logE("onCancel");
					}

					@Override
					public void onError(FacebookException error) {
						Utilities.logE("onError");
						Utilities.logE("onError: "+error.getLocalizedMessage());
					}
				});

		try {
			// A failed lookup only prints the stack trace and leaves the version label as laid
			// out.
			PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
			lblAppVersion.setText(thisActivity.getResources().getString(R.string.app_version)+" "+pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// The storage permission is only requested on API 23 and later, where runtime permissions
		// exist.
		if (ContextCompat.checkSelfPermission(FenlalinApplication.getContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						1000);
			}
		}
		String custom_error_code = ApplicationPreferences.getcustom_error_code(thisActivity);
		if (custom_error_code.length() > 0) {
		}
		// Each argument key is checked on its own, so one launch can open the store link and also
		// show a dialog.
		if (getArguments() != null) {
			if (getArguments().containsKey("playstore")) {
				String playstore = getArguments().getString("playstore");
				// Only the exact value "yes" opens the store link. Any failure to start a viewer
				// is caught and ignored, and the landing screen stays.
				if (playstore.equals("yes")) {
					try {
						String url = thisActivity.getResources().getString(R.string.play_store_link);
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
					catch(Exception e)
					{
					}
				}
			}
			if (getArguments().containsKey("silent_logout_request")) {
				String siLogout = getArguments().getString("silent_logout_request");
				// An empty message shows no dialog. Otherwise the message is the dialog text, with
				// an empty title, OK as the only labelled button and a no-op action from aproc()
				// for both buttons.
				if (siLogout.length() > 0) {
					DialogHandler appdialog = new DialogHandler();
					appdialog.Confirm(thisActivity, "",
							siLogout, thisActivity.getResources().getString(R.string.ok),
							"", aproc(), aproc());
				}
			}
			if (getArguments().containsKey("silent_unpair_request")) {
				String srUnplug = getArguments().getString("silent_unpair_request");
				// Here any non-empty value only triggers the dialog, and the text shown is fixed.
				if (srUnplug.length() > 0) {
					DialogHandler appdialog = new DialogHandler();
					appdialog.Confirm(thisActivity, "",
							"App not paired with Fenlalin", thisActivity.getResources().getString(R.string.ok),
							"", aproc(), aproc());
				}
			}
		}

		// The label starts hidden and is shown below, either from the cached link or by
		// GetVideoLinkTask once the fetch succeeds.
		lblNeedHelp.setOnClickListener(new OnClick());
		lblNeedHelp.setVisibility(View.GONE);
		// An empty isVideoLinkAvailable means the link has not been fetched yet. It lives in
		// FenlalinApplication, so once fetched, later visits show help at once. The single-thread
		// executor runs show, fetch and dismiss in submission order. The show and dismiss
		// runnables reach the UI queue in that same order, so progressLoading is assigned before
		// dismiss() reads it.
		if(FenlalinApplication.isVideoLinkAvailable.length()==0) {
			if(Utilities.haveInternetOnlyCheck(thisActivity)) {
				ExecutorService exe = Executors.newSingleThreadExecutor();
				exe.submit(new Runnable() {
					@Override
					public void run() {
						thisActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressLoading = new IntermediateProgressLoading();
								progressLoading.setCancelable(false);
								progressLoading.show(thisActivity.getFragmentManager(), "IntermediateProgressLoading");
								Utilities.hideSoftKeyboard(thisActivity);
							}
						});
					}
				});
				// false: the fetch only reveals the help label and does not open the video.
				exe.submit(new GetVideoLinkTask(false));
				exe.submit(new Runnable() {
					@Override
					public void run() {
						thisActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressLoading.dismiss();
							}
						});
					}
				});
				// shutdown accepts no further tasks but still lets the three queued steps finish,
				// and then the thread ends.
				exe.shutdown();
			}
			else{
				// With no connection the label stays hidden; a later visit with a connection tries
				// the fetch again.
				lblNeedHelp.setVisibility(View.GONE);
			}
		}
		else {
			lblNeedHelp.setVisibility(View.VISIBLE);
			lblNeedHelp.setOnClickListener(new OnClick());
		}
		// Underlines the label's full current text whether or not the label is visible.
		SpannableString spannableStringObject = new SpannableString(lblNeedHelp.getText());
		spannableStringObject.setSpan(new UnderlineSpan(),0,spannableStringObject.length(),0);
		lblNeedHelp.setText(spannableStringObject);
	}

	/**
	 * Queues start-loading, the server sign-in and end-loading on one background thread, so the
	 * loading message closes only after FbSigninTask returns. FbSigninTask catches its own
	 * exceptions, so the end step always runs.
	 */
	void actionFbSignIn(final String token){
		ExecutorService exe = Executors.newSingleThreadExecutor();
		exe.submit(new Runnable() {
			public void run() {
				MessageProgress.startLoading(thisActivity,thisActivity.getResources().getString(R.string.signing_in));
			}
		});
		exe.submit(new FbSigninTask(token));
		exe.submit(new Runnable() {
			@Override
			public void run() {
				MessageProgress.endLoading(thisActivity);
			}
		});
		exe.shutdown();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the callback manager, which calls the onSuccess, onCancel or
		// onError registered in init.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns a new Runnable that does nothing, used for both button actions of the
	 * launch-argument dialogs.
	 */
	public Runnable aproc() {
		return new Runnable() {
			public void run() {
			}
		};
	}

	/**
	 * One listener type serves all four labels and dispatches on the view id. Each navigation
	 * choice first clears the stored custom error code.
	 */
	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
				case R.id.lblCreateAccount:
					ApplicationPreferences.setcustom_error_code(thisActivity, "");
					// Replaces the content of frmRoot and adds the change to the back stack, so
					// back returns to this screen and the reverse animators play on that pop.
					FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
					Fragment signupFragment = new SignupFragment();
					transaction.setCustomAnimations(R.animator.fragment_enter,
							R.animator.fragment_exit,
							R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
					transaction.replace(R.id.frmRoot, signupFragment, "SignupFragment");
					transaction.addToBackStack("SignupFragment");
					transaction.commit();
					break;
				case R.id.lblLogIn:
					ApplicationPreferences.setcustom_error_code(thisActivity, "");
					FragmentTransaction transactionLogin = thisActivity.getFragmentManager().beginTransaction();
					Fragment signinFragment = new SigninFragment();
					transactionLogin.setCustomAnimations(R.animator.fragment_enter,
							R.animator.fragment_exit,
							R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
					transactionLogin.replace(R.id.frmRoot, signinFragment, "SigninFragment");
					transactionLogin.addToBackStack("SigninFragment");
					transactionLogin.commit();
					break;
				case R.id.lblFacebook:
					ApplicationPreferences.setcustom_error_code(thisActivity, "");
					// With an empty stored token the Facebook login dialog opens with these read
					// permissions, and its result returns through onActivityResult. With a stored
					// token the dialog is skipped and sign-in starts at once.
					if(ApplicationPreferences.getFbToken(thisActivity).equals("")) {
						LoginManager.getInstance().logInWithReadPermissions(thisFragment, Arrays.asList("public_profile", "email", "user_friends"));
					}
					else{
						actionFbSignIn(ApplicationPreferences.getFbToken(thisActivity));
					}
					break;
				case R.id.lblNeedHelp:
					// Same fetch as in init but with true, so the video opens as soon as the link
					// arrives; when offline, a tap does nothing.
					if(FenlalinApplication.isVideoLinkAvailable.length()==0) {
						if(Utilities.haveInternetOnlyCheck(thisActivity)) {
							ExecutorService exe = Executors.newSingleThreadExecutor();
							exe.submit(new Runnable() {
								@Override
								public void run() {
									thisActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progressLoading = new IntermediateProgressLoading();
											progressLoading.setCancelable(false);
											progressLoading.show(thisActivity.getFragmentManager(), "IntermediateProgressLoading");
											Utilities.hideSoftKeyboard(thisActivity);
										}
									});
								}
							});
							exe.submit(new GetVideoLinkTask(true));
							exe.submit(new Runnable() {
								@Override
								public void run() {
									thisActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progressLoading.dismiss();
										}
									});
								}
							});
							exe.shutdown();
						}
					}
					else{
						// With the link cached, it opens in any app that handles the URI, and a
						// toast shows when none does.
						Intent faqIntent = new Intent(Intent.ACTION_VIEW);
						faqIntent.setData(Uri.parse(FenlalinApplication.isVideoLinkAvailable));
						try{
							startActivity(faqIntent);
						}
						catch(ActivityNotFoundException e){
							Toast.makeText(thisActivity, "No app found to open this video", Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
		}
	}

	/**
	 * Posts the Facebook token to the sign-in endpoint, stores the credentials returned and then
	 * routes on the UI thread. Values read inside the posted runnables, such as device_id and
	 * message, are instance fields so those runnables can see them.
	 */
	class FbSigninTask implements Runnable {
		String strResponse = "", status = "", message = "",token="",device_id="",version="",mobile_device_token="",fb_token="";

		FbSigninTask(String fb_token){
			this.fb_token = fb_token;
		}
		@Override
		public void run() {
			try {
				String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
				String api_command = thisActivity.getResources().getString(R.string.users_fblogin_api);
				ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
				lstParams.add(new FormDataModel("fb_token", fb_token));
				String app_version = "";
				// A failed package lookup sends an empty app_version instead of stopping the
				// sign-in.
				try {
					PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(
							thisActivity.getPackageName(), 0);
					app_version = pInfo.versionName;
				}
				catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				lstParams.add(new FormDataModel("app_version", app_version));
				lstParams.add(new FormDataModel("device_type", "android"));
				ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
				lstHeaders.add(new FormDataModel("Content-Type",
						"application/x-www-form-urlencoded"));
				OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
				// All three timeouts are set to 15. Any exception from the request or from parsing
				// ends in the catch at the bottom, which shows the requestTimedOut alert.
				okHttpHelper.setConnectionTimeout(15);
				okHttpHelper.setWriteTimeout(15);
				okHttpHelper.setReadTimeout(15);
				okHttpHelper.setApiUrl(api_url + api_command);
				okHttpHelper.setHeaders(lstHeaders);
				okHttpHelper.setParameters(lstParams);
				okHttpHelper.setMediaType(MultipartBody.FORM);
				okHttpHelper.setMethod("post");
				strResponse = okHttpHelper.execute();

				JSONObject jsonObj = new JSONObject(strResponse);
				// Status "ok" stores the credentials and navigates. Any other status shows the
				// server's message, which is empty if none was sent. No status at all shows a
				// fixed failure alert.
				if (jsonObj.has("status")) {
					status = jsonObj.getString("status");
					if (jsonObj.has("message")) {
						message = jsonObj.getString("message");
					}
					if (status.equals("ok")) {
						// Each value is stored only when its key is present, so a missing key
						// leaves the value stored earlier as it was.
						if(jsonObj.has("token")) {
							token = jsonObj.getString("token");
							Utilities.logE("token received");
							ApplicationPreferences.setToken(thisActivity, token);
						}
						if(jsonObj.has("device_id")){
							device_id = jsonObj.getString("device_id");
							ApplicationPreferences.setDeviceID(thisActivity,device_id);
						}
						if(jsonObj.has("version")){
							version = jsonObj.getString("version");
							ApplicationPreferences.setSoftwareVersion(thisActivity,version);
						}
						if(jsonObj.has("user")){
							JSONObject userObj = jsonObj.getJSONObject("user");
							if(userObj.has("mobile_device_token")){
								mobile_device_token = userObj.getString("mobile_device_token");
								ApplicationPreferences.setMobileDeviceToken(thisActivity,mobile_device_token);
							}
						}
						thisActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A non-empty device_id opens HomeActivity. Without one the user
								// goes to QR code setup, which replaces this screen with no
								// back-stack entry.
								if(!device_id.equals("")){
									Utilities.showActivity(thisActivity, HomeActivity.class);
								}
								else{
									Bundle b = new Bundle();
									FragmentTransaction transaction = getFragmentManager().beginTransaction();
									Fragment qrCodeSetupFragment = new QrCodeSetupFragment();
									qrCodeSetupFragment.setArguments(b);
									transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
											R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
									transaction.replace(R.id.frmRoot, qrCodeSetupFragment, "QrCodeSetupFragment");
									transaction.commit();
								}
							}
						});
					} else {
						thisActivity.runOnUiThread(new Runnable() {
							public void run() {
								Utilities.showAlert(thisActivity, message);
							}
						});
					}
				} else {
					thisActivity.runOnUiThread(new Runnable() {
						public void run() {
							Utilities.showAlert(thisActivity, "Facebook Login failed. Please try again");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				thisActivity.runOnUiThread(new Runnable() {
					public void run() {
						Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.requestTimedOut));
					}
				});
			}
		}
	}

	/**
	 * Fetches the getting-started video link with a GET and caches it in
	 * FenlalinApplication.isVideoLinkAvailable, then reveals the help label. When isOpenURL is
	 * true it also opens the link.
	 */
	class GetVideoLinkTask implements Runnable {
		String strResponse = "", status = "", message = "", api_command = "";
		boolean isOpenURL = false;

		GetVideoLinkTask(boolean isOpenURL){
			this.isOpenURL = isOpenURL;
		}
		@Override
		public void run() {
			try {
				String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
				// The video id is appended straight to the endpoint path, and the request sends no
				// parameters.
				api_command = thisActivity.getResources().getString(R.string.get_video_by_id)+"GETTING_STARTED";
				ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
				ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
				lstHeaders.add(new FormDataModel("Content-Type",
						"application/x-www-form-urlencoded"));
				OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
				okHttpHelper.setConnectionTimeout(15);
				okHttpHelper.setWriteTimeout(15);
				okHttpHelper.setReadTimeout(15);
				okHttpHelper.setApiUrl(api_url + api_command);
				okHttpHelper.setHeaders(lstHeaders);
				okHttpHelper.setParameters(lstParams);
				okHttpHelper.setMediaType(MultipartBody.FORM);
				okHttpHelper.setMethod("get");
				strResponse = okHttpHelper.execute();

				// Declared final so the UI-thread runnable below can read it.
				final JSONObject jsonObj = new JSONObject(strResponse);
				if (jsonObj.has("status")) {
					status = jsonObj.getString("status");
					if (jsonObj.has("message")) {
						message = jsonObj.getString("message");
					}
					if (status.equals("ok")) {
						thisActivity.runOnUiThread(new Runnable() {
							public void run() {
								try{
									// Parsing happens on the UI thread. A missing data object or
									// video_url throws and is only logged, so the cache stays
									// empty and the next visit fetches again.
									FenlalinApplication.isVideoLinkAvailable = jsonObj.getJSONObject("data").getString("video_url");
									lblNeedHelp.setVisibility(View.VISIBLE);
									lblNeedHelp.setOnClickListener(new OnClick());
									if(isOpenURL){
										Intent faqIntent = new Intent(Intent.ACTION_VIEW);
										faqIntent.setData(Uri.parse(FenlalinApplication.isVideoLinkAvailable));
										startActivity(faqIntent);
									}
								}
								catch(ActivityNotFoundException e){
									Toast.makeText(thisActivity, "No app found to open this video", Toast.LENGTH_SHORT).show();
								}
								catch(Exception e){
									Utilities.logErrors("in parsing video URL : "+e.getLocalizedMessage());
								}
							}
						});
					} else {
						// A non-ok status or a response with no status is only logged; the label
						// stays hidden.
						thisActivity.runOnUiThread(new Runnable() {
							public void run() {
								Utilities.logErrors("in parsing video URL message : "+message);
							}
						});
					}
				} else {
					thisActivity.runOnUiThread(new Runnable() {
						public void run() {
							Utilities.logErrors("Loading Release Notes failed. Please try again");
						}
					});
				}
			} catch (Exception e) {
				// Network and JSON failures are only logged here, and the dismiss step queued
				// after this task still runs.
				e.printStackTrace();
				Utilities.logErrors("in parsing video URL message first : "+e.getLocalizedMessage());
			}
		}
	}
}
