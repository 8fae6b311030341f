/*
 * Lets the user turn a device's static IP on or off and edit the last octet of its address, then
 * sends the setting to the server with an HTTP PUT and updates the local offline cache.
 * onCreateView binds the views and calls init, which parses the "strDeviceResponse" argument into
 * data and fills the four octet fields and the switch. isStaticIp and strStaticIp hold the last
 * saved state, while changedStaticIp and enable_static_ip follow the switch; comparing the two
 * pairs decides whether Back asks to save and whether Save sends anything. Saving runs
 * SetStaticIpTask on a worker thread, and view updates are posted back with runOnUiThread. A
 * successful save rewrites the cached device details, shows a "saving" panel, and after 45 seconds
 * leaves through the back-arrow handler.
 */
package com.fenlalin.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.datamodels.users.DeviceBean;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * Every method here touches bound views or the shared database helper, so onCreateView must have
 * run (binding views and setting thisActivity and dbConnect) before any task or handler uses them.
 */
public class StaticIpFragment extends Fragment {


    /**
     * Views injected by ButterKnife.bind in onCreateView; they are null until that call, and init
     * and every task rely on them being bound.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblSave)
    TextView lblSave;
    /**
     * Shown while the device applies a saved setting; the hardware Back key is swallowed while
     * this panel is visible.
     */
    @BindView(R.id.layoutStaticIPSaving)
    RelativeLayout layoutStaticIPSaving;
    @BindView(R.id.lblStaticIPSaving)
    TextView lblStaticIPSaving;
    /**
     * The tag ("selected" or "not_selected") set by switchOnStaticIp records the switch state, and
     * OnClick reads it to decide which way to toggle.
     */
    @BindView(R.id.imgEnableStaticIpSwitch)
    ImageView imgEnableStaticIpSwitch;
    /**
     * The first three octets are only filled from the response's mask; switchOnStaticIp enables or
     * disables only ip_fourth.
     */
    @BindView(R.id.ip_first)
    EditText ip_first;
    @BindView(R.id.ip_second)
    EditText ip_second;
    @BindView(R.id.ip_third)
    EditText ip_third;
    @BindView(R.id.ip_fourth)
    EditText ip_fourth;
    /**
     * Shown when no cached response exists, and hidden once an "ok" static IP response is
     * processed.
     */
    @BindView(R.id.lblStaticIpLoading)
    TextView lblStaticIpLoading;
    @BindView(R.id.rytStaticIpDetails)
    RelativeLayout rytStaticIpDetails;

    @BindView(R.id.lblDeviceName)
    TextView lblDeviceName;

    /**
     * Cached root view; it is inflated only on the first onCreateView of this instance and reused
     * after that.
     */
    View v;
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;
    /**
     * String form of the switch state, "true" or "false", sent as the is_enabled form field and
     * checked by the Save validation.
     */
    String enable_static_ip = "false";
    /**
     * Set by edits to the last octet and by switch taps, and cleared after a save response or when
     * changes are discarded. The back-arrow handler recomputes it before deciding whether to
     * prompt.
     */
    boolean valueChanged = false;

    String str_static_ip = "";
    /**
     * Built by processstrDeviceResponse; its device_id ends every API and cache URL, so a task run
     * before the arguments are parsed fails with an exception and goes to that task's catch block.
     */
    DeviceBean data;

