/*
 * Drives the sign-in screen. onCreateView binds and wires the views, and then every click goes
 * through one OnClick listener. That listener either validates the input and queues a SigninTask,
 * or starts a Facebook login whose result, forwarded through callbackManager, queues an
 * FbSigninTask. Each task runs on a fresh single-thread executor between a start-loading and an
 * end-loading step, does a blocking form POST, stores reply fields in ApplicationPreferences, and
 * posts back to the UI thread to alert or navigate inside the frmRoot container. The tasks read
 * the activity, the resources and the typed credentials from fields set in onCreateView and
 * onClick, so those fields are filled before any task is submitted.
 */
package com.fenlalin.fragments.signin_section;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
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

/**
 * Sign-in screen. The email and password are checked as on sign-up and posted to the server. A
 * reply whose email is not verified yet leads to EmailValidationFragment, a reply with a router
 * device id to HomeActivity, and any other to QR code setup.
 */
public class SigninFragment extends Fragment {

    /**
     * Filled by ButterKnife.bind in onCreateView. Each id must exist in fragment_signin with the
     * declared type.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblSignIn)
    TextView lblSignIn;
    @BindView(R.id.lblDontHaveAnAccount)
    TextView lblDontHaveAnAccount;
    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.txtPassword)
    EditText txtPassword;
    @BindView(R.id.lblSignForgotPassword)
    TextView lblSignForgotPassword;
    @BindView(R.id.lblAppVersion)
    TextView lblAppVersion;
    @BindView(R.id.lblFacebook)
    ImageView lblFacebook;
    @BindView(R.id.lblFbLogin)
    LoginButton lblFbLogin;

    /**
     * Cached in onCreateView and read later from the worker threads inside the tasks. They stay
     * null until the first onCreateView.
     */
    Activity thisActivity;
    Fragment thisFragment;
    Resources res;
    Unbinder unbinder;
    View v;
    /**
     * Written by the sign-in click on the UI thread and read by SigninTask on the executor thread.
     * They hold whatever was last read on a click, even if validation then rejected it, but
     * SigninTask is only queued after validation passes.
     */
    String strUserName = "", strPassword = "";

    CallbackManager callbackManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // getActivity is read while the fragment is attached, so the tasks can use the activity
        // later without asking for it again.
        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();

