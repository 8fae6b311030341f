/*
 * Shows the devices on the local network, lets the user pick one to prioritize, and sends that
 * choice to the server. onCreateView inflates and binds the layout, and init wires the back and
 * save actions. On the first creation only, init runs GetServiceQualitySettingsTask on a
 * background executor; it GETs the settings, parses them into lstPrioritizeDeviceBean and
 * selectedPrioritizeDeviceBean, caches the raw response in tbl_OfflineCache keyed by the request
 * URL, and shows the list on the UI thread. A pick in the adapter reaches mHandler, which stores
 * the bean and clicks Save. SavePrioritizedDevicesTask then PUTs the choice, and on success
 * refreshes network data and pops the back stack. GetServiceQualitySettingsOfflineDataTask reads
 * the cached row for the same URL and feeds it to the same parser.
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
import com.fenlalin.adapters.networkhealth.PrioritizeAdapter;
import com.fenlalin.datamodels.networkhealth.PrioritizeDeviceBean;
import com.fenlalin.tasks.GetNetworkOfflineDataInsertTask;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.Constants;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment must be hosted by HomeActivity: onCreateView casts the activity to read its
 * dbConnect, and several error paths cast it to call displayOfflineFragment.
 */
public class PrioritizeFragment extends Fragment {
    /**
     * Root view kept across view recreations; it is inflated only while null, so a return from the
     * back stack reuses the same hierarchy and list.
     */
    View v;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lnrDeviceList)
    LinearLayout lnrDeviceList;
    @BindView(R.id.lblDeviceLoading)
    TextView lblDeviceLoading;
    @BindView(R.id.rvDevices)
    RecyclerView rvDevices;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;
    @BindView(R.id.lblSave)
    TextView lblSave;
    private Unbinder unbinder;
    Activity thisActivity;
    Resources res;
    Typeface font_avenir_next_regular;
    /**
     * Shared between the parser, which runs on an executor thread, and the adapter, which shows
     * it. The parser clears and refills this same instance, and whenever the response has data its
     * first entry is the "No device prioritized" placeholder.
     */
    ArrayList<PrioritizeDeviceBean> lstPrioritizeDeviceBean = new ArrayList<PrioritizeDeviceBean>();
    /**
     * The bean sent on Save. The parser sets it to the flagged device, or to the placeholder when
     * none is flagged, and mHandler replaces it when the user picks a row.
     */
    PrioritizeDeviceBean selectedPrioritizeDeviceBean;
    /**
     * Borrowed from HomeActivity; the online task writes the cache through it and the offline task
     * reads it.
     */
    DatabaseConnection dbConnect;
    PrioritizeAdapter prioritizeAdapter;
    LinearLayoutManager prioritizeLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        font_avenir_next_regular = Utilities.getTypeFace(thisActivity, "fonts/avenir_next_regular.ttf");
        // Inflating only once keeps the views, adapter and scroll state when the fragment comes
        // back from the back stack.
        if (v == null) {
            v = inflater.inflate(com.fenlalin.R.layout.fragment_prioritize, container, false);
        }
        // Rebinding on every view creation keeps the @BindView fields pointing into v.
        unbinder = ButterKnife.bind(this, v);
        // On M and later the status and navigation bars are recoloured;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to paint these colours.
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
        getArgs(); // fetching arguments passed to fragment

        // Both click targets share the OnClick class, which dispatches on the view id.
        frmBackArrow.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());

        // The root must be focusable and focused to receive key events. The listener reacts only
        // on ACTION_DOWN, so one back press fires once, and it routes back through the arrow's
        // click so both paths pop the back stack.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            frmBackArrow.performClick();
                            return true;
                        default:
                            break;
                    }
                }
                // Returning false for other keys lets them reach other handlers.
                return false;
            }
        });

        // For checking old instance
        if (!getArguments().containsKey("oldInstance")) {
            // onPause writes "oldInstance" into the arguments, so this fetch runs only the first
            // time the view is built; later the kept list is shown without reloading. Arguments
            // must be set when the fragment is created, because containsKey is called on them
            // directly.
            if (!Utilities.haveInternet(thisActivity)) {
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            } else {
                // A single-thread executor runs its tasks in submission order, so the switch to
                // the loading label is posted before the request starts. shutdown accepts no new
                // tasks but lets the queued ones finish.
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblDeviceLoading.setVisibility(View.VISIBLE);
                                lnrDeviceList.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                exe.submit(new GetServiceQualitySettingsTask());
                exe.shutdown();
            }
        }
    }

    void getArgs() {
        if (getArguments() != null) {
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. It
     * is passed to PrioritizeAdapter.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Device selected in the adapter: save it right away
                case Constants.PRIORITIZE_CHECK:
                    // For PRIORITIZE_CHECK, msg.obj must be a Bundle whose serializable "data"
                    // entry is a PrioritizeDeviceBean; other what values are ignored.
                    Bundle b = (Bundle) msg.obj;
                    selectedPrioritizeDeviceBean = (PrioritizeDeviceBean) b.getSerializable("data");
                    // Clicking Save reuses its whole path, including the internet check, so a pick
                    // is sent at once with no separate confirm step.
                    lblSave.performClick();
                    break;
            }
        }
    };

    /**
     * The parameter shadows the field; both callers pass the field itself. Any thread may call
     * this, since the views are changed on the UI thread, and nothing happens once the fragment is
     * no longer added.
     */
    void showPrioritizeBeanList(final ArrayList<PrioritizeDeviceBean> lstPrioritizeDeviceBean) {
        Utilities.logE("lstPrioritizeDeviceBean size: " + lstPrioritizeDeviceBean.size());
        if (isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lnrDeviceList.setVisibility(View.VISIBLE);
                    lblDeviceLoading.setVisibility(View.GONE);
                    if (lstPrioritizeDeviceBean.size() > 0) {
                        rvDevices.setVisibility(View.VISIBLE);
                        lblNoDevices.setVisibility(View.GONE);
                        // The adapter and layout manager are built on the first call only; later
                        // calls hand the adapter the new list and redraw it.
                        if (prioritizeAdapter == null) {
                            prioritizeAdapter = new PrioritizeAdapter(thisActivity, lstPrioritizeDeviceBean, mHandler);
                            prioritizeLayoutManager = new LinearLayoutManager(thisActivity);
                            prioritizeLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvDevices.setLayoutManager(prioritizeLayoutManager);
                            rvDevices.setAdapter(prioritizeAdapter);
                        } else {
                            prioritizeAdapter.setNewList(lstPrioritizeDeviceBean);
                            prioritizeAdapter.notifyDataSetChanged();
                        }
                        rvDevices.setHasFixedSize(true);
                        // This code already runs on the UI thread, so runOnUiThread runs the block
                        // at once; list clicks are enabled only after the adapter holds data.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (prioritizeAdapter != null) {
                                    prioritizeAdapter.setListClickEnabled(true);
                                }
                            }
                        });
                    } else {
                        // Reached only when the status is "ok" but the response has no "data" key,
                        // because with data the placeholder makes the list non-empty.
                        rvDevices.setVisibility(View.GONE);
                        lblNoDevices.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // HomeActivity's bottom bar is hidden while this screen is shown.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks this instance so init skips the network fetch when the view is recreated.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblSave:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    } else {
                        // Loading start, the PUT, and loading end run in this order on one
                        // background thread; endLoading runs once the save task's run has
                        // returned.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, "Saving");
                            }
                        });
                        // The bean is read at click time. If nothing has been parsed or picked yet
                        // it is null, and run then throws on is_prioritized, which its catch turns
                        // into the timed-out alert.
                        exe.submit(new SavePrioritizedDevicesTask(selectedPrioritizeDeviceBean));
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        exe.shutdown();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fetches the current service quality settings once, parses them into the shared list, and
     * caches the raw response for offline use.
     */
    class GetServiceQualitySettingsTask implements Runnable {
        String strResponse = "";
        /**
         * Checked only once, just before the request is sent.
         */
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.service_quality_settings_api);
                // Server URL + command + "/" + device ID. This same string is the cache key, so
                // the offline task must build it the same way to find the row.
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                lstHeaders.add(new FormDataModel("device_type", "android"));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Each of the three timeouts is set to 15, a shorter read timeout than the save
                // request uses.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");

                if (!cancelTask) {
                    strResponse = okHttpHelper.execute(); // execute the request
                    // Parsing runs before the cache write, so the list appears first. The parser
                    // catches its own exceptions, so any response that came back, even one with an
                    // error status, is still cached.
                    ContentValues values = new ContentValues();
                    values.put("unique_id", complete_url);
                    values.put("data", strResponse);
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    // parsing the json response
                    processGetServiceQualitySettingsTaskJson(strResponse);
                    try {
                        // CONFLICT_REPLACE deletes a conflicting row before inserting, so if
                        // unique_id carries a unique constraint each URL keeps only its latest
                        // response. A failed cache write is only logged.
                        dbConnect.getWritableDatabase().beginTransaction();
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Any exception while building or executing the request, such as a timeout,
                // switches HomeActivity to its offline fragment, and nothing is cached.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Switching to offline mode
                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                    }
                });
            }
        }
    }

    /**
     * Called from the executor threads of both fetch tasks. It clears the shared list first, so a
     * failed parse leaves it partly filled and not shown.
     */
    void processGetServiceQualitySettingsTaskJson(String strResponse) {
        try {
            lstPrioritizeDeviceBean.clear();
            JSONObject jsonObj = new JSONObject(strResponse);
            if (jsonObj.has("status")) {
                if (jsonObj.getString("status").equals("ok")) {
                    if (jsonObj.has("data")) {
                        // Add "No Device prioritized"
                        PrioritizeDeviceBean noDeviceBean = new PrioritizeDeviceBean();
                        noDeviceBean.is_prioritized = false;
                        noDeviceBean.device_name = "No device prioritized";
                        noDeviceBean.device_id = "no_device_prioritized";
                        lstPrioritizeDeviceBean.add(noDeviceBean);

                        // Holds the 1-based array index of the last flagged device, and 0 when
                        // none is flagged. For example, devices [A false, B true] give i = 1, so
                        // the value is 2 and B becomes selected. Skipped entries still count
                        // toward the index, so it is only compared with 0.
                        int isAnyProDevice = 0;
                        if (jsonObj.getJSONObject("data").has("devices")) {
                            JSONArray priorArr = jsonObj.getJSONObject("data").getJSONArray("devices");
                            for (int i = 0; i < priorArr.length(); i++) {
                                PrioritizeDeviceBean deviceBean = new PrioritizeDeviceBean();
                                // Entries with an empty device_id or device_name are left out. A
                                // missing key throws JSONException, which the outer catch turns
                                // into the timed-out alert.
                                if (priorArr.getJSONObject(i).getString("device_id").length() > 0
                                        && priorArr.getJSONObject(i).getString("device_name").length() > 0) {
                                    deviceBean.device_id = priorArr.getJSONObject(i).getString("device_id");
                                    deviceBean.device_name = priorArr.getJSONObject(i).getString("device_name");
                                    deviceBean.is_prioritized = priorArr.getJSONObject(i).getBoolean("is_prioritized");
                                    if (deviceBean.is_prioritized) {
                                        // When several devices are flagged, the last one becomes
                                        // the selection, though each stays flagged in the list.
                                        isAnyProDevice = i + 1;
                                        selectedPrioritizeDeviceBean = deviceBean;
                                    }
                                    lstPrioritizeDeviceBean.add(deviceBean);
                                }
                            }
                        }
                        // If not any prioritized device found, then select "No device prioritized"
                        if (isAnyProDevice == 0) {
                            // The placeholder is marked only when no device is flagged.
                            // selectedPrioritizeDeviceBean is set to it in that case.
                            lstPrioritizeDeviceBean.get(0).is_prioritized = true;
                            selectedPrioritizeDeviceBean = lstPrioritizeDeviceBean.get(0);
                        } else {
                            // Clears the placeholder's flag so that it and a real device are not
                            // both shown as selected.
                            lstPrioritizeDeviceBean.get(0).is_prioritized = false;
                        }
                    }
                    // Runs for any "ok" status; a response without "data" leaves the list empty
                    // and shows the no-devices label.
                    showPrioritizeBeanList(lstPrioritizeDeviceBean);
                } else {
                    // "device not reachable" switches to the offline fragment, and any other
                    // server message is shown as an alert after passing through
                    // checkForTokenInvalidMsg; a missing message becomes an empty string.
                    final String message = jsonObj.has("message") ? jsonObj.getString("message") : "";
                    if (isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (message.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            }
                        });
                    }
                }
            } else {
                // A response with no "status" key only gets a toast, and the list stays on its
                // loading label.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, "Status not found");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A response that is not JSON, such as an empty string, lands here and shows the
            // timed-out alert.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                }
            });
        }
    }

    /**
     * Sends the chosen prioritized device to the server as a form PUT, then refreshes the cached
     * network data and leaves the screen on success.
     */
    class SavePrioritizedDevicesTask implements Runnable {
        String strResponse = "";
        /**
         * Written on the executor thread and read later by the UI runnables below.
         */
        String status = "", message = "";
        PrioritizeDeviceBean prioritizeDeviceBean;
        String api_command = "";
        boolean cancelTask = false;

        public SavePrioritizedDevicesTask(PrioritizeDeviceBean prioritizeDeviceBean) {
            this.prioritizeDeviceBean = prioritizeDeviceBean;
        }

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.service_quality_settings_api);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // Only a flagged real device sends its id and name with enabled "true". The
                // placeholder, found by its device_name text rather than its device_id, and any
                // unflagged bean both send empty values with enabled "false", which clears the
                // priority.
                if (prioritizeDeviceBean.is_prioritized) {
                    if (prioritizeDeviceBean.device_name.equals("No device prioritized")) {
                        lstParams.add(new FormDataModel("client_device_id", ""));
                        lstParams.add(new FormDataModel("name", ""));
                        lstParams.add(new FormDataModel("enabled", "false"));
                    } else {
                        lstParams.add(new FormDataModel("client_device_id", prioritizeDeviceBean.device_id));
                        lstParams.add(new FormDataModel("name", prioritizeDeviceBean.device_name));
                        lstParams.add(new FormDataModel("enabled", "true"));
                    }
                } else {
                    lstParams.add(new FormDataModel("client_device_id", ""));
                    lstParams.add(new FormDataModel("name", ""));
                    lstParams.add(new FormDataModel("enabled", "false"));
                }

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                // This request sends only these two headers, without the app_version, device_type
                // and device_id headers of the GET.
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Connect and read wait up to 60 while write keeps 15, giving the server longer to
                // apply the change than the GET allows.
                okHttpHelper.setConnectionTimeout(60);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(60);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                // Form body and PUT method, sent to the same URL the settings were read from.
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute(); // execute the request
                    // A response that is not JSON throws here and goes to the catch below.
                    final JSONObject jsonObj = new JSONObject(strResponse);
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");
                        if (jsonObj.has("message")) {
                            message = jsonObj.getString("message");
                        }
                        if (status.equals("ok") == true) {
                            /*Successful status*/
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ExecutorService exe = Executors.newSingleThreadExecutor();
                                    exe.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.startLoading(thisActivity, "Loading");
                                        }
                                    });
                                    exe.submit(new GetNetworkOfflineDataInsertTask(thisActivity, dbConnect));
                                    exe.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.endLoading(thisActivity);
                                            thisActivity.getFragmentManager().popBackStack();
                                        }
                                    });
                                    exe.shutdown();
                                }
                            });
                        } else {
                            // A non-"ok" status shows the server message, empty when the response
                            // had none, after checkForTokenInvalidMsg.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A response without "status" gets this fixed retry message.
                                Utilities.showAlert(thisActivity, "Prioritized device failed. Please try again");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The alert is skipped once the fragment has been removed, for example after the
                // user left during the request.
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
     * Offline counterpart of GetServiceQualitySettingsTask: it reads the cached response for the
     * same URL and passes it to the same parser, so cached data is shown exactly as live data.
     */
    class GetServiceQualitySettingsOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                // Table details
                // tbl_OfflineCache table
                // Column Details:
                // unique_id - text (Source api url that identifies this cached response)
                // insert_time - text (Date added as string milliseconds from 1970)
                // data - text (Raw json string)
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.service_quality_settings_api);
                String unique_id = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // The query runs inside a transaction. On cancel the transaction ends without
                // being marked successful and the cursor is not read.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                if (cancelTask) {
                    dbConnect.getWritableDatabase().endTransaction();
                } else {
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();

                    // Only the first matching row is used. moveToNext moves the cursor from before
                    // the first row onto it.
                    if (cursor.getCount() > 0) // Offline data available for the request
                    {
                        cursor.moveToNext();
                        cursor.getString(cursor.getColumnIndex("insert_time"));
                        // The raw JSON stored by the online task goes through the same parser,
                        // including its error and offline branches.
                        strResponse = cursor.getString(cursor.getColumnIndex("data"));
                        // parsing the json response
                        processGetServiceQualitySettingsTaskJson(strResponse);
                    } else // No cached data available for showing
                    {
                        // With no cached row, the loading label stays visible and the list is
                        // hidden.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblDeviceLoading.setVisibility(View.VISIBLE);
                                rvDevices.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any database or cursor error, such as a missing column, shows the timed-out text
                // as a toast rather than an alert.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }
}
