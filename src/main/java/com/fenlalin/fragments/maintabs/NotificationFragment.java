/*
 * Loads pending notifications for the current device and shows them as a RecyclerView list, first
 * from a locally cached copy and then from the server. The view setup hands off to init, which
 * queues work on a single-thread executor, so the cached read, an optional user-table fill and the
 * network fetch run one after another in that order. Both the cache task and the network task feed
 * the same synchronized parser, which rebuilds the shared bean list and posts a snapshot of it to
 * the UI thread. A successful network response is also written to tbl_OfflineCache, a broadcast
 * received while resumed starts another fetch, and timeouts are retried a limited number of times
 * before an alert is shown.
 */
package com.fenlalin.fragments.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.fenlalin.adapters.notificationscreen.NotificationsAdapter;
import com.fenlalin.datamodels.notificationlist.EmptySpaceBean;
import com.fenlalin.datamodels.notificationlist.FwUpdateCompletedNotificationBean;
import com.fenlalin.datamodels.notificationlist.FwUpdateConfirmationNotificationBean;
import com.fenlalin.datamodels.notificationlist.PendingBedtimeExtensionRequestBean;
import com.fenlalin.datamodels.notificationlist.PendingClientRequestsBean;
import com.fenlalin.datamodels.notificationlist.PendingHomeworkTimeEndRequestBean;
import com.fenlalin.datamodels.notificationlist.PendingHomeworkUrlAddRequestBean;
import com.fenlalin.datamodels.notificationlist.PendingIntrusionDetectionNotificationBean;
import com.fenlalin.datamodels.notificationlist.PendingMalwareNotificationBean;
import com.fenlalin.datamodels.notificationlist.PendingSiteAccessRequestsBean;
import com.fenlalin.datamodels.notificationlist.PendingUnpauseRequestBean;
import com.fenlalin.datamodels.notificationlist.UnsecuredPortDetectionNotificationBean;
import com.fenlalin.tasks.UserListDbInsertTask;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.fenlalin.utils.Utilities.logI;

/**
 * Parsing runs on worker threads while rendering runs on the UI thread, so the fields below are
 * shared between both; the parser is synchronized on this fragment instance so two overlapping
 * loads cannot interleave their edits to lstNotificationBean.
 */
public class NotificationFragment extends Fragment {
    @BindView(R.id.rvNotificationList) RecyclerView rvNotificationList;
    @BindView(R.id.lblLoading) TextView lblLoading;
    @BindView(R.id.lblNoPendingNotifications) TextView lblNoPendingNotifications;
    /**
     * Container for the list and its empty label; hidden while nothing is cached yet and made
     * visible once any parse reaches the rendering step.
     */
    @BindView(R.id.frmDetails) FrameLayout frmDetails;
    RecyclerView.LayoutManager manager;
    /**
     * Rebuilt from empty on every parse and never handed to the adapter directly; the adapter only
     * gets a clone, so clearing this list during a later parse cannot change rows already on
     * screen.
     */
    ArrayList<Object> lstNotificationBean = new ArrayList<>();
    /**
     * Created lazily on the first non-empty result and reused afterwards, so the layout manager
     * and adapter are attached to the RecyclerView only once.
     */
    NotificationsAdapter notificationAdapter;
    Activity thisActivity;
    /**
     * Holds the latest network fetch so onPause can flag it; the broadcast receiver replaces it
     * with each new fetch it starts.
     */
    NotificationListTask notificationListTask;
    Resources res;
    /**
     * Retry counter used by RetyrAndShowOffline. Starting from 0, the first two timeouts raise it
     * to 1 and then 2 and each resubmits the request; the third finds 2, resets it to 0 and shows
     * the timeout alert, so one request is tried at most three times.
     */
    int disconnected = 0;
    NotificationListOfflineDataTask notificationListOfflineDataTask;
    private Unbinder unbinder;
    DatabaseConnection dbConnect;
    /**
     * The inflated root is kept across onCreateView calls, so when the framework asks for the view
     * again the same hierarchy is returned instead of being inflated a second time.
     */
    View v;
    /**
     * A new receiver instance is created on every onResume and unregistered in onPause, so at most
     * one is registered while the fragment is resumed.
     */
    PushNotificationReceiver pushNotificationReceiver;

