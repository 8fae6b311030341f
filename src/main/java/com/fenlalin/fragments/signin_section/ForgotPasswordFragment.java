/*
 * Collects an email address, asks the server to send a password reset to it and reports the
 * outcome in dialogs. init wires the submit and back controls, the hardware back key, the keyboard
 * Done action and a filter that blocks whitespace. actionForgotPassword validates the input on the
 * UI thread, stores it in strUserName and queues three tasks on one background thread: show a
 * progress message, run ForgotPasswordTask's form POST, then dismiss the message.
 * ForgotPasswordTask parses the JSON reply and posts every dialog back to the UI thread, with
 * aproc, aprocToPlayStore and bproc supplying the dialog button actions.
 */
package com.fenlalin.fragments.signin_section;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.ui.progress.IntermediateProgressLoading;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment {
    Activity thisActivity;
    Fragment thisFragment;
    View v;
    Unbinder unbinder;
    Resources res;
    IntermediateProgressLoading progressLoading;
    /**
     * Written by actionForgotPassword on the UI thread before any task is queued, then read by
     * ForgotPasswordTask on the worker thread.
     */
    String strUserName;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.lblSubmit)
    TextView lblSubmit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();

        // The view is inflated once per fragment instance and reused, and rebound, on later
        // onCreateView calls.
        if (v == null)
        {
            v = inflater.inflate(R.layout.fragment_forgotpassword, container, false);
        }

        unbinder = ButterKnife.bind(this, v);

        if(Build.VERSION.SDK_INT >= 23)
        {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        return v;
    }//onCreateView

    void init(View v)
    {
        lblSubmit.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());

        // The root view only receives key events while it has focus, so it is made focusable in
        // touch mode and focused before the key listener is attached.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean in = false;
                // Only the down event of the back key is consumed and turned into a back-arrow
                // click, so one press pops the back stack once. The matching up event and all
                // other keys return false and go on to default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_BACK:
                            in = true;
                            frmBackArrow.performClick();
                            break;
                        default:
                            break;
                    }
                }
                return in;
            }
        });

        txtUserName.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {

                // Done on the soft keyboard acts like tapping Submit; returning false still lets
                // the editor run its default Done handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    lblSubmit.performClick();
                }

                return false;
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

        // Appends to the field's current filters instead of replacing them, so any filter already
        // set keeps applying alongside this one.
        InputFilter[] currentFilters = txtUserName.getFilters();
        InputFilter[] filters = Arrays.copyOf(currentFilters, currentFilters.length + 1);
        filters[currentFilters.length] = filter;
        txtUserName.setFilters(filters);

    }//init

    class OnClick implements View.OnClickListener {
        public OnClick() {

        }

        @Override
        public void onClick(View v) {
            // Submit and the back arrow share this listener; the view id chooses between sending
            // the request and popping the back stack.
            switch (v.getId()) {
                case R.id.lblSubmit:
                    actionForgotPassword();
                    break;

                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                default:
                    break;
            }
        }
    }//OnClick

    void actionForgotPassword()
    {
        // Checks run in a fixed order, and each one stops at its first failure with an alert:
        // connectivity, empty input, length over 64, then email format. For example, a
        // 65-character address is refused for its length before its format is examined.
        if(!Utilities.haveInternet(thisActivity))
        {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return;
        }

        // The trimmed text is what gets validated and later sent by ForgotPasswordTask.
        strUserName = txtUserName.getText().toString().trim();

        if(strUserName.equals("")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_username_email));
            return;
        }

        if (strUserName.length() > 64) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.username_email_should_be_64_characters_or_less));
            return;
        }

        if (!Utilities.ValidEmail(strUserName))
        {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.LoginusernameInvalid));
            return;
        }

        // A single-thread executor runs the three tasks strictly in submission order. The progress
        // message is therefore posted before the request starts, and the dismissal is posted only
        // after ForgotPasswordTask returns, whether it succeeded or failed.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new Runnable() {
            @Override
            public void run()
            {
                // Dialog and keyboard calls belong on the UI thread, so this worker task only
                // posts them there.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.resetting_password));
                        Utilities.hideSoftKeyboard(thisActivity);
                    }
                });
            }
        });

        exe.submit(new ForgotPasswordTask());

        exe.submit(new Runnable()
        {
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

        // shutdown refuses new tasks but lets the three already queued run to completion, after
        // which the thread ends.
        exe.shutdown();

    }//actionForgotPassword

    class ForgotPasswordTask implements Runnable
    {
        /**
         * Holds the raw reply and the parsed status and message; the UI runnables posted below
         * read message after run has set it.
         */
        String strResponse ="", status="", message="", token ="", device_id="", mobile_device_token ="";

        public ForgotPasswordTask()
        {

        }

        @Override
        public void run()
        {
            try
            {
                // The endpoint is the server base URL resource with the forget-password command
                // resource appended.
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.users_forget_password_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();

                lstParams.add(new FormDataModel("email", strUserName.trim()));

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

                // execute blocks this worker thread until the reply arrives. A reply that is not a
                // JSON object makes the JSONObject constructor throw, which lands in the outer
                // catch.
                strResponse = okHttpHelper.execute();

                final JSONObject jsonObj = new JSONObject(strResponse);
                // A reply without a status key gets the generic try-again alert. message is read
                // only when present and otherwise stays empty.
                if (jsonObj.has("status"))
                {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message"))
                    {
                        message = jsonObj.getString("message");
                    }

                    // Only a status of exactly "ok" counts as success; the confirm dialog's OK
                    // action (aproc) pops this fragment off the back stack, and the second action
                    // does nothing.
                    if (status.equals("ok"))
                    {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                DialogHandler appdialog = new DialogHandler();
                                appdialog.Confirm(thisActivity,
                                        "",
                                        thisActivity.getResources().getString(R.string.passwordResetSentToEmail),
                                        thisActivity.getResources().getString(R.string.ok),
                                        "",
                                        aproc(),
                                        bproc());
                            }
                        });
                    }
                    else
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (jsonObj.has("custom_error_code"))
                                    {
                                        // The code arrives as a string and is parsed to an int; a
                                        // non-numeric value makes parseInt throw into the empty
                                        // catch below, so nothing is shown.
                                        int custom_error_code = Integer.parseInt(jsonObj.getString("custom_error_code"));
                                        switch (custom_error_code) {
                                            // these error codes offer a link to the Play Store
                                            case 100:
                                            case 105:
                                                DialogHandler appdialog = new DialogHandler();
                                                appdialog.Confirm(thisActivity,
                                                        "",
                                                        message,
                                                        thisActivity.getResources().getString(R.string.ok),
                                                        "",
                                                        aprocToPlayStore(),
                                                        bproc());
                                                break;
                                            // Any other code shows the server message as a plain
                                            // alert.
                                            default:
                                                Utilities.showAlert(thisActivity, message);
                                                break;
                                        }
                                    } else {
                                        // Without a custom code, the server message "Email
                                        // invalid" is swapped for the app's own invalid-username
                                        // string; any other message is shown as received.
                                        if (message.equals("Email invalid"))
                                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.LoginusernameInvalid));
                                        else
                                            Utilities.showAlert(thisActivity, message);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                }//if
                else
                {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.forgotpassword_failed_try_again));
                        }
                    });
                }//else

            } catch (Exception ex)
            {
                // Any exception while building, sending or parsing the request ends here, and the
                // user sees the timed-out alert whatever the real cause was.
                ex.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }//ForgotPasswordTask

    /**
     * Button action that opens the play_store_link resource through an ACTION_VIEW intent. If no
     * activity handles the intent or the fragment is detached, startActivity throws and the
     * exception is ignored.
     */
    public Runnable aprocToPlayStore()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    String url = thisActivity.getResources().getString(R.string.play_store_link);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                }//catch
            }//run
        };
    }//aprocToPlayStore

    /**
     * The back-stack pop goes through runOnUiThread so it works whichever thread DialogHandler
     * calls it on; on the UI thread it runs at once.
     */
    public Runnable aproc()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                });
            }
        };
    }

    /**
     * Does nothing; it is passed to DialogHandler as the second button's action.
     */
    public Runnable bproc()
    {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }


}//ForgotPasswordFragment
