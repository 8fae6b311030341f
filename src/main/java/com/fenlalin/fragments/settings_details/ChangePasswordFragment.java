/*
 * Shows a screen where the user enters the current password, a new password and its confirmation,
 * and sends the change to the server. onCreateView inflates and binds the views, then init wires
 * the buttons, the back key and the keyboard's done action to one click handler. That handler
 * checks the input in a fixed order and, once all checks pass, queues three jobs on a
 * single-thread executor: show a progress message, run ChangePasswordTask, hide the message. The
 * task reads the passwords from the fragment's fields, sends a PUT request and reports the outcome
 * through alerts posted back to the UI thread.
 */
package com.fenlalin.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.ui.progress.IntermediateProgressLoading;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment
{
    /**
     * Root view kept across calls to onCreateView, so the layout is inflated only the first time
     * and reused afterwards.
     */
    View v;

    Activity thisActivity;
    Unbinder unbinder;
    Resources res;
    IntermediateProgressLoading progressLoading;



    @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;
    @BindView(R.id.lblChangePassword) TextView lblChangePassword;
    @BindView(R.id.lblCancel) TextView lblCancel;
    @BindView(R.id.lblAppVersion) TextView lblAppVersion;

    @BindView(R.id.txtPassword ) EditText txtPassword;
    @BindView(R.id.txtConfirmPassword) EditText txtConfirmPassword;
    @BindView(R.id.txtCurrentPassword ) EditText txtCurrentPassword;

    /**
     * Filled by the click handler on the UI thread just before the request is queued;
     * ChangePasswordTask reads these values later on the worker thread.
     */
    String strPassword = "";
    String strCurrentPassword = "";
    String strConfirmPassword = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        thisActivity = getActivity();
        // Kept for building alert texts from inside ChangePasswordTask and the click handler.
        res = thisActivity.getResources();

        if (v == null)
        {
            v = inflater.inflate(R.layout.fragment_changepassword, container, false);
        }

        //bind butterknife
        unbinder = ButterKnife.bind(this,v);

        // The bar colors are set only on Android M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);
        return v;
    }

    /**
     * The bottom bar of the host activity stays hidden while this screen is resumed; the cast
     * requires the host to be HomeActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    /**
     * Shows the bottom bar again whenever the screen is paused, including when it leaves the back
     * stack.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Wires the three buttons to the shared click handler, turns the back key into a tap on the
     * back arrow, fills the version label and lets the keyboard's done action on the confirm field
     * submit the form.
     */
    void init(View v)
    {
        lblChangePassword.setOnClickListener(new OnClick());
        lblCancel.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());


        // The root view must be focusable and hold focus to receive key events at all; without
        // this the back key would not reach the listener below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean rv = false;

                // Only the key-down of back is consumed; returning true stops the default back
                // handling, and the key-up falls through with false.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_BACK)
                {
                    rv = true;
                    frmBackArrow.performClick();
                }

                return rv;
            }
        });

        // Calling this for version name
        try
        {
            PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
            String version = pInfo.versionName;
            // The label shows the app_version text, a space, then the versionName from the package
            // manifest.
            lblAppVersion.setText(thisActivity.getResources().getString(R.string.app_version)+" "+version);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        txtConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the confirm field acts like tapping the change-password button;
                // returning false leaves the keyboard's own handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    lblChangePassword.performClick();
                }
                return false;
            }
        });
    }



    /**
     * Success dialog with a single OK button; aproc leaves the screen and bproc, bound to the
     * empty second button, does nothing.
     */
    void showAlert(String msg) {
        DialogHandler appdialog = new DialogHandler();
        appdialog.Confirm(thisActivity, "", msg, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
    }

    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
                // Pops this fragment off the back stack once the user confirms the success
                // message.
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }


    /**
     * Single handler for the back arrow, cancel and change-password views, told apart by view id.
     */
    class OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.frmBackArrow:

                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.lblChangePassword:

                    // The password button first checks connectivity, then reads the three fields
                    // and validates them; the first failed check shows its alert and nothing is
                    // sent.
                    Utilities.hideSoftKeyboard(thisActivity);

                    if (!Utilities.haveInternet(thisActivity))
                    {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        break;
                    }


                    // The current password is used as typed here, while the new and confirmation
                    // values are trimmed, so leading or trailing spaces in a new password are
                    // dropped before any check.
                    strCurrentPassword = txtCurrentPassword.getText().toString();

                    strPassword = txtPassword.getText().toString().trim();
                    strConfirmPassword = txtConfirmPassword.getText().toString().trim();


                    // The saved value is passed to passwordHash together with the entered text and
                    // the result is compared with the saved value; when nothing is saved the
                    // comparison is skipped and any non-empty current password passes.
                    String strCurrentExistingPassword = ApplicationPreferences.getUserPassword(thisActivity);

                    if (strCurrentPassword.equals(""))
                    {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.passwordCurrentMissing));
                    }
                    else if (!strCurrentExistingPassword.equals("") && !strCurrentExistingPassword.equals(ApplicationPreferences.passwordHash(strCurrentPassword, strCurrentExistingPassword)))
                    {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.CurrentPasswordMismatch));
                    }
                    else if (strPassword.equals(""))
                    {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_new_password));
                    }
                    else
                    {
                        // The trimmed length must be 6 to 32 inclusive: a 5-character password is
                        // rejected, 6 or 32 characters pass, and 33 is rejected.
                        if (strPassword.length() > 32 || strPassword.length() < 6)
                        {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.password_should_be_6_to_32_characters));
                        }
                        else if (strConfirmPassword.equals(""))
                        {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_confirm_password));
                        }
                        else if (!strConfirmPassword.equals(strPassword))
                        {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_password_and_confirm_password));
                        }
                        else
                        {
                            // show progress, change the password, then hide progress
                            ExecutorService exe = Executors.newSingleThreadExecutor();
                            exe.submit(new Runnable() {
                                @Override
                                public void run() {
                                    // fire on UI thread
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing_password));
                                        }
                                    });
                                }
                            });

                            exe.submit(new ChangePasswordTask());
                            exe.submit(new Runnable() {
                                @Override
                                public void run() {
                                    // fire on UI thread
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.endLoading(thisActivity);

                                        }
                                    });
                                }
                            });
                            // shutdown lets the queued jobs finish but accepts no new ones, so the
                            // worker thread ends after the hide job.
                            exe.shutdown();

                        }
                    }
                    break;

                case R.id.lblCancel:

                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();


                    break;

            }
        }
    }

    /**
     * Sends the change request and turns the server reply into a UI action; runs on the executor
     * thread, so every view and dialog call is posted to the UI thread.
     */
    class ChangePasswordTask implements  Runnable
    {
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String version = "";
        String mobile_device_token = "";

        @Override
        public void run()
        {
            try
            {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.change_password);


                //Parameters
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // Both passwords are trimmed again and sent as form fields, with the saved token
                // and device id as headers.
                lstParams.add(new FormDataModel("current_password", strCurrentPassword.trim()));
                lstParams.add(new FormDataModel("new_password", strPassword.trim()));

                //Headers
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url+api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                // Timeouts are 15 each for connect, write and read, and the URL is the server base
                // string followed by the change_password path.
                okHttpHelper.setMethod("put");


                strResponse = okHttpHelper.execute();

                // A reply that is not valid JSON throws here and ends in the
                // could-not-reach-server alert below.
                JSONObject jsonObj = new JSONObject(strResponse);

                if (jsonObj.has("status"))
                {
                    status = jsonObj.getString("status");

                    // Only status ok counts as success; any other status shows the server's
                    // message, and a non-ok reply without a message shows nothing at all.
                    if (status.equals("ok"))
                    {
                        thisActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The new password is stored in preferences before the dialog
                                // opens, so later checks of the current password use the new
                                // value.
                                ApplicationPreferences.setUserPassword(thisActivity,strPassword.trim());
                                showAlert(res.getString(R.string.password_changed_successfully));
                            }
                        });
                    }
                    else if (jsonObj.has("message"))
                    {
                        // Kept in a field so the posted runnable can read it; the text goes
                        // through checkForTokenInvalidMsg before it is shown.
                        message = jsonObj.getString("message");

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
                    // A reply that lacks a status field is treated as a failed change.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.change_password_failed_try_again));
                        }
                    });
                }
            }
            catch (Exception e)
            {
                // Any exception, from the request, the JSON parsing or the resource lookups, ends
                // up here and shows one generic alert.
                e.printStackTrace();

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.change_password_failed_could_not_reach_server));
                    }
                });
            }
        }
    }
}