    /**
     * Last known server-side address and enabled flag, used as the baseline when detecting
     * changes.
     */
    String strStaticIp = "";
    /**
     * changedStaticIp mirrors the current switch position; it differs from isStaticIp only after
     * the user toggles the switch.
     */
    boolean isStaticIp = false,changedStaticIp = false;
    Unbinder unbinder;

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            int ai = msg.what;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast needs the host to be HomeActivity; dbConnect is that activity's shared database
        // helper, used by every cache read and write below.
        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();
        // Inflate the layout for this fragment
        if (v == null) {
            // Because the view is reused, a second onCreateView returns the same tree with the
            // values the user had entered.
            v = inflater.inflate(R.layout.fragment_static_ip, container, false);
        }
        // Runs on every onCreateView so the field bindings always point at the current v.
        unbinder = ButterKnife.bind(this, v);
        // On API 23 and later the bar colors are changed; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // needed for setStatusBarColor and setNavigationBarColor to take effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // init must follow the bind because it attaches listeners to bound views and writes into
        // them.
        init(v);
        return v;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Wires the back arrow, the hardware Back key and Save, then loads the device data passed in
     * the arguments.
     */
    void init(View v) {

        frmBackArrow.setOnClickListener(new OnClick());

        // The root view has to be focusable and focused, otherwise the OnKeyListener below
        // receives no key events.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of Back is handled, and it is always consumed (returns true),
                // so the activity never handles Back itself; while the saving panel is visible the
                // key does nothing at all.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        if(layoutStaticIPSaving.getVisibility() == View.GONE) {
                            frmBackArrow.performClick();
                        }
                        return true;
                    }
                }

                return false;
            }

        });


        lblSave.setOnClickListener(new OnClick());

        // Without a "strDeviceResponse" argument, data stays null and the views keep their layout
        // defaults.
        if (getArguments() != null) {

            if (getArguments().containsKey("strDeviceResponse")) {
                processstrDeviceResponse(getArguments().getString("strDeviceResponse"));
            }
        }



    }
    /**
     * Only changes the label color; the Save click listener is active whether or not this has been
     * called.
     */
    void enableSaveButton() {
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
    }

    /**
     * Asks whether to save: "yes" runs aprocSaveChanges and "no" runs bprocSaveChanges. Any
     * exception while building the dialog is only printed, and the screen stays open.
     */
    void actionValuesChanged() {
        try {

            DialogHandler appdialog = new DialogHandler();
            appdialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Runnable aprocSaveChanges() {

        return new Runnable() {

            @Override
            public void run() {

                // Re-runs the same validation and comparison as tapping Save, so an invalid entry
                // still shows an alert and the fragment stays open.
                lblSave.performClick();
            }
        };
    }

    public Runnable bprocSaveChanges() {

        return new Runnable() {

            @Override
            public void run() {

                // Discards the edits by clearing the flag and popping the back stack, without
                // sending anything.
                valueChanged = false;
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Applies a switch position to the image, the tag, enable_static_ip and changedStaticIp. It
     * does not touch valueChanged; callers that treat the toggle as an edit set that flag
     * themselves.
     */
    void switchOnStaticIp(boolean static_ip) {
        if (static_ip) {
            imgEnableStaticIpSwitch.setImageResource(R.drawable.on);
            imgEnableStaticIpSwitch.setTag("selected");
            enable_static_ip = "true";
            changedStaticIp = true;
            ip_fourth.setTextColor(Utilities.getColor(thisActivity,R.color.user_settings_text));
            ip_fourth.setEnabled(true);
        } else {
            imgEnableStaticIpSwitch.setImageResource(R.drawable.off);
            imgEnableStaticIpSwitch.setTag("not_selected");
            enable_static_ip = "false";
            changedStaticIp = false;
            ip_fourth.setTextColor(Utilities.getColor(thisActivity,R.color.black_trans1));
            ip_fourth.setEnabled(false);
            // Clearing focus when disabled moves the input focus off the now greyed-out octet
            // field.
            ip_fourth.clearFocus();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /*-------------------------------------------Static Ip Task ----------------------------------------*/
    class GetStaticIpTask implements Runnable {
        /**
         * Fetches the current static IP setting with a GET on a worker thread, passes the response
         * to processStaticIpJson, and caches an "ok" response under the request URL.
         */
        String strResponse = "", status = "", message = "", api_command = "", mode = "";

        /**
         * Checked once, just before the network call; setting it later has no effect on a request
         * already in flight.
         */
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                String url = "";

                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.static_ip_api);
                // The URL has the form API_SERVER_URL + static_ip_api + "/" + the app's device ID
                // + "/" + data.device_id. GetStaticIpOfflineDataTask and SetStaticIpTask build the
                // same string, so it also serves as the cache key.
                url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity) + "/" + data.device_id;

                ArrayList<FormDataModel> lstParams = new ArrayList<>();

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();

                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);

                // Connection, write and read timeouts are each 15, in the unit OkHttpHelper uses.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);

                okHttpHelper.setMethod("get");
                if (!cancelTask) {
                    // execute blocks this worker thread. The response is parsed here first, so
                    // non-JSON text throws before processStaticIpJson and ends in the timed-out
                    // alert below.
                    strResponse = okHttpHelper.execute();
                    JSONObject jsonObj = new JSONObject(strResponse);
                    // Called before the status check; processStaticIpJson updates the views on its
                    // own for any "ok" status and ignores every other status.
                    processStaticIpJson(strResponse, false);
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");
                        if (jsonObj.has("message")) {
                            this.message = jsonObj.getString("message");
                        }
                        // This is an exact, case-sensitive match, while processStaticIpJson
                        // compares with equalsIgnoreCase.
                        if (status.equals("ok")) {

                            ContentValues values = new ContentValues();
                            values.put("unique_id", url);
                            values.put("data", strResponse);
                            // Stored as epoch milliseconds in text form.
                            values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                            try {
                                // The cache write runs in its own transaction. A failure is only
                                // printed; it does not affect what the user sees.
                                dbConnect.getWritableDatabase().beginTransaction();
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                dbConnect.getWritableDatabase().endTransaction();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // The alert is posted only while the fragment is attached. The server
                            // message first goes through checkForTokenInvalidMsg.
                            if (isAdded())
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }

                    } else {
                        if (isAdded())
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, "Static ip page data fetch failed. Please try again");
                            }
                        });
                    }
                }
            } catch (final Exception e) {
                // Any failure ends here, whether network, JSON or a null data, and the user sees
                // the request-timed-out message.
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

    class GetStaticIpOfflineDataTask implements Runnable {
        /**
         * Reads the response cached under the same URL as GetStaticIpTask and applies it through
         * processStaticIpJson, so the screen can show the last known setting without a request.
         */
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }


        @Override
        public void run() {
            try {
                String url = "";
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.static_ip_api);
                url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity)  + "/" + data.device_id;

                // The query runs inside a transaction; on cancel the transaction ends without
                // being marked successful and nothing is applied.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{url});

                if (cancelTask) {
                    dbConnect.getWritableDatabase().endTransaction();
                    return;
                }
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
                // Only the first matching row is used; its "data" column holds the raw JSON stored
                // by GetStaticIpTask.
                if (c.getCount() > 0) {
                    c.moveToNext();
                    c.getString(c.getColumnIndex("insert_time"));
                    strResponse = c.getString(c.getColumnIndex("data"));
                    processStaticIpJson(strResponse,true);
                } else {
                    // Nothing cached: the loading label stays up and the details layout is hidden
                    // until an "ok" response arrives.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblStaticIpLoading.setVisibility(View.VISIBLE);
                            rytStaticIpDetails.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (Exception e) {
                // Unlike the network tasks, a failure here shows a toast rather than an alert
                // dialog.
                e.printStackTrace();
                if (isAdded())
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity,
                                res.getString(R.string.requestTimedOut));
                    }
                });
            }

        }
    }

    /**
     * Attached to ip_fourth. Any text change, including a programmatic setText made while it is
     * attached, marks the form as changed and colors Save.
     */
    protected TextWatcher lblTextWatcher = new TextWatcher() {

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

    };

    void saveStaticIp() {
        String ip = ip_fourth.getText().toString().trim();
        try{
            int ip_int = Integer.parseInt(ip);
            ip = ip_int+"";
        }catch (Exception e){

        }
        ip = (ip_first.getText().toString() + "." + ip_second.getText().toString() + "." + ip_third.getText().toString() + "." + ip);

        // With no connection only an alert is shown, and nothing is sent.
        if(!Utilities.haveInternet(thisActivity)){
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        }else{
            // A single-thread executor runs its tasks in order: first it posts the progress
            // dialog, then SetStaticIpTask runs. shutdown lets both queued tasks finish and then
            // frees the thread.
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ip_fourth.clearFocus();
                            MessageProgress.startLoading(thisActivity, "Saving...");
                        }
                    });
                }
            });
            exe.submit(new SetStaticIpTask(ip));
            exe.shutdown();
        }

    }

    boolean isValidIp(String ip){
        boolean isValid= false;
        try {
            if(!ip.equals("")) {
                if ((Integer.parseInt(ip.split("\\.")[3]) >= 2) && (Integer.parseInt(ip.split("\\.")[3]) <= 99)) {
                    isValid= true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isValid;

    }

    /*-------------------------------------------Set Static Ip-------------------------------*/


    class SetStaticIpTask implements Runnable {

        /**
         * ip is the joined four-octet address built by saveStaticIp.
         */
        String strResponse = "", status = "", message = "", api_command = "", mode = "", ip = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }
        SetStaticIpTask(String ip){
            this.ip = ip;


        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.static_ip_api);
                final String url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity)  + "/" + data.device_id;

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // is_enabled follows the switch, and static_ip is sent only when the switch is on;
                // otherwise an empty static_ip is sent.
                lstParams.add(new FormDataModel("is_enabled", enable_static_ip));
                if(enable_static_ip.equals("true")){
                    lstParams.add(new FormDataModel("static_ip", ip));
                }else{
                    lstParams.add(new FormDataModel("static_ip", ""));
                }


                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();

                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                // Besides the token, this request carries the app's device ID as a device_id
                // header.
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);

                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);

                // Uses PUT on the same URL that GetStaticIpTask reads with GET.
                okHttpHelper.setMethod("put");
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                    // The change flag is cleared as soon as any response body arrives, before its
                    // status is checked.
                    valueChanged = false;
                    JSONObject jsonObj = new JSONObject(strResponse);
                    // The PUT response goes through the same parser, so an "ok" response that
                    // carries static_ip and is_enabled refreshes isStaticIp, strStaticIp and the
                    // fields. The later back-arrow comparison then runs against the saved values.
                    processStaticIpJson(strResponse, false);
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");
                        if (jsonObj.has("message")) {
                            this.message = jsonObj.getString("message");
                        }
                        if (status.equals("ok")) {
                            // On the UI thread, the cached GET response for this URL is removed so
                            // an offline read will not show the old setting. The cached device
                            // details are then patched, and the saving panel replaces the form,
                            // with back and save hidden.
                            thisActivity.runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dbConnect.getWritableDatabase().beginTransaction();
                                        dbConnect.getWritableDatabase().execSQL("delete from tbl_OfflineCache where unique_id=?", new Object[]{url});
                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                        dbConnect.getWritableDatabase().endTransaction();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    //To Get updated response and save in DB
                                    SaveDeviceDetailsWithStaticIpOfflineTask(strResponse);

                                    MessageProgress.endLoading(thisActivity);
                                    layoutStaticIPSaving.setVisibility(View.VISIBLE);
                                    rytStaticIpDetails.setVisibility(View.GONE);
                                    frmBackArrow.setVisibility(View.GONE);
                                    lblSave.setVisibility(View.GONE);

                                    // Both the repeating update and its cancel are due 10 seconds
                                    // from now. The update switches the panel text to the
                                    // "applying" message, and the cancel stops any further repeats
                                    // and shuts this pool down.
                                    final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

                                    final ScheduledFuture<?> beepHandler =
                                            scheduler.scheduleAtFixedRate(new Runnable() {
                                                public void run() {
                                                    thisActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            MessageProgress.endLoading(thisActivity);
                                                            layoutStaticIPSaving.setVisibility(View.VISIBLE);
                                                            rytStaticIpDetails.setVisibility(View.GONE);
                                                            lblStaticIPSaving.setText(thisActivity.getResources().getString(R.string.applying_static_ip_settings));
                                                        }
                                                    });

                                                }
                                            }, 10, 10, TimeUnit.SECONDS);
                                    scheduler.schedule(new Runnable() {
                                        public void run() {
                                            beepHandler.cancel(true);
                                            scheduler.shutdown();

                                        }
                                    }, 10, TimeUnit.SECONDS);

                                    // After 45 seconds the panel is hidden, the form is restored
                                    // and the back-arrow handler runs. performClick calls the
                                    // listener even though the arrow is hidden, so the usual
                                    // change check decides whether to prompt or to pop the
                                    // fragment.
                                    final ScheduledExecutorService schedulerTwo = Executors.newScheduledThreadPool(1);

                                    final ScheduledFuture<?> beepHandlerTwo =
                                            schedulerTwo.scheduleAtFixedRate(new Runnable() {
                                                public void run() {
                                                    thisActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            valueChanged = false;
                                                            MessageProgress.endLoading(thisActivity);
                                                            layoutStaticIPSaving.setVisibility(View.GONE);
                                                            rytStaticIpDetails.setVisibility(View.VISIBLE);
                                                            frmBackArrow.performClick();

                                                        }
                                                    });

                                                }
                                            }, 45, 45, TimeUnit.SECONDS);
                                    // Shuts the second pool down after its 45-second update, so
                                    // the return to the previous screen happens once.
                                    schedulerTwo.schedule(new Runnable() {
                                        public void run() {
                                            beepHandlerTwo.cancel(true);
                                            schedulerTwo.shutdown();

                                        }
                                    }, 45, TimeUnit.SECONDS);
                                }
                            });


                        } else {
                            // For any status other than "ok", the progress dialog is dismissed and
                            // the server message is shown, if the fragment is still attached.
                            if (isAdded())
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }

                    } else {
                        // The response has no "status" key.
                        if (isAdded())
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, "Status not found");
                            }
                        });
                    }
                }
            } catch (final Exception e) {
                // Network, parsing and view errors all end the progress dialog and show the
                // request-timed-out message.
                e.printStackTrace();
                if (isAdded())
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Applies a static IP response, fetched or cached, only when its status is "ok" in any letter
     * case. Because it runs on worker threads, every view change is posted with runOnUiThread. A
     * parse failure switches HomeActivity to its offline screen.
     */
    void processStaticIpJson(String result,boolean offlineData) {
        String status = "", static_ip = "";
        boolean is_enabled = false;
        try {

            JSONObject obj = new JSONObject(result);
            if (obj.has("status")) {
                status = obj.getString("status");
            }

            if (status.equalsIgnoreCase("ok")) {


                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblStaticIpLoading.setVisibility(View.GONE);
                        rytStaticIpDetails.setVisibility(View.VISIBLE);
                    }
                });

                if (obj.has("static_ip")) {
                    static_ip = obj.getString("static_ip");
                }

                if (obj.has("is_enabled")) {
                    is_enabled = obj.getBoolean("is_enabled");
                }
                // Both stored copies of the address and the enabled flag become the new baseline
                // for change detection.
                str_static_ip = static_ip;
                strStaticIp = static_ip;
                isStaticIp = is_enabled;
                if(isAdded())
                {

                    final boolean finalIs_enabled = is_enabled;
                    final String finalStatic_ip = static_ip;
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalIs_enabled) {
                                switchOnStaticIp(true);
                                String last_digit = finalStatic_ip.split("\\.")[finalStatic_ip.split("\\.").length - 1];
                                ip_fourth.setText(last_digit);
                                ip_fourth.setSelection(last_digit.length() > 0 ? last_digit.length() : 0);
                            } else {
                                switchOnStaticIp(false);
                                String last_digit = finalStatic_ip.split("\\.")[finalStatic_ip.split("\\.").length - 1];
                                ip_fourth.setText(last_digit);
                                ip_fourth.setSelection(last_digit.length() > 0 ? last_digit.length() : 0);
                            }
                            // The switch gets its click listener only after a response has set its
                            // state, so the user cannot toggle it before the state is known.
                            imgEnableStaticIpSwitch.setOnClickListener(new OnClick());
                        }
                    });
                }
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the watcher before adding it keeps exactly one registration,
                        // however many responses are processed.
                        ip_fourth.removeTextChangedListener(lblTextWatcher);
                        ip_fourth.addTextChangedListener(lblTextWatcher);
                    }
                });


            }

        } catch (Exception e) {
            e.printStackTrace();
            if (isAdded())
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                }
            });
        }

    }

    /**
     * Runs on the UI thread from init. It builds data and the baseline values from the
     * device-details JSON, then fills all four octet fields and the switch.
     */
    void processstrDeviceResponse(String result) {

        try {
            String status = "";
            JSONObject obj = new JSONObject(result);
            if (obj.has("status")) {
                status = obj.getString("status");
            }

            if (status.equalsIgnoreCase("ok")) {
                if (obj.has("data")) {

                    JSONObject dataObj = obj.getJSONObject("data");

                    try {
                        // Every key here is required; if any is missing, getString or getBoolean
                        // throws, the inner catch logs it, and data is not built.
                        String device_id = dataObj.getString("device_id");
                        String device_name = dataObj.getString("device_name");
                        String device_type = dataObj.getString("device_type");
                        String last_seen = dataObj.getString("last_seen");
                        String user_id = dataObj.getString("user_id");
                        String static_ip = dataObj.getString("static_ip");
                        boolean isStaticIP = dataObj.getBoolean("isStaticIP");
                        isStaticIp = isStaticIP;
                        strStaticIp = static_ip;

                        data = new DeviceBean();
                        String mask = static_ip;
                        try {
                            mask = dataObj.getString("mask");
                        }catch(Exception e){

                        }
                        data.device_id = device_id;
                        data.device_name = device_name;
                        data.device_type = device_type;
                        data.last_seen = last_seen;
                        data.user_id = user_id;
                        lblDeviceName.setText(data.device_name);
                        str_static_ip = static_ip;
                        if(isAdded())
                        {

                            final boolean finalIs_enabled = isStaticIP;
                            final String finalStatic_ip = static_ip;
                            final String finalMask = mask;
                            // This already runs on the UI thread, so runOnUiThread executes the
                            // block at once. The fields are therefore set before the watcher is
                            // attached at the end, and loading does not count as a user change.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalIs_enabled) {
                                        switchOnStaticIp(true);
                                    } else {
                                        switchOnStaticIp(false);
                                    }
                                    // A mask with fewer than three dot-separated fields fills the
                                    // fields it has; the index error is swallowed.
                                    if(finalMask.length() >0) {
                                        try {
                                            ip_first.setText(finalMask.split("\\.")[0]);
                                            ip_second.setText(finalMask.split("\\.")[1]);
                                            ip_third.setText(finalMask.split("\\.")[2]);
                                        }catch (Exception e){

                                        }
                                    }

                                    String last_digit = finalStatic_ip.split("\\.")[finalStatic_ip.split("\\.").length - 1];
                                    ip_fourth.setText(last_digit);
                                    ip_fourth.setSelection(last_digit.length() > 0 ? last_digit.length() : 0);

                                    imgEnableStaticIpSwitch.setOnClickListener(new OnClick());
                                }
                            });
                        }

                    } catch (Exception e) {
                        Utilities.logI(e.getLocalizedMessage());
                    }
                    // The watcher is attached even if the inner parsing failed, as long as the
                    // status was "ok" and "data" was present.
                    ip_fourth.addTextChangedListener(lblTextWatcher);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("StaticIp processstrDeviceResponse : " + e.getLocalizedMessage());
        }

    }



    /**
     * Patches the cached device-details response, which is keyed by the get_device_details_api
     * URL, with the saved address and flag. It then stores the patched copy back, so offline views
     * of the device show the new setting. It runs on the UI thread from the save handler.
     */
    void SaveDeviceDetailsWithStaticIpOfflineTask(String staticIpResponse) {

        String status = "";

        String url = "", api_url = "", api_command = "";
        api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
        api_command = thisActivity.getResources().getString(R.string.get_device_details_api);
        url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity) + "/" + data.device_id;

        dbConnect.getWritableDatabase().beginTransaction();
        Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{url});

        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();
        // If no device details are cached yet, nothing is written.
        if (c.getCount() > 0) {
            c.moveToNext();
            String strResponse = c.getString(c.getColumnIndex("data"));

            try {

                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status")) {
                    status = obj.getString("status");
                }

                if (status.equalsIgnoreCase("ok")) {
                    if (obj.has("data")) {
                        JSONObject dataObj = obj.getJSONObject("data");

                        try
                        {
                            JSONObject jsonObjectstaticIpResponse = new JSONObject(staticIpResponse);
                            // getString turns a JSON boolean into "true" or "false". org.json's
                            // getBoolean accepts those strings, so processstrDeviceResponse can
                            // read isStaticIP back from this copy.
                            dataObj.put("ip_address", jsonObjectstaticIpResponse.getString("static_ip"));
                            dataObj.put("static_ip", jsonObjectstaticIpResponse.getString("static_ip"));
                            dataObj.put("isStaticIP",jsonObjectstaticIpResponse.getString("is_enabled"));
                            // The rebuilt wrapper has the same {status, data} shape that
                            // processstrDeviceResponse expects.
                            JSONObject jsonObjectnew = new JSONObject();
                            jsonObjectnew.put("status","ok");
                            jsonObjectnew.put("data",dataObj);

                            ContentValues values = new ContentValues();
                            values.put("unique_id", url);
                            values.put("data", jsonObjectnew.toString());
                            values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                            try {
                                dbConnect.getWritableDatabase().beginTransaction();
                                // The patched entry is written under the same device-details URL,
                                // replacing the older cached copy on conflict.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                dbConnect.getWritableDatabase().endTransaction();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        catch(Exception e)
                        {

                        }

                    }
                }
            }catch (Exception e){
                Utilities.logErrors("StaticIp SaveDeviceDetailsWithStaticIpOfflineTask : "+e.getLocalizedMessage());
            }

        }
        // The cursor is closed whether or not a row was found.
        c.close();

    }

    /**
     * A single listener for the back arrow, the Save label and the switch, dispatched by view id.
     */
    class OnClick implements View.OnClickListener {


        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    //Check current values with previous values.

                    String str_ip = ip_fourth.getText().toString().trim();
                    str_ip = (ip_first.getText().toString() + "." + ip_second.getText().toString() + "." + ip_third.getText().toString() + "." + str_ip);
                    // If the switch state differs from the saved state, there is a change. If both
                    // are on, the address text decides. If both are off, there is no change,
                    // whatever the octet field holds. This result replaces any value the text
                    // watcher set.
                    if(isStaticIp  == changedStaticIp){
                        if(isStaticIp){
                            if(!strStaticIp.equals(str_ip)){
                                valueChanged = true;
                            }
                            else
                            {
                                valueChanged = false;
                            }
                        }else{
                            valueChanged = false;
                        }
                    }else{
                        valueChanged = true;
                    }
                    if (valueChanged) {
                        // With changes, the user is asked to save or discard; otherwise the
                        // fragment is popped at once, and errors are ignored.
                        actionValuesChanged();
                    } else {
                        try {
                            thisActivity.getFragmentManager().popBackStack();
                        } catch (Exception e) {

                        }
                    }
                    break;

                case R.id.lblSave:
                    String ip = ip_fourth.getText().toString().trim();
                    // Leading zeros are removed before validation and comparison, so "050" is
                    // treated as "50".
                    ip = Utilities.trimNoofZeroOnStarting(ip);
                    ip = (ip_first.getText().toString() + "." + ip_second.getText().toString() + "." + ip_third.getText().toString() + "." + ip);
                    // With the switch on, an empty octet shows its own alert before the range
                    // check runs.
                    if(enable_static_ip.equals("true") && ip_fourth.getText().toString().length() == 0){
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.StaticIpEmpty));
                    }else if(enable_static_ip.equals("true") && !isValidIp(ip)){
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.staticip_validation));
                    }
                    else {
                        // With the switch off, the address is blanked for the comparison below.
                        if (!changedStaticIp) {
                            ip = "";
                        }
                        if (isStaticIp == changedStaticIp) {
                            if (isStaticIp) {
                                if (!strStaticIp.equals(ip)) {
                                    saveStaticIp();
                                }else{
                                    if(valueChanged){
                                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                                    }
                                }
                            }else
                            {
                                if(valueChanged){
                                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                                }
                            }
                        } else {

                            saveStaticIp();
                        }
                    }
                    break;
                case R.id.imgEnableStaticIpSwitch:
                    // A toggle counts as an edit. The stored tag, rather than enable_static_ip,
                    // picks the new position.
                    valueChanged = true;
                    if (view.getTag().toString().equals("selected")) {
                        switchOnStaticIp(false);
                    } else {
                        switchOnStaticIp(true);
                    }
                    enableSaveButton();
                    break;
            }
        }
    }


}
