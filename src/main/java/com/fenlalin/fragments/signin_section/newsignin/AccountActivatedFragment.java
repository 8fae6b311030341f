/*
 * Shows the plan tied to a scanned activation code and lets the user go on to InTheBoxFragment or
 * back. onCreateView inflates and binds the view once. init then reads the code from the "qrcode"
 * argument and checks its shape. On first display only, it queues a loading indicator, a
 * QrCodePlanFetchTask and the indicator's end on a single-thread executor. The task fills in the
 * plan text or passes errors to showAlert. Request failures, malformed replies and the
 * unreachable-device and timeout messages go to RetyrAndShowOffline, which queues the same
 * sequence again up to twice before reporting an error. The tag on lblPlanDetails, "ok" or
 * "cancel", decides what the OK label does.
 */
package com.fenlalin.fragments.signin_section.newsignin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.ParentActivity;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AccountActivatedFragment extends Fragment {

    Activity thisActivity;
    @BindView(R.id.lblPlanDetails)
    TextView lblPlanDetails;
    Unbinder unbinder;
    View v;
    @BindView(R.id.lblOk)
    TextView lblOk;
    Resources res;
    DatabaseConnection dbConnect;
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.ll_HeaderDetails)
    LinearLayout ll_HeaderDetails;
    @BindView(R.id.sc_account_details)
    ScrollView sc_account_details;
    /**
     * Raw activation code from the arguments, in the form code;number. It stays empty when no
     * "qrcode" argument is given, and init then treats it as invalid.
     */
    String qrCode = "";
    /**
     * Number of retries RetyrAndShowOffline has queued since the last reported failure. It ranges
     * from 0 to 2 and goes back to 0 when the error is shown.
     */
    int disconnected = 0;
    /**
     * Pack count from the last successful reply, passed on to InTheBoxFragment. It stays 1 until a
     * reply sets it, and it is stored even when it falls outside 1 to 4.
     */
    int packCount = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host must be a ParentActivity or this cast throws ClassCastException. The local
        // variable shadows the field only to read dbConnect.
        ParentActivity thisActivity = (ParentActivity) this.thisActivity;
        dbConnect = thisActivity.dbConnect;
        // The view is inflated once and kept. When the fragment returns from the back stack, the
        // same view is bound again with its earlier text and visibility.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_account_activated,
                    container, false);
        }
        unbinder = ButterKnife.bind(this, v);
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

    void init(View v) {
        if (getArguments() != null && getArguments().containsKey("qrcode")) {
            qrCode = getArguments().getString("qrcode");
            ApplicationPreferences.setQrCode(thisActivity, qrCode);
        }
        // The tag starts as "ok", so OK goes forward with the default packCount until a fetch
        // result or showAlert changes it.
        lblPlanDetails.setTag("ok");
        ll_HeaderDetails.setVisibility(View.VISIBLE);
        lblOk.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        // The root view must hold focus to receive key events, which lets the back key be routed
        // to the back arrow's click.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    frmBackArrow.performClick();
                    return true;
                }
                return false;
            }
        });
        Utilities.logI("AccountActivated screen opened");
        // A valid code has a ';' with at least 12 characters before it and at least 10 after it.
        // For example, a 12-character code with a 10-digit number passes, while an 11-character
        // code goes to the invalid-code alert.
        if (qrCode.contains(";")) {
            String qrcode = qrCode.split(";", -1)[0];
            String qrNum = qrCode.split(";", -1)[1];
            if (qrcode.length() >= 12 && qrNum.length() >= 10) {
                // getArguments() is non-null here, because qrCode can only hold a ';' if it was
                // read from the arguments. onPause sets oldInstance, so coming back to this screen
                // shows the kept view without fetching again.
                if(!getArguments().containsKey("oldInstance")) {
                    if (!Utilities.haveInternet(thisActivity)) {
                        showAlert(res.getString(R.string.no_strong_internet));
                    } else {
                        // A single-thread executor runs the three tasks strictly in order, so the
                        // loading indicator ends only after the fetch task returns. shutdown
                        // refuses new tasks but lets the queued ones finish.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, "Getting plan information");
                            }
                        });
                        exe.submit(new QrCodePlanFetchTask());
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        exe.shutdown();
                    }
                }
            } else {
                Utilities.logI("AccountActivated screen opened status : " + thisActivity.getResources()
                        .getString(R.string.invalid_qr_scanned));
                showAlert(thisActivity.getResources()
                        .getString(R.string.invalid_qr_scanned));
                // With the back arrow hidden, OK (tag now "cancel") still pops back, and so does
                // the back key, because performClick fires the hidden arrow's listener.
                frmBackArrow.setVisibility(View.GONE);
            }
        } else {
            Utilities.logI("AccountActivated screen opened status : " + thisActivity.getResources()
                    .getString(R.string.invalid_qr_scanned));
            showAlert(thisActivity.getResources()
                    .getString(R.string.invalid_qr_scanned));
            frmBackArrow.setVisibility(View.GONE);
        }
    }

    /**
     * getArguments returns the Bundle given to setArguments, so this flag stays in it while the
     * fragment waits on the back stack, and the next init skips the fetch.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }

    /**
     * Fetches the plan for qrCode over HTTP and turns the JSON reply into screen state, a
     * showAlert call or a retry.
     */
    class QrCodePlanFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;
        String packMessage = "";

        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("AccountActivated screen fetching plan details");
                //Creating the URL with command
                String api_url = thisActivity.getResources()
                        .getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources()
                        .getString(R.string.qrcode_code_plan_api);
                // The whole qrCode, both parts and the ';' included, is appended to the server URL
                // and command.
                String complete_url = api_url + api_command + qrCode; //Complete URL
                //Creating the request parameters & headers
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                //Creating the request object
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");
                if (!cancelTask) {
                    //Getting response from API
                    strResponse = okHttpHelper.execute();
                    // The details area is shown as soon as a reply arrives, before it is parsed.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sc_account_details.setVisibility(View.VISIBLE);
                        }
                    });
                    // A reply that is not JSON throws here and reaches the outer catch, so it is
                    // retried like a timeout.
                    JSONObject jsonObjResponse = new JSONObject(strResponse);
                    // status is success /fail
                    if (jsonObjResponse.has("status")) {
                        // A reply with no status key changes nothing further, and the screen keeps
                        // its "ok" tag.
                        status = jsonObjResponse.getString("status");
                        Utilities.logI("AccountActivated screen fetching plan details status : " + status);
                        //if status is success
                        if (status.equals("success")) {
                            //Getting json data
                            JSONObject jsonObjData = jsonObjResponse.getJSONObject("data");
                            // A missing data or plan_data object throws to the outer catch and is
                            // retried.
                            JSONObject jsonObjPlanData = jsonObjData.getJSONObject("plan_data");
                            String string = jsonObjData.getString("pack_count");
                            try {
                                // Any failure from here on, such as a non-numeric pack_count or a
                                // missing feature_list, reaches the inner catch and shows the
                                // support alert without a retry.
                                int count = Integer.parseInt(string);
                                packCount = count;
                                // Only 1 to 4 packs are accepted. For example, 5 shows the
                                // invalid-plan alert, even though packCount already holds 5.
                                if (count >= 1 && count <= 4) {
                                    // Only counts of 2 to 4 build a message. For example, 2 gives
                                    // "Fenlalin (1), Fenlalin (2), " with a trailing comma and
                                    // space.
                                    for (int i = 1; i <= count; i++) {
                                        if (count > 1) {
                                            packMessage = packMessage + "Fenlalin (" + i + "), ";
                                        }
                                    }
                                    final String feratures_list = jsonObjPlanData.getString("feature_list");
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lblPlanDetails.setText(feratures_list);
                                            lblPlanDetails.setTag("ok");
                                            ll_HeaderDetails.setVisibility(View.VISIBLE);
                                            ApplicationPreferences.setQrCode(thisActivity, qrCode);
                                        }
                                    });
                                } else {
                                    showAlert(thisActivity.getResources().getString(R.string.received_invalid_plan_info));
                                }
                            } catch (Exception e) {
                                showAlert(" Received invalid plan info. Please contact customer support");
                            }
                        } else if (jsonObjResponse.has("message")) {
                            // Failed replies are sorted by message. An invalid code ends the flow
                            // with the back arrow hidden, an unreachable device or a timeout is
                            // retried, and any other message is shown after passing through
                            // Utilities.checkForTokenInvalidMsg.
                            final String message = jsonObjResponse.getString("message");
                            Utilities.logI("AccountActivated screen fetching plan details message : " + message);
                            if (message.equals("invalid qr code") ||
                                    message.equals("invalid-qr-code")) {
                                showAlert(thisActivity.getResources()
                                        .getString(R.string.activation_code_is_invalid));
                                frmBackArrow.setVisibility(View.GONE);
                            } else if (message.equals("device not reachable")) {
                                RetyrAndShowOffline();
                            } else if (message.equals("request timeout")) {
                                RetyrAndShowOffline();
                            } else {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlert(Utilities.checkForTokenInvalidMsg(message));
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Timeouts, network errors and JSON errors outside the inner try all end up here
                // and take the retry path.
                Utilities.logI("AccountActivated screen fetching plan details timeout : " +
                        e.getLocalizedMessage());
                e.printStackTrace();
                RetyrAndShowOffline();
            }
        }
    }

    /**
     * While fewer than two retries have run, each call queues the loading indicator, a fresh
     * QrCodePlanFetchTask and the indicator's end on a new executor. Counting from 0, the first
     * failure retries (1), the second retries (2), and the third resets to 0 and shows the error,
     * so one display makes at most three requests.
     */
    void RetyrAndShowOffline() {
        if (disconnected < 2) {
            disconnected++;
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, "Getting plan information");
                }
            });
            exe.submit(new QrCodePlanFetchTask());
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            exe.shutdown();
        } else {
            disconnected = 0;
            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert("Error while getting plan information. Please contact customer support");
                    }
                });
            }
        }
    }

    /**
     * Posts the message into lblPlanDetails on the UI thread, hides the header and tags the label
     * "cancel", so OK then pops back instead of going forward. It also builds an AlertDialog whose
     * OK button clicks the back arrow.
     */
    void showAlert(String message) {
        try {
            final String finmessage = message;
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sc_account_details.setVisibility(View.VISIBLE);
                    ll_HeaderDetails.setVisibility(View.INVISIBLE);
                    lblPlanDetails.setText(finmessage);
                    lblPlanDetails.setTag("cancel");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity);
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        frmBackArrow.performClick();
                    }
                });
            }
        });
        if (isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Shared listener for the back arrow and the OK label. The back arrow pops this screen off the
     * activity's fragment back stack.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblOk:
                    // An "ok" tag goes forward with packCount. A "cancel" tag, set by showAlert,
                    // pops back the same way the back arrow does.
                    if (lblPlanDetails.getTag().equals("ok")) {
                        Bundle b = new Bundle();
                        b.putInt("packCount", packCount);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        InTheBoxFragment inTheBoxFragment = new InTheBoxFragment();
                        inTheBoxFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                        transaction.replace(R.id.frmRoot, inTheBoxFragment, "InTheBoxFragment");
                        // The transaction is kept on the back stack, so back from InTheBoxFragment
                        // returns here. onCreateView then reuses the kept view, and because
                        // onPause has already set oldInstance, no new fetch starts.
                        transaction.addToBackStack("InTheBoxFragment");
                        transaction.commit();
                    } else {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
            }
        }
    }
}
