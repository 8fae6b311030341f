/*
 * Lists videos, each a title and a URL, in a RecyclerView. The list is filled first from a row in
 * the local SQLite cache and then, when online, from an API response that also refreshes that row.
 * init queues a cache read and, if the connection check passes, a network fetch on one background
 * thread. Both tasks pass JSON text to processVideoListTaskJson, which builds WatchVideoList items
 * and posts view changes to the UI thread. Both use the same cache key, the server URL plus the
 * command string. While the fragment is visible the host HomeActivity's bottom bar is hidden.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.adapters.settings.WatchVideoAdapter;
import com.fenlalin.datamodels.settings.WatchVideoList;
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

public class WatchVideoListFragment extends Fragment {
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.rvWatchVideosList)
    RecyclerView rvWatchVideosList;
    @BindView(R.id.lblNoVideoNotifications)
    TextView lblNoVideoNotifications;
    @BindView(R.id.frmDetails)
    FrameLayout frmDetails;
    @BindView(R.id.lblLoading)
    TextView lblLoading;
    Activity thisActivity;
    View v;
    Resources res;
    Unbinder unbinder;
    WatchVideoAdapter watchVideoAdapter;
    /**
     * Written from background threads and read by UI runnables; each successful parse replaces it
     * with a new list instead of filling it in place.
     */
    ArrayList<Object> lstVideoListBean = new ArrayList<>();
    DatabaseConnection dbConnect;



    public WatchVideoListFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host must be a HomeActivity; any other activity makes this cast throw
        // ClassCastException.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // The view is kept in v and reused when the fragment comes back from the back stack.
        // Binding and init still run on every call, so both loading tasks are queued again each
        // time.
        if(v==null) {
            v = inflater.inflate(R.layout.fragment_watch_video_list, container, false);
        }
        unbinder = ButterKnife.bind(this, v);

        // On API 23 and above the status bar turns white and the navigation bar black_trans1.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for these colors to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Change status bar and navigation bar colors
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        return v;
    }

    void init(View v){
        frmBackArrow.setOnClickListener(new OnClick());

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
                    }
                }
                return false;
            }
        });

        // Both tasks share one single-thread executor. shutdown lets the submitted tasks finish
        // and then frees the thread. The cache task always finishes before the network task starts.
        ExecutorService exeOffline = Executors.newSingleThreadExecutor();
        exeOffline.submit(new GetFullVideoListOfflineTask());

        // The network fetch is queued only when this check passes; without a connection only the
        // cached list is shown.
        if (Utilities.haveInternetOnlyCheck(thisActivity)) {
            exeOffline.submit(new GetFullVideoListTask());
        }
        exeOffline.shutdown();
    }

    @Override
    public void onResume() {
        // Hiding the bar here and showing it again in onPause keeps the bar hidden only while this
        // screen is in front.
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
     * Given to WatchVideoAdapter when it is created; messages are handled on the looper of the
     * thread that constructed this fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    /**
     * Runs on the executor thread. Expects {"status":"ok","data":[{"video_url":...,"title":...}]}.
     * For example, {"status":"ok","data":[]} gives an empty list and shows
     * lblNoVideoNotifications. A non-ok status with message "device not reachable" opens the
     * offline fragment, and any other message is shown as an alert. Malformed JSON, or an item
     * without video_url or title, is caught and logged, and the view is left as it was.
     */
    void processVideoListTaskJson(String strResponse, final boolean isOffline) {
        try {
            JSONObject jsonObj = new JSONObject(strResponse);
            // A cache parse empties the current list first. A network parse keeps the current list
            // until a complete new one replaces it below.
            if(isOffline) {
                lstVideoListBean.clear();
            }
            // Items go into a separate list so a parse that fails partway never exposes a partial
            // list to the adapter.
            ArrayList<Object> lstVideoListBeanNew = new ArrayList<>();


            if(jsonObj.has("status")){
                final String status = jsonObj.getString("status");
                Utilities.logI("Loading Video List status : " + status + "  isOffline : " + isOffline);

                if(status.equals("ok")){
                    if(jsonObj.has("data")) {
                        final JSONArray jsonData = jsonObj.getJSONArray("data");
                        for(int i=0; i<jsonData.length(); i++) {
                            JSONObject jsonObjectVideo = jsonData.getJSONObject(i);

                            WatchVideoList watchVideo = new WatchVideoList();
                            watchVideo.video_url = jsonObjectVideo.getString("video_url");
                            watchVideo.title = jsonObjectVideo.getString("title");

                            lstVideoListBeanNew.add(watchVideo);
                        }
                        // The UI runnable reads this field when it runs, so it always shows the
                        // list assigned last.
                        lstVideoListBean = lstVideoListBeanNew;

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblLoading.setVisibility(View.GONE);
                                frmDetails.setVisibility(View.VISIBLE);
                                if(lstVideoListBean.size() > 0) {
                                    rvWatchVideosList.setVisibility(View.VISIBLE);
                                    lblNoVideoNotifications.setVisibility(View.GONE);
                                    // The adapter is created once. Later results, such as the
                                    // network list arriving after the cached one, only swap its
                                    // list and notify it.
                                    if (watchVideoAdapter == null) {
                                        watchVideoAdapter = new WatchVideoAdapter(thisActivity, lstVideoListBean, mHandler);
                                        rvWatchVideosList.setLayoutManager(new LinearLayoutManager(thisActivity));
                                        rvWatchVideosList.setAdapter(watchVideoAdapter);
                                    } else {
                                        watchVideoAdapter.setNewList(lstVideoListBean);
                                        watchVideoAdapter.notifyDataSetChanged();
                                    }
                                    // Tells RecyclerView that changes to its items do not change
                                    // its own size, so it skips a full relayout on updates.
                                    rvWatchVideosList.setHasFixedSize(true);
                                }
                                //No video available
                                else {
                                    rvWatchVideosList.setVisibility(View.GONE);
                                    lblNoVideoNotifications.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
                else if(jsonObj.has("message")){
                    final String message = jsonObj.getString("message");
                    Utilities.logI("Loading Video List message : " + message + "  isOffline : " + isOffline);

                    // An exact string match; any other wording, including a different case, falls
                    // through to the alert.
                    if(jsonObj.getString("message").equals("device not reachable")) {
                        ((HomeActivity)thisActivity).displayOfflineFragment(thisActivity);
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
            }
        } catch (Exception e) {
            Utilities.logErrors("Loading Video List " + isOffline + "    " + e.getLocalizedMessage());
        }
    }


    /**
     * Sends an authenticated GET with 15-second connect, write and read timeouts, and passes the
     * body to processVideoListTaskJson. The same body is then saved as the cache row for this URL.
     */
    class GetFullVideoListTask implements Runnable {
        String strResponse = "", status = "";
        boolean cancelTask = false;
        private void setCancel(boolean cancel) { this.cancelTask = cancel; }

        @Override
        public void run() {

            String api_url, api_command, complete_url;
            try {
                api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.get_video_fill_list);

                complete_url = api_url + api_command;
                OkHttpHelper okHttpHelper;

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();

                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                lstHeaders.add(new FormDataModel("device_type", "android"));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");

                //Task cancelled
                if (cancelTask)
                    return;

                // Blocks this executor thread until the response or a timeout. Because the
                // executor has a single thread, this cannot overlap with the cache read.
                strResponse = okHttpHelper.execute();

                processVideoListTaskJson(strResponse, false);
            }
            //Request time out
            catch (Exception e) {
                e.printStackTrace();

                // The fragment may have been detached while the request was running. The alert is
                // posted only while it is attached, and only when Utilities.is_Internet_status is
                // set.
                if(isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Utilities.is_Internet_status)
                                Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
                // Returning here skips the cache write, so a failed request leaves the stored row
                // unchanged.
                return;
            }

            //Insert in database
            try {
                // Only responses whose status is "ok" are cached, so an error reply never replaces
                // a good stored list.
                JSONObject jsonObj = new JSONObject(strResponse);
                if(jsonObj.has("status") && jsonObj.getString("status").equals("ok")) {
                    ContentValues values = new ContentValues();
                    values.put("unique_id", complete_url);
                    values.put("data", strResponse);
                    // The save time is stored in epoch milliseconds as text, next to the raw
                    // response and its URL key.
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));

                    Utilities.logI("Videolist API response received");
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        // CONFLICT_REPLACE removes any existing row that breaks a unique
                        // constraint before inserting the new one.
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception je) {}
        }
    }

    /**
     * Reads the cached row stored under the same URL key that GetFullVideoListTask writes. A row
     * found is parsed with isOffline true. With no row, the loading label is shown and the details
     * area hidden until network data arrives.
     */
    class GetFullVideoListOfflineTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;
        private void setCancel(boolean cancel) { this.cancelTask = cancel; }

        @Override
        public void run() {
            try {
                Utilities.logI("Loading Video List Offline");

                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.get_video_fill_list);

                String complete_url = api_url + api_command;

                // The query runs inside a transaction on the writable database that the network
                // task also writes to.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c =dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});

                //Task cancelled
                if (cancelTask)
                    dbConnect.getWritableDatabase().endTransaction();
                //Success
                else {
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();

                    //Available in db
                    if (c.getCount() > 0) {
                        // Only the first matching row is read; it is the body stored by the last
                        // successful fetch.
                        c.moveToNext();
                        c.getString(c.getColumnIndex("insert_time"));
                        strResponse = c.getString(c.getColumnIndex("data"));

                        processVideoListTaskJson(strResponse, true);
                    }
                    //Not available in db
                    else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                    lblLoading.setVisibility(View.VISIBLE);
                                    frmDetails.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                // Closed on both the cancel path and the success path; an exception thrown earlier
                // skips straight to the catch below.
                c.close();
            } catch (Exception e) {
                e.printStackTrace();

                // Any error while reading or parsing the cache shows the same requestTimedOut
                // alert used for network failures.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }


    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the back arrow is handled. The hardware back key reaches this method through
            // performClick in init.
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
            }
        }
    }
}
