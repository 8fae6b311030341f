/*
 * Shows a horizontal list of users and, below it, the devices of the selected user. The data comes
 * either from rows in the local tbl_UserList table or from the user-and-device list API, which
 * rewrites those rows. Each load runs as a Runnable on a single-thread executor, followed in the
 * same executor by renderLists, so the render sees the list as the preceding task left it;
 * renderLists and the show methods then post view work to the UI thread. The background tasks, the
 * UI thread and mHandler, which is handed to both adapters, share lstUsersBeen, lstDeviceBeen,
 * hsUserNames, selected_position and the two adapters. Failed API calls feed a bounded retry that
 * ends in the host activity's offline screen and sets a preference so a later start fetches from
 * the API again.
 */
package com.fenlalin.fragments.maintabs;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.adapters.usersscreen.DevicesAdapter;
import com.fenlalin.adapters.usersscreen.UsersAdapter;
import com.fenlalin.datamodels.users.DeviceBean;
import com.fenlalin.datamodels.users.UsersBean;
import com.fenlalin.decorator.GridDivider;
import com.fenlalin.fragments.users_detail.UserSettingsFragment;
import com.fenlalin.tasks.UserListDbInsertTask;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.Constants;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be a HomeActivity: onCreateView casts it to read dbConnect, and later
 * code uses its frmBottomBar and its offline screen.
 */
