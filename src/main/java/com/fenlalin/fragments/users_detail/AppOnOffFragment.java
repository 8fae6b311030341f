/*
 * Shows a user's apps in a RecyclerView, each with two on/off flags, "normal" and "homework", and
 * keeps the same list as a JSON string in FenlalinApplication.defaultAppsList. init picks one
 * source from the fragment arguments and that string: the user's own "apps" JSON from the passed
 * UsersBean, the stored string itself, or a full list fetched from the server on a background
 * thread. Each path clears and refills lstAppOnOffBean, rewrites defaultAppsList as an array of
 * JSON object strings, and then calls showAppOnOffList on the UI thread. ageProfile from the
 * arguments decides the default flags for apps tied to an age group. The host activity must be
 * HomeActivity, since its database connection and bottom bar are used directly.
 */
package com.fenlalin.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.adapters.usersscreen.AppOnOffAdapter;
import com.fenlalin.datamodels.users.AppOnOffBean;
import com.fenlalin.datamodels.users.UsersBean;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppOnOffFragment extends Fragment {
    View v;
    Activity thisActivity;
    Resources res;
    Unbinder unbinder;
    @BindView(R.id.rvAppsList)
    RecyclerView rvAppsList;
    @BindView(R.id.lblNoHistory)
    TextView lblNoHistory;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.imgAddApp)
    ImageView imgAddApp;

    AppOnOffAdapter mAppOnOffAdapter;
    LinearLayoutManager deviceLayoutManager;
    DatabaseConnection dbConnect;
    /**
     * Collects user names read by processUserDetailsJson; being a set, a name added twice is kept
     * once.
     */
    HashSet<String> hsUserNames = new HashSet<>();
    /**
     * Single list shared by every loader and the adapter; each loader clears it before refilling,
     * and every caller of showAppOnOffList passes this same object.
     */
    ArrayList<AppOnOffBean> lstAppOnOffBean = new ArrayList<>();
    /**
     * The user passed in the "data" argument, replaced by processUserDetailsJson after a details
     * fetch; processAppOnOffData reads its apps and user_id.
     */
    UsersBean data;
    /**
     * Empty unless the "type" argument is given; the value "imgEditUser" makes init load this
     * user's apps instead of the full list, and the value is also handed to the adapter.
     */
    String userType = "";
    /**
     * Age profile letter from the arguments, compared against each app's allowed_age_group to
     * choose default flags; it stays empty when not passed, which equals none of the letters
     * tested below.
     */
    String ageProfile = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Activity, database connection and resources are cached in fields because background
        // tasks and UI-thread runnables read them later; the cast fails unless the host is
        // HomeActivity.
        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();
        // The inflated view is kept in v and reused when the fragment's view is recreated from the
        // back stack, but views are rebound and init runs again on every call.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_app_onoff, container, false);
        }
        unbinder = ButterKnife.bind(this, v);
        // On API 23 and up, the status and navigation bar colours of the host window are set for
        // this screen.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The application-wide flag is cleared before rebuilding, so the list is rebuilt from
        // defaultAppsList once each time the flag is raised rather than on every resume.
        if (FenlalinApplication.getInstance().isAppUpdated) {
            FenlalinApplication.getInstance().isAppUpdated=false;
            processStringAppOnOffData("");
        }
        // Hides the home screen's bottom bar while this screen is showing.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Wires clicks, takes over the back key, reads the arguments and then starts exactly one
     * loader; it must run after ButterKnife.bind because it uses the bound views.
     */
    void init(View v) {
        frmBackArrow.setOnClickListener(new OnClick());
        imgAddApp.setOnClickListener(new OnClick());

        // The root view needs focus in touch mode to receive key events; without it the key
        // listener below would never see the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isBackPressed = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        isBackPressed = true;
                        // handle back button's click listener
                        frmBackArrow.performClick();
                    }
                }
                // Only the back key's ACTION_DOWN is consumed; its ACTION_UP and every other key
                // return false and are left unhandled here.
                return isBackPressed;
            }
        });

        // Get Arguments from previous fragment
        if (getArguments() != null) {
            // Each argument is optional; a missing key leaves the field at its initial value, null
            // for data and empty for the two strings.
            if (getArguments().containsKey("data")) {
                data = (UsersBean) getArguments().getSerializable("data");
            }
            if (getArguments().containsKey("type")) {
                userType = getArguments().getString("type");
            }
            if (getArguments().containsKey("ageProfile")) {
                ageProfile = getArguments().getString("ageProfile");
            }
        }

        // Example: with type "imgEditUser" and an empty defaultAppsList the apps come from
        // data.apps; once that string is non-empty, the stored list is used instead and data.apps
        // is not read.
        if (userType.equals("imgEditUser")) {
            // get apps_list from the parent fragment
            if (FenlalinApplication.getInstance().defaultAppsList.length()==0) {
                // Parse the apps of the user passed in the arguments
                Utilities.logI ("AppOnOffFragment  : called processAppOnOffData");
                // Requires data to be set, since processAppOnOffData reads data.apps and
                // data.user_id.
                processAppOnOffData();
            } else {
                // Parse apps from App list
                Utilities.logI ("AppOnOffFragment  : called processStringAppOnOffData");
                processStringAppOnOffData("");
            }
        } else {
            // The loading text stays until the fetch posts a result; if the server answers with a
            // status other than "ok", it is never replaced.
            lblNoHistory.setText(thisActivity.getResources().getString(R.string.loading));
            if (FenlalinApplication.getInstance().defaultAppsList.length()==0) {
                // Fetch all apps from the API in the background
                Utilities.logI ("AppOnOffFragment  : " + thisActivity.getResources().getString(R.string.app_list_get_full_list) + "API called");
                // A single-thread executor runs the network call off the UI thread; shutdown right
                // after submit lets the queued task finish and then ends the thread.
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new GetAllAppsFetchTask());
                exe.shutdown();
            } else {
                // Parse apps from App list
                processStringAppOnOffData("'");
            }
        }
    }

    /**
     * Fetches the full apps list with a GET carrying the stored token, and on status "ok" hands
     * the body to processAPICALLAppOnOffData on this worker thread. Any exception, from the
     * network or from parsing a body that is not JSON, shows the empty state on the UI thread.
     */
    class GetAllAppsFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean status) {
            this.cancelTask = status;
        }

        @Override
        public void run() {
            try {
                String api_url = res.getString(R.string.API_SERVER_URL);
                String api_command = res.getString(R.string.app_list_get_full_list);

                // The command string is appended straight to the server URL, so any separator must
                // already be part of one of the two resources.
                String complete_url = api_url + api_command;
                ArrayList<FormDataModel> lstParams = new ArrayList<>();

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The stored token is sent as the Authorization header value exactly as returned.
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // All three timeouts are 15 in whatever unit OkHttpHelper's setters use.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");

                // cancelTask changes only through setCancel; when true the task returns without
                // sending a request.
                if (cancelTask) {
                } else {
                    strResponse = okHttpHelper.execute();
                    // A body that is not a JSON object throws here and goes to the catch below.
                    JSONObject obj = new JSONObject(strResponse);
                    if (obj.has("status")) {
                        status = obj.getString("status");
                    }
                    // Any status other than "ok", including a missing one, leaves the screen as it
                    // was.
                    if (status.equals("ok")) {
                        processAPICALLAppOnOffData(strResponse);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        rvAppsList.setVisibility(View.GONE);
                        lblNoHistory.setVisibility(View.VISIBLE);
                        lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));
                    }
                });
                Utilities.logErrors("AppOnOffFragment GetAllAppsFetchTask : "+e.getLocalizedMessage());
            }
        }
    }

    /**
     * Builds the list from data.apps, a JSON array of app objects, and stores a copy in
     * defaultAppsList in the same string-per-entry form the other loaders write. It runs on the UI
     * thread: init calls it directly and processUserDetailsJson posts it.
     */
    void processAppOnOffData() {

        lstAppOnOffBean.clear();
        String str_apps = data.apps;
        try {
            if (str_apps.equals(null)) {

                rvAppsList.setVisibility(View.GONE);
                lblNoHistory.setVisibility(View.VISIBLE);
                lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));
            } else {
                // An empty apps string skips parsing, so the cleared list reaches showAppOnOffList
                // and the empty state is shown.
                if (str_apps.length() > 0 && str_apps != null) {
                    try {
                        // A missing "name" or "normal" in any entry throws; the catch below logs
                        // it, the entries already added are still shown, and defaultAppsList keeps
                        // its previous value.
                        JSONArray jsonArrayApps = new JSONArray(str_apps);

                        // Each app is kept as a JSON string so the list can be sent back to the server
                        JSONArray jsonArrayAppsToSend = new JSONArray();
                        for (int i = 0; i < jsonArrayApps.length(); i++) {
                            JSONObject jsonObjectApps = jsonArrayApps.getJSONObject(i);
                            AppOnOffBean app = new AppOnOffBean();
                            // Each entry takes the passed user's id; the loaders working from the
                            // server list use "0" instead.
                            app.user_id = data.user_id;
                            if (jsonObjectApps.has("icon_url")) {
                                app.url = jsonObjectApps.getString("icon_url");
                            } else {
                                app.url = "";
                            }
                            app.app_name = jsonObjectApps.getString("name");
                            app.normal = jsonObjectApps.getString("normal");

                            // A missing "homework" makes getString throw, so the flag defaults to
                            // "0".
                            try {
                                app.homework = jsonObjectApps.getString("homework");
                            } catch (Exception e) {
                                app.homework = "0";
                            }
                            // No age group is recorded for a user's own apps, and the stored copy
                            // gets an empty allowed_age_group; processStringAppOnOffData needs
                            // that key present and, finding it empty, keeps these flags as they
                            // are.
                            app.ageProfile = "";
                            lstAppOnOffBean.add(app);

                            // JSON data for the app to send to the server
                            JSONObject jsonObjToSend = new JSONObject();
                            jsonObjToSend.put("name", jsonObjectApps.getString("name"));
                            jsonObjToSend.put("allowed_age_group", "");
                            // Homework is "0" if the homework field is not available
                            try {
                                jsonObjToSend.put("homework", jsonObjectApps.getString("homework"));
                            } catch (Exception ex) {
                                jsonObjToSend.put("homework", "0");
                            }
                            jsonObjToSend.put("normal", jsonObjectApps.getString("normal"));
                            if (jsonObjectApps.has("icon_url")) {
                                jsonObjToSend.put("icon_url", jsonObjectApps.getString("icon_url"));
                            } else{
                                jsonObjToSend.put("icon_url", "");
                            }

                            // Each object is added as a string, not as a nested object, so readers
                            // must call getString and parse every entry again.
                            jsonArrayAppsToSend.put(jsonObjToSend.toString());
                        }

                        // Keep the list on the application object
                        FenlalinApplication.getInstance().defaultAppsList = jsonArrayAppsToSend.toString();
                    } catch (Exception e) {
                        Log.i("DataData", e.getLocalizedMessage());
                    }
                }
                // Reached after both a full and a partial parse.
                showAppOnOffList(lstAppOnOffBean);
            }
        } catch (Exception e) {
            Utilities.logErrors("AppOnOffFragment in processAppOnOffData : "+e.getLocalizedMessage());
            rvAppsList.setVisibility(View.GONE);
            lblNoHistory.setVisibility(View.VISIBLE);
            lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));
        }
    }

    /**
     * Given to the adapter so it can post messages; handleMessage only reads msg.what and takes no
     * further action.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    /**
     * Must run on the UI thread since it touches views. The adapter and layout manager are made on
     * the first call; later calls hand the list to the existing adapter and redraw it. An empty
     * list hides the RecyclerView and shows the no-apps text.
     */
    void showAppOnOffList(ArrayList<AppOnOffBean> lstAppOnOffBean) {

        if (lstAppOnOffBean.size() > 0) {

            rvAppsList.setVisibility(View.VISIBLE);
            lblNoHistory.setVisibility(View.GONE);
            if (mAppOnOffAdapter == null) {
                // Show the Adapter
                mAppOnOffAdapter = new AppOnOffAdapter(thisActivity, lstAppOnOffBean, mHandler, userType, ageProfile);
                deviceLayoutManager = new LinearLayoutManager(thisActivity);
                deviceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvAppsList.setLayoutManager(deviceLayoutManager);
                rvAppsList.setAdapter(mAppOnOffAdapter);
            } else {
                mAppOnOffAdapter.setNewList(lstAppOnOffBean);
                mAppOnOffAdapter.notifyDataSetChanged();
            }
            // Tells the RecyclerView its size does not depend on the adapter's contents, so item
            // changes do not force a full relayout.
            rvAppsList.setHasFixedSize(true);
        } else {
            rvAppsList.setVisibility(View.GONE);
            lblNoHistory.setVisibility(View.VISIBLE);
            lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));
        }
    }


    /**
     * Shared by the back arrow and the add-app icon; only the back arrow's id has a case, so
     * clicks on any other view match nothing and do nothing.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    // Pops the top back stack entry; the back key reaches this too, through
                    // performClick.
                    thisActivity.getFragmentManager().popBackStack();
                    break;

            }

        }
    }

    /**
     * Loads one user's details with a GET to the user-info command followed by "/" and the device
     * id, sending data.user_id as a parameter. On status "ok" it parses the body, which reposts
     * the app list to the UI thread, and then caches the raw response; on any exception, while the
     * fragment is still attached, the host shows its offline screen.
     */
    class UserDetailsFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean status) {
            this.cancelTask = status;
        }

        @Override
        public void run() {
            try {
                String api_url = res.getString(R.string.API_SERVER_URL);
                String api_command = res.getString(R.string.get_user_info_api);

                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // data must be set before this runs; a null data throws here and leads to the
                // offline screen.
                lstParams.add(new FormDataModel("user_id", data.user_id));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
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
                if (cancelTask) {
                } else {
                    strResponse = okHttpHelper.execute();
                    JSONObject obj = new JSONObject(strResponse);
                    if (obj.has("status")) {
                        status = obj.getString("status");
                    }
                    if (status.equals("ok")) {
                        processUserDetailsJson(strResponse, false);
                        //save in database for later use
                        final ContentValues values = new ContentValues();
                        // The full URL, device id included, is the cache key, and CONFLICT_REPLACE
                        // makes a later fetch of the same URL overwrite the row.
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
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // isAdded keeps the offline screen from being requested once the fragment is no
                // longer attached to its activity.
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                        }
                    });
                }
            }
        }
    }

    /**
     * Replaces data with a fresh UsersBean filled from the first entry of data.users, copying each
     * field only when its key is present, then posts processAppOnOffData to the UI thread so the
     * list is rebuilt from the new apps string. A status other than "ok" leaves data as a new,
     * unfilled UsersBean and posts nothing.
     */
    void processUserDetailsJson(String strResponse, boolean fromLocal) {
        try {
            data = new UsersBean();
            // Process strResponse
            JSONObject resObj = new JSONObject(strResponse);
            // The status is compared ignoring case here, while the fetch tasks require exactly
            // "ok".
            if (resObj.has("status") && resObj.getString("status").equalsIgnoreCase("ok")) {
                JSONObject obj = new JSONObject(strResponse);
                JSONObject data1 = obj.getJSONObject("data");
                JSONArray users = data1.getJSONArray("users");
                // Only the first user is read; an empty users array throws JSONException, which is
                // logged, and nothing is posted.
                JSONObject userObj = users.getJSONObject(0);

                if (userObj.has("user_id")) {
                    data.user_id = userObj.getString("user_id");
                }
                if (userObj.has("user_name")) {
                    data.user_name = userObj.getString("user_name");
                    hsUserNames.add(data.user_name);
                }
                if (userObj.has("number_of_devices")) {
                    data.number_of_devices = userObj.getString("number_of_devices");
                }
                if (userObj.has("active_hours")) {
                    data.active_hours = userObj.getString("active_hours");
                }
                if (userObj.has("age_profile")) {
                    data.age_profile = userObj.getString("age_profile");
                }
                if (userObj.has("filter_mode")) {
                    data.filter_mode = userObj.getString("filter_mode");
                }
                if (userObj.has("profile_picture")) {
                    data.profile_picture = userObj.getString("profile_picture");
                }
                if (userObj.has("internet_status")) {
                    data.internet_status = userObj.getString("internet_status");
                }
                if (userObj.has("safe_search")) {
                    data.safe_search = userObj.getString("safe_search");
                }
                if (userObj.has("youtube_safe_search")) {
                    data.youtube_safe_search = userObj.getString("youtube_safe_search");
                }
                if (userObj.has("is_vpn_allowed")) {
                    data.is_vpn_allowed = userObj.getString("is_vpn_allowed");
                }
                if (userObj.has("enable_browsing_history")) {
                    data.enable_browsing_history = userObj.getString("enable_browsing_history");
                }
                if (userObj.has("bed_time")) {
                    data.bed_time = userObj.getString("bed_time");
                }
                if (userObj.has("work_time")) {
                    data.work_time = userObj.getString("work_time");
                }
                if (userObj.has("devices")) {
                    data.devices = userObj.getString("devices");
                }

                // Failures reading "apps" are ignored
                try {
                    // When "apps" holds a nested array, Android's getString coerces it to its JSON
                    // text, which processAppOnOffData parses again.
                    if (userObj.has("apps")) {
                        data.apps = userObj.getString("apps");
                    }
                }catch (Exception ex){}
                // The set ignores this repeat when the name was already added above.
                hsUserNames.add(data.user_name);
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processAppOnOffData();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utilities.logErrors("AppOnOffFragment in processUserDetailsJson : "+e.getLocalizedMessage());
        }
    }

    /**
     * Runs on the fetch worker thread. Reads the "data" array of the full list, sets both flags
     * for each app from its allowed_age_group and ageProfile, stores the result in defaultAppsList
     * and posts showAppOnOffList to the UI thread.
     */
    void processAPICALLAppOnOffData(String str_apps) {

        // Cleared before parsing, so a failure part-way shows only the apps read so far.
        lstAppOnOffBean.clear();
        try {

            // A body that is not a JSON object jumps to the outer catch, which shows the empty
            // state.
            JSONObject obj = new JSONObject(str_apps);
            if (obj.has("status")) {
                obj.getString("status");
            }
            if (str_apps.equals(null)) {
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        rvAppsList.setVisibility(View.GONE);
                        lblNoHistory.setVisibility(View.VISIBLE);
                        lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));
                    }
                });
            } else {
                try {
                    // A missing "data" array, or a missing "icon_url", "name" or
                    // "allowed_age_group" in an entry, throws; the inner catch logs it,
                    // defaultAppsList is not updated, and the apps added so far are still shown.
                    JSONArray jsonArrayApps = obj.getJSONArray("data");

                    // Each app is kept as a JSON string so the list can be sent back to the server
                    JSONArray jsonArrayAppsToSend = new JSONArray();
                    for (int i = 0; i < jsonArrayApps.length(); i++) {
                        JSONObject jsonObjectApps = jsonArrayApps.getJSONObject(i);
                        AppOnOffBean app = new AppOnOffBean();
                        // Entries from the full list belong to no user, so "0" is used as the user
                        // id.
                        app.user_id = "0";
                        app.url = jsonObjectApps.getString("icon_url");
                        app.app_name = jsonObjectApps.getString("name");
                        JSONObject jsonObjToSend = new JSONObject();
                        jsonObjToSend.put("name", jsonObjectApps.getString("name"));
                        jsonObjToSend.put("allowed_age_group", jsonObjectApps.getString("allowed_age_group"));

                        String ageGrouop = jsonObjectApps.getString("allowed_age_group");


                        // Examples with ageProfile "T": group "T" gives both flags "1", group "M"
                        // gives both "0", and an empty group gives both "1" whatever the profile.
                        if (ageGrouop.length()>0){
                            // Apps of another age group start switched off unless the profile is "U" or "A"
                            if (ageProfile.equals(ageGrouop) || ageProfile.equals("U") || ageProfile.equals("A")) {
                                jsonObjToSend.put("homework", "1");
                                jsonObjToSend.put("normal", "1");
                                app.normal ="1";
                                app.homework = "1";
                            } else {
                                jsonObjToSend.put("homework", "0");
                                jsonObjToSend.put("normal", "0");
                                app.normal ="0";
                                app.homework = "0";
                            }
                        }
                        else
                        {
                            jsonObjToSend.put("homework", "1");
                            jsonObjToSend.put("normal", "1");
                            app.normal ="1";
                            app.homework = "1";
                        }

                        app.ageProfile = jsonObjectApps.getString("allowed_age_group");
                        lstAppOnOffBean.add(app);
                        // Stored as a string, matching what processStringAppOnOffData reads back
                        // with getString.
                        jsonArrayAppsToSend.put(jsonObjToSend.toString());
                    }

                    // Keep the list on the application object
                    FenlalinApplication.getInstance().defaultAppsList = jsonArrayAppsToSend.toString();
                } catch (Exception e) {
                    Log.i("DataData", e.getLocalizedMessage());
                    Utilities.logErrors("AppOnOffFragment in processAPICALLAppOnOffData : "+e.getLocalizedMessage());
                }
                // Posted even after an inner parse failure, so the entries read before it are
                // displayed.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAppOnOffList(lstAppOnOffBean);
                    }
                });
            }
        } catch (Exception e) {
            thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    rvAppsList.setVisibility(View.GONE);
                    lblNoHistory.setVisibility(View.VISIBLE);
                    lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));
                }
            });
        }
    }

    /*
    * Rebuilds the app list from the default apps list kept on the application object
    * */
    void processStringAppOnOffData(String str_apps) {
        // When called from init or onResume this already runs on the UI thread, so runOnUiThread
        // below runs the display at once. Every stored entry must be a JSON object string with
        // name, normal and allowed_age_group.
        lstAppOnOffBean.clear();
        boolean showList = true;
        try {
            // An empty string makes the JSONArray constructor throw, which lands in the catch with
            // an empty list.
            String defaultAppsList = FenlalinApplication.getInstance().defaultAppsList;

            JSONArray jsonArrayApps = new JSONArray(defaultAppsList);
            JSONArray jsonArrayAppsToSend = new JSONArray();
            for (int i = 0; i < jsonArrayApps.length(); i++) {

                // Entries are strings holding JSON objects, so each one is parsed a second time.
                String string = jsonArrayApps.getString(i);
                JSONObject jsonObjectApps = new JSONObject(string);
                AppOnOffBean app = new AppOnOffBean();
                app.user_id = "0";
                if (jsonObjectApps.has("icon_url")) {
                    app.url = jsonObjectApps.getString("icon_url");
                }else{
                    app.url = "";
                }
                app.app_name = jsonObjectApps.getString("name");
                app.normal = jsonObjectApps.getString("normal");

                try {
                    app.homework = jsonObjectApps.getString("homework");
                } catch (Exception e) {
                    app.homework = "0";
                }
                app.ageProfile = jsonObjectApps.getString("allowed_age_group");
                lstAppOnOffBean.add(app);


                // JSON data for the app to send to the server
                JSONObject jsonObjToSend = new JSONObject();
                jsonObjToSend.put("name", jsonObjectApps.getString("name"));
                // Homework is "0" if the homework field is not available
                try {
                    jsonObjToSend.put("homework", jsonObjectApps.getString("homework"));
                } catch (Exception ex) {
                    jsonObjToSend.put("homework", "0");
                }
                jsonObjToSend.put("normal", jsonObjectApps.getString("normal"));
                jsonObjToSend.put("allowed_age_group", jsonObjectApps.getString("allowed_age_group"));

                if (jsonObjectApps.has("icon_url")) {
                    jsonObjToSend.put("icon_url", jsonObjectApps.getString("icon_url"));
                }else{
                    jsonObjToSend.put("icon_url", "");
                }

                // An app with isEdited true keeps its stored flags; an app without the key, or
                // with false, gets the defaults below.
                boolean isEdited = false;
                if (jsonObjectApps.has("isEdited")){
                    isEdited = jsonObjectApps.getBoolean("isEdited");

                    // The flag is written back as the string "true" or "false"; on the next
                    // rebuild getBoolean still reads it, since Android's JSONObject coerces those
                    // strings to booleans.
                    jsonObjToSend.put("isEdited",jsonObjectApps.getString("isEdited"));
                }


                // Apps the user has not edited get defaults from the age profile
                if (!isEdited) {
                    String ageGrouop = jsonObjectApps.getString("allowed_age_group");


                    // An empty allowed_age_group, as in entries written by processAppOnOffData,
                    // skips the defaults and keeps the stored flags.
                    if (ageGrouop.length() > 0) {
                        // Profile "H" looks only at the app name: one named app gets both flags
                        // "0", and every other app with a group gets normal "1" and homework "0".
                        if (ageProfile.equals("H")) {
                            if (jsonObjectApps.getString("name").equals("Tumblr")) {
                                jsonObjToSend.put("homework", "0");
                                jsonObjToSend.put("normal", "0");
                                app.normal = "0";
                                app.homework = "0";
                            } else {
                                jsonObjToSend.put("homework", "0");
                                jsonObjToSend.put("normal", "1");
                                app.normal = "1";
                                app.homework = "0";
                            }
                        } else if (ageProfile.equals("T") && ageGrouop.equals("T")) {
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "1");
                            app.normal = "1";
                            app.homework = "0";
                        } else if (ageProfile.equals("E") && ageGrouop.equals("T")) {
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "1");
                            app.normal = "1";
                            app.homework = "0";
                        } else if (ageProfile.equals("M") && ageGrouop.equals("T")) {
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "1");
                            app.normal = "1";
                            app.homework = "0";
                        } else if (ageProfile.equals("M") && ageGrouop.equals("A")) {
                            if (jsonObjectApps.getString("name").equals("Tumblr")) {
                                jsonObjToSend.put("homework", "0");
                                jsonObjToSend.put("normal", "1");
                                app.normal = "1";
                                app.homework = "0";
                            }
                        } else if (ageProfile.equals("M") && ageGrouop.equals("M")) {
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "1");
                            app.normal = "1";
                            app.homework = "0";
                        } else if (ageProfile.equals("U") || ageProfile.equals("A")) {
                            jsonObjToSend.put("homework", "1");
                            jsonObjToSend.put("normal", "1");
                            app.normal = "1";
                            app.homework = "1";
                        } else {
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "0");
                            app.normal = "0";
                            app.homework = "0";
                        }
                    }
                }
                // Added after the defaults are applied, so the stored copy holds the values just
                // chosen.
                jsonArrayAppsToSend.put(jsonObjToSend.toString());

            }

            // Keep the list on the application object
            FenlalinApplication.getInstance().defaultAppsList = jsonArrayAppsToSend.toString();

        } catch (Exception e) {
            // After a parse failure part-way, the apps added so far are still shown, because
            // showList stays true unless logging itself throws.
            try {
                Utilities.logI("DataData 2 " + e.getLocalizedMessage());
                Utilities.logErrors("AppOnOffFragment in processStringAppOnOffData : "+e.getLocalizedMessage());
            } catch (Exception ex) {
                showList = false;
            }

        }
        // The return after posting skips the empty-state block, which runs only when showList was
        // cleared or posting threw.
        if (showList) {
            try {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAppOnOffList(lstAppOnOffBean);
                    }
                });
                return;
            } catch (Exception ex) {
                // fall through to the empty state
            }
        }
        thisActivity.runOnUiThread(new Runnable() {
            public void run() {
                rvAppsList.setVisibility(View.GONE);
                lblNoHistory.setVisibility(View.VISIBLE);
                lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));
            }
        });
    }
}
