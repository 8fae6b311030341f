/*
 * Shows a list of network devices and their open ports, fetched from a server API, and marks each
 * device as safe or not. On first creation, init shows a loading label and queues two tasks on one
 * background thread. The second task sends a GET request. Its JSON reply is parsed into device
 * beans, each named from the local device table, and showDeviceList then renders them on the UI
 * thread. The raw reply is also stored in an offline cache table keyed by the request URL, and the
 * offline task reads it back through the same parser. An "oldInstance" flag, put into the
 * arguments on pause, stops the fetch from running again when the view is rebuilt.
 */
package com.fenlalin.fragments.networkhealthdetails;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.adapters.networkhealth.IotPortSafetyAdapter;
import com.fenlalin.datamodels.networkhealth.IotSafetyDeviceBean;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class IotPortSafetyFragment extends Fragment {

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.rvIotPortSafetyDevices)
    RecyclerView rvIotPortSafetyDevices;

    @BindView(R.id.lblDeviceLoading)
    TextView lblDeviceLoading;

    @BindView(R.id.lnrDeviceList)
    LinearLayout lnrDeviceList;

    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;

    @BindView(R.id.lblSecurityIssuesCount)
    TextView lblSecurityIssuesCount;

    /**
     * Shared between the parser and the adapter: processIotPortSafetyListTaskJson clears and
     * refills it on each parse, and showDeviceList hands it to the adapter.
     */
    ArrayList<IotSafetyDeviceBean> lstDevicesBeen = new ArrayList<>();

   IotPortSafetyAdapter iotPortSafetyAdapter;

    LinearLayoutManager iotPortSafetyLayoutManager;
    Typeface font_avenir_next_regular;
    DatabaseConnection dbConnect;
    View v;
    private Unbinder unbinder;
    Activity thisActivity;
    Resources res;
    /**
     * Incremented during parsing once for each device whose "ports" array is non-empty.
     * showDeviceList uses it to pick the singular, plural or "none" warning text.
     */
    int securityIssuesCount = 0;

    /**
     * Passed to the adapter when the adapter is created in showDeviceList.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int state = msg.what;
            switch (state) {

            }
        }
    };
    String device_type ="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host activity must be a HomeActivity, since the cast gives this fragment the
        // activity's shared database connection; any other host throws ClassCastException.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        font_avenir_next_regular = Utilities.getTypeFace(thisActivity, "fonts/avenir_next_regular.ttf");
        // Reuses the view already inflated when the fragment's view is rebuilt, for example on
        // returning from the back stack, so the list shown earlier is kept.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_iot_port_safety_list, container, false);
        }

        // Binding must come before init, because init and the tasks it starts use the bound views.
        unbinder = ButterKnife.bind(this, v);

        // Colors the status and navigation bars only on Android 6.0 (API 23) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));

        }
        init(v);

        return v;
    }

    void init(View v) {
        getArgs();

        frmBackArrow.setOnClickListener(new OnClick());

        // The root view takes focus so that its key listener receives the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                // Reacts only to ACTION_DOWN, so one press of the back key triggers one click
                // rather than a second one on key up. Returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            frmBackArrow.performClick();
                            result = true;
                            break;
                        }
                    }
                }
                return result;
            }
        });
        // The fragment needs an arguments bundle here, or this line throws. Once onPause has set
        // "oldInstance", the fetch is skipped and the reused view keeps its list.
        if (!getArguments().containsKey("oldInstance")) {
            if (!Utilities.haveInternet(thisActivity)) {
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            } else {
                // A single-thread executor runs the tasks in the order they were submitted. The
                // loading label is therefore shown before the request starts, and shutdown lets
                // both queued tasks finish before the thread is released.
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblDeviceLoading.setVisibility(View.VISIBLE);
                                rvIotPortSafetyDevices.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                exe.submit(new IotPortSafetyListTask());
                exe.shutdown();

            }
        }
    }

    void getArgs() {
        if (getArguments() != null) {
        }
    }

    /**
     * Called from the background thread by the parser, so all view changes are posted to the UI
     * thread. Nothing is shown once the fragment is no longer added.
     */
    void showDeviceList(final ArrayList<IotSafetyDeviceBean> lstDeviceBeen) {
        Utilities.logE("lstDeviceBeen size: " + lstDeviceBeen.size());
        if (isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lnrDeviceList.setVisibility(View.VISIBLE);
                    lblDeviceLoading.setVisibility(View.GONE);
                    if (lstDeviceBeen.size() > 0) {
                        rvIotPortSafetyDevices.setVisibility(View.VISIBLE);
                        lblNoDevices.setVisibility(View.GONE);

                        // The first call creates the adapter and layout manager; later calls only
                        // swap the list and refresh it.
                        if (iotPortSafetyAdapter == null) {
                            iotPortSafetyAdapter = new IotPortSafetyAdapter(thisActivity, lstDeviceBeen, mHandler);
                            iotPortSafetyLayoutManager = new LinearLayoutManager(thisActivity);
                            iotPortSafetyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvIotPortSafetyDevices.setLayoutManager(iotPortSafetyLayoutManager);
                            rvIotPortSafetyDevices.setAdapter(iotPortSafetyAdapter);
                        } else {
                            iotPortSafetyAdapter.setNewList(lstDeviceBeen);
                            iotPortSafetyAdapter.notifyDataSetChanged();
                        }
                        rvIotPortSafetyDevices.setHasFixedSize(true);
                        // Example: a count of 1 gives "1 security warning found", 3 gives "3
                        // security warnings found", and 0 gives the no-warnings text.
                        if (securityIssuesCount==1) {
                            lblSecurityIssuesCount.setText(securityIssuesCount + " security warning found");
                        } else if (securityIssuesCount>1) {
                            lblSecurityIssuesCount.setText(securityIssuesCount + " security warnings found");
                        } else {
                            lblSecurityIssuesCount.setText("No security warnings found");
                        }

                    } else {
                        // An empty list shows the no-devices label instead. The loading label has
                        // already been hidden above.
                        rvIotPortSafetyDevices.setVisibility(View.GONE);
                        lblNoDevices.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the home activity's bottom bar while this screen is visible.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getArguments() != null) {
            // The arguments bundle stays with the fragment, so this flag makes the next
            // onCreateView skip the network fetch.
            getArguments().putBoolean("oldInstance", true);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs on the executor thread: it builds the request, blocks on the reply, parses it, and then
     * caches it.
     */
    class IotPortSafetyListTask implements Runnable {
        String strResponse = "";
        /**
         * Checked once, just before the request is sent.
         */
        boolean cancelTask = false;

        private void setCancel(boolean value) {
            cancelTask = value;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.get_iot_devices_api);
                // The URL is the server base, then the command, "/" and the device ID. The same
                // string is the cache key that the offline task looks up.
                String complete_url = api_url + api_command+"/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();

                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                lstHeaders.add(new FormDataModel("device_type", "android"));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");
                if (!cancelTask) {
                    // execute blocks this thread until a reply arrives. A timeout or other failure
                    // jumps to the outer catch and skips both parsing and caching.
                    strResponse = okHttpHelper.execute();

                    ContentValues values = new ContentValues();
                    values.put("unique_id", complete_url);
                    values.put("data", strResponse);
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));

                    // The reply is parsed before it is cached, so the list is posted without
                    // waiting on the database write.
                    processIotPortSafetyListTaskJson(strResponse);

                    // cache the response keyed by request url for offline use
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        // On a key conflict the old row is replaced, so one reply is kept per
                        // request URL, stamped with its insert time.
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                Utilities.logErrors("IotPortSafety unsecuredports API response timeout ");
                e.printStackTrace();
                // Any failure in building, sending or caching the request is reported as a
                // timed-out request.
                Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
            }
        }
    }

    /**
     * Reads the reply cached under the same URL key and passes it to the same parser. If no row
     * exists, it leaves the loading label showing.
     */
    class IotPortSafetyListOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;


        private void setCancel(boolean value) {
            cancelTask = value;
        }


        @Override
        public void run() {
            try {

                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.get_iot_devices_api);
                String unique_id = api_url + api_command +"/"+ ApplicationPreferences.getDeviceID(thisActivity);

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                // When cancelled, the transaction is ended without being marked successful and
                // nothing is parsed.
                if (cancelTask) {
                    dbConnect.getWritableDatabase().endTransaction();
                } else {
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();

                    // Only the first matching row is used. Its insert time is read but not kept.
                    if (c.getCount() > 0) {
                        c.moveToNext();
                        c.getString(c.getColumnIndex("insert_time"));
                        strResponse = c.getString(c.getColumnIndex("data"));

                        processIotPortSafetyListTaskJson(strResponse);

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblDeviceLoading.setVisibility(View.VISIBLE);
                                rvIotPortSafetyDevices.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (isAdded()) {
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

    /**
     * Expects a reply of the form
     * {"status":"ok","data":{"devices":[{"device_id","ip_address","ports":[...]}]}}. A status
     * other than "ok" shows nothing, a missing status shows a toast, and malformed JSON shows the
     * timed-out alert.
     */
    void processIotPortSafetyListTaskJson(String strResponse) {
        try {
            // Cleared first so that a repeated parse replaces the list instead of appending to it.
            lstDevicesBeen.clear();
            JSONObject jsonObj = new JSONObject(strResponse);
            if (jsonObj.has("status")) {
                String status = jsonObj.getString("status");
                Utilities.logI("IotPortSafety : status " + status + "  isOffline : ");

                if (status.equals("ok")) {
                    if (jsonObj.has("data") && jsonObj.getJSONObject("data").has("devices")) {
                        JSONArray devicesArr = jsonObj.getJSONObject("data").getJSONArray("devices");
                        for (int i = 0; i < devicesArr.length(); i++) {
                            // Each device is parsed in its own try block. A device without
                            // device_id is dropped, while a missing ip_address or ports only
                            // leaves that field at the bean's default.
                            try {
                                IotSafetyDeviceBean data = new IotSafetyDeviceBean();
                                data.device_id = devicesArr.getJSONObject(i).getString("device_id");
                                // Each lookup runs a database query on this background thread.
                                data.host_name = getDeviceName(devicesArr.getJSONObject(i).getString("device_id"));

                                try {
                                    data.ip_address = devicesArr.getJSONObject(i).getString("ip_address");
                                }catch (Exception e) {}

                                // a device with any open ports counts as a security warning
                                try {
                                    JSONArray jsonArrayPorts = devicesArr.getJSONObject(i).getJSONArray("ports");
                                    data.ports = devicesArr.getJSONObject(i).getJSONArray("ports").toString();
                                    // Example: ports [22,80] gives safe=false and adds 1 to the
                                    // count, while ports [] gives safe=true.
                                    if (jsonArrayPorts.length()>0) {
                                        data.safe = false;
                                        securityIssuesCount++;
                                    } else {
                                        data.safe = true;
                                    }
                                }catch (Exception e) {}


                                lstDevicesBeen.add(data);
                            } catch (Exception e) {
                            }
                        }
                    }


                    // Reached for every "ok" status, even without data or devices, in which case
                    // the empty list shows the no-devices label.
                    showDeviceList(lstDevicesBeen);

                }
            } else {
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, "Status not found");
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isAdded()) {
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
     * Looks up the name in tbl_DevicesList. If several rows match, the last row read wins, and if
     * none match the result is an empty string.
     */
    String getDeviceName(String device_id) {
        String deviceName = "";
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cd = dbConnect.getWritableDatabase().rawQuery("select * from tbl_DevicesList where device_id = ? ", new String[]{device_id});
        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();
        if (cd.getCount()>0) {
            for (int i = 0; i < cd.getCount(); i++) {
                cd.moveToNext();
                deviceName = cd.getString(cd.getColumnIndex("device_name"));
            }
        }
        cd.close();
        return deviceName;
    }

    /**
     * The back arrow pops this fragment off the activity's back stack. The back key reaches this
     * handler through performClick.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;

            }
        }
    }

}