    /**
     * Passed to NotificationsAdapter when the adapter is first created; it is bound to the looper
     * of the thread that constructs the fragment.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;

        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can re-instantiate them;
     * arguments arrive through the bundle rather than constructor parameters.
     */
    public NotificationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on every return to the foreground, so the bottom bar, the one-time popup check and the
     * receiver registration are redone each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Guarded with instanceof because the bottom bar field exists only on HomeActivity.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
        }

        // The application-wide flag is cleared before the popup is attempted, so a later onResume
        // does not try again until some other code sets it once more.
        if(FenlalinApplication.getInstance().isNewDeviceConnectedIsManaged) {
            FenlalinApplication.getInstance().isNewDeviceConnectedIsManaged = false;
            showPopupAlert();
        }

        pushNotificationReceiver = new PushNotificationReceiver();
        // Any broadcast with this exact action string triggers a fresh server fetch; the
        // registration must stay paired with the unregister in onPause.
        thisActivity.registerReceiver(pushNotificationReceiver, new IntentFilter("NotificationFragment.PushNotificationReceived"));
    }

    /**
     * Caches the activity, its resources and the database connection before anything else, because
     * init and both tasks read these fields from worker threads. The database connection is taken
     * through a cast to HomeActivity, so this fragment can only be hosted by that activity.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        // Inflation happens only on the first call; later calls reuse the cached root.
        if (v == null)
            v = inflater.inflate(R.layout.fragment_notification, container, false);

        // Binding is repeated on every call so the annotated view fields point at children of the
        // current root.
        unbinder = ButterKnife.bind(this, v);

        // Bar colours are set only on API 23 and above; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // added for setStatusBarColor and setNavigationBarColor to take effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }

        // Loading starts before the view is returned; the tasks touch views only through
        // runOnUiThread, which queues their updates behind the current main-thread work.
        init(v);
        return v;
    }

    /**
     * Decides which loads to queue and in what order. All tasks go to one single-thread executor,
     * so they run strictly in submission order: the cached list appears first, the user table is
     * filled next when it is empty, and the network fetch runs last, when the name lookups in the
     * parser can already find rows.
     */
    void init(View v) {
        // The row count is read inside a transaction on the writable database; the cursor is
        // positioned afterwards with moveToNext, which moves it to its only row.
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor c = dbConnect.getWritableDatabase().rawQuery("select count() from tbl_UserList", null);
        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();
        c.moveToNext();

        // One executor per init call; shutdown at the end lets the queued tasks finish but accepts
        // no further submissions.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        // Requires an arguments bundle, since containsKey is called on it directly. The
        // oldInstance key is written by onPause, so only the first display loads from the network
        // here; a display after a pause reads the cache only.
        if(!getArguments().containsKey("oldInstance")) {
            notificationListOfflineDataTask = new NotificationListOfflineDataTask();
            exe.submit(notificationListOfflineDataTask);

            // Without a connection only the cached copy is shown; neither the user-table fill nor
            // the fetch is queued.
            if (Utilities.haveInternet(thisActivity)) {
                // The count query leaves its column unnamed, so SQLite names it after the
                // expression text and the lookup uses the literal count(). With 0 rows the user
                // list is loaded before the fetch; with 5 rows that step is skipped.
                if (c.getInt(c.getColumnIndex("count()")) <= 0) {
                    exe.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                }

                notificationListTask = new NotificationListTask();
                exe.submit(notificationListTask);
            }
        }
        else {
            notificationListOfflineDataTask = new NotificationListOfflineDataTask();
            exe.submit(notificationListOfflineDataTask);
        }
        // The cursor is only needed for the count, so it is closed here, after the count has been
        // read.
        c.close();
        exe.shutdown();
    }

    /**
     * Marks the bundle so the next init skips the network load, flags the running tasks and
     * unregisters the receiver. The cancel flags are checked only at fixed points inside each
     * task, so a request that has already started still completes and renders.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Checked for null here, unlike in init, because onPause can run for a fragment created
        // without arguments.
        if(getArguments() != null)
            getArguments().putBoolean("oldInstance", true);

        // Only the task stored in the field is flagged; it is the last one started by init or by
        // the receiver.
        if(notificationListTask != null)
            notificationListTask.setCancel(true);

        if(notificationListOfflineDataTask != null)
            notificationListOfflineDataTask.setCancel(true);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped to let onPause finish either way.
        try {
            if(pushNotificationReceiver != null)
                thisActivity.unregisterReceiver(pushNotificationReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Turns one response body, from the server or from the cache, into the flat list the adapter
     * renders. Expected shape: an object with status "ok" and a data array of groups, each with a
     * key naming the kind and a value array of items. A non-ok status with a message goes to one
     * of three error paths; a body without status changes nothing on screen.
     */
    synchronized void processNotificationListTaskJson(String strResponse,boolean isOffline) {
        try {
            // Cleared first so each call produces a complete replacement list rather than
            // appending to the previous load.
            lstNotificationBean.clear();
            JSONObject jsonObj = new JSONObject(strResponse);
            // A body lacking a status key falls through every branch, leaving the current UI
            // untouched.
            if (jsonObj.has("status")) {
                String status = jsonObj.getString("status");
                logI("Loading Notification List status : " + status + "  isOffline : " + isOffline);
                if (status.equals("ok")) {
                    try {
                        // A missing data key yields an empty list, which still reaches rendering
                        // and shows the no-pending label.
                        if(jsonObj.has("data")) {
                            JSONArray jsonData = jsonObj.getJSONArray("data");
                            // Groups are handled in array order and each appends its items to the
                            // list, so the server's group order is the on-screen order.
                            for(int i=0; i<jsonData.length(); i++){
                                JSONObject tempJsonObj = jsonData.getJSONObject(i);
                                // A group without a key keeps the empty string, which equals no
                                // branch key and contains none of their substrings, so the group
                                // is skipped.
                                String type = "";
                                if(tempJsonObj.has("key")) {
                                    type = tempJsonObj.getString("key");
                                }

                                //Pending Client Requests
                                if(type.equals("pending_client_requests")) {
                                    // getJSONArray throws if value is missing or not an array; the
                                    // inner catch below then stops the loop, but groups parsed so
                                    // far are still rendered.
                                    JSONArray jsonArray = tempJsonObj.getJSONArray("value");
                                    // Each non-empty group is preceded by one spacer bean with an
                                    // empty type. Example: two client requests then one site
                                    // request give five rows: spacer, client, client, spacer,
                                    // site. An empty group adds nothing.
                                    if(jsonArray.length() > 0) {
                                        EmptySpaceBean emptySace = new EmptySpaceBean();
                                        emptySace.type = "";
                                        lstNotificationBean.add(emptySace);
                                    }

                                    for(int pos=0;pos<jsonArray.length();pos++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(pos);
                                        PendingClientRequestsBean data = new PendingClientRequestsBean();
                                        data.type = type;
                                        // Every field is optional: an absent key leaves the bean's
                                        // default value, so one missing field never drops the
                                        // item.
                                        if(jsonObject.has("_id")) {data._id = jsonObject.getString("_id");}
                                        if(jsonObject.has("updatedAt")) {data.updatedAt = jsonObject.getString("updatedAt");}
                                        if(jsonObject.has("createdAt")) {data.createdAt = jsonObject.getString("createdAt");}
                                        if(jsonObject.has("device_id")) {data.device_id = jsonObject.getString("device_id");}
                                        if(jsonObject.has("request_id")) {data.request_id = jsonObject.getString("request_id");}
                                        if(jsonObject.has("client_id")) {data.client_id = jsonObject.getString("client_id");}
                                        if(jsonObject.has("client_name")) {data.client_name = jsonObject.getString("client_name");}
                                        if(jsonObject.has("device_type")) {data.device_type = jsonObject.getString("device_type");}
                                        if(jsonObject.has("vendor")) {data.vendor = jsonObject.getString("vendor");}
                                        // A non-empty manufacturer overrides vendor: vendor "A"
                                        // with manufacturer "B" yields "B", while an empty
                                        // manufacturer keeps "A".
                                        if(jsonObject.has("manufacturer") && jsonObject.getString("manufacturer").length()>0) {data.vendor = jsonObject.getString("manufacturer");}
                                        if(jsonObject.has("ts_req_rcvd")) {data.ts_req_rcvd = jsonObject.getString("ts_req_rcvd");}
                                        if(jsonObject.has("__v")) {data.__v = jsonObject.getString("__v");}
                                        if(jsonObject.has("ts_req_ack_sent")) {data.ts_req_ack_sent = jsonObject.getString("ts_req_ack_sent");}
                                        lstNotificationBean.add(data);
                                    }//end of for(int pos=0;pos<jsonArray.length(),pos++)

                                }//end of if(type.equals("pending_client_requests"))

                                else if(type.equals("pending_site_acces_requests") || type.contains("site_acces")) {
                                    // Reached for the exact key or any key containing site_acces.
                                    // Branches are tested top to bottom and the first match wins,
                                    // so a key matching several substrings goes to the earliest
                                    // branch.
                                    JSONArray jsonArray = tempJsonObj.getJSONArray("value");
                                    if(jsonArray.length() > 0) {
                                        EmptySpaceBean emptySace = new EmptySpaceBean();
                                        emptySace.type = "";
                                        lstNotificationBean.add(emptySace);
                                    }

                                    for(int pos=0;pos<jsonArray.length();pos++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(pos);
                                        PendingSiteAccessRequestsBean data = new PendingSiteAccessRequestsBean();
                                        data.type = type;
                                        if(jsonObject.has("_id")) {data._id = jsonObject.getString("_id");}
                                        if(jsonObject.has("updatedAt")) {data.updatedAt = jsonObject.getString("updatedAt");}
                                        if(jsonObject.has("createdAt")) {data.createdAt = jsonObject.getString("createdAt");}
                                        if(jsonObject.has("device_id")) {data.device_id = jsonObject.getString("device_id");}
                                        if(jsonObject.has("request_id")) {data.request_id = jsonObject.getString("request_id");}
                                        if(jsonObject.has("__v")) {data.__v = jsonObject.getString("__v");}
                                        if(jsonObject.has("user_id")) {data.user_id = jsonObject.getString("user_id");}
                                        if(jsonObject.has("client_device_id")) {data.client_device_id = jsonObject.getString("client_device_id");}
                                        if(jsonObject.has("url")) {data.url = jsonObject.getString("url");}
                                        if(jsonObject.has("age_profile")) {data.age_profile = jsonObject.getString("age_profile");}
                                        if(jsonObject.has("web_page_image_id")) {data.web_page_image_id = jsonObject.getString("web_page_image_id");}
                                        if(jsonObject.has("fenlalin_rank")) {data.fenlalin_rank = jsonObject.getString("fenlalin_rank");}
                                        if(jsonObject.has("parental_approval")) {data.parental_approval = jsonObject.getString("parental_approval");}
                                        if(jsonObject.has("ts_req_rcvd")) {data.ts_req_rcvd = jsonObject.getString("ts_req_rcvd");}
                                        if(jsonObject.has("ts_req_ack_sent")) {data.ts_req_ack_sent = jsonObject.getString("ts_req_ack_sent");}
                                        if(jsonObject.has("ts_req_sent")) {data.ts_req_sent = jsonObject.getString("ts_req_sent");}

                                        // Looks up the child's display name in the local user
                                        // table by user_id; the fill queued before the network
                                        // fetch is what makes these rows available. Failures are
                                        // caught per item, so the item is still added without a
                                        // name.
                                        try {
                                            dbConnect.getReadableDatabase().beginTransaction();
                                            Cursor c = dbConnect.getReadableDatabase().rawQuery("select user_name from tbl_UserList where user_id=?", new String[]{String.valueOf(data.user_id)});
                                            dbConnect.getReadableDatabase().setTransactionSuccessful();
                                            dbConnect.getReadableDatabase().endTransaction();
                                            // Only the first matching row is used; with no match
                                            // user_name keeps its default.
                                            if (c.getCount() > 0) {
                                                c.moveToNext();
                                                data.user_name = c.getString(c.getColumnIndex("user_name"));
                                            }
                                            c.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        lstNotificationBean.add(data);
                                    }//end of for(int pos=0;pos<jsonArray.length(),pos++)

                                }//end of else if(type.equals("pending_site_acces_requests"))

                                else if(type.equals("pending_intrusion_detection_notification") || type.contains("intrusion_detection_notification")) {
                                    // Reached for the exact key or any key containing
                                    // intrusion_detection_notification; these items take no name
                                    // lookup.
                                    JSONArray jsonArray = tempJsonObj.getJSONArray("value");
                                    if(jsonArray.length() > 0) {
                                        EmptySpaceBean emptySace = new EmptySpaceBean();
                                        emptySace.type = "";
                                        lstNotificationBean.add(emptySace);
                                    }

                                    for(int pos=0;pos<jsonArray.length();pos++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(pos);
                                        PendingIntrusionDetectionNotificationBean data = new PendingIntrusionDetectionNotificationBean();
                                        data.type = type;
                                        if(jsonObject.has("_id")) {data._id = jsonObject.getString("_id");}
                                        if(jsonObject.has("updatedAt")) {data.updatedAt = jsonObject.getString("updatedAt");}
                                        if(jsonObject.has("createdAt")) {data.createdAt = jsonObject.getString("createdAt");}
                                        if(jsonObject.has("device_id")) {data.device_id = jsonObject.getString("device_id");}
                                        if(jsonObject.has("request_id")) {data.request_id = jsonObject.getString("request_id");}
                                        if(jsonObject.has("client_id")) {data.client_id = jsonObject.getString("client_id");}
                                        // Both ids are written to client_id, and client_device_id
                                        // is read second, so when both are present
                                        // client_device_id is the value kept.
                                        if(jsonObject.has("client_device_id")) {data.client_id = jsonObject.getString("client_device_id");}
                                        if(jsonObject.has("client_name")) {data.client_name = jsonObject.getString("client_name");}
                                        if(jsonObject.has("device_type")) {data.device_type = jsonObject.getString("device_type");}
                                        if(jsonObject.has("ip_address")) {data.ip_address = jsonObject.getString("ip_address");}
                                        if(jsonObject.has("external_ip")) {data.external_ip = jsonObject.getString("external_ip");}
                                        if(jsonObject.has("external_port")) {data.external_port = jsonObject.getString("external_port");}
                                        if(jsonObject.has("__v")) {data.__v = jsonObject.getString("__v");}
                                        lstNotificationBean.add(data);
                                    }//end of for(int pos=0;pos<jsonArray.length(),pos++)
                                }//end of else if(type.equals("pending_intrusion_detection_notification"))

                                else if(type.equals("pending_bedtime_extension_request") || type.contains("bedtime_extension_request")) {
                                    // Reached for the exact key or any key containing
                                    // bedtime_extension_request; items carry a period and an
                                    // approval response and get the same user-name lookup as site
                                    // requests.
                                    JSONArray jsonArray = tempJsonObj.getJSONArray("value");
                                    if(jsonArray.length() > 0) {
                                        EmptySpaceBean emptySace = new EmptySpaceBean();
                                        emptySace.type = "";
                                        lstNotificationBean.add(emptySace);
                                    }

                                    for(int pos=0;pos<jsonArray.length();pos++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(pos);
                                        PendingBedtimeExtensionRequestBean data = new PendingBedtimeExtensionRequestBean();
                                        data.type = type;
                                        if(jsonObject.has("_id")) {data._id = jsonObject.getString("_id");}
                                        if(jsonObject.has("updatedAt")) {data.updatedAt = jsonObject.getString("updatedAt");}
                                        if(jsonObject.has("createdAt")) {data.createdAt = jsonObject.getString("createdAt");}
                                        if(jsonObject.has("device_id")) {data.device_id = jsonObject.getString("device_id");}
                                        if(jsonObject.has("request_id")) {data.request_id = jsonObject.getString("request_id");}
                                        if(jsonObject.has("__v")) {data.__v = jsonObject.getString("__v");}
                                        if(jsonObject.has("user_id")) {data.user_id = jsonObject.getString("user_id");}
                                        if(jsonObject.has("client_device_id")) {data.client_device_id = jsonObject.getString("client_device_id");}
                                        if(jsonObject.has("approval_response")) {data.approval_response = jsonObject.getString("approval_response");}
                                        if(jsonObject.has("period")) {data.period = jsonObject.getString("period");}
                                        // Same per-item name lookup as the site branch; a failed
                                        // lookup is logged and the item is added anyway.
                                        try {
                                            dbConnect.getReadableDatabase().beginTransaction();
                                            Cursor c = dbConnect.getReadableDatabase().rawQuery("select user_name from tbl_UserList where user_id=?", new String[]{String.valueOf(data.user_id)});
                                            dbConnect.getReadableDatabase().setTransactionSuccessful();
                                            dbConnect.getReadableDatabase().endTransaction();
                                            if (c.getCount() > 0) {
                                                c.moveToNext();
                                                data.user_name = c.getString(c.getColumnIndex("user_name"));
                                            }
                                            c.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        lstNotificationBean.add(data);
                                    }//end of for(int pos=0;pos<jsonArray.length(),pos++)
                                }//end of else if(type.equals("pending_bedtime_extension_request"))


                                else if(type.equals("pending_homework_url_add_request") || type.contains("homework_url_add_request")) {
                                    // Reached for the exact key or any key containing
                                    // homework_url_add_request; besides the request fields it
                                    // copies request and response timestamps and then looks up the
                                    // user name.
                                    JSONArray jsonArray = tempJsonObj.getJSONArray("value");
                                    if(jsonArray.length() > 0) {
                                        EmptySpaceBean emptySace = new EmptySpaceBean();
                                        emptySace.type = "";
                                        lstNotificationBean.add(emptySace);
                                    }

                                    for(int pos=0;pos<jsonArray.length();pos++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(pos);
                                        PendingHomeworkUrlAddRequestBean data = new PendingHomeworkUrlAddRequestBean();
                                        data.type = type;

                                        if(jsonObject.has("_id")) {data._id = jsonObject.getString("_id");}
                                        if(jsonObject.has("updatedAt")) {data.updatedAt = jsonObject.getString("updatedAt");}
                                        if(jsonObject.has("createdAt")) {data.createdAt = jsonObject.getString("createdAt");}
                                        if(jsonObject.has("device_id")) {data.device_id = jsonObject.getString("device_id");}
                                        if(jsonObject.has("request_id")) {data.request_id = jsonObject.getString("request_id");}
                                        if(jsonObject.has("ts_req_rcvd")) {data.ts_req_rcvd = jsonObject.getString("ts_req_rcvd");}
                                        if(jsonObject.has("__v")) {data.__v = jsonObject.getString("__v");}
                                        if(jsonObject.has("ts_req_ack_sent")) {data.ts_req_ack_sent = jsonObject.getString("ts_req_ack_sent");}
                                        if(jsonObject.has("user_id")) {data.user_id = jsonObject.getString("user_id");}
                                        if(jsonObject.has("url")) {data.url = jsonObject.getString("url");}
                                        if(jsonObject.has("client_device_id")) {data.client_device_id = jsonObject.getString("client_device_id");}
                                        if(jsonObject.has("image")) {data.image = jsonObject.getString("image");}
                                        if(jsonObject.has("fenlalin_rank")) {data.fenlalin_rank = jsonObject.getString("fenlalin_rank");}
                                        if(jsonObject.has("parental_approval")) {data.parental_approval = jsonObject.getString("parental_approval");}
                                        if(jsonObject.has("approval_response")) {data.approval_response = jsonObject.getString("approval_response");}
                                        if(jsonObject.has("ts_resp_rcvd")) {data.ts_resp_rcvd = jsonObject.getString("ts_resp_rcvd");}
                                        if(jsonObject.has("ts_resp_sent")) {data.ts_resp_sent = jsonObject.getString("ts_resp_sent");}
                                        try {
                                            dbConnect.getReadableDatabase().beginTransaction();
                                            Cursor c = dbConnect.getReadableDatabase().rawQuery("select user_name from tbl_UserList where user_id=?", new String[]{String.valueOf(data.user_id)});
                                            dbConnect.getReadableDatabase().setTransactionSuccessful();
                                            dbConnect.getReadableDatabase().endTransaction();
                                            if (c.getCount() > 0) {
                                                c.moveToNext();
                                                data.user_name = c.getString(c.getColumnIndex("user_name"));
                                            }
                                            c.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        lstNotificationBean.add(data);
                                    }//end of for(int pos=0;pos<jsonArray.length(),pos++)

                                }//end of else if(type.equals("pending_homework_url_add_request"))


                                else if(type.equals("pending_homework_time_end_request") || type.contains("homework_time_end_request")) {
                                    // Reached for the exact key or any key containing
                                    // homework_time_end_request; items carry an approval response
                                    // and get the user-name lookup.
                                    JSONArray jsonArray = tempJsonObj.getJSONArray("value");
                                    if(jsonArray.length() > 0) {
                                        EmptySpaceBean emptySace = new EmptySpaceBean();
                                        emptySace.type = "";
                                        lstNotificationBean.add(emptySace);
                                    }

                                    for(int pos=0;pos<jsonArray.length();pos++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(pos);
                                        PendingHomeworkTimeEndRequestBean data = new PendingHomeworkTimeEndRequestBean();
                                        data.type = type;
                                        if(jsonObject.has("_id")) {data._id = jsonObject.getString("_id");}
                                        if(jsonObject.has("updatedAt")) {data.updatedAt = jsonObject.getString("updatedAt");}
                                        if(jsonObject.has("createdAt")) {data.createdAt = jsonObject.getString("createdAt");}
                                        if(jsonObject.has("device_id")) {data.device_id = jsonObject.getString("device_id");}
                                        if(jsonObject.has("request_id")) {data.request_id = jsonObject.getString("request_id");}
                                        if(jsonObject.has("__v")) {data.__v = jsonObject.getString("__v");}
                                        if(jsonObject.has("user_id")) {data.user_id = jsonObject.getString("user_id");}
                                        if(jsonObject.has("client_device_id")) {data.client_device_id = jsonObject.getString("client_device_id");}
                                        if(jsonObject.has("approval_response")) {data.approval_response = jsonObject.getString("approval_response");}
                                        try {
                                            dbConnect.getReadableDatabase().beginTransaction();
                                            Cursor c = dbConnect.getReadableDatabase().rawQuery("select user_name from tbl_UserList where user_id=?", new String[]{String.valueOf(data.user_id)});
                                            dbConnect.getReadableDatabase().setTransactionSuccessful();
                                            dbConnect.getReadableDatabase().endTransaction();
                                            if (c.getCount() > 0) {
                                                c.moveToNext();
                                                data.user_name = c.getString(c.getColumnIndex("user_name"));
                                            }
                                            c.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        lstNotificationBean.add(data);
                                    }//end of for(int pos=0;pos<jsonArray.length(),pos++)

                                }//end of else if(type.equals("pending_homework_time_end_request"))



                                else if(type.equals("pending_unpause_request") || type.contains("unpause_request")) {
                                    // Reached for the exact key or any key containing
                                    // unpause_request; the scope field is copied alongside the
                                    // approval response before the name lookup.
                                    JSONArray jsonArray = tempJsonObj.getJSONArray("value");
                                    if(jsonArray.length() > 0) {
                                        EmptySpaceBean emptySace = new EmptySpaceBean();
                                        emptySace.type = "";
                                        lstNotificationBean.add(emptySace);
                                    }

                                    for(int pos=0;pos<jsonArray.length();pos++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(pos);
                                        PendingUnpauseRequestBean data = new PendingUnpauseRequestBean();
                                        data.type = type;
                                        if(jsonObject.has("_id")) {data._id = jsonObject.getString("_id");}
                                        if(jsonObject.has("updatedAt")) {data.updatedAt = jsonObject.getString("updatedAt");}
                                        if(jsonObject.has("createdAt")) {data.createdAt = jsonObject.getString("createdAt");}
                                        if(jsonObject.has("device_id")) {data.device_id = jsonObject.getString("device_id");}
                                        if(jsonObject.has("request_id")) {data.request_id = jsonObject.getString("request_id");}
                                        if(jsonObject.has("__v")) {data.__v = jsonObject.getString("__v");}
                                        if(jsonObject.has("user_id")) {data.user_id = jsonObject.getString("user_id");}
                                        if(jsonObject.has("client_device_id")) {data.client_device_id = jsonObject.getString("client_device_id");}
                                        if(jsonObject.has("approval_response")) {data.approval_response = jsonObject.getString("approval_response");}
                                        if(jsonObject.has("scope")) {data.scope = jsonObject.getString("scope");}
                                        try {
                                            dbConnect.getReadableDatabase().beginTransaction();
                                            Cursor c = dbConnect.getReadableDatabase().rawQuery("select user_name from tbl_UserList where user_id=?", new String[]{String.valueOf(data.user_id)});
                                            dbConnect.getReadableDatabase().setTransactionSuccessful();
                                            dbConnect.getReadableDatabase().endTransaction();
                                            if (c.getCount() > 0) {
                                                c.moveToNext();
                                                data.user_name = c.getString(c.getColumnIndex("user_name"));
                                            }
                                            c.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        lstNotificationBean.add(data);
                                    }//end of for(int pos=0;pos<jsonArray.length(),pos++)

                                }//end of else if(type.equals("pending_unpause_request"))


                                else if(type.contains("unsecured_port_detection_notification") || type.contains("unsecured_port_detection")) {
                                    // Both tests are substring tests, so any key containing
                                    // unsecured_port_detection matches; no user-name lookup is
                                    // made here.
                                    JSONArray jsonArray = tempJsonObj.getJSONArray("value");
                                    if(jsonArray.length() > 0) {
                                        EmptySpaceBean emptySace = new EmptySpaceBean();
                                        emptySace.type = "";
                                        lstNotificationBean.add(emptySace);
                                    }

                                    for(int pos=0;pos<jsonArray.length();pos++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(pos);
                                        UnsecuredPortDetectionNotificationBean data = new UnsecuredPortDetectionNotificationBean();
                                        data.type = type;
                                        if(jsonObject.has("_id")) {data._id = jsonObject.getString("_id");}
                                        if(jsonObject.has("updatedAt")) {data.updatedAt = jsonObject.getString("updatedAt");}
                                        if(jsonObject.has("createdAt")) {data.createdAt = jsonObject.getString("createdAt");}
                                        if(jsonObject.has("device_id")) {data.device_id = jsonObject.getString("device_id");}
                                        if(jsonObject.has("request_id")) {data.request_id = jsonObject.getString("request_id");}
                                        if(jsonObject.has("client_device_id")) {data.client_device_id = jsonObject.getString("client_device_id");}
                                        if(jsonObject.has("host_name")) {data.host_name = jsonObject.getString("host_name");}
                                        // The server's total_unsecured_ports value is stored in
                                        // the bean's count field, kept as a string.
                                        if(jsonObject.has("total_unsecured_ports")) {data.count = jsonObject.getString("total_unsecured_ports");}
                                        if(jsonObject.has("__v")) {data.__v = jsonObject.getString("__v");}
                                        lstNotificationBean.add(data);
                                    }//end of for(int pos=0;pos<jsonArray.length(),pos++)
                                }//end of else if(type.contains("unsecured_port_detection_notification"))


                                else if(type.equals("fw_update_confirmation_notification")) {
                                    // Matched only by the exact key, with no substring fallback,
                                    // unlike most branches above.
                                    JSONArray jsonArray = tempJsonObj.getJSONArray("value");
                                    if(jsonArray.length() > 0) {
                                        EmptySpaceBean emptySace = new EmptySpaceBean();
                                        emptySace.type = "";
                                        lstNotificationBean.add(emptySace);
                                    }

                                    for(int pos=0;pos<jsonArray.length();pos++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(pos);
                                        FwUpdateConfirmationNotificationBean data = new FwUpdateConfirmationNotificationBean();
                                        data.type = type;
                                        if(jsonObject.has("_id")) {data._id = jsonObject.getString("_id");}
                                        if(jsonObject.has("updatedAt")) {data.updatedAt = jsonObject.getString("updatedAt");}
                                        if(jsonObject.has("createdAt")) {data.createdAt = jsonObject.getString("createdAt");}
                                        if(jsonObject.has("device_id")) {data.device_id = jsonObject.getString("device_id");}
                                        if(jsonObject.has("release_version")) {data.release_version = jsonObject.getString("release_version");}
                                        if(jsonObject.has("release_checksum")) {data.release_checksum = jsonObject.getString("release_checksum");}
                                        if(jsonObject.has("__v")) {data.__v = jsonObject.getString("__v");}
                                        if(jsonObject.has("request_id")) {data.request_id = jsonObject.getString("request_id");}
                                        if(jsonObject.has("ts_req_sent")) {data.ts_req_sent = jsonObject.getString("ts_req_sent");}
                                        // An absent release_priority is set to an empty string
                                        // rather than left at the bean's default, so later reads
                                        // see "" for that case.
                                        try {
                                            if(jsonObject.has("release_priority")) {
                                                data.release_priority = jsonObject.getString("release_priority");
                                            }
                                            else {
                                                data.release_priority = "";
                                            }
                                        } catch (Exception e) {

                                        }
                                        lstNotificationBean.add(data);
                                    }//end of for(int pos=0;pos<jsonArray.length(),pos++)
                                }//end of else if(type.equals("fw_update_confirmation_notification"))



                                else if(type.equals("fw_update_completed_notification")) {
                                    // Also matched only by the exact key; it copies the same
                                    // release fields as the confirmation branch except
                                    // release_priority.
                                    JSONArray jsonArray = tempJsonObj.getJSONArray("value");
                                    if(jsonArray.length() > 0) {
                                        EmptySpaceBean emptySace = new EmptySpaceBean();
                                        emptySace.type = "";
                                        lstNotificationBean.add(emptySace);
                                    }

                                    for(int pos=0;pos<jsonArray.length();pos++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(pos);
                                        FwUpdateCompletedNotificationBean data = new FwUpdateCompletedNotificationBean();
                                        data.type = type;
                                        if(jsonObject.has("_id")) {data._id = jsonObject.getString("_id");}
                                        if(jsonObject.has("updatedAt")) {data.updatedAt = jsonObject.getString("updatedAt");}
                                        if(jsonObject.has("createdAt")) {data.createdAt = jsonObject.getString("createdAt");}
                                        if(jsonObject.has("device_id")) {data.device_id = jsonObject.getString("device_id");}
                                        if(jsonObject.has("release_version")) {data.release_version = jsonObject.getString("release_version");}
                                        if(jsonObject.has("release_checksum")) {data.release_checksum = jsonObject.getString("release_checksum");}
                                        if(jsonObject.has("__v")) {data.__v = jsonObject.getString("__v");}
                                        if(jsonObject.has("request_id")) {data.request_id = jsonObject.getString("request_id");}
                                        if(jsonObject.has("ts_req_sent")) {data.ts_req_sent = jsonObject.getString("ts_req_sent");}
                                        lstNotificationBean.add(data);
                                    }//end of for(int pos=0;pos<jsonArray.length(),pos++)
                                }//end of else if(type.equals("fw_update_completed_notification"))



                                else if(type.equals("malware-detection-notification") || type.contains("malware_detection_notifications") || type.contains("malware_detection_notification")) {
                                    // Accepts the hyphenated key exactly or either underscore
                                    // spelling as a substring.
                                    JSONArray jsonArray = tempJsonObj.getJSONArray("value");
                                    if(jsonArray.length() > 0) {
                                        EmptySpaceBean emptySace = new EmptySpaceBean();
                                        emptySace.type = "";
                                        lstNotificationBean.add(emptySace);
                                    }

                                    for(int pos=0;pos<jsonArray.length();pos++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(pos);
                                        PendingMalwareNotificationBean data = new PendingMalwareNotificationBean();
                                        data.type = type;
                                        if(jsonObject.has("_id")) {data._id = jsonObject.getString("_id");}
                                        if(jsonObject.has("status")) {data.status = jsonObject.getString("status");}
                                        // The user name comes straight from the payload here
                                        // instead of from the local user table.
                                        if(jsonObject.has("user_name")) {data.user_name = jsonObject.getString("user_name");}
                                        if(jsonObject.has("request_id")) {data.request_id = jsonObject.getString("request_id");}
                                        if(jsonObject.has("url_accessed")) {data.url_accessed = jsonObject.getString("url_accessed");}
                                        if(jsonObject.has("threat_level")) {data.threat_level = jsonObject.getString("threat_level");}
                                        if(jsonObject.has("client_device_name")) {data.client_device_name = jsonObject.getString("client_device_name");}
                                        if(jsonObject.has("device_type")) {data.device_type = jsonObject.getString("device_type");}
                                        if(jsonObject.has("ip_address")) {data.ip_address = jsonObject.getString("ip_address");}
                                        if(jsonObject.has("client_device_id")) {data.client_device_id = jsonObject.getString("client_device_id");}
                                        if(jsonObject.has("__v")) {data.__v = jsonObject.getString("__v");}
                                        if(jsonObject.has("updatedAt")) {data.updatedAt = jsonObject.getString("updatedAt");}
                                        if(jsonObject.has("createdAt")) {data.createdAt = jsonObject.getString("createdAt");}
                                        lstNotificationBean.add(data);
                                    }//end of for(int pos=0;pos<jsonArray.length(),pos++)
                                }//end of else if(type.equals("malware-detection-notification"))



                            }//end of for(int i=0; i<jsonData.length(); i++)

                        }//end of if(jsonObj.has("data"))

                    } catch (Exception e) {
                        // Any parse error inside the data loop is logged and swallowed, and
                        // execution continues to rendering with whatever items were added before
                        // the failure.
                        logI(e.getLocalizedMessage());
                    }

                    // A shallow copy: the list object is new but the bean objects are shared. The
                    // UI runnable and the adapter hold this copy, so a later clear of
                    // lstNotificationBean cannot change what is displayed.
                    final ArrayList<Object>  lstNotificationBean_final = (ArrayList<Object>) lstNotificationBean.clone();

                    logI("Notification list size : " + lstNotificationBean_final.size() + " isOffline : " + isOffline);

                    // Skips UI work when the fragment is no longer attached to an activity.
                    if(this.isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any completed parse ends the loading state, whether or not it
                                // produced items.
                                lblLoading.setVisibility(View.GONE);
                                frmDetails.setVisibility(View.VISIBLE);
                                // A spacer counts as an item, but a spacer is only added before a
                                // group with at least one item, so a size of 0 means no items at
                                // all.
                                if (lstNotificationBean_final.size() > 0) {
                                    rvNotificationList.setVisibility(View.VISIBLE);
                                    lblNoPendingNotifications.setVisibility(View.GONE);
                                    // First non-empty result builds the adapter and attaches a
                                    // vertical LinearLayoutManager; later results reuse the
                                    // adapter and swap in the new snapshot.
                                    if (notificationAdapter == null) {
                                        notificationAdapter = new NotificationsAdapter(thisActivity, lstNotificationBean_final, mHandler);
                                        rvNotificationList.setLayoutManager(new LinearLayoutManager(thisActivity));
                                        rvNotificationList.setAdapter(notificationAdapter);
                                    } else {
                                        // setNewList is followed by a full notifyDataSetChanged,
                                        // so every row is rebound.
                                        notificationAdapter.setNewList(lstNotificationBean_final);
                                        notificationAdapter.notifyDataSetChanged();
                                    }
                                    // Tells the RecyclerView its size does not depend on the
                                    // adapter contents.
                                    rvNotificationList.setHasFixedSize(true);
                                } else {
                                    // An empty result hides the list and shows the no-pending
                                    // label instead.
                                    rvNotificationList.setVisibility(View.GONE);
                                    lblNoPendingNotifications.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
                else if (jsonObj.has("message")) {
                    // Reached only when status is not ok; the message text picks one of three
                    // outcomes.
                    final String message = jsonObj.getString("message");
                    logI("Loading Notification List message : " + message + "  isOffline : " + isOffline);
                    // These comparisons are exact string matches; any other message goes to the
                    // generic alert.
                    if (jsonObj.getString("message").equals("device not reachable")) {
                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                    } else if (jsonObj.getString("message").equals("request timeout")) {
                        // A timeout reported in the body goes through the same bounded retry as a
                        // thrown exception in the network task.
                        RetyrAndShowOffline();
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The message is passed through checkForTokenInvalidMsg before
                                // being shown in the alert.
                                Utilities.showAlert(thisActivity,Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures outside the data loop, such as a body that is not JSON, and only
            // logs them, leaving the UI as it was.
            e.printStackTrace();
            logI("Loading Notification List " + isOffline + "    " + e.getLocalizedMessage());
        }
    }


    /**
     * Called from the parser on a request timeout message and from the network task on any
     * exception. It either queues another fetch or, once the counter reaches its limit, resets the
     * counter and shows a timeout alert.
     */
    void RetyrAndShowOffline() {
        // With the counter at 0 or 1 the request is tried again; at 2 it resets to 0 and gives up
        // with an alert.
        if (disconnected < 2) {
            disconnected++;
            ExecutorService exe = Executors.newSingleThreadExecutor();
            // The retry runs on its own new executor and is not stored in notificationListTask.
            exe.submit(new NotificationListTask());
            exe.shutdown();
        } else {
            // The reset means a later failure starts again from 0 and gets two more retries.
            disconnected = 0;
            if(this.isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The alert is shown only when Utilities.is_Internet_status is true.
                        if (Utilities.is_Internet_status) {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    }
                });
            }
        }
    }

    /**
     * Registered only between onResume and onPause, so broadcasts sent while the fragment is
     * paused do not trigger a fetch here.
     */
    class PushNotificationReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            logI("Received Broadcast NotificationFragment.PushNotificationReceived and Calling API Call");
            // Each broadcast gets its own executor, so fetches started by separate broadcasts are
            // not serialized with one another; the synchronized parser keeps their list updates
            // from overlapping.
            ExecutorService exe = Executors.newSingleThreadExecutor();
            // Replacing the field means onPause flags the newest fetch.
            notificationListTask = new NotificationListTask();
            exe.submit(notificationListTask);
            exe.shutdown();
        }
    }

    /**
     * Shows the new-device popup at most once per calendar day and for at most three days in
     * total, tracked in the MyPrefs preferences with the last shown date and a display counter.
     */
    void showPopupAlert() {
        SharedPreferences sharedpreferences = thisActivity.getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        String lastShownTime = "";
        int noofTimes = 1;
        try {
            lastShownTime = sharedpreferences.getString("DateTime", "");
        } catch (Exception e) {

        }
        try {
            // The counter defaults to 1 when nothing is stored, so the first ever display sees 1.
            noofTimes = sharedpreferences.getInt("NoofTimes", 1);
        } catch (Exception e) {

        }

        // Day-level date string used as the once-per-day key; the time of day is ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String dateTime = sdf.format(new Date());
        Utilities.logI("NewDeviceConnection Popupshow noofTimes : " + noofTimes + "\n" +
                "NewDeviceConnection Popupshow lastShownDate : " + lastShownTime + "     currentDate : " + dateTime);

        // Example: shown on a day with counter 1, which stores that date and 2; a later call the
        // same day sees equal dates and is skipped. After displays at counts 1, 2 and 3 the stored
        // 4 blocks it permanently.
        if (noofTimes <= 3 && !dateTime.trim().equals(lastShownTime.trim())) {
            final Dialog dialog = new Dialog(thisActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.popup_new_device_info);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView text = (TextView) dialog.findViewById(R.id.lbl_ok);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            try {
                // The date and the incremented counter are saved before the dialog is shown, so
                // the display counts even if the user never taps OK.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("DateTime", dateTime);
                editor.putInt("NoofTimes", noofTimes + 1);
                // commit writes synchronously on the calling thread and returns whether the write
                // succeeded.
                editor.commit();
            } catch (Exception e) {

            }
            dialog.show();

        }
    }

    /**
     * Fetches pending notifications from the server for this device; runs on an executor thread
     * and reaches views only through the parser's UI-thread post.
     */
    class NotificationListTask implements Runnable {
        String strResponse = "";
        /**
         * Checked only once, just before the request is executed; a request already under way is
         * not interrupted.
         */
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            // Any exception in this block, from building the request to parsing the reply, ends in
            // the catch at the bottom and goes through the bounded retry.
            try {
                logI("Notification calling allPendingNotifications API");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The endpoint is the API server address, then the notifications path resource, a
                // slash and the stored device id.
                String api_command = thisActivity.getResources().getString(R.string.pending_notifications_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                // The device id travels both in the path and as a header.
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization",ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                lstHeaders.add(new FormDataModel("device_type", "android"));
                lstHeaders.add(new FormDataModel("device_id",ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Connection, write and read timeouts are all set to 15, in whatever unit
                // OkHttpHelper uses.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                    // A body that is not JSON throws here and is handled as a failed request by
                    // the catch below.
                    JSONObject jsonObj = new JSONObject(strResponse);
                    // Only an ok response is parsed and cached; any other body, including one with
                    // an error message, ends the task with no UI change.
                    if (jsonObj.has("status") && jsonObj.getString("status").equals("ok")) {
                        ContentValues values = new ContentValues();
                        // The row key is the same path resource the offline task queries, which
                        // ties the cached copy to this endpoint.
                        values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        logI("Notification" +
                                " allPendingNotifications API response received");
                        // Parsing runs before the cache write, so the list updates without waiting
                        // on the database.
                        processNotificationListTaskJson(strResponse,false);

                        try {
                            // CONFLICT_REPLACE replaces a conflicting row instead of failing, so a
                            // newer response takes its place.
                            dbConnect.getWritableDatabase().beginTransaction();
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null,
                                    values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                logI("Notification" +
                        " allPendingNotifications API response timeout : " + e.getLocalizedMessage());
                e.printStackTrace();
                // Every failure, including a network timeout, counts toward the retry limit shared
                // with the parser's timeout path.
                RetyrAndShowOffline();
            }
        }
    }



    /**
     * Reads the cached server response from tbl_OfflineCache and renders it through the same
     * parser, so something appears before the network fetch finishes.
     */
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                logI("Loading Notification List Offline");
                // Looks up the cache row by the same key the network task writes under.
                String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id + "'", null);
                // When cancelled after the query, the transaction ends without being marked
                // successful and nothing is parsed or shown.
                if(cancelTask) {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                else {
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();
                    // Only the first matching row is read; the cached body is passed to the parser
                    // with the offline flag set, which only changes its log lines.
                    if (c.getCount() > 0) {
                        c.moveToNext();
                        String insertTime = c.getString(c.getColumnIndex("insert_time"));
                        strResponse = c.getString(c.getColumnIndex("data"));
                        processNotificationListTaskJson(strResponse,true);
                    } else {
                        // With nothing cached, the loading label stays visible and the details
                        // area stays hidden until the network result arrives.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblLoading.setVisibility(View.VISIBLE);
                                frmDetails.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                c.close();

            } catch (Exception e) {
                // Any failure while reading the cache is reported with the same timeout alert that
                // the network retry uses.
                e.printStackTrace();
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
