/*
 * Runs the sign-up screen: it collects name, email, password and confirmation, checks them locally
 * and posts them as a form to the sign-up API on a single background thread. On success it saves
 * the returned credentials in ApplicationPreferences and opens HomeActivity or the email check
 * screen. A second path signs in through Facebook: the LoginManager callback saves the Facebook
 * token, and FbSigninTask sends it to the server. The click handler writes the input fields into
 * shared string fields before queuing SignupTask, which reads them. onCreateView must run first,
 * because it sets the activity, resources, bound views and the Facebook callback manager that
 * every later step uses.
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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.ui.progress.IntermediateProgressLoading;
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
 * The bound views come from fragment_signup, and every screen change here swaps the content of the
 * frmRoot container.
 */
public class SignupFragment extends Fragment {

    /**
     * The back arrow is clicked for real or through the hardware BACK key, and it leads to
     * LandingPageFragment.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.txtName)
    EditText txtName;
    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.txtPassword)
    EditText txtPassword;
    @BindView(R.id.txtConfirmPassword)
    EditText txtConfirmPassword;
    @BindView(R.id.lblSignUp)
    TextView lblSignUp;
    @BindView(R.id.lblAlreadyHaveAccount)
    TextView lblAlreadyHaveAccount;

    @BindView(R.id.lblFacebook)
    ImageView lblFacebook;

    /**
     * Opens the privacy URL in an outside viewer rather than inside this screen.
     */
    @BindView(R.id.lblTemrsPrivacy)
    TextView lblTemrsPrivacy;

    /**
     * Set in onCreateView and read by the background tasks for resources, preferences and
     * runOnUiThread, so those tasks need the fragment to have been attached at least once.
     */
    Activity thisActivity;
    Fragment thisFragment;
    Resources res;
    Unbinder unbinder;
    View v;
    /**
     * A snapshot the sign-up click handler takes on the main thread before it queues SignupTask,
     * which then reads these values on its executor thread; name, password and confirmation are
     * already trimmed at capture, the email is not.
     */
    String strName = "", strUserName = "", strPassword = "", strConfirmPassword = "";

    /**
     * Created in init; onActivityResult passes results to it so that the Facebook login result
     * reaches the callback registered in init.
     */
    CallbackManager callbackManager;

    IntermediateProgressLoading progressLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Kept in fields because the anonymous listeners and the Runnables on the worker thread
        // reach the activity through them, not through getActivity().
        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();