        // The view is kept and reused when the fragment comes back from the back stack, so the
        // typed email survives.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_signin, container, false);
        }

        // Binding runs on every onCreateView, even when v is reused, so the fields point at the
        // same retained views each time.
        unbinder = ButterKnife.bind(this, v);

        // From API 23 on, the window is told to draw system bar backgrounds, which lets the white
        // status bar and black_trans1 navigation bar colours take effect. Older versions keep the
        // theme's bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // init runs on every onCreateView. With a reused v, the new listeners replace the old
        // ones, since each of these setters keeps a single listener per view.
        init(v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View v) {
        // Each view gets a new OnClick, and all of them share one switch on view id. A new
        // clickable view needs both a listener here and a case there.
        frmBackArrow.setOnClickListener(new OnClick());
        lblSignIn.setOnClickListener(new OnClick());
        lblDontHaveAnAccount.setOnClickListener(new OnClick());
        lblSignForgotPassword.setOnClickListener(new OnClick());
        lblFacebook.setOnClickListener(new OnClick());

        // The root view must hold focus for the back key to reach the listener, which goes
        // through the back arrow.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press pops the back stack once. The
                // matching ACTION_UP falls through and returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        // Done on the password field signs in.
        txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false even after triggering sign-in lets the keyboard's default Done
                // handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    lblSignIn.performClick();
                }
                return false;
            }
        });

        // If the package lookup fails, the label keeps its layout text.
        try {
            PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
            // The label shows the app_version string, a space, then the package versionName.
            lblAppVersion.setText(thisActivity.getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // onActivityResult forwards to callbackManager, so it is created before any Facebook
        // login starts.
        callbackManager = CallbackManager.Factory.create();
        // Registered on the shared LoginManager each time init runs. The callback fires once
        // onActivityResult hands the login result to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is stored first and then read back for the request, so the lblFacebook
                // case can reuse it later without opening the Facebook dialog.
                ApplicationPreferences.setFbToken(thisActivity, loginResult.getAccessToken().getToken());
                Utilities.logE("loginResult: token received");
                Utilities.logE("onSuccess");
                actionFbSignIn(ApplicationPreferences.getFbToken(thisActivity));
            }

            @Override
            public void onCancel() {
                // Cancel and error only log. The screen stays as it was, and no loading indicator
                // has been started at this point.
                Utilities.logE("onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Utilities.logE("onError");
                Utilities.logE("onError: " + exception.getLocalizedMessage());
            }
        });

        // Asks for storage write permission with request code 1000 when it is not granted. The
        // request is only made on API 23 or later, where runtime permission requests exist.
        if (ContextCompat.checkSelfPermission(FenlalinApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook callback registered in init never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The same ordered single-thread pattern as sign-up: start loading, post, end loading.
     */
    void actionFbSignIn(String token) {
        // The single thread runs the three tasks one after another in submission order, so loading
        // starts before FbSigninTask posts and ends after it returns. shutdown refuses new tasks
        // but lets the queued ones finish. Here the loading calls run on the executor's own
        // thread, while the sign-in click posts them to the UI thread.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.signing_in));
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

    /**
     * Replaces this screen with QR code setup, not on the back stack, as after Facebook sign-in.
     */
    void openQrCodeSetupFragment() {
        // The empty Bundle gives QrCodeSetupFragment non-null arguments with no keys.
        Bundle b = new Bundle();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        QrCodeSetupFragment qrCodeSetupFragment = new QrCodeSetupFragment();
        qrCodeSetupFragment.setArguments(b);
        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
        // Touches the fragment manager, so it must run on the UI thread. Both tasks call it from
        // inside runOnUiThread.
        transaction.replace(R.id.frmRoot, qrCodeSetupFragment, "QrCodeSetupFragment");
        transaction.commit();
    }

    /**
     * Posts email and password with the same device fields as sign-up, and stores what sign-up
     * stores. "email_verified" false in the reply means the email still needs its code.
     */
    class SigninTask implements Runnable {
        /**
         * Reply fields default to empty, so a key missing from an ok reply keeps its default. For
         * example, an absent device_id stays "" and leads to QR setup.
         */
        String strResponse = "", status = "", message = "", token = "", device_id = "", version = "", mobile_device_token = "";
        String promo_code = "";
        /**
         * Defaults to true, so an ok reply without email_verified is treated as verified.
         */
        boolean email_verified = true;

        @Override
        public void run() {
            try {
                // The endpoint is API_SERVER_URL and users_signin_api joined with no separator
                // between them.
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.users_signin_api);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // Both credentials are trimmed again here. The email was validated untrimmed in
                // onClick.
                lstParams.add(new FormDataModel("email", strUserName.trim()));
                lstParams.add(new FormDataModel("password", strPassword.trim()));
                lstParams.add(new FormDataModel("mobile_device_type", "android"));
                // Fetches an FCM token from Firebase only when none is stored yet, then reads the
                // stored value back. The request therefore always sends what the preferences hold.
                if (ApplicationPreferences.getFCMDeviceToken(thisActivity).length() == 0) {
                    ApplicationPreferences.setFCMDeviceToken(thisActivity, FirebaseInstanceId.getInstance().getToken());
                }
                lstParams.add(new FormDataModel("mobile_device_token", ApplicationPreferences.getFCMDeviceToken(thisActivity)));

                // If the package lookup fails, app_version is sent as an empty string.
                String app_version = "";
                try {
                    PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
                    app_version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                lstParams.add(new FormDataModel("app_version", app_version));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Connect, write and read each get 15, so a slow server trips one of them and ends
                // in the catch below.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                // execute blocks this worker thread until the reply string arrives, which is why
                // the task runs on the executor rather than on the UI thread.
                strResponse = okHttpHelper.execute();
                // A reply that is not a JSON object throws here and ends in the catch, showing the
                // same timed-out alert as a network failure.
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    // Only an ok status saves the email and password. Other statuses store
                    // nothing.
                    if (status.equals("ok")) {
                        ApplicationPreferences.setUserEmail(thisActivity, strUserName.trim());
                        ApplicationPreferences.setUserPassword(thisActivity, strPassword.trim());
                        if (jsonObj.has("token")) {
                            token = jsonObj.getString("token");
                            ApplicationPreferences.setToken(thisActivity, token);
                        }
                        if (jsonObj.has("device_id")) {
                            device_id = jsonObj.getString("device_id");
                            ApplicationPreferences.setDeviceID(thisActivity, device_id);
                        }
                        if (jsonObj.has("version")) {
                            version = jsonObj.getString("version");
                            ApplicationPreferences.setSoftwareVersion(thisActivity, version);
                        }
                        if (jsonObj.has("mobile_device_token")) {
                            mobile_device_token = jsonObj.getString("mobile_device_token");
                            ApplicationPreferences.setMobileDeviceToken(thisActivity, mobile_device_token);
                        }
                        if (jsonObj.has("promo_code")) {
                            promo_code = jsonObj.getString("promo_code");
                            ApplicationPreferences.setPromoCode(thisActivity, promo_code);
                        }
                        // getString("name") throws if the user object has no name. That skips the
                        // navigation below and shows the timed-out alert, with the earlier
                        // preferences already saved.
                        if (jsonObj.has("user")) {
                            ApplicationPreferences.setUserName(thisActivity, jsonObj.getJSONObject("user").getString("name"));
                        }
                        if (jsonObj.has("email_verified")) {
                            email_verified = jsonObj.getBoolean("email_verified");
                        }
                        // All view and fragment work is posted to the UI thread. The fields read
                        // inside were set above, on the worker thread, before the post.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For example, {"status":"ok","email_verified":false} opens
                                // EmailValidationFragment, {"status":"ok","device_id":"abc"} opens
                                // HomeActivity, and {"status":"ok"} opens QR setup.
                                if (!email_verified) {
                                    Utilities.logI("SignIn success email not verified Navigating to Email Verification screen");
                                    // Only the password box is cleared. strPassword and the saved
                                    // password keep their value.
                                    txtPassword.setText("");
                                    Bundle b = new Bundle();
                                    b.putString("email", strUserName.trim());
                                    b.putString("type", "SignIn");
                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    EmailValidationFragment emailValidationFragment = new EmailValidationFragment();
                                    emailValidationFragment.setArguments(b);
                                    transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                                    transaction.replace(R.id.frmRoot, emailValidationFragment, "EmailValidationFragment");
                                    // Kept on the back stack, unlike the QR setup path, so back
                                    // from email validation returns to this screen.
                                    transaction.addToBackStack("EmailValidationFragment");
                                    transaction.commit();
                                } else {
                                    // A verified email needs no code, so a flag left by an
                                    // earlier validation screen is cleared.
                                    ApplicationPreferences.setMobileCode(thisActivity, "");
                                    if (!device_id.equals("")) {
                                        Utilities.logI("SignIn success deviceId not empty Navigating to Dashboard");
                                        Utilities.showActivity(thisActivity, HomeActivity.class);
                                    } else {
                                        Utilities.logI("SignIn success deviceId is empty Navigating to QR code setup");
                                        openQrCodeSetupFragment();
                                    }
                                }
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-ok status shows the server's message after it passes
                                // through checkForTokenInvalidMsg. If the reply had no message, an
                                // empty string is passed.
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply without status gets the generic failure text instead of any
                            // server message.
                            Utilities.showAlert(thisActivity, res.getString(R.string.signin_failed_try_again));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every exception, including a parse error or a missing key, gets the same
                        // timed-out text.
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Posts fb_token, app_version and device_type to the Facebook login endpoint, as the landing
     * screen does.
     */
    class FbSigninTask implements Runnable {
        /**
         * Same defaults as SigninTask, so an ok reply without device_id routes to QR setup.
         */
        String strResponse = "", status = "", message = "", token = "", device_id = "", version = "", mobile_device_token = "";
        String fb_token = "";

        FbSigninTask(String fb_token) {
            this.fb_token = fb_token;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.users_fblogin_api);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // Only the Facebook token identifies the user. No email, password or FCM token is
                // sent.
                lstParams.add(new FormDataModel("fb_token", fb_token));

                String app_version = "";
                try {
                    PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
                    app_version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                lstParams.add(new FormDataModel("app_version", app_version));
                // Named device_type here, while SigninTask sends mobile_device_type.
                lstParams.add(new FormDataModel("device_type", "android"));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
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
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    // No email or password is stored on this path, only token, device_id, version
                    // and the nested mobile_device_token.
                    if (status.equals("ok")) {
                        if (jsonObj.has("token")) {
                            token = jsonObj.getString("token");
                            Utilities.logE("token received");
                            ApplicationPreferences.setToken(thisActivity, token);
                        }
                        if (jsonObj.has("device_id")) {
                            device_id = jsonObj.getString("device_id");
                            ApplicationPreferences.setDeviceID(thisActivity, device_id);
                        }
                        if (jsonObj.has("version")) {
                            version = jsonObj.getString("version");
                            ApplicationPreferences.setSoftwareVersion(thisActivity, version);
                        }
                        if (jsonObj.has("user")) {
                            JSONObject userObj = jsonObj.getJSONObject("user");
                            // mobile_device_token is read from inside the user object here,
                            // whereas SigninTask reads it at the top level of the reply.
                            if (userObj.has("mobile_device_token")) {
                                mobile_device_token = userObj.getString("mobile_device_token");
                                ApplicationPreferences.setMobileDeviceToken(thisActivity, mobile_device_token);
                            }
                        }
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This path has no email_verified check, so routing depends only
                                // on device_id.
                                if (!device_id.equals("")) {
                                    Utilities.showActivity(thisActivity, HomeActivity.class);
                                } else {
                                    openQrCodeSetupFragment();
                                }
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The raw server message is shown, without
                                // checkForTokenInvalidMsg. It is empty if the reply had none.
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Fixed English text rather than a string resource.
                            Utilities.showAlert(thisActivity, "Facebook Login failed. Please try again");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * One listener class serves all five clickable views and dispatches on view id. Any other id
     * hits default and does nothing.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Pops the activity's fragment back stack. The hardware back key also ends up
                    // here through the key listener.
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblDontHaveAnAccount:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Sign-up and forgot-password are pushed on the back stack, so back returns to
                    // this screen, whose kept view v still holds the typed email.
                    FragmentTransaction transactionSignup = thisActivity.getFragmentManager().beginTransaction();
                    SignupFragment signupFragment = new SignupFragment();
                    transactionSignup.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    transactionSignup.replace(R.id.frmRoot, signupFragment, "SignupFragment");
                    transactionSignup.addToBackStack("SignupFragment");
                    transactionSignup.commit();
                    break;
                case R.id.lblSignForgotPassword:
                    Utilities.hideSoftKeyboard(thisActivity);
                    FragmentTransaction transactionForgot = thisActivity.getFragmentManager().beginTransaction();
                    ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
                    transactionForgot.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    transactionForgot.replace(R.id.frmRoot, forgotPasswordFragment, "ForgotPasswordFragment");
                    transactionForgot.addToBackStack("ForgotPasswordFragment");
                    transactionForgot.commit();
                    break;
                case R.id.lblFacebook:
                    // An empty stored token opens the Facebook login; otherwise the stored token
                    // is reused without a dialog.
                    if (ApplicationPreferences.getFbToken(thisActivity).equals(""))
                        LoginManager.getInstance().logInWithReadPermissions(thisFragment, Arrays.asList("public_profile", "email", "user_friends"));
                    else
                        actionFbSignIn(ApplicationPreferences.getFbToken(thisActivity));
                    break;
                case R.id.lblSignIn:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Checked before the fields are read, so with no connection strUserName and
                    // strPassword keep their previous values.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    // The email is taken untrimmed while the password is trimmed. Spaces around
                    // the email therefore count toward the 64 limit and reach ValidEmail as typed,
                    // and the email is trimmed only inside SigninTask.
                    strUserName = txtUserName.getText().toString();
                    strPassword = txtPassword.getText().toString().trim();

                    // The checks run in order and stop at the first failure with one alert: empty
                    // email, over 64 characters, invalid email, empty password, then a length
                    // outside 6 to 32.
                    if (strUserName.equals("")) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_username_email));
                        return;
                    }
                    else if (strUserName.length() > 64) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.username_email_should_be_64_characters_or_less));
                        return;
                    }
                    else if (!Utilities.ValidEmail(strUserName)) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_email_id));
                        return;
                    }
                    else if (strPassword.equals("")) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_password));
                        return;
                    }
                    else if (strPassword.length() > 32 || strPassword.length() < 6) {
                        // For example, a password typed as "  abc12  " trims to "abc12", which has
                        // length 5 and fails here, while "abc123" passes at length 6.
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.password_should_be_6_to_32_characters));
                        return;
                    }

                    // A new executor is made for each click. Within it, the loading start,
                    // SigninTask and the loading end run strictly in that order.
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Posted through runOnUiThread from the same worker thread as the
                            // later posts, so the UI queue receives the start, then SigninTask's
                            // result, then the end.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.signing_in));
                                }
                            });
                        }
                    });
                    exe.submit(new SigninTask());
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                        }
                    });
                    // shutdown returns at once, and the queued tasks still run to completion on
                    // the worker thread.
                    exe.shutdown();
                    break;
            }
        }
    }
}
