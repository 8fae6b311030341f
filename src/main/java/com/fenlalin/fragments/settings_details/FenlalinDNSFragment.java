/*
 * Shows and edits a device's manual DNS setting: an on/off switch plus a primary and a secondary
 * IPv4 address. On first display it fills the form from a server response cached in
 * tbl_OfflineCache under the request URL, or, if none is cached, fetches it with a GET on a worker
 * thread. processStaticIpJson turns either response into both the form values and a saved
 * baseline. Any edit sets valueChanged, which gates Save and makes leaving ask for confirmation.
 * Save checks the input against the baseline and the address pattern, sends a PUT with the
 * settings as JSON, caches the reply and leaves after a delay; failures restore the form.
 */
package com.fenlalin.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class FenlalinDNSFragment extends Fragment {

    Unbinder unbinder;

    /**
     * Kept across view recreation: onCreateView inflates the layout only while this is null, so a
     * returning fragment reuses the same view tree and only rebinds it.
     */
    View rootView;

    Activity thisActivity;

    Resources res;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    /**
     * Holds this instance's Save label; it is assigned in init.
     */
    TextView lblSave;

    @BindView(R.id.imgEnableFenlalinDNSSwitch)
    ImageView imgEnableFenlalinDNSSwitch;

    @BindView(R.id.txtPrimaryDNS)
    EditText txtPrimaryDNS;

    @BindView(R.id.txtSecondaryDNS)
    EditText txtSecondaryDNS;

    @BindView(R.id.layoutDNSSaving)
    LinearLayout layoutDNSSaving;

    @BindView(R.id.lblDNSSaving)
    TextView lblDNSSaving;

    @BindView(R.id.lblDNSLoading)
    TextView lblDNSLoading;

    @BindView(R.id.rytDNSDetails)
    RelativeLayout rytDNSDetails;

    /**
     * Dirty flag for the form. Text watchers and the switch set it; loading data from a response
     * clears it. Save only acts while it is true, and the back arrow asks for confirmation while
     * it is true.
     */
    boolean valueChanged = false;

    /**
     * Current switch state as shown on screen. switchOnDNSStatus keeps it in step with the switch
     * image and tag, and callSaveDNSSettingsTask sends it as manual_dns.
     */
    boolean str_enable_dns = false;

    /**
     * Request body built by callSaveDNSSettingsTask and read later by SetDNSTimeTask on the
     * executor thread, so it must be filled before that task is submitted.
     */
    JSONObject dns_settings = new JSONObject();

    /**
     * Baseline switch state from the last successfully parsed response; saveDNSsettings compares
     * against it to detect a no-op save.
     */
    boolean init_dns_status = false;

    /**
     * Baseline primary address from the last parsed response, compared with the normalised field
     * text in saveDNSsettings.
     */
    String str_primary_dns = "";

    /**
     * Baseline secondary address, used the same way as the primary one.
     */
    String str_secondary_dns = "";

    // Dotted-quad IPv4 address
    private static final Pattern IP_ADDRESS = Pattern.compile(
            "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                    + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                    + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                    + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    /**
     * Taken from the host HomeActivity in onCreateView; every cache read and write in this class
     * goes through it.
     */
    DatabaseConnection dbConnect;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The host must be a HomeActivity, because the cast here and the bottom-bar calls in
        // onResume and onPause depend on it.
        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();

        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_fenlalin_dns, container, false);
        // Binding runs on every call, even when rootView is reused, so the @BindView fields always
        // point at the current tree.
        unbinder = ButterKnife.bind(this, rootView);

        // Status and navigation bar colours are changed only from Android M upward; older versions
        // keep the window's default colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));

        }

        // init must run after binding because it attaches listeners to the bound views.
        init(rootView);


        return rootView;
    }

    @Override
    public void onResume() {
        // The host's bottom bar is hidden while this screen is in front and shown again in
        // onPause, so the two calls must stay paired.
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

    void init(View v) {

        // One OnClick instance per view is enough, since OnClick holds no state and dispatches on
        // the view id.
        frmBackArrow.setOnClickListener(new OnClick());

        imgEnableFenlalinDNSSwitch.setOnClickListener(new OnClick());

        // The root view has to take focus, or its key listener never receives the hardware back
        // key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back is always consumed. While the saving overlay is visible the key
                        // does nothing; otherwise it goes through the back arrow so the
                        // unsaved-changes prompt still applies.
                        if (layoutDNSSaving.getVisibility() == View.GONE)
                            frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });


        lblSave = v.findViewById(R.id.lblSave);
        lblSave.setOnClickListener(new OnClick());

        // The form starts disabled and switched off until a response sets the real state.
        switchOnDNSStatus(false);

        // Every edit, including programmatic setText calls, marks the form dirty and highlights
        // Save. This is why processStaticIpJson clears the flag after filling the fields.
        txtPrimaryDNS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                valueChanged = true;
                enableSaveButton();
            }
        });

        txtSecondaryDNS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                valueChanged = true;
                enableSaveButton();
            }
        });

        // When a cached response exists this fills the form right away on the calling thread;
        // otherwise it starts the network fetch.
        OfflineDNSGetOperation();

        // Clears any dirty flag raised while the fields were filled from the cache, so an
        // untouched form does not prompt on exit.
        valueChanged = false;

    }

    void enableSaveButton() {
        // Orange marks Save as active; processStaticIpJson sets it back to light_orange after
        // loading data.
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
    }

    /**
     * Asks whether to save before leaving. "Yes" runs the Save click path, and "No" drops the
     * edits and pops this fragment. Exceptions while building the dialog are only printed, which
     * leaves the user on the screen.
     */
    void actionValuesChanged() {
        try {
            DialogHandler appdialog = new DialogHandler();
            appdialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Runnable aprocSaveChanges() {
        return new Runnable() {
            public void run() {
                // Goes through the Save label's listener, so the save still requires valueChanged
                // and runs the same validation as a direct tap.
                lblSave.performClick();
            }
        };
    }

    public Runnable bprocSaveChanges() {
        return new Runnable() {
            public void run() {
                // Clearing the flag first keeps a later back action from prompting again before
                // the pop takes effect.
                valueChanged = false;
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * The "selected"/"not_selected" tag set here is what OnClick reads to decide which way to
     * toggle, so the tag, the image, str_enable_dns and the fields' enabled state must change
     * together.
     */
    void switchOnDNSStatus(boolean show) {
        if (show) {
            imgEnableFenlalinDNSSwitch.setImageResource(R.drawable.on);
            imgEnableFenlalinDNSSwitch.setTag("selected");
            str_enable_dns=true;
            txtPrimaryDNS.setEnabled(true);
            txtSecondaryDNS.setEnabled(true);
        } else {
            imgEnableFenlalinDNSSwitch.setImageResource(R.drawable.off);
            imgEnableFenlalinDNSSwitch.setTag("not_selected");
            str_enable_dns=false;
            txtPrimaryDNS.setEnabled(false);
            txtSecondaryDNS.setEnabled(false);
        }
    }

    void saveDNSsettings() {

        Utilities.hideSoftKeyboard(thisActivity);

        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        } else {
            String str_primary = txtPrimaryDNS.getText().toString().trim();
            String str_secondary = txtSecondaryDNS.getText().toString().trim();

            // Normalises a non-empty entry through InetAddress and getHostAddress before comparing
            // and validating. If parsing throws, the trimmed text is kept unchanged and only an
            // error is logged.
            try{
                if(str_primary.length()>0)
                    str_primary = InetAddress.getByName(str_primary).getHostAddress();
            }catch (Exception e){
                Utilities.logErrors("while removing leading zeros in primary dns in validation before save ");
            }

            try{
                if(str_secondary.length()>0)
                    str_secondary = InetAddress.getByName(str_secondary).getHostAddress();
            }catch (Exception e){
                Utilities.logErrors("while removing leading zeros in secondary dns in validation before save ");
            }
            if (!str_enable_dns){
                if(str_primary_dns.length()==0)
                    str_primary = "";
                if(str_secondary_dns.length()==0)
                    str_secondary = "";
            }

            // All three values must match the baseline for the save to count as unchanged; it then
            // shows a "no changes" alert and clears the dirty flag without sending anything.
            if (init_dns_status == str_enable_dns && str_primary_dns.equals(str_primary) && str_secondary.equals(str_secondary_dns)){
                valueChanged = false;
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
            }else {

                // Turning DNS off skips address validation entirely, because
                // callSaveDNSSettingsTask sends empty addresses in that case.
                if (!str_enable_dns) {
                    callSaveDNSSettingsTask();
                } else {
                    Matcher matcherPrimary = IP_ADDRESS.matcher(str_primary);
                    boolean isPrimaryIp = matcherPrimary.matches();

                    Matcher matcherSecondary = IP_ADDRESS.matcher(str_secondary);
                    // The secondary address is optional, so an empty one counts as valid and only
                    // non-empty text is matched.
                    boolean isSecondaryIp = true;
                    if(str_secondary.length()>0)
                        isSecondaryIp = matcherSecondary.matches();

                    if (str_primary.length() == 0) {
                        Utilities.showAlert(thisActivity, "Please enter Primary DNS");
                    } else if (!isPrimaryIp) {
                        Utilities.showAlert(thisActivity, "Please enter valid Primary DNS");
                    } else if(str_secondary.length()>0 && !isSecondaryIp) {
                        Utilities.showAlert(thisActivity, "Please enter valid Secondary DNS");
                    } else if(str_primary.equals(str_secondary)) {
                        Utilities.showAlert(thisActivity, "Primary and Secondary DNS addresses cannot be same, please check and re-enter.");
                    }else {
                        callSaveDNSSettingsTask();
                    }
                }
            }
        }
    }

    /**
     * Reads the fields again, so the addresses sent are the trimmed, upper-cased field text rather
     * than the normalised strings checked in saveDNSsettings. When the switch is off, both
     * addresses are sent as empty strings.
     */
    void callSaveDNSSettingsTask(){
        try {
            dns_settings = new JSONObject();
            String str_primary = "";
            String str_secondary = "";
            if(str_enable_dns) {
                str_primary = txtPrimaryDNS.getText().toString().trim().toUpperCase();
                str_secondary = txtSecondaryDNS.getText().toString().trim().toUpperCase();

            }
            dns_settings.put("manual_dns", str_enable_dns);
            dns_settings.put("primary_dns", str_primary);
            dns_settings.put("secondary_dns", str_secondary);

            // A single-thread executor runs its tasks in submission order, so the saving overlay
            // is requested before the PUT starts. shutdown lets both queued tasks finish and then
            // releases the thread.
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new Runnable() {
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            layoutDNSSaving.setVisibility(View.VISIBLE);
                            rytDNSDetails.setVisibility(View.GONE);

                            lblSave.setVisibility(View.GONE);
                            // Hiding Save and the back arrow, together with the back-key check on
                            // layoutDNSSaving, stops the user from leaving or saving again while
                            // the request is in flight.
                            frmBackArrow.setVisibility(View.GONE);

                        }
                    });
                }
            });
            exe.submit(new SetDNSTimeTask(""));
            exe.shutdown();
        }catch (Exception e){

        }
    }

    void OfflineDNSGetOperation() {
        String strResponse = "";
        try {
            String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.dns_api);
            // The full request URL, ending in the device id, is the cache key. GetDNSTask,
            // SetDNSTimeTask and SaveDNSDetailsWithOfflineTask build the same key, so they all
            // read and write the same row.
            String complete_url = api_url + api_command +"/"+ ApplicationPreferences.getDeviceID(thisActivity);

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            // Only the first matching row is used. Any failure here leaves strResponse empty,
            // which sends the code down the network path.
            if (c.getCount() > 0) {
                c.moveToNext();
                strResponse = c.getString(c.getColumnIndex("data"));
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A cached response is trusted in full: the shown code makes no network request when one
        // is found.
        if (strResponse.length() > 0) {
            processStaticIpJson(strResponse, true);
        } else {
            thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    lblDNSLoading.setVisibility(View.GONE);
                    rytDNSDetails.setVisibility(View.VISIBLE);
                    // This loading indicator is closed by GetDNSTask once the response comes back
                    // or fails.
                    MessageProgress.startLoading(thisActivity, "Loading..");

                }
            });
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new GetDNSTask());
            exe.shutdown();
        }
    }

    /**
     * Shared by the cache path (offline true) and both network tasks (offline false). Only a
     * response whose status is "ok", in any case, changes anything. Missing manual_dns,
     * primary_dns or secondary_dns keys fall back to false and empty strings, while a missing
     * data.dns_settings object throws and is only printed.
     */
    void processStaticIpJson(String strResponse, boolean offline) {
        String status = "", primary_dns ="", secondary_dns="";
        boolean is_enabled = false;
        try {
            JSONObject objResponse = new JSONObject(strResponse);

            if (objResponse.has("status"))
                status = objResponse.getString("status");
            if (status.equalsIgnoreCase("ok")) {
                // Only the cache path ends the loading indicator here; for network responses
                // GetDNSTask ends it.
                if (offline) {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            lblDNSLoading.setVisibility(View.GONE);
                            rytDNSDetails.setVisibility(View.VISIBLE);
                        }
                    });
                }
                JSONObject obj = objResponse.getJSONObject("data").getJSONObject("dns_settings");

                if (obj.has("manual_dns"))
                    is_enabled = obj.getBoolean("manual_dns");

                if (obj.has("primary_dns"))
                     primary_dns = obj.getString("primary_dns");

                if (obj.has("secondary_dns"))
                    secondary_dns = obj.getString("secondary_dns");

                // The baseline is updated here, before the UI refresh runs, so later change
                // detection compares against the newest server values.
                init_dns_status = is_enabled;
                str_primary_dns = primary_dns;
                str_secondary_dns = secondary_dns;

                final boolean finalIs_enabled = is_enabled;
                final String final_primary = primary_dns;
                final String final_secondary = secondary_dns;
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        txtPrimaryDNS.setText(final_primary);
                        txtSecondaryDNS.setText(final_secondary);
                        // The text-setting calls above fire the watchers, which mark the form
                        // dirty and highlight Save. The flag and the colour are therefore reset
                        // afterwards so freshly loaded data counts as unchanged.
                        str_enable_dns = finalIs_enabled;
                        if (finalIs_enabled) {
                            switchOnDNSStatus(true);
                        }else {
                            switchOnDNSStatus(false);
                        }
                        valueChanged = false;
                        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                        imgEnableFenlalinDNSSwitch.setOnClickListener(new OnClick());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a successful save response in the offline cache under the shared URL key, so the next
     * cache read shows the saved values. The getJSONObject("data") call rejects a "data" entry
     * that is not an object before anything is written.
     */
    void SaveDNSDetailsWithOfflineTask(String sResponse) {
        String status = "";
        String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
        String api_command = thisActivity.getResources().getString(R.string.dns_api);
        String complete_url = api_url + api_command +"/"+ ApplicationPreferences.getDeviceID(thisActivity);
        try {
            JSONObject obj = new JSONObject(sResponse);
            if (obj.has("status")) {
                status = obj.getString("status");
            }
            if (status.equalsIgnoreCase("ok")) {
                if (obj.has("data")) {
                    try {
                        obj.getJSONObject("data");
                        ContentValues values = new ContentValues();
                        values.put("unique_id", complete_url);
                        values.put("data", sResponse.toString());
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            // CONFLICT_REPLACE makes the write an upsert whenever the table
                            // constrains unique_id, so one row per URL is kept.
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        Utilities.logErrors("DNS Screen SaveDNSDetailsWithOfflineTask 1 : " + e.getLocalizedMessage());
                    }
                }

            }

        } catch (Exception e) {
            Utilities.logErrors("DNS Screen SaveDNSDetailsWithOfflineTask 2 : " + e.getLocalizedMessage());
        }

    }

    /**
     * Fetches the current settings with a GET, feeds the reply to processStaticIpJson, caches it
     * when the status is "ok" and otherwise reports the error. Every failure path checks isAdded
     * before touching the UI.
     */
    class GetDNSTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "", mode = "";

        /**
         * When set, run builds the request but skips sending it, and nothing is shown.
         */
        boolean cancelTask = false;

        private void setCancel(boolean set) {
            cancelTask = set;
        }


        @Override
        public void run() {
            try {

                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.dns_api);

                String complete_url = api_url + api_command +"/"+ ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                lstHeaders.add(new FormDataModel("device_type", "android"));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");

                // If the reply is not valid JSON, the constructor throws and the catch block shows
                // the request-timed-out alert.
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                    JSONObject jsonObj = new JSONObject(strResponse);

                    processStaticIpJson(strResponse, false);
                    valueChanged = false;

                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");

                        if (jsonObj.has("message"))
                            message = jsonObj.getString("message");

                        // This check is exact ("ok"), unlike the case-insensitive one in
                        // processStaticIpJson, so a reply such as "OK" fills the form but is
                        // neither cached nor reported as an error.
                        if (status.equals("ok")) {
                            MessageProgress.endLoading(thisActivity);
                            ContentValues values = new ContentValues();
                            values.put("unique_id", complete_url);
                            values.put("data", strResponse);
                            values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                            try {
                                dbConnect.getWritableDatabase().beginTransaction();
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                dbConnect.getWritableDatabase().endTransaction();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                             if (isAdded()) {
                                 thisActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        MessageProgress.endLoading(thisActivity);
                                        // The exact message "device not reachable" switches the
                                        // host to its offline screen; any other message is passed
                                        // through checkForTokenInvalidMsg and shown as an alert.
                                        if(message.equals("device not reachable")) {
                                            ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                        } else {
                                            Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                        }
                                    }
                                });

                            }
                        }

                    } else {
                        if (isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Utilities.showAlert(thisActivity, "Static ip page data fetch failed. Please try again");
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                           Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                }

            }
        }
    }

    /**
     * Sends dns_settings to the same URL with a PUT. On an "ok" status it caches the reply and,
     * after a delay, leaves the screen; on any failure it hides the saving overlay and restores
     * the form and controls.
     */
    class SetDNSTimeTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "", mode = "", ip = "";

        boolean cancelTask = false;

        private void setCancel(boolean set) {
            cancelTask = set;
        }

        /**
         * Stores the given ip; callSaveDNSSettingsTask passes an empty string.
         */
        SetDNSTimeTask(String ip) {
            this.ip = ip;
        }

        @Override
        public void run() {
            try {

                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.dns_api);

                String complete_url = api_url + api_command +"/"+ ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // dns_settings is serialised at run time, so it must already have been filled by
                // callSaveDNSSettingsTask before this task runs.
                lstParams.add(new FormDataModel("dns_settings", dns_settings.toString()));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));


                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                    JSONObject jsonObj = new JSONObject(strResponse);
                    // The PUT reply is also passed to processStaticIpJson, so if it carries
                    // data.dns_settings the baseline and the form are refreshed from it.
                    processStaticIpJson(strResponse, false);

                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");

                        if (jsonObj.has("message"))
                            message = jsonObj.getString("message");

                        if (status.equals("ok")) {

                            thisActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    SaveDNSDetailsWithOfflineTask(strResponse);
                                    // A repeating job with a 1000 ms first delay updates the
                                    // saving label, and a one-shot job scheduled at the same 1000
                                    // ms delay cancels it and shuts that scheduler down.
                                    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
                                    final ScheduledFuture<?> beepHandler =
                                            scheduler.scheduleAtFixedRate(new Runnable() {
                                                @Override
                                                public void run() {
                                                    thisActivity.runOnUiThread(new Runnable() {
                                                        public void run() {

                                                            lblDNSSaving.setText("Applying DNS settings");

                                                        }
                                                    });
                                                }

                                            }, 1000, 1000, TimeUnit.MILLISECONDS);
                                    scheduler.schedule(new Runnable() {
                                        @Override
                                        public void run() {
                                            beepHandler.cancel(true);
                                            scheduler.shutdown();
                                        }
                                    }, 1000, TimeUnit.MILLISECONDS);

                                    // The second pair uses a 50000 ms delay. Its repeating job
                                    // clears valueChanged and clicks the back arrow, so the screen
                                    // pops without the unsaved-changes prompt, and the one-shot
                                    // job cancels it and shuts the scheduler down.
                                    ScheduledExecutorService schedulerTwo = Executors.newScheduledThreadPool(1);
                                    final ScheduledFuture<?> beepHandlerTwo =
                                            schedulerTwo.scheduleAtFixedRate(new Runnable() {
                                                @Override
                                                public void run() {
                                                    thisActivity.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            valueChanged = false;
                                                            frmBackArrow.performClick();
                                                        }
                                                    });
                                                }

                                            }, 50000, 50000, TimeUnit.MILLISECONDS);
                                    schedulerTwo.schedule(new Runnable() {
                                        @Override
                                        public void run() {
                                            beepHandlerTwo.cancel(true);
                                            schedulerTwo.shutdown();
                                        }
                                    }, 50000, TimeUnit.MILLISECONDS);
                                }
                            });

                        } else {
                            // Restoring the overlay, details, Save and back arrow here reverses
                            // exactly what callSaveDNSSettingsTask hid, so the user can edit and
                            // save again.
                            if (isAdded()) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    public void run() {

                                        layoutDNSSaving.setVisibility(View.GONE);
                                        rytDNSDetails.setVisibility(View.VISIBLE);
                                        lblSave.setVisibility(View.VISIBLE);
                                        frmBackArrow.setVisibility(View.VISIBLE);

                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }
                                });
                            }
                        }

                    } else {
                        if (isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    layoutDNSSaving.setVisibility(View.GONE);
                                    rytDNSDetails.setVisibility(View.VISIBLE);
                                    lblSave.setVisibility(View.VISIBLE);
                                    frmBackArrow.setVisibility(View.VISIBLE);
                                    Utilities.showAlert(thisActivity, "Status not found");
                                }
                            });
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            layoutDNSSaving.setVisibility(View.GONE);
                            rytDNSDetails.setVisibility(View.VISIBLE);
                            lblSave.setVisibility(View.VISIBLE);
                            frmBackArrow.setVisibility(View.VISIBLE);
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }

    /**
     * Dispatches on view id. Back goes through the unsaved-changes prompt. Save acts only while
     * the form is dirty. The switch marks the form dirty and flips according to the current tag.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (valueChanged) {
                        actionValuesChanged();
                    } else {
                        try {
                            thisActivity.getFragmentManager().popBackStack();
                        } catch (Exception ex) {
                            // If popping the back stack throws, the click is ignored and the user
                            // stays on this screen.
                            return;
                        }
                    }
                    break;
                case R.id.lblSave:
                    if (valueChanged) {
                        saveDNSsettings();
                    }
                    break;
                case R.id.imgEnableFenlalinDNSSwitch:
                    valueChanged = true;
                    enableSaveButton();
                    // The tag is set on every path through switchOnDNSStatus, which init calls
                    // before this listener can fire, so getTag is not null here.
                    if (view.getTag().toString().equals("selected")) {
                        switchOnDNSStatus(false);
                    } else {
                        switchOnDNSStatus(true);
                    }
                    break;
            }
        }
    }

    /**
     * Returns a Runnable that leaves through the back arrow with the dirty flag cleared first, so
     * the confirmation dialog is skipped.
     */
    public Runnable aproc() {
        return new Runnable() {
            public void run() {
                valueChanged = false;
                frmBackArrow.performClick();
            }
        };
    }
}