public class UsersFragment extends Fragment {
    @BindView(R.id.imgAddUser)
    ImageView imgAddUser;
    @BindView(R.id.rvUserList)
    RecyclerView rvUserList;
    @BindView(R.id.rvDeviceList)
    RecyclerView rvDeviceList;
    @BindView(R.id.lblNoUsers)
    TextView lblNoUsers;
    @BindView(R.id.lblLoading)
    TextView lblLoading;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;
    @BindView(R.id.lnrDetails)
    LinearLayout lnrDetails;
    private Unbinder unbinder;
    Activity thisActivity;
    Resources res;
    DevicesAdapter devicesAdapter;
    UserListTask userListTask;
    UserListOfflineDataTask userListOfflineDataTask;
    View rootView;
    UsersAdapter usersAdapter;
    /**
     * Current users, read by renderLists and given to the adapters; both loader tasks build a new
     * list and swap this reference in once it is filled, rather than filling it in place.
     */
    ArrayList<UsersBean> lstUsersBeen = new ArrayList<>();
    /**
     * Devices of the selected user as computed by the loader tasks; the show paths call
     * getDeviceList afresh instead of reading this field.
     */
    ArrayList<DeviceBean> lstDeviceBeen = new ArrayList<>();
    DatabaseConnection dbConnect;
    CustomGridLayoutManager userLayoutManager;
    CustomDevicesGridLayoutManager deviceLayoutManager;
    PushNotificationReceiver pushNotificationReceiver;
    /**
     * Index of the user that was marked selected before the latest tap, so mHandler can redraw
     * both the old and the new item.
     */
    int user_list_old_position = 0;
    /**
     * Names of the loaded users, rebuilt by each load and handed to the add-user screen through
     * its Bundle.
     */
    HashSet<String> hsUserNames = new HashSet<>();
    /**
     * "0" means no user was requested; any other value is matched against user_id by
     * setPositionOfUseridInList.
     */
    String selected_user_id = "0";
    /**
     * Index into lstUsersBeen whose devices are shown; set by a tap or by
     * setPositionOfUseridInList, and written to the arguments in onPause.
     */
    int selected_position = 0;
    /**
     * Count of consecutive API failures handled by RetyrAndShowOffline; reset to 0 once the
     * offline screen is chosen.
     */
    int disconnected=0;
    /**
     * Count of empty renders that led to another local read; reset to 0 when users are found, and
     * once it reaches 2 renderLists turns to the API instead.
     */
    int showUsersNoofTimes=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // Every task in this fragment uses the activity's shared DatabaseConnection.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // The inflated view is kept in a field and reused when the fragment's view is recreated,
        // so its list state survives; ButterKnife still rebinds it each time.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_users, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // On API 23 and up the window draws its own system bars and takes the status and
        // navigation bar colours from the colour resources.
        if (Build.VERSION.SDK_INT >= 23) {
            final Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // init starts loading right away, so the view fields must be bound before it runs.
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A global flag set elsewhere asks for a full refresh; it is cleared here so one request
        // leads to one refresh.
        if (FenlalinApplication.isUSerFragmentRefresh) {
            checkInternet();
            FenlalinApplication.isUSerFragmentRefresh = false;
            // The single thread runs the API fetch, then a local read of the rows it just wrote,
            // then the render, strictly in that order; shutdown still lets the queued tasks
            // finish.
            ExecutorService exe = Executors.newSingleThreadExecutor();
            userListTask = new UserListTask();
            exe.submit(userListTask);
            exe.submit(userListOfflineDataTask);
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    renderLists(100);
                }
            });
            exe.shutdown();
        }
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
        }
        // A new receiver on each resume, paired with the unregister in onPause, so broadcasts are
        // handled only while the fragment is resumed.
        pushNotificationReceiver = new PushNotificationReceiver();
        thisActivity.registerReceiver(pushNotificationReceiver, new IntentFilter("UsersFragment.PushNotificationReceived"));
    }

    /**
     * Decides on the UI thread what to do with the current list. Example with an empty table: the
     * first call sets showUsersNoofTimes to 1 and rereads the database, the second sets it to 2
     * and rereads again, and the third fetches from the API and then shows whatever the fetch
     * stored.
     */
    void renderLists(final int duration) {
        // Once the fragment is detached nothing is posted, which also ends the render and reread
        // cycle.
        if (isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.logI("lstUsersBeen "+lstUsersBeen.size());
                    // A non-empty list resets the count so a later empty list again gets two local
                    // rereads before the API is used.
                    if(lstUsersBeen.size()>0) {
                        showUsersNoofTimes = 0;
                        showUserList(lstUsersBeen,duration);
                    }else if(lstUsersBeen.size()==0 && showUsersNoofTimes<2){
                        showUsersNoofTimes++;
                        // The reread and the next renderLists share one executor, so the recursive
                        // call sees the list the reread stored.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        userListOfflineDataTask = new UserListOfflineDataTask();
                        exe.submit(userListOfflineDataTask);
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                renderLists(duration);
                            }
                        });
                        exe.shutdown();
                    }else {
                        // After two empty rereads the API is called; the follow-up hides the
                        // loading label and calls showUserList even if the list is still empty,
                        // which then shows the no-users label.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        userListTask = new UserListTask();
                        exe.submit(userListTask);
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lblLoading.setVisibility(View.GONE);
                                        lnrDetails.setVisibility(View.VISIBLE);
                                    }
                                });
                                // showUserList posts its own UI runnable, so calling it from this
                                // executor thread is allowed.
                                showUserList(lstUsersBeen,duration);
                            }
                        });
                        exe.shutdown();
                    }
                }
            });
        }
    }


    // set Position Of User id In List
    void setPositionOfUseridInList(String selected_user_id) {
        // Marks the user whose id matches and sets selected_position to its index, but only on a
        // first creation: after onPause adds oldInstance the list is left alone. Items before the
        // match are set to "no" and the loop stops there, so later items keep their flag; with ids
        // a, b, c and b requested, a becomes no, b yes with selected_position 1, and c is
        // unchanged. If no id matches, every item is set to no and selected_position keeps its
        // value.
        try {
            if(getArguments()!=null && !getArguments().containsKey("oldInstance")) {
                // set user id selected
                if(!selected_user_id.equals("0")) {
                    int i=0;
                    for (Iterator<UsersBean> itr = lstUsersBeen.iterator(); itr.hasNext(); ) {
                        UsersBean data = itr.next();
                        if (data.user_id.equals(selected_user_id)) {
                            data.selected = "yes";
                            selected_position=i;
                            break;
                        } else data.selected = "no";
                        i++;
                    }
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("setPositionOfUseridInList : " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads any requested user id, queues a local read and a render, and on a first creation with
     * a connection either fetches from the API or runs UserListDbInsertTask, depending on the
     * restore preference.
     */
    void init(View view) {
        //get selected_user_id from old Instance
        if(getArguments()!=null && getArguments().containsKey("selected_user_id")) {
            selected_user_id=getArguments().getString("selected_user_id");
        }
        imgAddUser.setOnClickListener(new OnClick());
        // All tasks queued below on exe run after the first local read and render, one at a time.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        userListOfflineDataTask = new UserListOfflineDataTask();
        exe.submit(userListOfflineDataTask);
        exe.submit(new Runnable() {
            @Override
            public void run() {
                renderLists(100);
            }
        });
        // onPause adds oldInstance, so coming back from the back stack skips the network work and
        // shows only local data.
        if(getArguments()!=null && !getArguments().containsKey("oldInstance")) {
            userListTask = new UserListTask();
            if (Utilities.haveInternet(thisActivity)) {
                // The preference is set after a failed or unreachable fetch; it is cleared before
                // queuing so a single start consumes it.
                if (ApplicationPreferences.getRestoreUSerDataApi(thisActivity)) {
                    ApplicationPreferences.setRestoreUSerDataApi(thisActivity, false);
                    // The second local read picks up the rows the fetch wrote, and the render with
                    // duration 1000 follows it.
                    exe.submit(userListTask);
                    exe.submit(userListOfflineDataTask);
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            renderLists(1000);
                        }
                    });
                } else {
                    // Without the preference, UserListDbInsertTask runs on its own executor,
                    // alongside the local read above, and no render is queued after it here.
                    ExecutorService exeUsers = Executors.newSingleThreadExecutor();
                    exeUsers.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                    exeUsers.shutdown();
                }
            }
        }
        exe.shutdown();
    }

    /**
     * empty runnable
     */
    public Runnable bproc() {
        // A fresh no-op Runnable, used as the dialog's button actions where nothing should happen.
        return new Runnable() {
            public void run() {}
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        //put selected_user_id to old Instance
        if(getArguments()!=null) {
            // Adding oldInstance makes init and setPositionOfUseridInList skip their
            // first-creation work when the view is rebuilt; the value saved under selected_user_id
            // is the index selected_position as a string, for example "2".
            getArguments().putBoolean("oldInstance", true);
            getArguments().putString("selected_user_id",""+selected_position);
        }
        // Cancelling reaches only the task objects held in these fields; a queued task still
        // starts, but checks its flag at fixed points and returns early.
        if (userListTask != null)
            userListTask.setCancel(true);
        if (userListOfflineDataTask != null)
            userListOfflineDataTask.setCancel(true);
        // unregisterReceiver throws when the receiver is not registered; that exception is ignored
        // here.
        try {
            if (pushNotificationReceiver != null)
                thisActivity.unregisterReceiver(pushNotificationReceiver);
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    void RetyrAndShowOffline(){
        // retry up to two times, then show the offline screen
        if(disconnected<2){
            // Each retry clears the restore preference and queues another fetch and render; the
            // first and second failures set disconnected to 1 and 2 and retry, and the third
            // resets it to 0.
            disconnected++;
            ApplicationPreferences.setRestoreUSerDataApi(thisActivity, false);
            ExecutorService exe = Executors.newSingleThreadExecutor();
            userListTask = new UserListTask();
            exe.submit(userListTask);
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    renderLists(100);
                }
            });
            exe.shutdown();
        }else{
            // Giving up sets the restore preference so the next first creation fetches from the
            // API; the offline screen appears only when Utilities.is_Internet_status is true.
            disconnected=0;
            ApplicationPreferences.setRestoreUSerDataApi(thisActivity, true);
            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(Utilities.is_Internet_status)((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                    }
                });
            }
        }
    }

    /**
     * Runs its work on the UI thread. The first non-empty call creates the adapter, attaches the
     * layout manager and divider, scrolls to selected_position and shows that user's devices;
     * later calls hand the new list to the existing adapter. A new layout manager is built on
     * every call, but only the first one is attached.
     */
    void showUserList(final ArrayList<UsersBean> lstUsersBeen, final int duration) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lstUsersBeen.size() > 0) {
                        rvUserList.setVisibility(View.VISIBLE);
                        lblNoUsers.setVisibility(View.GONE);
                        userLayoutManager = new CustomGridLayoutManager(thisActivity);
                        userLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        if (usersAdapter == null) {
                            usersAdapter = new UsersAdapter(thisActivity, lstUsersBeen, mHandler);
                            rvUserList.setLayoutManager(userLayoutManager);
                            GridDivider gridDivider = new GridDivider(thisActivity,
                                    res.getDimensionPixelOffset(R.dimen._10dp),
                                    res.getDimensionPixelOffset(R.dimen._1dp), 0);
                            rvUserList.addItemDecoration(gridDivider);
                            rvUserList.setAdapter(usersAdapter);
                            userLayoutManager.scrollToPosition(selected_position);
                            // Each user's devices string holds the whole devices array, and
                            // getDeviceList keeps the entries with this user's id; a
                            // selected_position past the end throws here and the catch logs it,
                            // leaving the device list as it was.
                            showDeviceList(getDeviceList(lstUsersBeen.get(selected_position).devices.toString(),lstUsersBeen.get(selected_position).user_id));
                        } else {
                            usersAdapter.setNewList(lstUsersBeen);
                            usersAdapter.notifyDataSetChanged();
                            showDeviceList(getDeviceList(lstUsersBeen.get(selected_position).devices.toString(),lstUsersBeen.get(selected_position).user_id));
                        }
                    } else {
                        rvUserList.setVisibility(View.GONE);
                        lblNoUsers.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.logErrors("UsersScreen showUserList : " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Parses a JSON array string and returns DeviceBeans for the entries whose user_id equals the
     * given id; [{user_id:u1},{user_id:u2},{user_id:u1}] with u1 gives two beans. An empty string
     * gives an empty list. Keys other than user_id are optional, and missing ones leave the bean's
     * fields unset. A parse error or an entry without user_id ends the loop, logs the error and
     * returns the devices found so far.
     */
    ArrayList<DeviceBean> getDeviceList(String deviceStr, String user_id) {
        JSONArray deviceArr;
        ArrayList<DeviceBean> lstDeviceBeen = new ArrayList<DeviceBean>();
        if(deviceStr.length()==0) return lstDeviceBeen;
        try {
            try {
                deviceArr = new JSONArray(deviceStr);
                for (int i = 0; i < deviceArr.length(); i++) {
                    DeviceBean data = new DeviceBean();
                    JSONObject deviceObj = deviceArr.getJSONObject(i);
                    if (user_id.equals(deviceObj.getString("user_id"))) {
                        if (deviceObj.has("device_id")) data.device_id = deviceObj.getString("device_id");
                        if (deviceObj.has("device_name"))
                            data.device_name = deviceObj.getString("device_name");
                        if (deviceObj.has("device_type"))
                            data.device_type = deviceObj.getString("device_type");
                        if (deviceObj.has("internet_status"))
                            data.internet_status = deviceObj.getString("internet_status");
                        data.user_id = user_id;
                        lstDeviceBeen.add(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("UsersScreen getDeviceList : " + e.getLocalizedMessage());
            }
        }catch (Throwable e){

        }
        return lstDeviceBeen;
    }

    //show device list
    void showDeviceList(final ArrayList<DeviceBean> lstDeviceBeen) {
        // Must run on the UI thread. Hides the loading label, then shows either the list or the
        // no-devices label; adapter, layout manager and divider are made once, and later lists go
        // through setNewList.
        try {
            lblLoading.setVisibility(View.GONE);
            lnrDetails.setVisibility(View.VISIBLE);
            if (lstDeviceBeen.size() > 0) {
                rvDeviceList.setVisibility(View.VISIBLE);
                lblNoDevices.setVisibility(View.GONE);
                if (devicesAdapter == null) {
                    devicesAdapter = new DevicesAdapter(thisActivity, lstDeviceBeen, mHandler);
                    deviceLayoutManager = new CustomDevicesGridLayoutManager(thisActivity);
                    deviceLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    rvDeviceList.setLayoutManager(deviceLayoutManager);
                    GridDivider gridDivider = new GridDivider(thisActivity,
                            res.getDimensionPixelOffset(R.dimen._10dp),
                            res.getDimensionPixelOffset(R.dimen._1dp), 0);
                    rvDeviceList.addItemDecoration(gridDivider);
                    rvDeviceList.setAdapter(devicesAdapter);
                } else {
                    devicesAdapter.setNewList(lstDeviceBeen);
                    devicesAdapter.notifyDataSetChanged();
                }
                rvDeviceList.setHasFixedSize(true);
            } else {
                rvDeviceList.setVisibility(View.GONE);
                lblNoDevices.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("UsersScreen showDeviceList : " + e.getLocalizedMessage());
        }
    }


    /**
     * Task For Load User List  offline from local database......
     */
    class UserListOfflineDataTask implements Runnable {
        String strResponse = "", status = "";
        boolean cancelTask = false;
        /**
         * Held in a field so the finally block can close it even when run returns early.
         */
        Cursor c;

        /**
         * Private, yet onPause calls it, which Java allows from the enclosing class.
         */
        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Loading UsersScreen offline get-user_and_device-list ");
                // The rows go to a new list, which replaces lstUsersBeen once read, as in
                // UserListTask. The read runs inside a transaction. A cancel ends it without
                // marking it successful and leaves lstUsersBeen as it was.
                ArrayList<UsersBean> lstUsersBeenNew = new ArrayList<UsersBean>();
                dbConnect.getWritableDatabase().beginTransaction();
                c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);
                // A cancel before reading ends the transaction without success and returns;
                // finally still closes the cursor.
                if (cancelTask) {
                    dbConnect.getWritableDatabase().endTransaction();
                    return;
                }
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
                // Names are rebuilt from the rows read below; a cancel in the middle of the loop
                // leaves only part of them in the set.
                hsUserNames.clear();
                if (c.getCount() > 0) {
                    // Rows arrive in index_id descending order, so i is the position each user
                    // will have in the list.
                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToNext();
                        if (cancelTask) return;
                        UsersBean data = new UsersBean();
                        data.user_id = c.getString(c.getColumnIndex("user_id"));
                        data.user_name = c.getString(c.getColumnIndex("user_name"));
                        data.number_of_devices = c.getString(c.getColumnIndex("number_of_devices"));
                        data.active_hours = c.getString(c.getColumnIndex("active_hours"));
                        data.age_profile = c.getString(c.getColumnIndex("age_profile"));
                        data.filter_mode = c.getString(c.getColumnIndex("filter_mode"));
                        data.profile_picture = c.getString(c.getColumnIndex("profile_picture"));
                        data.internet_status = c.getString(c.getColumnIndex("internet_status"));
                        data.safe_search = c.getString(c.getColumnIndex("safe_search"));
                        data.youtube_safe_search = c.getString(c.getColumnIndex("youtube_safe_search"));
                        data.is_vpn_allowed = c.getString(c.getColumnIndex("is_vpn_allowed"));
                        data.enable_browsing_history = c.getString(c.getColumnIndex("enable_browsing_history"));
                        data.bed_time = c.getString(c.getColumnIndex("bed_time"));
                        data.work_time = c.getString(c.getColumnIndex("work_time"));
                        data.devices = c.getString(c.getColumnIndex("devices"));
                        // If the apps column is missing, getColumnIndex gives -1 and getString
                        // throws; the catch leaves apps unset and the row is still used.
                        try {
                            data.apps = c.getString(c.getColumnIndex("apps"));
                        } catch (Exception e) {
                        }
                        hsUserNames.add(data.user_name);
                        data.selected = "no";
                        // With an adapter, the row at the adapter's last selected position is
                        // marked and its devices go to lstDeviceBeen, position 0 meaning the first
                        // row; without one, only the first row is marked.
                        // setPositionOfUseridInList may still override this after the loop.
                        try {
                            if (usersAdapter!=null) {
                                if(usersAdapter.getUserlistLastSelectedPosition()==0){
                                    if (i == 0) {
                                        data.selected = "yes";
                                        lstDeviceBeen = getDeviceList(data.devices,data.user_id);
                                    }
                                    else data.selected = "no";
                                }
                                else if (i == usersAdapter.getUserlistLastSelectedPosition()) {
                                    data.selected = "yes";
                                    lstDeviceBeen = getDeviceList(data.devices,data.user_id);
                                }
                                else data.selected = "no";
                            } else {
                                if (i == 0) {
                                    data.selected = "yes";
                                }
                            }
                            lstUsersBeenNew.add(data);
                        } catch (Exception e) {
                            lstUsersBeenNew.add(data);
                            Utilities.logErrors("lstUsersBeen " + e.getLocalizedMessage());
                        }
                    }
                }else{
                    // No rows: the loading label is shown, the details hidden, and the list
                    // becomes empty so renderLists rereads or fetches.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblLoading.setVisibility(View.VISIBLE);
                            lnrDetails.setVisibility(View.GONE);
                        }
                    });
                }
                lstUsersBeen = lstUsersBeenNew;
                // The requested user is marked in the list just read.
                setPositionOfUseridInList(selected_user_id);
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("UsersScreen Data fetching from offline db error");
            } finally {
                if (c != null) c.close();
            }
        } //run Ends here
    }

    /**
     * Task used to get user list
     */
    class UserListTask implements Runnable {
        String strResponse = "", status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("UsersScreen calling get-user_and_device-list API");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.get_user_and_device_list);
                String url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                // Headers carry the saved token, app version, platform and device id; the device
                // id also ends the URL path.
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                lstHeaders.add(new FormDataModel("device_type", "android"));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // The same timeout of 15 is used for connect, write and read, in the unit
                // OkHttpHelper applies.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");
                // A cancel before the request returns without network traffic; after this the flag
                // is next checked only at commit.
                if (cancelTask)
                    return;
                // The returned body is parsed as JSON; a body that is not JSON throws and goes to
                // the catch, which retries.
                strResponse = okHttpHelper.execute();
                JSONObject jsonObjResponse = new JSONObject(strResponse);
                if (jsonObjResponse.has("status")) {
                    status = jsonObjResponse.getString("status");
                    Utilities.logI("UsersScreen Parsing get-user_and_device-list API response status : " + status);
                    // Only status ok with a users array changes anything; status ok without users
                    // leaves both the table and the list as they were.
                    if (status.equals("ok")) {
                        JSONObject jsonObj = jsonObjResponse.getJSONObject("data");
                        if (jsonObj.has("users")) {
                            JSONArray usersArr = jsonObj.getJSONArray("users");
                            // The delete and every insert sit in one transaction; if it ends
                            // without success, the old rows stay.
                            dbConnect.getWritableDatabase().beginTransaction();
                            dbConnect.getWritableDatabase().execSQL("delete from tbl_UserList");
                            ArrayList<UsersBean> lstUsersBeenNew=new ArrayList<UsersBean>();
                            hsUserNames.clear();
                            for (int i = 0; i < usersArr.length(); i++) {
                                ContentValues values = new ContentValues();
                                UsersBean data = new UsersBean();
                                JSONObject userObj = usersArr.getJSONObject(i);
                                if (userObj.has("user_id")) {
                                    values.put("user_id", userObj.getString("user_id"));
                                    data.user_id = userObj.getString("user_id");
                                }
                                if (userObj.has("user_name")) {
                                    values.put("user_name", userObj.getString("user_name"));
                                    data.user_name = userObj.getString("user_name");
                                    hsUserNames.add(data.user_name);
                                }
                                if (userObj.has("number_of_devices")) {
                                    values.put("number_of_devices", userObj.getString("number_of_devices"));
                                    data.number_of_devices = userObj.getString("number_of_devices");
                                }
                                if (userObj.has("active_hours")) {
                                    values.put("active_hours", userObj.getString("active_hours"));
                                    data.active_hours = userObj.getString("active_hours");
                                } else values.put("active_hours", "");
                                // When last_seen is present it overwrites active_hours in both the
                                // row and the bean. When last_seen is absent, the stored column
                                // and the bean keep the active_hours value.
                                if (userObj.has("last_seen")) {
                                    values.put("active_hours", userObj.getString("last_seen"));
                                    // add last seen to active hrs...
                                    data.active_hours = userObj.getString("last_seen");
                                } else if (!userObj.has("active_hours")) values.put("active_hours", "");
                                if (userObj.has("age_profile")) {
                                    values.put("age_profile", userObj.getString("age_profile"));
                                    data.age_profile = userObj.getString("age_profile");
                                }
                                if (userObj.has("filter_mode")) {
                                    values.put("filter_mode", userObj.getString("filter_mode"));
                                    data.filter_mode = userObj.getString("filter_mode");
                                } else values.put("filter_mode", "");
                                if (userObj.has("profile_picture")) {
                                    values.put("profile_picture", userObj.getString("profile_picture"));
                                    data.profile_picture = userObj.getString("profile_picture");
                                }
                                if (userObj.has("internet_status")) {
                                    values.put("internet_status", userObj.getString("internet_status"));
                                    data.internet_status = userObj.getString("internet_status");
                                }
                                if (userObj.has("safe_search")) {
                                    values.put("safe_search", userObj.getString("safe_search"));
                                    data.safe_search = userObj.getString("safe_search");
                                } else values.put("safe_search", "");
                                if (userObj.has("youtube_safe_search")) {
                                    values.put("youtube_safe_search", userObj.getString("youtube_safe_search"));
                                    data.youtube_safe_search = userObj.getString("youtube_safe_search");
                                } else values.put("youtube_safe_search", "");
                                if (userObj.has("is_vpn_allowed")) {
                                    values.put("is_vpn_allowed", userObj.getString("is_vpn_allowed"));
                                    data.is_vpn_allowed = userObj.getString("is_vpn_allowed");
                                } else values.put("is_vpn_allowed", "");
                                if (userObj.has("enable_browsing_history")) {
                                    values.put("enable_browsing_history", userObj.getString("enable_browsing_history"));
                                    data.enable_browsing_history = userObj.getString("enable_browsing_history");
                                } else values.put("enable_browsing_history", "");
                                if (userObj.has("bed_time")) {
                                    // The bed_time and work_time columns store the object's JSON
                                    // text; getJSONObject throws when the value is not an object,
                                    // sending the whole fetch to the catch and retry.
                                    values.put("bed_time", userObj.getJSONObject("bed_time").toString());
                                    data.bed_time = userObj.getString("bed_time");
                                } else values.put("bed_time", "");
                                if (userObj.has("work_time")) {
                                    values.put("work_time", userObj.getJSONObject("work_time").toString());
                                    data.work_time = userObj.getString("work_time");
                                } else values.put("work_time", "");
                                // devices is read from data, not from the user object, so every
                                // row stores the full devices array and getDeviceList later
                                // filters it by user_id.
                                if (jsonObj.has("devices")) {
                                    values.put("devices", jsonObj.getJSONArray("devices").toString());
                                    data.devices = jsonObj.getJSONArray("devices").toString();
                                }
                                // index_id is the user_id with the user_ prefix removed, so
                                // user_12 gives 12; the local read orders rows by it, descending.
                                try {
                                    if (userObj.has("user_id")) {
                                        values.put("index_id", userObj.getString("user_id").replace("user_", ""));
                                    }
                                }catch (Exception e){}
                                // try to save apps details if any..
                                try {
                                    if (userObj.has("apps")){
                                        values.put("apps", userObj.getJSONArray("apps").toString());
                                        data.apps = userObj.getString("apps");
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                data.selected = "no";
                                // The first user from the server is marked selected in both the
                                // row and the bean, and its devices fill lstDeviceBeen.
                                if (i == 0){
                                    data.selected = "yes";
                                    values.put("selected", "yes");
                                    lstDeviceBeen = getDeviceList(jsonObj.getString("devices"),data.user_id);
                                }
                                // Under CONFLICT_REPLACE a row that clashes on a unique constraint
                                // replaces the stored one instead of failing the insert.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_UserList", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                lstUsersBeenNew.add(data);
                                 // Inside the loop this works on the previous lstUsersBeen, since
                                 // the new list is swapped in only after the loop.
                                 setPositionOfUseridInList(selected_user_id);
                            }
                            // The new list is swapped in before the cancel check, so a cancelled
                            // fetch still leaves it in memory while the table changes are dropped.
                            lstUsersBeen=lstUsersBeenNew;
                            setPositionOfUseridInList(selected_user_id);
                            if (!cancelTask) {
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                dbConnect.getWritableDatabase().endTransaction();
                            } else {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        }
                    } else if (jsonObjResponse.has("message")) {
                        final String message = jsonObjResponse.getString("message");
                        Utilities.logI("UsersScreen Parsing get-user_and_device-list API response message : " + message);
                        // device not reachable goes straight to the offline screen with no
                        // retries, request timeout uses the bounded retry, and any other message
                        // sets the restore preference and is shown as an alert after
                        // Utilities.checkForTokenInvalidMsg processes it.
                        if (jsonObjResponse.getString("message").equals("device not reachable")) {
                            ApplicationPreferences.setRestoreUSerDataApi(thisActivity, true);
                            ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                        } else if (jsonObjResponse.getString("message").equals("request timeout")) {
                            RetyrAndShowOffline();
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ApplicationPreferences.setRestoreUSerDataApi(thisActivity, true);
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, network or JSON, ends an open transaction without success, which
                // drops its changes, and then enters the bounded retry.
                e.printStackTrace();
                Utilities.logI("UsersScreen Parsing get-user_and_device-list API response timeout");
                if (dbConnect.getWritableDatabase().inTransaction())
                    dbConnect.getWritableDatabase().endTransaction();
                RetyrAndShowOffline();
            }
        }
    } // get user api call ends here

    /**
     * Only shows an alert when there is no connection; callers carry on either way.
     */
    void checkInternet() {
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return;
        }
    }

    /**
     * Created with the fragment and handed to both adapters; user taps and refresh requests arrive
     * here.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A tap on a user: the Bundle's position becomes the only selected item, the
                // previously selected index is kept for redraw, and the global selected user id is
                // updated.
                case Constants.USER_ADAPTER_HANDLER_POSITION:
                    Bundle b = (Bundle) msg.obj;
                    if (b.containsKey("position")) {
                        final int user_list_position = b.getInt("position");
                        for (int i = 0; i < lstUsersBeen.size(); i++) {
                            UsersBean data = lstUsersBeen.get(i);
                            // With flags no, yes, no and position 2, the old position becomes 1
                            // and the flags become no, no, yes.
                            if (data.selected.equals("yes")) user_list_old_position = i;
                            if (i == user_list_position) data.selected = "yes";
                            else data.selected = "no";
                        }

                        selected_position=user_list_position;
                        // An out-of-range position throws here and is ignored, leaving the global
                        // id as it was.
                        try{
                            FenlalinApplication.getInstance();
                            FenlalinApplication.selectedUserId = lstUsersBeen.get(user_list_position).user_id;
                        }catch (Exception e){

                        }

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the two changed rows are redrawn, then the device list is
                                // rebuilt from the tapped user's devices.
                                usersAdapter.notifyItemChanged(user_list_old_position);
                                usersAdapter.notifyItemChanged(user_list_position);
                                try {
                                    showDeviceList(getDeviceList(lstUsersBeen.get(user_list_position).devices.toString(),lstUsersBeen.get(user_list_position).user_id));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;

                // A refresh message rereads the table and renders, with no network call.
                case Constants.USER_SCREEN_REFRESH:
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    userListOfflineDataTask = new UserListOfflineDataTask();
                    exe.submit(userListOfflineDataTask);
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            renderLists(100);
                        }
                    });
                    exe.shutdown();
                    break;
            }
        }
    };

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgAddUser:
                    // Nothing happens while the list is empty, so the add screen opens only after
                    // users have loaded; from 50 users on a dialog is shown instead.
                    if(lstUsersBeen.size()==0)
                        break;
                    if(lstUsersBeen.size()<50) {
                        // The add screen gets the current user names and a tag naming this button
                        // as the caller.
                        Bundle args = new Bundle();
                        args.putSerializable("hsUserNames", hsUserNames);
                        args.putSerializable("from", "UsersFragment.imgAddUser");
                        android.app.FragmentManager manager = getFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        // The shared defaultAppsList is cleared before the new screen starts.
                        FenlalinApplication.defaultAppsList ="";
                        UserSettingsFragment userSettingsFragment = new UserSettingsFragment();
                        userSettingsFragment.setArguments(args);
                        // The new screen replaces the content of frmRoot and goes on the back
                        // stack, so Back returns here; onPause then marks this fragment's
                        // arguments as an old instance.
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, userSettingsFragment, "UserSettingsFragment");
                        transaction.addToBackStack("UserSettingsFragment");
                        transaction.commit();
                    }else{
                        DialogHandler appdialog=new DialogHandler();
                        // Both dialog buttons run the no-op from bproc.
                        appdialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.ReachedMaximumNumberofUsers), thisActivity.getResources().getString(R.string.ok), "", bproc(), bproc());
                    }
                    break;
            }
        }
    }

    // push notification  Receiver Call Back and response handle here

    class PushNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This task is not kept in userListOfflineDataTask, so onPause cannot cancel it; the
            // read and the render share this executor, so the render follows the read.
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new UserListOfflineDataTask());
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    renderLists(100);
                }
            });
            exe.shutdown();
        }
    }

    /**
     * Horizontal layout manager for the user list whose scrolling can be switched off through
     * setScrollEnabled.
     */
    public class CustomGridLayoutManager extends LinearLayoutManager {
        private boolean isScrollEnabled = true;
        public CustomGridLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollHorizontally() {
            return isScrollEnabled;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // An IndexOutOfBoundsException from the layout pass is logged and not rethrown, so
                // it does not end the app.
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Utilities.logErrors("UsersFragment CustomGridLayoutManager for UserList : IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }

    /**
     * Same as CustomGridLayoutManager, used for the device list and logging its own message.
     */
    public class CustomDevicesGridLayoutManager extends LinearLayoutManager {
        private boolean isScrollEnabled = true;
        public CustomDevicesGridLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollHorizontally() {
            return isScrollEnabled;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // As in the user list manager, an IndexOutOfBoundsException here is logged and not
                // rethrown.
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Utilities.logErrors("UsersFragment CustomDevicesGridLayoutManager for DevicesList : IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }
}
