/*
 * Loads a device's current WiFi settings from the server, fills an editable form with the primary
 * and guest networks, checks the user's edits and hands the result on to MainActivity. init shows
 * a loading state and runs WifiSettingsFetchTask on a single-thread executor. That task blocks on
 * the HTTP request, passes the reply to processWifiJson, and then caches the raw reply in the
 * local database. processWifiJson stores the parsed networks in the final*Obj fields and posts the
 * form setup to the UI thread. That setup picks a single-band or a split 2.4/5 GHz layout, and the
 * chosen layout then steers both the validation in OnClick and the JSON built by
 * formWifiSettingsJsonToUpload.
 */
package com.fenlalin.fragments.signin_section.newsignin;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.activities.MainActivity;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a MainActivity, because onCreateView casts it to read its database
 * connection.
 */
public class SetupWifiNetworkFragment extends Fragment {

    /**
     * Shown while a fetch is running. It takes the place of rytDetail and lblNext, and on one
     * failure path it holds the timeout text.
     */
    @BindView(R.id.lblLoading)
    TextView lblLoading;

    /**
     * Primary SSID field for the single-band layout. Its tag holds the SSID exactly as the server
     * sent it, and the all-empty shortcut in OnClick reads that tag.
     */
    @BindView(R.id.txtPrimaryWifiName)
    EditText txtPrimaryWifiName;

    @BindView(R.id.txtPrimaryWifiPass)
    EditText txtPrimaryWifiPass;

    @BindView(R.id.txtGuestWifiName)
    EditText txtGuestWifiName;

    @BindView(R.id.txtGuestWifiPass)
    EditText txtGuestWifiPass;

    /**
     * The 5 GHz and 2.4 GHz name fields are read only when the 5 GHz field is visible, which
     * happens when the reply contained a "primary-5.0" network.
     */
    @BindView(R.id.txtPri5GHzNetName)
    EditText txtPri5GHzNetName;

    @BindView(R.id.txtPri2GHzNetName)
    EditText txtPri2GHzNetName;

    @BindView(R.id.lblPriNetName)
    TextView lblPriNetName;

