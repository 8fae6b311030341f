/*
 * Drives a three-box code entry screen that confirms an email address. It reads the email and an
 * optional type from the fragment arguments, can ask the server for a fresh code, and posts the
 * typed code for validation. Each network call runs on a new single-thread executor, between a
 * task that shows a progress dialog and one that hides it, so the three steps run in order off the
 * UI thread. The request tasks read the shared strUserName and strCode fields and post every view
 * change or alert back through runOnUiThread. A successful validation leads to HomeActivity or to
 * QrCodeSetupFragment, depending on whether a device ID is stored in preferences.
 */
package com.fenlalin.fragments.signin_section;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.ui.progress.IntermediateProgressLoading;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class EmailValidationFragment extends Fragment {

    /**
     * Kept as fields so the inner Runnable and listener classes can reach the fragment, its
     * activity and resources; set in onCreateView before init runs.
     */
    Fragment thisFragment;
    Activity thisActivity;
    /**
     * Root view, kept across onCreateView calls so the layout is inflated only once per fragment
     * instance.
     */
    View v;
    /**
     * ButterKnife handle returned by bind; calling its unbind clears the bound view fields.
     */
    Unbinder unbinder;
    Resources res;
    IntermediateProgressLoading progressLoading;
    //header
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    /**
     * The three boxes whose trimmed contents are joined, in the order first, second, third, into
     * strCode.
     */
    @BindView(R.id.code_first)
    EditText code_first;
    @BindView(R.id.code_second)
    EditText code_second;
    @BindView(R.id.code_third)
    EditText code_third;
    //fields
    @BindView(R.id.lblNext)
    TextView lblNext;
    @BindView(R.id.lblResendCode)
    TextView lblResendCode;
    @BindView(R.id.lblEmailInfo)
    TextView lblEmailInfo;

    /**
     * Email taken from the "email" argument; while it stays empty, actionSendCode sends nothing.
     */
    String strUserName = "";
    /**
     * Built by actionValidateCode just before ValidateVerificationCodeTask is queued; the task
     * then reads it on the executor thread.
     */
    String strCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Captured first because init and the tasks all go through thisActivity and res.
        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();

        //find the root layout of this activity
        if (v == null) {
            // Inflated only when no view exists yet. A later call, such as when the fragment comes
            // back from the back stack, reuses the same view, so typed text carries over.
            v = inflater.inflate(R.layout.fragment_email_validation, container, false);
        }

        //bind butterknife
        unbinder = ButterKnife.bind(this, v);

        //change status bar color on Marshmallow or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // These colors are set on the host activity's window, so they stay in effect after
            // this fragment is replaced.
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // Must follow the ButterKnife bind, because init uses the bound views.
        init(v);

        return v;
    }

    /**
     * Wires all listeners first and applies the arguments last, so any automatic send starts after
     * the listeners are in place.
     */
    void init(View v) {

        // Each view gets its own OnClick instance, and each instance dispatches by view id.
        lblNext.setOnClickListener(new OnClick());
        lblResendCode.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());

        //listen for back key
        v.setFocusableInTouchMode(true);
        // The root must hold focus for its key listener to receive the back key.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event acts, so one press does not trigger the back action
                // twice (down and up).
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // Routes back through the same handler as the on-screen arrow, which hides
                        // the keyboard and pops the back stack.
                        frmBackArrow.performClick();
                        // Consumes the event so the activity does not also handle the back press.
                        return true;
                    }
                }
                return false;
            }
        });

        Utilities.logI("Email Verification screen opened");

        // Stores "true" under the mobile-code preference while this screen is open;
        // ValidateVerificationCodeTask resets it to an empty string on success.
        ApplicationPreferences.setMobileCode(thisActivity, "true");

        //action done on the last code field
        code_third.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing done on the keyboard in the last box acts as a tap on Next.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    lblNext.performClick();
                }
                // Returns false so the editor's default handling of the action still runs.
                return false;
            }
        });

        code_first.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Auto-advance: once the first box holds one character, for example "4", focus
                // moves to the second box.
                if (code_first.getText().toString().trim().length() == 1) {
                    code_second.requestFocus();
                }
            }
        });

        code_second.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Typing into the second box moves focus to the third. Clearing it moves focus
                // back to the first, but only if the first still holds a character.
                if (code_second.getText().toString().trim().length() == 1) {
                    code_third.requestFocus();
                } else if (code_second.getText().toString().trim().length() == 0) {
                    if (code_first.getText().toString().trim().length() == 1) {
                        code_first.requestFocus();
                    }
                }
            }
        });

        code_third.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // When all three boxes hold one character each, the keyboard is hidden. When the
                // third box is cleared, focus steps back to the nearest filled earlier box, the
                // second before the first. For example, clearing the third while the second is
                // empty and the first holds "4" moves focus to the first box.
                if (code_third.getText().toString().trim().length() == 1 && code_second.getText().toString().trim().length() == 1 && code_first.getText().toString().trim().length() == 1) {
                    Utilities.hideSoftKeyboard(thisActivity);
                } else if (code_third.getText().toString().trim().length() == 0 && code_second.getText().toString().trim().length() == 1) {
                    code_second.requestFocus();
                } else if (code_third.getText().toString().trim().length() == 0 && code_first.getText().toString().trim().length() == 1) {
                    code_first.requestFocus();
                }
            }
        });

        // Any exception raised while reading the arguments is caught here, and the screen keeps
        // whatever state was already set.
        try {
            if (getArguments() != null) {
                // The email must be read before the "type" check below, because actionSendCode
                // does nothing while strUserName is empty.
                if (getArguments().containsKey("email")) {
                    strUserName = getArguments().getString("email");
                    try {
                        // Styled text with the address in color; if Html.fromHtml throws, the
                        // catch shows the same wording as plain text.
                        lblEmailInfo.setText(Html.fromHtml("<p>You will receive an email with a code. This is to confirm your email address <font color=\"#009aea\">(" + strUserName + ")</font>. Please enter that code below.<br/><br/> Some email clients categorize unknown emails as junk or promotion email. If you don't see this email in your inbox, please check junk/promotion folders</p>"));
                    } catch (Exception e) {
                        lblEmailInfo.setText("You will receive an email with a code. This is to confirm your email address (" + strUserName + "). Please enter that code below.\n\n Some email clients categorize unknown emails as junk or promotion email. If you don't see this email in your inbox, please check junk/promotion folders");
                    }
                }
                if (getArguments().containsKey("type")) {
                    // Only the "SignIn" type requests a code as soon as the screen opens; with any
                    // other type, the user must tap resend.
                    if (getArguments().getString("type").equals("SignIn")) {
                        actionSendCode(thisActivity.getResources().getString(R.string.sending_code));
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Requests a new code for strUserName and shows msg in the progress dialog; with no
     * connection, it shows an alert and returns at once.
     */
    void actionSendCode(String msg) {
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return;
        }
        // With no email, nothing is queued and no message is shown.
        if (!strUserName.equals("")) {

            // A single thread runs the submitted tasks one at a time in submission order, so the
            // dialog is shown before the request and hidden only after the request returns.
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    // Dialog and keyboard calls touch views, so they are posted to the UI thread.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, msg);
                            Utilities.hideSoftKeyboard(thisActivity);
                        }
                    });
                }
            });
            exe.submit(new SendVerificationCodeTask());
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
            // Lets the queued tasks finish and then lets the thread end; the executor accepts no
            // further tasks.
            exe.shutdown();

        }
    }

    /**
     * Validates the typed code against the server, using the same show, request, hide sequence as
     * actionSendCode.
     */
    void actionValidateCode() {

        // Each box is trimmed before joining; for example, "1", " " and "3" give "13".
        strCode = code_first.getText().toString().trim() + code_second.getText().toString().trim() + code_third.getText().toString().trim();
        // A total under three characters means at least one box is empty, so the user is asked for
        // the code and nothing is sent; "13" has length 2 and stops here.
        if (strCode.length() < 3) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.enter_verification_code));
            return;
        }

        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return;
        }
        // Same single-thread ordering as in actionSendCode: show the dialog, run the request, hide
        // the dialog.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.verifying_code));
                        Utilities.hideSoftKeyboard(thisActivity);
                    }
                });
            }
        });
        exe.submit(new ValidateVerificationCodeTask());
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
        exe.shutdown();
    }

    /**
     * Runs on the executor thread, posts email and strCode as form data, and handles the JSON
     * reply; all view work goes through runOnUiThread.
     */
    class ValidateVerificationCodeTask implements Runnable {
        /**
         * Results for one run; message stays empty when the reply has no "message" key.
         */
        String strResponse = "";
        String status = "";
        String message = "";

        @Override
        public void run() {
            Utilities.logI("Email Verification screen validating email verification API Call");
            try {
                // The endpoint is the server base URL resource with the verification command
                // appended.
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.email_verification);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("email", strUserName.trim()));
                lstParams.add(new FormDataModel("email_verification_code", strCode));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The Authorization header carries the token stored in preferences.
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // The same value is used for the connect, write and read timeouts, in whatever
                // unit OkHttpHelper uses.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                // Blocks this executor thread until the reply arrives or the helper throws.
                strResponse = okHttpHelper.execute();
                // A reply that is not a JSON object throws here and ends in the catch below.
                JSONObject jsonObj = new JSONObject(strResponse);
                // Three outcomes: status "ok" moves on, any other status shows the server message,
                // and a reply without a status shows a generic failure.
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");

                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    Utilities.logI("Email Verification screen validating email verification API Call status : " + status);
                    Utilities.logI("Email Verification screen validating email verification API Call message : " + message);
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clears the flag that init set, now that the email is confirmed.
                                ApplicationPreferences.setMobileCode(thisActivity, "");
                                // With a stored device ID, the user goes straight to the home
                                // screen; without one, the flow continues to QR code setup.
                                if (!ApplicationPreferences.getDeviceID(thisActivity).equals("")) {
                                    Utilities.showActivity(thisActivity, HomeActivity.class);
                                } else {
                                    // QrCodeSetupFragment gets an empty arguments bundle.
                                    Bundle b = new Bundle();
                                    FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                                    QrCodeSetupFragment qrCodeSetupFragment = new QrCodeSetupFragment();
                                    qrCodeSetupFragment.setArguments(b);
                                    transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                                    // Replaces whatever is in frmRoot, including this fragment;
                                    // the transaction is not added to the back stack.
                                    transaction.replace(R.id.frmRoot, qrCodeSetupFragment, "QrCodeSetupFragment");
                                    // Commits even if the activity state was already saved, which
                                    // can happen because this runs after a network wait.
                                    transaction.commitAllowingStateLoss();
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
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));
                        }
                    });

                }
            } catch (Exception e) {
                // Any failure in the block, whether a network error or a bad reply, is shown to
                // the user as a timeout.
                Utilities.logI("Email Verification screen validating email verification API Call timeout : " + e.getLocalizedMessage());
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity,res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Runs on the executor thread, asks the server to send a new code to strUserName, and reports
     * the result through runOnUiThread.
     */
    class SendVerificationCodeTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String mobile_device_token = "";

        @Override
        public void run() {
            Utilities.logI("Email Verification screen : sending email verification API call");
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // Same base URL as validation, with the resend command appended.
                String api_command = thisActivity.getResources().getString(R.string.resend_email_verification);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("email", strUserName.trim()));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                // Uses PUT, unlike validation, which uses POST, and sends only the email.
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();


                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    if (status.equals("ok")) {
                        Utilities.logI("Email Verification screen : send email verification success and the message is : New code sent to your mail");

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the boxes are cleared so the user types the new code
                                // from scratch.
                                code_first.setText("");
                                code_second.setText("");
                                code_third.setText("");
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.verificationcodeSentToEmail));
                            }
                        });
                    } else {
                        // For a status other than "ok", the server's message is shown as is; it is
                        // empty if the reply had no message.
                        Utilities.logI("Email Verification screen : send email verification failed message is : " + message);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    // The reply parsed but has no status key.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));
                        }
                    });
                }
            } catch (Exception e) {
                // Exceptions from the call or the JSON parse end here with the timeout alert.
                Utilities.logI("Email Verification screen : send email verification failed timeout  : " + e.getLocalizedMessage());
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity,res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    //region Click handler
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // One listener class serves all three views and picks the action by view id.
            switch (v.getId()) {
                case R.id.lblNext:
                    actionValidateCode();
                    break;
                case R.id.lblResendCode:
                    // Hides the keyboard before the resend starts; actionSendCode hides it again
                    // once the dialog shows.
                    Utilities.hideSoftKeyboard(thisActivity);
                    actionSendCode(thisActivity.getResources().getString(R.string.resending_code));
                    break;
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Pops this screen off the activity's fragment back stack; the hardware back
                    // key also ends here.
                    thisActivity.getFragmentManager().popBackStack();
                    break;

            }
        }
    }
    //endregion
}
