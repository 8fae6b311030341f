/*
 * Shows a screen that acknowledges a completed firmware update and, when the user taps OK, tells
 * the server the notification is handled. onCreateView stores the activity, its resources, the
 * database connection and the entry time, then init reads the notification bean from the arguments
 * and blocks the back key. Every later handler reads those fields, so onCreateView must run first.
 * The OK tap queues a loading indicator, a FirmwareUpdateDoneTask and the indicator's removal on
 * one background thread, and starts a GetFirmWareVersionTask on another. When the server answers
 * with status ok, NotificationListOfflineDataTask deletes the same notification from the JSON list
 * cached in SQLite, and the fragment pops itself off the back stack.
 */
package com.fenlalin.fragments.notification_details;

import android.annotation.TargetApi;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.datamodels.notificationlist.FwUpdateCompletedNotificationBean;
import com.fenlalin.tasks.GetFirmWareVersionTask;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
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

public class SoftwareUpdatedFragment extends Fragment {

    /**
     * Set in onCreateView and read by the click handler and by both tasks, including from
     * background threads.
     */
    Activity thisActivity;
    Resources res;
    /**
     * Taken from HomeActivity, so the cast in onCreateView throws ClassCastException if another
     * activity hosts this fragment.
     */
    DatabaseConnection dbConnect;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblOk)
    TextView lblOk;


    /**
     * Wall-clock milliseconds when the view was created, compared with the current time before a
     * back-arrow tap is honoured.
     */
    long fragment_enter_time = 0;
    View rootView;
    Unbinder unbinder;

    /**
     * The notification being acknowledged; it stays null unless the arguments carry a data entry.
     */
    FwUpdateCompletedNotificationBean data;

    public SoftwareUpdatedFragment() {
// Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) this.thisActivity).dbConnect;
        fragment_enter_time = System.currentTimeMillis();

        // The layout is inflated only once per fragment instance, so a recreated view reuses the
        // same hierarchy and only the fields are bound again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_software_updated, container, false);
        }
        // Binding must come before init, which uses frmBackArrow and lblOk.
        unbinder = ButterKnife.bind(this, rootView);
// status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        ((HomeActivity) this.thisActivity).frmBottomBar.setVisibility(View.GONE); //hides bottom navigation bar
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View rootView) {
        // Both views share one handler class, which branches on the id of the clicked view.
        frmBackArrow.setOnClickListener(new OnClick());
        lblOk.setOnClickListener(new OnClick());
// hide back arrow
        frmBackArrow.setVisibility(View.GONE);

        // Arguments are optional; data is filled only when they hold a serialized bean under the
        // key data.
        if (getArguments() != null) {
            if (getArguments().containsKey("data")) {
                data = (FwUpdateCompletedNotificationBean) getArguments().getSerializable("data");
            }
        }

        // The root view must be focusable and focused to receive key events, which is how the back
        // key gets intercepted.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true for the down event of the back key consumes it, so the user
                // leaves only through OK. Every other key and action is reported as unhandled.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
// consume the back key
                        return true;
                    }
                }
                return false;
            }
        });
    }



///////////////////////////////////////////////////////////////////////////////////////////////////////////////
// On Click listener
/////////////////////////////////////////////////////////////////////////////////////////////////////////////
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // A new single-thread executor per click runs its tasks strictly in submission order.
            // The loading indicator therefore starts before the network call and ends only after
            // it finishes.
            ExecutorService exe = Executors.newSingleThreadExecutor();

            switch (view.getId()) {
                case R.id.frmBackArrow:
                    // Pops the back stack only when Utilities.canEnableBackPress accepts the entry
                    // time and the current time; otherwise the tap is ignored.
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())) {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    else {
                        return; // nothing
                    }
                    break;
                case R.id.lblOk:
                    // Without a connection an alert is shown and nothing is queued.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, "Loading");
                        }
                    });
                    // Runs to completion on the executor thread, so the endLoading task queued
                    // next waits for the whole request and its response handling.
                    exe.submit(new FirmwareUpdateDoneTask(data));
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    // shutdown refuses new submissions but lets the three queued tasks finish.
                    exe.shutdown();
                    try {
                        // A second executor makes the firmware version task run alongside the
                        // queue above rather than after it. Any exception from submitting it is
                        // swallowed.
                        ExecutorService exe1 = Executors.newSingleThreadExecutor(); // should be a single thread
                        exe1.submit(new GetFirmWareVersionTask(thisActivity.getApplicationContext()));
                        exe1.shutdown();
                    } catch (Exception ex) {

                    }
                    break;
                default:
                    break;
            }
        }
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Service Tasks
////////////////////////////////////////////////////////////////////////////////////////////////////////////