    @BindView(R.id.lblNext)
    TextView lblNext;

    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.rytDetail)
    RelativeLayout rytDetail;

    @BindView(R.id.lytPrimaryNetName)
    LinearLayout lytPrimaryNetName;

    @BindView(R.id.lytPri5GHzNetName)
    LinearLayout lytPri5GHzNetName;

    @BindView(R.id.isvWifiSettings)
    ScrollView isvWifiSettings;

    /**
     * Cached root view. It is inflated once per fragment instance and reused if onCreateView runs
     * again.
     */
    View v;

    Resources res;
    Activity thisActivity;
    Unbinder unbinder;
    /**
     * Both flags start true and are replaced by the server's broad_cast values. They are written
     * back unchanged into the uploaded JSON, since no control in this screen edits them.
     */
    boolean broadCastPrimarySSID = true;
    boolean broadCastGuestSSID = true;

    DatabaseConnection dbConnect;

    /**
     * Written on the fetch thread by processWifiJson and read on the UI thread. A non-null
     * finalPrimary5GHzObj means the dual-band layout and the dual-band change check are in use.
     */
    WifiObjects finalPrimaryObj,
                finalThingsObj,
                finalGuestObj,
                finalPrimary5GHzObj;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();

        // This cast throws ClassCastException if the fragment is hosted by any other activity.
        dbConnect = ((MainActivity)thisActivity).dbConnect;

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_setup_wifi_network, container, false);
        }

        // Binding runs on every onCreateView, even when the cached view is reused, so the fields
        // always point at the current view's widgets.
        unbinder = ButterKnife.bind(this,v);

        //====== Statusbar color Change
        if (Build.VERSION.SDK_INT >= 23) {
            final Window window = thisActivity.getWindow();
            // Without this flag the window does not draw the system bar backgrounds, so the two
            // colour calls below would have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }

        // init wires up the listeners and starts the settings fetch, so every call to onCreateView
        // triggers a fresh request.
        init(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View v) {
        lblNext.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        // The back arrow is hidden on this screen, but it keeps a click listener.
        frmBackArrow.setVisibility(View.GONE);

        // Swallow the back key on this screen
        v.setFocusableInTouchMode(true);
        // A key listener is only called for the view that has focus, so the root view must be
        // focusable and must take focus for the back-key handling to run.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        // Only ACTION_DOWN of BACK is consumed. Other keys, and BACK's ACTION_UP,
                        // return false and reach their normal handlers.
                        return true;
                    }
                }
                return false;
            }
        });

        // A single-thread executor runs its tasks in the order they were submitted. The post that
        // switches to the loading state therefore goes onto the UI queue before any result from
        // the fetch, which runs next on the same worker.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rytDetail.setVisibility(View.GONE);
                        lblNext.setVisibility(View.GONE);
                        lblLoading.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        exe.submit(new WifiSettingsFetchTask());
        // shutdown still lets the two queued tasks finish but refuses new ones. aproc builds a new
        // executor for each retry.
        exe.shutdown();

        // When one of these fields gains focus the cursor jumps to the end of its text rather than
        // staying where it was tapped.
        txtPrimaryWifiPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtPrimaryWifiPass);
                }
            }
        });

        txtGuestWifiName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtGuestWifiName);
                }
            }
        });

        txtGuestWifiPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtGuestWifiPass);
                }
            }
        });

        txtGuestWifiPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The guest password is the last field in the form, so pressing Done scrolls the
                // form back to the top. Returning false lets the editor's default Done handling
                // run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        isvWifiSettings.scrollTo(0, 0);
                    } catch (Exception e) {
                    }
                }
                return false;
            }
        });
    }

    // Move the cursor to the end of the text
    void setSelection(EditText et) {
        try {
            // The guard skips empty fields, where moving the cursor to the end is not needed.
            if (et.length() > 0) {
                et.setSelection(et.length());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * One listener class serves every clickable view. It branches on the view id, and any id
     * without a case does nothing.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lblNext: {

                    Utilities.hideSoftKeyboard(thisActivity);
                    // Both SSIDs are kept untrimmed while the passwords and the 5 GHz name are
                    // trimmed. The length and equality checks below see these exact values.
                    String str_PriNetName = txtPrimaryWifiName.getText().toString();
                    String str_GuestNetName = txtGuestWifiName.getText().toString();
                    String str_PriNetPass = txtPrimaryWifiPass.getText().toString().trim();
                    String str_GuestNetPass = txtGuestWifiPass.getText().toString().trim();
                    String str_Pri5GhzNetName = txtPri5GHzNetName.getText().toString().trim();

                    // In the dual-band layout the visible primary name is the 2.4 GHz field, so it
                    // replaces the single-band name for every later check.
                    if (txtPri5GHzNetName.getVisibility() == View.VISIBLE) {
                        str_PriNetName = txtPri2GHzNetName.getText().toString();
                    }

                    // All fields empty: continue without changing the WiFi settings
                    int is5GHzVisible = txtPri5GHzNetName.getVisibility();
                    // Before any settings have loaded, the SSID tag is null, so
                    // getTag().toString() throws. The catch then drops into normal validation.
                    // Once settings load, the tag holds the server's primary SSID, so this
                    // shortcut is taken only when that SSID was empty and every field is blank.
                    try {
                        if (
                                str_PriNetName.length() == 0 &&
                                        str_GuestNetName.length() == 0 &&
                                        str_PriNetPass.length() == 0 &&
                                        str_GuestNetPass.length() == 0  &&
                                        str_Pri5GhzNetName.length() == 0  &&
                                        txtPrimaryWifiName.getTag().toString().length() == 0 &&
                                        txtPrimaryWifiPass.getText().toString().length() == 0
                                ) {
                            Intent i = new Intent(thisActivity, MainActivity.class);
                            Bundle b = new Bundle();
                            b.putString("activity_open","SettingUpWifiNetworkFragment");
                            // Sends the string "no", whereas the validated path below sends "true"
                            // or "false".
                            b.putString("isSsidPasswordChanged","no");
                            // Building the JSON also stores the current SSIDs in
                            // ApplicationPreferences as a side effect, even on this shortcut.
                            b.putString("wifi_settings_input",formWifiSettingsJsonToUpload());
                            b.putString("router_device_id", ApplicationPreferences.getDeviceID(thisActivity));
                            i.putExtras(b);
                            thisActivity.startActivity(i);
                            // Finishing after startActivity removes the current activity, so Back
                            // from the next screen does not return here.
                            thisActivity.finish();
                            // break leaves the switch, so none of the validation below runs.
                            break;
                        }
                    } catch (Exception e) {
                    }

                    // The rules are checked in this order and only the first failure is shown.
                    // SSIDs must have 2 to 28 characters and passwords at least 8; the guest SSID
                    // has no upper bound here. Lengths are untrimmed except for the 5 GHz name and the
                    // passwords, so leading or trailing spaces count elsewhere.
                    if (txtPrimaryWifiName.getText().toString().length() == 0) {
                        // This first check reads txtPrimaryWifiName untrimmed in both layouts. In
                        // the dual-band layout that field holds the stripped server name, so it is
                        // normally non-empty.
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDEmpty));
                    } else if (str_PriNetName.length() == 0) {
                        // The same rule shows different wording depending on the layout. The
                        // single-band message says "primary" and the dual-band message says "2.4
                        // GHz".
                        if (is5GHzVisible == View.GONE) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDEmpty));
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary2GHzSSIDEmpty));
                        }

                    } else if (str_PriNetName.length() < 2) {
                        if (is5GHzVisible == View.GONE) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDValidation));
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary2GHzSSIDValidation));
                        }
                    } else if (str_PriNetName.length() > 28) {
                        if (is5GHzVisible == View.GONE) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDLengthExceedValidation));
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary2GHzSSIDLengthExceedValidation));
                        }
                    } else if (is5GHzVisible == View.VISIBLE && str_Pri5GhzNetName.length() == 0) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary5GHzSSIDEmpty));
                    } else if (is5GHzVisible == View.VISIBLE && str_Pri5GhzNetName.length() < 2) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary5GHzSSIDValidation));
                    } else if (is5GHzVisible == View.VISIBLE && str_Pri5GhzNetName.length() > 28) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary5GHzSSIDLengthExceedValidation));
                    } else if (str_PriNetPass.length() == 0) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordEmpty));
                    } else if (str_PriNetPass.length() < 8) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordValidation));
                    } else if (str_GuestNetName.length() == 0) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestSSIDEmpty));
                    } else if (str_GuestNetName.length() < 2) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestSSIDValidation));
                    } else if (str_GuestNetPass.length() == 0) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestPasswordEmpty));
                    } else if (str_GuestNetPass.length() < 8) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestPasswordValidation));
                    } else if (str_PriNetName.equals(str_GuestNetName)) {
                        if (is5GHzVisible == View.GONE) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary_and_guest_networks));
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary2GHz_and_guest_networks));
                        }
                    } else if (is5GHzVisible == View.VISIBLE && str_Pri5GhzNetName.equals(str_GuestNetName)) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary5GHz_and_guest_networks));
                    } else if (is5GHzVisible == View.VISIBLE && str_Pri5GhzNetName.equals(str_PriNetName)) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary2GHz_and_primary5GHz_networks));
                    } else if (str_PriNetPass.equals(str_GuestNetPass)) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_passwords_for_primary_and_guest_networks));
                    } else {
                        // The flag starts as true. If the comparison below throws, for example
                        // because no settings were loaded and finalPrimaryObj is null, the
                        // settings are treated as changed.
                        boolean isSsidPasswordChanged = true;
                        try {
                            if (finalPrimary5GHzObj == null) {
                                // Each field is trimmed and compared with the value the server
                                // returned. The single-band check reads txtPrimaryWifiName, while
                                // the dual-band check reads the 2.4 and 5 GHz fields and ignores
                                // txtPrimaryWifiName.
                                if (
                                        txtPrimaryWifiName.getText().toString().trim().equals(finalPrimaryObj.ssid) &&
                                                txtPrimaryWifiPass.getText().toString().trim().equals(finalPrimaryObj.password) && txtGuestWifiName.getText().toString().trim().equals(finalGuestObj.ssid)
                                                && txtGuestWifiPass.getText().toString().trim().equals(finalGuestObj.password)
                                        ) {
                                    isSsidPasswordChanged = false;
                                    Utilities.logI("isSsidPasswordChanged 1 : false");
                                } else {
                                    isSsidPasswordChanged = true;
                                    Utilities.logI("isSsidPasswordChanged 2 : true");
                                }
                            } else {
                                if (
                                        txtPri2GHzNetName.getText().toString().trim().equals(finalPrimaryObj.ssid) &&
                                                txtPri5GHzNetName.getText().toString().trim().equals(finalPrimary5GHzObj.ssid) &&
                                                txtPrimaryWifiPass.getText().toString().trim().equals(finalPrimaryObj.password) && txtGuestWifiName.getText().toString().trim().equals(finalGuestObj.ssid)
                                                && txtGuestWifiPass.getText().toString().trim().equals(finalGuestObj.password)
                                        ) {
                                    isSsidPasswordChanged = false;
                                    Utilities.logI("isSsidPasswordChanged 3 : 2.4 & 5.0 false");
                                } else {
                                    isSsidPasswordChanged = true;
                                    Utilities.logI("isSsidPasswordChanged 4 : 2.4 & 5.0 true");
                                }
                            }

                        } catch (Exception e) {
                        }

                        // Only the validated path checks connectivity. The all-empty shortcut
                        // above moves on without this check.
                        if (Utilities.haveInternet(thisActivity)) {
                            Intent i = new Intent(thisActivity, MainActivity.class);
                            Bundle b = new Bundle();
                            b.putString("activity_open", "SettingUpWifiNetworkFragment");
                            // Concatenating a boolean with "" gives "true" or "false".
                            b.putString("isSsidPasswordChanged", "" + isSsidPasswordChanged);
                            b.putString("wifi_settings_input", formWifiSettingsJsonToUpload());
                            b.putString("router_device_id", ApplicationPreferences.getDeviceID(thisActivity));
                            i.putExtras(b);
                            Utilities.logI("isSsidPasswordChanged 3 : " + isSsidPasswordChanged);
                            thisActivity.startActivity(i);
                            thisActivity.finish();
                        } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        }
                    }

                }
                break;
                case R.id.frmBackArrow: {
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Pops this screen off the fragment back stack and returns to the previous
                    // fragment, with no settings sent.
                    thisActivity.getFragmentManager().popBackStack();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the fetch worker thread. It expects {"status":"ok","data":{"wifi_settings":{...}}}
     * and reads each network's ssid, password and broad_cast. A network that lacks any of these
     * keys throws, and the outer catch handles it.
     */
    void processWifiJson(String strResponse, boolean offline) {
        WifiObjects thingsObj = null,
                primaryObj = null,
                guestObj = null,
                primary5GHzObj = null;

        try {
            JSONObject wifiObj = new JSONObject(strResponse);
            if (wifiObj.has("status")) {
                String status = wifiObj.getString("status");
                if (status.equalsIgnoreCase("ok")) {
                    JSONObject jsonData = wifiObj.getJSONObject("data");
                    if (jsonData.has("wifi_settings")) {
                        JSONObject subObj = jsonData.getJSONObject("wifi_settings");
                        // Parsing fills only locals. The shared fields are assigned in a single
                        // step below, after every network has been read.
                        if (subObj.has("things-network")) {
                            JSONObject obj = subObj.getJSONObject("things-network");
                            thingsObj = new WifiObjects();
                            thingsObj.ssid = obj.getString("ssid");
                            thingsObj.password = obj.getString("password");
                            thingsObj.broad_cast = obj.getBoolean("broad_cast");
                        }
                        if (subObj.has("primary-network")) {
                            JSONObject obj = subObj.getJSONObject("primary-network");
                            primaryObj = new WifiObjects();
                            primaryObj.ssid = obj.getString("ssid");
                            primaryObj.password = obj.getString("password");
                            primaryObj.broad_cast = obj.getBoolean("broad_cast");
                        }
                        if (subObj.has("guest-network")) {
                            JSONObject obj = subObj.getJSONObject("guest-network");
                            guestObj = new WifiObjects();
                            guestObj.ssid = obj.getString("ssid");
                            guestObj.password = obj.getString("password");
                            guestObj.broad_cast = obj.getBoolean("broad_cast");
                        }
                        // "primary-2.4" is read after "primary-network", so when a reply has both,
                        // the 2.4 GHz entry becomes the primary.
                        if (subObj.has("primary-2.4")) {
                            JSONObject obj = subObj.getJSONObject("primary-2.4");
                            primaryObj = new WifiObjects();
                            primaryObj.ssid = obj.getString("ssid");
                            primaryObj.password = obj.getString("password");
                            primaryObj.broad_cast = obj.getBoolean("broad_cast");
                        }
                        if (subObj.has("primary-5.0")) {
                            JSONObject obj = subObj.getJSONObject("primary-5.0");
                            primary5GHzObj = new WifiObjects();
                            primary5GHzObj.ssid = obj.getString("ssid");
                            primary5GHzObj.password = obj.getString("password");
                            primary5GHzObj.broad_cast = obj.getBoolean("broad_cast");
                        }
                    }

                    // The fields are assigned before the completeness check. A reply with no guest
                    // network therefore still leaves its primary network stored when the throw
                    // below follows.
                    finalPrimaryObj = primaryObj;
                    finalThingsObj = thingsObj;
                    finalGuestObj = guestObj;
                    finalPrimary5GHzObj = primary5GHzObj;
                    if (primaryObj == null || guestObj == null) {
                        // Throwing sends an incomplete reply to the outer catch, which shows the
                        // form together with the timeout alert.
                        throw new JSONException("wifi_settings incomplete");
                    }

                    // This method runs off the main thread, so every widget change is posted to
                    // the UI thread.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            rytDetail.setVisibility(View.VISIBLE);
                            lblNext.setVisibility(View.VISIBLE);
                            lblLoading.setVisibility(View.GONE);
                            lblNext.setVisibility(View.VISIBLE);

                            String priName = finalPrimaryObj.ssid;
                            try {
                                if (finalPrimary5GHzObj != null) {
                                    // Dual-band only. The last seven characters are removed, which
                                    // is the "2.4GHz" suffix plus one character before it. For
                                    // example, "Home-2.4GHz" (11 characters) becomes "Home".
                                    if (priName.endsWith("2.4GHz")) {
                                        priName = priName.substring(0, priName.length() - 7);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            txtPrimaryWifiName.setText(priName);
                            txtPrimaryWifiPass.setText(finalPrimaryObj.password);
                            txtGuestWifiName.setText(finalGuestObj.ssid);
                            txtGuestWifiPass.setText(finalGuestObj.password);

                            // The tags keep the unstripped server values. The SSID tag feeds the
                            // all-empty shortcut in OnClick.
                            txtPrimaryWifiName.setTag(finalPrimaryObj.ssid);
                            txtPrimaryWifiPass.setTag(finalPrimaryObj.password);

                            try {
                                broadCastPrimarySSID = finalPrimaryObj.broad_cast;
                                broadCastGuestSSID = finalGuestObj.broad_cast;
                            } catch (Exception e) {
                            }
                            // With no 5 GHz network, the single primary name row is shown and the
                            // 5 GHz row is hidden. This visibility later selects both the
                            // validation branch and the upload format.
                            if (finalPrimary5GHzObj == null) {
                                Utilities.logI("WiFi settings in Pairing screen : have only Primary SSID");
                                lytPrimaryNetName.setVisibility(View.VISIBLE);
                                txtPri5GHzNetName.setVisibility(View.GONE);
                                lytPri5GHzNetName.setVisibility(View.GONE);
                                lblPriNetName.setText("Primary WiFi SSID");


                                try {
                                    InputFilter[] filterArray = new InputFilter[1];
                                    // The 28-character limit stops typing beyond the validation's
                                    // upper bound. It is set on txtPrimaryWifiName in both
                                    // layouts, while the 2.4 and 5 GHz fields rely on the
                                    // validation alone.
                                    filterArray[0] = new InputFilter.LengthFilter(28);
                                    txtPrimaryWifiName.setFilters(filterArray);
                                } catch (Exception e) {
                                }
                            } else {
                                Utilities.logI("WiFi settings in Pairing screen : have 2.4 & 5.0 SSIDs");
                                lytPrimaryNetName.setVisibility(View.GONE);
                                txtPri5GHzNetName.setVisibility(View.VISIBLE);
                                lytPri5GHzNetName.setVisibility(View.VISIBLE);
                                lblPriNetName.setText("Primary WiFi SSID");

                                // In the dual-band layout the 2.4 GHz field gets the full server
                                // SSID, suffix included, while txtPrimaryWifiName holds the
                                // stripped name.
                                txtPri5GHzNetName.setText(finalPrimary5GHzObj.ssid);
                                txtPri2GHzNetName.setText(finalPrimaryObj.ssid);

                                try {
                                    InputFilter[] filterArray = new InputFilter[1];
                                    filterArray[0] = new InputFilter.LengthFilter(28);
                                    txtPrimaryWifiName.setFilters(filterArray);
                                } catch (Exception e) {
                                }
                            }
                            // The click listener is replaced with a fresh instance, which behaves
                            // the same way.
                            lblNext.setOnClickListener(new OnClick());
                            txtPrimaryWifiName.addTextChangedListener(lblTextWatcherPrimaryName);
                        }
                    });
                } else {
                    // With a "message", a HomeActivity host switches to its offline fragment; any
                    // other host shows the timeout text in the loading label. Without one, any
                    // other host is offered a retry.
                    if (wifiObj.has("message")) {
                        // checkForTokenInvalidMsg receives the server message before it is shown
                        // in the alert.
                        String message = wifiObj.getString("message");
                        String finalMessage = message;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (thisActivity instanceof HomeActivity) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else {
                                    lblLoading.setText(res.getString(R.string.requestTimedOut));
                                }

                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(finalMessage));
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (thisActivity instanceof HomeActivity) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else {
                                    // Outside HomeActivity the user is offered a "Try again"
                                    // dialog that reruns the fetch.
                                    showAlert(res.getString(R.string.requestTimedOut));
                                }
                            }
                        });
                    }
                }
            } else {
                // A reply with no "status" key ends here. HomeActivity switches to its offline
                // fragment, and any other host gets the retry dialog.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (thisActivity instanceof HomeActivity) {
                            ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                            Utilities.showAlert(thisActivity, "Status not found");
                        } else {
                            showAlert("Status not found");
                        }
                    }
                });
            }
        } catch (Exception e) {
            // This catch handles malformed JSON, missing keys and the incomplete-settings throw.
            // It shows the form with whatever values it already holds, together with a timeout
            // alert.
            e.printStackTrace();
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rytDetail.setVisibility(View.VISIBLE);
                    lblNext.setVisibility(View.VISIBLE);
                    lblLoading.setVisibility(View.GONE);
                    Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                }
            });
        }
    }

    protected TextWatcher lblTextWatcherPrimaryName = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };


    /**
     * The layout chosen in processWifiJson decides the output. The single-band layout writes
     * "primary-network", and the dual-band layout writes "primary-2.4" and "primary-5.0". Guest
     * and things networks are always added, and all SSIDs and passwords are trimmed. If a
     * JSONException occurs, the method returns "".
     */
    String formWifiSettingsJsonToUpload() {
        String formed_json = "";
        try {

            JSONObject wifi_obj = new JSONObject();

            // band steering
            JSONObject bandSteering_obj = new JSONObject();
            // Band steering is enabled exactly when the 5 GHz row is hidden, meaning one primary
            // SSID covers both bands.
            if (lytPri5GHzNetName.getVisibility() == View.GONE) {
                bandSteering_obj.put("enabled", true);
            } else {
                bandSteering_obj.put("enabled", false);
            }

            wifi_obj.put("wifi_band_steering", bandSteering_obj);

            if (lytPri5GHzNetName.getVisibility() == View.GONE) {
                //==Primary Network
                JSONObject pri_obj = new JSONObject();
                pri_obj.put("ssid", txtPrimaryWifiName.getText().toString().trim());
                pri_obj.put("password", txtPrimaryWifiPass.getText().toString().trim());
                pri_obj.put("broad_cast", broadCastPrimarySSID);
                wifi_obj.put("primary-network", pri_obj);

                ApplicationPreferences.setPrimarySsid(thisActivity, txtPrimaryWifiName.getText().toString().trim());
                // Clearing the stored 5 GHz SSID means the single-band layout leaves no name from
                // an earlier dual-band setup in preferences.
                ApplicationPreferences.setPrimary5GHzSsid(thisActivity, "");
            } else {
                //==Primary-2.4 Network
                JSONObject pri_obj = new JSONObject();
                pri_obj.put("ssid", txtPri2GHzNetName.getText().toString().trim());
                pri_obj.put("password", txtPrimaryWifiPass.getText().toString().trim());
                pri_obj.put("broad_cast", broadCastPrimarySSID);
                wifi_obj.put("primary-2.4", pri_obj);

                ApplicationPreferences.setPrimarySsid(thisActivity, txtPri2GHzNetName.getText().toString().trim());
                //==Primary-5.0 Network
                JSONObject pri_5GHz_obj = new JSONObject();
                pri_5GHz_obj.put("ssid", txtPri5GHzNetName.getText().toString().trim());
                // The 5 GHz network reuses the primary password and the primary broadcast flag,
                // because the form has no separate fields for them.
                pri_5GHz_obj.put("password", txtPrimaryWifiPass.getText().toString().trim());
                pri_5GHz_obj.put("broad_cast", broadCastPrimarySSID);
                wifi_obj.put("primary-5.0", pri_5GHz_obj);

                ApplicationPreferences.setPrimary5GHzSsid(thisActivity, txtPri5GHzNetName.getText().toString().trim());
            }

            //==Guest Network
            JSONObject guest_obj = new JSONObject();
            guest_obj.put("ssid", txtGuestWifiName.getText().toString().trim());
            guest_obj.put("password", txtGuestWifiPass.getText().toString().trim());
            guest_obj.put("broad_cast", broadCastGuestSSID);
            wifi_obj.put("guest-network", guest_obj);

            ApplicationPreferences.setGuestSsid(thisActivity, txtGuestWifiName.getText().toString().trim());
            //===Things Network============//
            JSONObject things_obj = new JSONObject();
            // The things network is always sent with an empty SSID and password and broadcast
            // true, whatever the server returned, and its stored SSID is cleared.
            things_obj.put("ssid", "");
            things_obj.put("password", "");
            things_obj.put("broad_cast", true);
            wifi_obj.put("things-network", things_obj);
            ApplicationPreferences.setThingsSsid(thisActivity, "");

            // An example result is
            // {"wifi_band_steering":{"enabled":true},"primary-network":{...},"guest-network":{...},"things-network":{...}},
            // with key order set by JSONObject.
            formed_json = wifi_obj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return formed_json;
        }
    }

    void showAlert(String alertMsg) {
        try {
            DialogHandler appdialog = new DialogHandler();
            // Shows a dialog with a "Try again" label and two runnables. aproc reruns the fetch
            // and bproc does nothing.
            appdialog.Confirm(thisActivity, "", "" + alertMsg, "Try again", "", aproc(), bproc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the sequence in init. The loading state is posted first, and then a new
     * WifiSettingsFetchTask runs on a fresh single-thread executor.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rytDetail.setVisibility(View.GONE);
                                lblNext.setVisibility(View.GONE);
                                lblLoading.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                exe.submit(new SetupWifiNetworkFragment.WifiSettingsFetchTask());
                exe.shutdown();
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
     * Makes a GET request to the server URL plus the wifi_settings_api command plus "/" and the
     * device ID, with the saved token as the Authorization header and 15-second connect, write and
     * read timeouts.
     */
    class WifiSettingsFetchTask implements Runnable {

        String strResponse = "";
        String status = "";

        /**
         * Checked once, just before the request. When true, run builds the request but never sends
         * it.
         */
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {

            try {

                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.wifi_settings_api);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> lstParams = new ArrayList<>(),
                        lstHeaders = new ArrayList<>();

                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");

                if (cancelTask == false) {
                    // execute blocks this worker thread until the reply arrives or a timeout ends
                    // the request. An exception here skips both parsing and caching.
                    strResponse = okHttpHelper.execute();
                    ContentValues values = new ContentValues();
                    values.put("unique_id", api_command);
                    values.put("data", strResponse);
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    // The reply is parsed before it is cached, so the screen updates first. The
                    // raw reply is cached whatever its status, keyed by the command name, and
                    // insert_time holds epoch milliseconds as a string.
                    processWifiJson(strResponse, false);
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        // CONFLICT_REPLACE replaces any existing row that violates a uniqueness
                        // constraint, so an insert that clashes with an earlier cache entry
                        // overwrites it instead of failing.
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // isAdded skips the alert when the fragment is no longer attached to its activity.
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut) + "\nReason: " + e.getLocalizedMessage());
                        }
                    });
                }
            }
        }
    }
}
