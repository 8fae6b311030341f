/*
 * Shows one device's intrusion monitoring state as three radio choices and posts a change to the
 * server as soon as the user picks a different one. onCreateView inflates the layout and calls
 * init, which sets the labels, loads the device from the JSON passed in the "strDeviceResponse"
 * argument, and only then attaches the radio listeners. Each listener records the chosen state and
 * clicks the hidden save label. The save label's OnClick handler queues a loading dialog, an
 * IntrusionAlertRequest and the dialog's dismissal on one worker thread. The request reads the
 * device fields that processstrDeviceResponse filled, sends them as a form POST and, on success,
 * stores the response locally and closes the screen.
 */
package com.fenlalin.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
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
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.tasks.DevicesDetailsDbInsertFromStringTask;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;
import com.fenlalin.utils.devicelists.DeviceUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host must be HomeActivity, because the fragment casts its activity to read dbConnect and
 * frmBottomBar.
 */
public class IntrusionMonitoringFragment extends Fragment {

    Unbinder unbinder;
    /**
     * The root view is kept across onCreateView calls, so a fragment returning from the back stack
     * reuses the inflated layout instead of inflating it again.
     */
    View v;

    @BindView(R.id.lblSave)
    TextView lblSave;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.radioButton1)
    RadioButton radioButton1;
    @BindView(R.id.radioButton2)
    RadioButton radioButton2;
    @BindView(R.id.radioButton3)
    RadioButton radioButton3;


    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;

    @BindView(R.id.radioButtonText1)
    TextView radioButtonText1;
    @BindView(R.id.radioButtonText2)
    TextView radioButtonText2;
    @BindView(R.id.radioButtonText3)
    TextView radioButtonText3;

    String strSelectedId = "";

    Activity thisActivity;
    Resources res;
    String strProtectionId;

    @BindView(R.id.lblToolheader)
    TextView lblToolheader;

    @BindView(R.id.lblheader)
    TextView lblheader;

    @BindView(R.id.ll_intrusion_types)
    LinearLayout ll_intrusion_types;

    @BindView(R.id.ll_malware_types)
    LinearLayout ll_malware_types;

    @BindView(R.id.ll_Intrusion_device)
    LinearLayout ll_Intrusion_device;

    @BindView(R.id.lblDeviceType)
    ImageView lblDeviceType;

    @BindView(R.id.lblDeviceName)
    TextView lblDeviceName;

    @BindView(R.id.lblDeviceLastSeen)
    TextView lblDeviceLastSeen;

    DatabaseConnection dbConnect;
    String device_id = "", device_name = "", device_type = "", user_id = "";

    /**
     * These values are copied from the device response and sent back unchanged in every save
     * request, alongside the new monitoring state.
     */
    String vendor = "", port_forwarding_rules = "", enable_PortFrwd = "";
    /**
     * intrusion holds the state loaded from the response and selected_intrusion holds the state
     * the user picked; the save handler sends a request only when the two differ.
     */
    String intrusion = "", selected_intrusion = "";


    @BindView(R.id.llEset)
    LinearLayout llEset;

    /**
     * The radio listeners set this to 1, 2 or 3 for the first, second and third state.
     */
    int message_handler = 1;
    /**
     * Each radio listener sets this action keyword ("report", "quarantined" or "ignore") together
     * with selected_intrusion.
     */
    String approval_response = "";

    /**
     * The cast to HomeActivity throws ClassCastException under any other host. Status and
     * navigation bar colours are applied only on Android M or later.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();

        if (v == null)
            v = inflater.inflate(R.layout.fragment_malwareprotection, container, false);

        unbinder = ButterKnife.bind(this, v);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // init must run after ButterKnife.bind, because it uses the bound views straight away.
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        // The host's bottom bar is hidden while this screen is resumed, and onPause shows it
        // again, so each pause restores what resume hid.
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The order of steps matters here. The device response is applied, which checks the loaded
     * state's radio button, before the change listeners are attached. Because of this, that first
     * check does not trigger a save.
     */
    void init(View v) {
        lblSave.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        // The malware section and the llEset block are hidden and the intrusion sections are
        // shown. The save label is hidden as well, because the radio listeners click it
        // themselves.
        ll_malware_types.setVisibility(View.GONE);
        ll_intrusion_types.setVisibility(View.VISIBLE);
        ll_Intrusion_device.setVisibility(View.VISIBLE);
        lblSave.setVisibility(View.GONE);
        llEset.setVisibility(View.GONE);

        radioButtonText1.setText(thisActivity.getResources().getString(R.string.actively_monitored));
        radioButtonText2.setText(thisActivity.getResources().getString(R.string.quarantined));
        radioButtonText3.setText(thisActivity.getResources().getString(R.string.not_monitored));
        lblheader.setText(thisActivity.getResources().getString(R.string.change_intrusion_monitoring_state));
        lblToolheader.setText(thisActivity.getResources().getString(R.string.intrusion_monitoring));

        // Without a "strDeviceResponse" argument no device is loaded, so intrusion and
        // selected_intrusion stay at their initial values and no radio button starts checked.
        if (getArguments() != null) {
            if (getArguments().containsKey("strDeviceResponse"))
                processstrDeviceResponse(getArguments().getString("strDeviceResponse"));
        }

        // The root view must hold focus for the key listener below to receive the hardware back
        // key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean result = false;

                // Only the key-down of BACK is consumed and routed to the back arrow, which pops
                // the fragment back stack; every other key passes through unhandled.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        result = true;
                    }
                }

                return result;
            }
        });


        // Selecting a state saves it right away through the hidden save label.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Unchecking a button also calls this listener with b false, which is ignored, so
                // one pick leads to one save.
                if (b) {
                    selected_intrusion = "Actively Monitored";
                    approval_response = "report";
                    message_handler = 1;
                    lblSave.performClick();
                }
            }
        });

        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    selected_intrusion = "Quarantined";
                    approval_response = "quarantined";
                    message_handler = 2;
                    lblSave.performClick();

                }
            }
        });

        radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    selected_intrusion = "Not Monitored";
                    approval_response = "ignore";
                    message_handler = 3;
                    lblSave.performClick();

                }
            }
        });

    }

    /**
     * Expects JSON shaped like {"status":"ok","data":{...}}, with status matched ignoring case.
     * Any other status, or a missing data object, leaves the fields and views untouched. A failure
     * to parse the outer JSON is logged as an error.
     */
    void processstrDeviceResponse(String strDeviceResponse) {
        JSONObject obj;
        try {
            String status = "";
            obj = new JSONObject(strDeviceResponse);

            if (obj.has("status"))
                status = obj.getString("status");

            if (status.equalsIgnoreCase("ok")) {
                if (obj.has("data")) {
                    JSONObject dataObj = obj.getJSONObject("data");
                    try {
                        // These five keys are required. getString throws on a missing one, the
                        // inner catch logs it, and every assignment and view update after that
                        // point is skipped.
                        device_id = dataObj.getString("device_id");
                        device_name = dataObj.getString("device_name");
                        device_type = dataObj.getString("device_type");
                        intrusion = dataObj.getString("intrusion_monitoring");
                        vendor = dataObj.getString("manufacturer");
                        // The port forwarding rules and flag are optional. When they are absent,
                        // the fields keep their previous values and are still sent on save.
                        try {
                            JSONArray port_forwarding_arr = dataObj.getJSONArray("port_forwarding_range_rules");
                            port_forwarding_rules = port_forwarding_arr.toString();
                        } catch (Exception e) {
                        }
                        try {
                            enable_PortFrwd = dataObj.getString("port_forwarding");
                        } catch (Exception e) {
                        }

                        lblDeviceType.setImageResource(DeviceUtils.getDeviceImage(device_type));
                        lblDeviceName.setText(device_name);
                        // Without last_seen the label is made invisible rather than gone, so its
                        // row keeps its layout space.
                        if (dataObj.has("last_seen")) {
                            lblDeviceLastSeen.setText(dataObj.getString("last_seen"));
                        } else {
                            lblDeviceLastSeen.setVisibility(View.INVISIBLE);
                        }

                        // Matching is exact and case-sensitive against the same three strings the
                        // listeners assign; for example, "Quarantined" checks radioButton2. Any
                        // other value leaves no button checked.
                        if (intrusion.equals("Actively Monitored")) {
                            radioButton1.setChecked(true);

                        } else if (intrusion.equals("Quarantined")) {
                            radioButton2.setChecked(true);
                        } else if (intrusion.equals("Not Monitored")) {
                            radioButton3.setChecked(true);
                        }

                    } catch (Exception e) {
                        Utilities.logI(e.getLocalizedMessage());
                    }
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("IntrusionMonitoring processstrDeviceResponse : " + e.getLocalizedMessage());
        }

    }

    /**
     * Handles clicks on both the back arrow and the hidden save label; init creates a separate
     * instance for each view, and the instances hold no state of their own.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblSave:
                    // Without a connection an alert is shown and nothing is sent, while the radio
                    // button stays on the new choice.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        return;
                    } else {

                        // Worked case: the device loaded as "Actively Monitored" and the user
                        // picks radioButton2. selected_intrusion becomes "Quarantined", which
                        // differs from intrusion, so a request is queued. If the user later picks
                        // the loaded state again, nothing is sent.
                        if (!selected_intrusion.equals(intrusion)) {


                            int message_handler = 1;
                            // A single-thread executor runs the three submitted tasks one after
                            // another in submission order. The dialog is posted before the request
                            // starts and dismissed only after the request returns. shutdown lets
                            // the queued tasks finish and refuses new ones.
                            ExecutorService exe = Executors.newSingleThreadExecutor();
                            exe.submit(new Runnable() {
                                @Override
                                public void run() {

                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.saving));
                                        }
                                    });
                                }
                            });

                            exe.submit(new IntrusionAlertRequest(approval_response, message_handler));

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
                            break;
                        }
                    }
                    break;

            }
        }
    }


    /**
     * Runs the edit call on a worker thread. It reads the fragment's device fields when it runs,
     * not when it is constructed, and reports each outcome on the UI thread.
     */
    class IntrusionAlertRequest implements Runnable {

        String strResponse = "", status = "", message = "", approval_response = "";
        int message_handler = 0;

        IntrusionAlertRequest(String approval_response, int message_handler) {
            this.approval_response = approval_response;
            this.message_handler = message_handler;
        }

        public void run() {

            try {
                // The endpoint is the API_SERVER_URL string resource followed directly by
                // edit_device_api, with no separator added.
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.edit_device_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // The form sends the device identifiers, name, type and manufacturer, the new
                // intrusion_monitoring value taken from selected_intrusion, and the stored port
                // forwarding values.
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                lstParams.add(new FormDataModel("name", device_name));
                lstParams.add(new FormDataModel("client_device_id", device_id));
                lstParams.add(new FormDataModel("user_id", user_id));
                lstParams.add(new FormDataModel("device_type", device_type));
                lstParams.add(new FormDataModel("manufacturer", vendor));
                lstParams.add(new FormDataModel("intrusion_monitoring", selected_intrusion));
                try {
                    lstParams.add(new FormDataModel("port_forwarding", enable_PortFrwd));
                    lstParams.add(new FormDataModel("port_forwarding_range_rules", port_forwarding_rules.toString()));
                } catch (Exception e) {
                }

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                // Requests carry the token and device id from ApplicationPreferences as headers.
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                // Any exception from the call or from parsing its response reaches the catch at
                // the end, which shows the requestTimedOut alert.
                strResponse = okHttpHelper.execute();

                // A response without a status key shows the fixed alert "status not found.".
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {

                    status = jsonObj.getString("status");

                    if (jsonObj.has("message"))
                        message = jsonObj.getString("message");


                    // Here status must equal "ok" exactly, unlike the case-insensitive check used
                    // when loading the device.
                    if (status.equals("ok")) {

                        // The local database update runs on its own executor, so closing the
                        // screen does not wait for it.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new DevicesDetailsDbInsertFromStringTask(thisActivity,
                                dbConnect, device_id, strResponse));
                        exe.shutdown();


                        if (message_handler == 1) {
                        }


                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.getFragmentManager().popBackStack();
                            }
                        });

                    } else {
                        // When the response includes custom_error_code, no alert is shown.
                        // Otherwise the server message passes through
                        // Utilities.checkForTokenInvalidMsg before it is displayed.
                        if (jsonObj.has("custom_error_code")) {

                        } else {
                            // isAdded guards each alert, so no alert is shown once the fragment is
                            // detached from its activity.
                            if (isAdded())
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }
                                });
                        }
                    }
                } else {
                    if (isAdded())
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, "status not found.");
                            }
                        });
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
            }


        }

    }
}