// Firmware update completed task
    class FirmwareUpdateDoneTask implements Runnable {
        /**
         * These are fields rather than locals so the UI-thread runnables below can read message
         * after run assigns it.
         */
        String strResponse = "", status = "", message = "", api_command = "";
        FwUpdateCompletedNotificationBean fwUpdateCompletedNotificationBean;

        FirmwareUpdateDoneTask(FwUpdateCompletedNotificationBean fwUpdateCompletedNotificationBean ) {
            this.fwUpdateCompletedNotificationBean = fwUpdateCompletedNotificationBean;
        }

        @Override
        public void run() {
            try {
                // The endpoint is the server URL, then the command, then a slash and the stored
                // device id.
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.fw_update_completed_notifications_api);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // Uses request_id, falling back to _id when request_id is empty. For example,
                // request_id "" and _id "n7" sends request_id=n7.
                String str_id = fwUpdateCompletedNotificationBean.request_id;
                if (str_id.length() == 0) str_id = fwUpdateCompletedNotificationBean._id;
                lstParams.add(new FormDataModel("request_id", str_id ));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // Authorization carries the stored token and device_id carries the stored device
                // id, both read from ApplicationPreferences.
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // All three timeouts are 15, in the unit OkHttpHelper expects.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                // The request is a DELETE with the id as form data, and execute returns the body
                // as a string on this background thread.
                okHttpHelper.setMethod("delete");
                strResponse = okHttpHelper.execute();

                // A response that is not a JSON object throws here and ends in the catch below,
                // which shows the timed-out toast.
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    // Only status ok counts as success. Any other status shows the server message
                    // after Utilities.checkForTokenInvalidMsg has processed it.
                    if (status.equals("ok")) {
                        // UI work is posted to the main thread because this code runs on the
                        // executor thread. The cache cleanup goes to yet another executor, so the
                        // database is not touched on the UI thread and the pop does not wait for
                        // it.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
// remove this notification from the offline cache in background.
                                ExecutorService exe = Executors.newSingleThreadExecutor();
                                exe.submit(new NotificationListOfflineDataTask());
                                exe.shutdown();
                                thisActivity.getFragmentManager().popBackStack();
                            }
                        });
                    }
                    else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                }
                else {
                    // A response without a status field is treated as a failed update.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, "Firmware update failed. Please try again");
                        }
                    });
                }
            } catch (Exception ex) {
                // Network failures, timeouts and JSON errors all end here and show the same
                // request-timed-out message.
                ex.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * JSONArray.remove, used below, exists only from API 19 (KitKat), which this annotation
     * declares.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";

        @Override
        public void run() {
            // Declared outside the try so finally can close it whatever fails.
            Cursor c = null;
            try {
                // The cached row is keyed by the pending-notifications API command string, the
                // same value written back below.
                String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);
                dbConnect.getWritableDatabase().beginTransaction();
                c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
                // An empty result leaves the cache untouched. Otherwise only the first row is
                // read, because moveToNext moves from before the first row onto it.
                if (c.getCount() > 0) {
                    c.moveToNext();
                    strResponse = c.getString(c.getColumnIndex("data"));
                    JSONObject jsonObj = new JSONObject(strResponse);
                    // The cache is expected to look like {status: ok, data: [{key: type, value:
                    // [notification, ...]}]}. Only the group whose key equals the notification's
                    // type is searched.
                    if (jsonObj.has("status") && jsonObj.getString("status").equals("ok")) {
                        if (jsonObj.has("data")) {
                            JSONArray jsonData = jsonObj.getJSONArray("data");
                        for (int i = 0; i< jsonData.length(); i++) {
                            JSONObject tempJsonObj = jsonData.getJSONObject(i);
                            if (tempJsonObj.has("key")) {
                                String type = tempJsonObj.getString("key");
                                if (type.equals(data.type)) {
                                    JSONArray jsonArray = tempJsonObj.getJSONArray("value");
                                     for (int k = 0; k < jsonArray.length(); k++) {
                                         JSONObject jsonObject = jsonArray.getJSONObject(k);
                                         String str_reqId;
                                         // The target id is chosen as in FirmwareUpdateDoneTask:
                                         // request_id, or _id when request_id is empty.
                                         if (data.request_id.length() == 0) {
                                             str_reqId = data._id;
                                         }
                                         else {
                                             str_reqId = data.request_id;
                                         }
                                         // existingid becomes the entry's request_id, or its _id
                                         // when request_id is missing or empty. When neither
                                         // exists it stays an empty string.
                                         String existingid = null;
                                         try {
                                             existingid = "";
                                             existingid = jsonObject.getString("request_id");
                                         } catch (Exception ex ) {}
                                         try {
                                             if (existingid.equals("")) existingid = jsonObject.getString("_id");
                                         } catch (Exception ex) {}

                                         // A match removes the entry in place. Because jsonArray
                                         // is part of jsonObj, serialising jsonObj below writes
                                         // the list without that entry.
                                         if (existingid.equals(str_reqId)) { //removing existing value
                                             jsonArray.remove(k);
                                             ContentValues values = new ContentValues();
                                             values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                             values.put("data", "" + jsonObj);
                                             // insert_time is set to the current time in
                                             // milliseconds on each rewrite.
                                             values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                             try {
                                                 dbConnect.getWritableDatabase().beginTransaction();
                                                 // CONFLICT_REPLACE overwrites any existing row that
                                                 // collides on a unique constraint instead of failing
                                                 // the insert.
                                                 dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                                 dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                 dbConnect.getWritableDatabase().endTransaction();
                                             } catch (Exception ex) {
                                                 // A failed write is only logged, and the loop
                                                 // continues with the next entry.
                                                 ex.printStackTrace();
                                             }
                                         }
                                     }
                                }
                            }
                        }
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The cursor is closed whether the search finished or threw.
                if (c != null) c.close();
            }

        }
    }
}