        // The view is inflated only once per fragment instance, so when the fragment comes back
        // from the back stack the same EditText objects, with their current contents, are
        // returned.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_signup, container, false);
        }

        // Fills the @BindView fields from v; it must come before init, which uses those fields
        // straight away.
        unbinder = ButterKnife.bind(this, v);

        // On API 23 and later the window draws its own system bar backgrounds, with a white status
        // bar and a translucent black navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A separate OnClick instance goes to each view, but all of them branch on the view id, so one
     * class handles every button.
     */
    void init(View v) {
        frmBackArrow.setOnClickListener(new OnClick());
        lblSignUp.setOnClickListener(new OnClick());
        lblFacebook.setOnClickListener(new OnClick());
        lblTemrsPrivacy.setOnClickListener(new OnClick());
        alterTextAlreadHaveAccount();
        // The root view must be focusable and hold focus, or it receives no key events and the
        // BACK listener below never runs.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the press (ACTION_DOWN) acts, so one BACK press fires the back arrow once
                // and not again on release; returning true marks that press handled.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        txtConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the last field submits the form as the Sign Up label would;
                // returning false leaves the event to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                   lblSignUp.performClick();
                }
                return false;
            }
        });

        // The callback below is tied to this manager, so a Facebook login started from this
        // fragment ends in onSuccess, onCancel or onError once onActivityResult passes it the
        // result.
        callbackManager = CallbackManager.Factory.create();

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token is saved before use, so a later tap on the Facebook button
                        // finds a non-empty saved token and goes straight to actionFbSignIn
                        // without the login dialog.
                        ApplicationPreferences.setFbToken(thisActivity,loginResult.getAccessToken().getToken());
                        Utilities.logE("loginResult: token received");
                        Utilities.logE("onSuccess");
                        actionFbSignIn(ApplicationPreferences.getFbToken(thisActivity));
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error are only logged: no alert is shown and no server
                        // sign-in is tried.
                        Utilities.logE("onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Utilities.logE("onError");
                        Utilities.logE("onError: "+exception.getLocalizedMessage());
                    }
                });

        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };


        // Below API 23 this permission is granted at install time, so a runtime request, with
        // request code 1000, is made only on 23 and later.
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
        // Needed because the login is started with this fragment as the caller, so the Facebook
        // result comes back here; callbackManager is set because init ran in onCreateView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the "Already have an account? Sign In" line: one typeface over all of it, grey over
     * the first part, and link color plus a tap target over "Sign In". Example: text1 is 25
     * characters and the total is 32, so grey covers 0 to 25 and the link covers 25 to 32.
     */
    private void alterTextAlreadHaveAccount() {
        Typeface font_avenir_next_regular = Utilities.getTypeFace(thisActivity, "fonts/avenir_next_regular.ttf");
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        String text1 = "Already have an account? ", text2 = "Sign In";
        String total_text = text1 + text2;
        final int black = Utilities.getColor(thisActivity, R.color.fenlalin_grey);
        final int fenlalin_orange = Utilities.getColor(thisActivity, R.color.fenlalin_link_blue);
        SpannableString as_spannable = new SpannableString(total_text);
        // SPAN_EXCLUSIVE_INCLUSIVE makes the typeface span grow over text typed at its end; the
        // color and click spans use flag 0.
        as_spannable.setSpan(new Utilities.CustomTypefaceSpan("", font_avenir_next_regular), 0, total_text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        as_spannable.setSpan(new ForegroundColorSpan(black), 0, text1.length(), 0);
        as_spannable.setSpan(new ForegroundColorSpan(fenlalin_orange), text1.length(), total_text.length(), 0);
        // Tapping "Sign In" puts a new SigninFragment in frmRoot and records it on the back stack
        // so BACK returns here; updateDrawState keeps the link color and drops the underline a
        // ClickableSpan draws by default.
        class SignUpClickableSpan extends ClickableSpan {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = thisActivity.getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                SigninFragment signinFragment = new SigninFragment();
                transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                transaction.replace(R.id.frmRoot, signinFragment, "SigninFragment");
                transaction.addToBackStack("SigninFragment");
                transaction.commit();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(fenlalin_orange);
                ds.setUnderlineText(false);
            }
        }
        as_spannable.setSpan(new SignUpClickableSpan(), text1.length(), total_text.length(), 0);
        builder.append(as_spannable);
        lblAlreadyHaveAccount.setText(builder, TextView.BufferType.SPANNABLE);
        // A ClickableSpan only gets taps when the TextView uses LinkMovementMethod; the
        // transparent highlight hides the colored flash on the tapped range.
        lblAlreadyHaveAccount.setMovementMethod(LinkMovementMethod.getInstance());
        lblAlreadyHaveAccount.setHighlightColor(Utilities.getColor(thisActivity, R.color.transparent));
    }

    /**
     * The single-thread executor runs its three tasks strictly in order: show the progress
     * message, run the server sign-in, hide the message; shutdown takes no new tasks but lets the
     * queued ones finish, and then the thread ends.
     */
    void actionFbSignIn(String token) {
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
     * Sends the captured form values to the sign-up API and acts on the JSON reply. A status of
     * "ok" saves the credentials and moves on, another status shows the server message if there is
     * one, a reply without status shows a generic failure, and any exception, including a non-JSON
     * body, shows the could-not-reach-server alert.
     */
    class SignupTask implements Runnable {
        /**
         * Per-task reply values; device_id stays empty unless the reply has one, and that decides
         * where a successful sign-up goes next.
         */
        String strResponse = "", status = "", message = "", token = "", device_id = "", version = "", mobile_device_token = "";
        String name = "", promo_code = "";

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.users_signup_api);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("name", strName.trim()));
                lstParams.add(new FormDataModel("email", strUserName.trim()));
                lstParams.add(new FormDataModel("password", strPassword.trim()));
                lstParams.add(new FormDataModel("mobile_device_type", "android"));
                Utilities.logI("SignUpFragment FCM token length : "+ApplicationPreferences.getFCMDeviceToken(thisActivity).length());
                // If no FCM token is saved yet, one is fetched from FirebaseInstanceId and saved
                // first; both branches then send the saved value as mobile_device_token.
                if(ApplicationPreferences.getFCMDeviceToken(thisActivity).length() ==0) {
                    ApplicationPreferences.setFCMDeviceToken(thisActivity, FirebaseInstanceId.getInstance().getToken());
                    lstParams.add(new FormDataModel("mobile_device_token", ApplicationPreferences.getFCMDeviceToken(thisActivity)));
                }
                else{
                    lstParams.add(new FormDataModel("mobile_device_token", ApplicationPreferences.getFCMDeviceToken(thisActivity)));
                }

                Utilities.logI("SignUpFragment FCM token length : "+ApplicationPreferences.getFCMDeviceToken(thisActivity).length());
                // app_version stays empty if the package lookup fails, and it is still sent as an
                // empty field.
                String app_version = "";
                PackageInfo pInfo = null;
                try {
                    pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
                    app_version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                lstParams.add(new FormDataModel("app_version", app_version));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                // Each of the three timeouts is set to 15, and the form is posted to
                // API_SERVER_URL joined directly to the users_signup_api path.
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
                    // Only the exact string "ok" counts as success; any other status goes to the
                    // message branch.
                    if (status.equals("ok")) {
                        ApplicationPreferences.setUserEmail(thisActivity,strUserName.trim());
                        ApplicationPreferences.setUserPassword(thisActivity,strPassword.trim());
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
                        ApplicationPreferences.setUserName(thisActivity,strName.trim());
                        // The task runs on the executor thread, so the navigation and view changes
                        // are posted to the main thread.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-empty device_id opens HomeActivity at once. Otherwise the
                                // form is cleared and EmailValidationFragment opens with the email
                                // and type "SignUp"; for example a reply
                                // {"status":"ok","token":"t"} with no device_id leads to the email
                                // check screen.
                                if (!device_id.equals("")) {
                                    Utilities.logI("SignUp success deviceId not empty Navigating to Dashboard");
                                    Utilities.showActivity(thisActivity, HomeActivity.class);
                                } else {
                                    Utilities.logI("SignUp success deviceId is empty Navigating to Email Verification screen");
                                    // Clearing matters because the same view instance is shown
                                    // again if the user comes back to this fragment.
                                    txtName.setText("");
                                    txtUserName.setText("");
                                    txtPassword.setText("");
                                    txtConfirmPassword.setText("");
                                    Bundle b = new Bundle();
                                    b.putString("email", strUserName.trim());
                                    b.putString("type", "SignUp");
                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    EmailValidationFragment emailValidationFragment = new EmailValidationFragment();
                                    emailValidationFragment.setArguments(b);
                                    transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                                    transaction.replace(R.id.frmRoot, emailValidationFragment, "EmailValidationFragment");
                                    transaction.addToBackStack("EmailValidationFragment");
                                    transaction.commit();
                                }
                            }
                        });
                    } else {
                        // A failed status without a "message" key shows no alert at all.
                        if (jsonObj.has("message")) {
                            message = jsonObj.getString("message");
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, message);
                                }
                            });
                        }
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.sign_up_failed_try_again));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.sign_up_failed_could_not_reach_server));
                    }
                });
            }
        }
    }

    /**
     * Sends a Facebook access token to the Facebook login API with the app version and device
     * type. On "ok" it saves the token, device_id and version, and the mobile_device_token found
     * inside the nested "user" object. It opens HomeActivity when device_id is set and
     * QrCodeSetupFragment otherwise.
     */
    class FbSigninTask implements Runnable {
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
                lstParams.add(new FormDataModel("fb_token", fb_token));

                String app_version = "";
                PackageInfo pInfo = null;
                try {
                    pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
                    app_version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                lstParams.add(new FormDataModel("app_version", app_version));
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
                    // message is read whatever the status, so a failed reply without one shows an
                    // alert with an empty text.
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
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
                            if (userObj.has("mobile_device_token")) {
                                mobile_device_token = userObj.getString("mobile_device_token");
                                ApplicationPreferences.setMobileDeviceToken(thisActivity, mobile_device_token);
                            }
                        }
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!device_id.equals("")) {
                                    Utilities.showActivity(thisActivity, HomeActivity.class);
                                } else {
                                    // The bundle given to QrCodeSetupFragment is empty, and the
                                    // replace is committed without addToBackStack, so it adds no
                                    // back-stack entry.
                                    Bundle b = new Bundle();
                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    QrCodeSetupFragment qrCodeSetupFragment = new QrCodeSetupFragment();
                                    qrCodeSetupFragment.setArguments(b);
                                    transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                                    transaction.replace(R.id.frmRoot, qrCodeSetupFragment, "QrCodeSetupFragment");
                                    transaction.commit();
                                }
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, "Facebook Login failed. Please try again");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception, whether network, JSON or otherwise, shows the same
                        // timed-out alert.
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * One handler for all four clickable views, branching on the clicked view's id; the default
     * case at the top still matches only ids not listed below.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
                // Hides the keyboard and pops the top back-stack entry, then puts a new
                // LandingPageFragment in frmRoot and records it on the back stack.
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    FragmentManager fragmentManagerLanding = getFragmentManager();
                    FragmentTransaction transactionLanding = fragmentManagerLanding.beginTransaction();
                    LandingPageFragment signinFragment = new LandingPageFragment();
                    transactionLanding.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    transactionLanding.replace(R.id.frmRoot, signinFragment, "LandingPageFragment");
                    transactionLanding.addToBackStack("LandingPageFragment");
                    transactionLanding.commit();
                    break;
                // With no saved Facebook token the Facebook login is started with profile, email
                // and friends permissions, and its result comes back through onActivityResult to
                // the callback in init; with a saved token, server sign-in starts straight away.
                case R.id.lblFacebook:
                    //Facebook Implementation
                    if(ApplicationPreferences.getFbToken(thisActivity).equals(""))
                        LoginManager.getInstance().logInWithReadPermissions(thisFragment, Arrays.asList("public_profile","email","user_friends"));
                    else
                        actionFbSignIn(ApplicationPreferences.getFbToken(thisActivity));
                    break;
                case R.id.lblTemrsPrivacy:
                    Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                    privacyIntent.setData(Uri.parse(thisActivity.getResources().getString(R.string.privacy_url)));
                    startActivity(privacyIntent);
                    break;
                case R.id.lblSignUp:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Connectivity is checked before the fields are read, so with no internet no
                    // field check runs and only the connection alert appears.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));

                        return;
                    }
                    strName = txtName.getText().toString().trim();
                    // The email is not trimmed here, so the empty check and the 64-character limit
                    // count leading and trailing spaces; SignupTask trims it only when sending and
                    // storing.
                    strUserName = txtUserName.getText().toString();
                    strPassword = txtPassword.getText().toString().trim();
                    strConfirmPassword = txtConfirmPassword.getText().toString().trim();

                    // The checks run in a fixed order and the first failure shows its alert and
                    // returns. Examples: name "A" fails the 2 to 32 length check; a password typed
                    // as " abc12 " trims to 5 characters and fails the 6 to 32 check.
                    if (strName.equals("")) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_name));
                        return;
                    }
                    if (strName.length() > 32 || strName.length() < 2) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.namelengthInvalid));
                        return;
                    }
                    else if (strUserName.equals("")) {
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
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.password_should_be_6_to_32_characters));
                        return;
                    }
                    else if (strConfirmPassword.equals("")) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_confirm_password));
                        return;
                    }
                    else if (!strConfirmPassword.equals(strPassword)) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_password_and_confirm_password));
                        return;
                    }

                    // The single thread runs start-loading, SignupTask and end-loading in order,
                    // and each loading call is posted to the main thread. SignupTask's own
                    // navigation or alert posts are queued before the end-loading post, so on the
                    // main thread they run before the progress message is removed.
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.signing_up));
                                }
                            });
                        }
                    });
                    exe.submit(new SignupTask());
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
                    // shutdown refuses new tasks but lets the three queued ones run, and then the
                    // worker thread ends.
                    exe.shutdown();
                    break;
            }
        }
    }
}
