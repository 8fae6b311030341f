/*
 * Drives the dashboard tab: a pie chart with four device counts, a button that pauses or resumes
 * internet for the whole network, and a flipping info panel that lists active pauses, pending
 * delayed pauses, bedtimes and homework times. Each block is first drawn from a JSON response
 * cached in tbl_OfflineCache, then from a live API call that the same method parses and that is
 * written back under the same key. Network and database work runs as Runnables on single-thread
 * executors, which reach the views through runOnUiThread. Preference flags decide which calls init
 * makes, and a one-second Timer follows the dashboard-level delayed pause.
 */
package com.fenlalin.fragments.maintabs;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.iid.FirebaseInstanceId;
import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.datamodels.home.DashboardBean;
import com.fenlalin.datamodels.home.DashboardInfoBean;
import com.fenlalin.datamodels.users.AppOnOffBean;
import com.fenlalin.fragments.dashboard_details.DeviceListFragment;
import com.fenlalin.tasks.DashboardDbInsertTask;
import com.fenlalin.tasks.DevicesListDbInsertTask;
import com.fenlalin.tasks.GetFirmWareUpdateStatusTask;
import com.fenlalin.tasks.GetFirmWareVersionTask;
import com.fenlalin.tasks.GetWifiSetttingsTask;
import com.fenlalin.tasks.UserListDbInsertTask;
import com.fenlalin.ui.InterceptableScrollView;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.ui.piechart.animation.Easing;
import com.fenlalin.ui.piechart.charts.PieChart;
import com.fenlalin.ui.piechart.components.Legend;
import com.fenlalin.ui.piechart.data.Entry;
import com.fenlalin.ui.piechart.data.PieData;
import com.fenlalin.ui.piechart.data.PieDataSet;
import com.fenlalin.ui.piechart.data.PieEntry;
import com.fenlalin.ui.piechart.highlight.Highlight;
import com.fenlalin.ui.piechart.listener.OnChartValueSelectedListener;
import com.fenlalin.ui.piechart.utils.MPPointF;
import com.fenlalin.ui.progress.IntermediateProgressLoading;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DelayedPauseService;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.MyJobService;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here. onCreateView binds the views and runs init. onResume registers the
 * two broadcast receivers and redraws both blocks from cache. onPause cancels the held dashboard
 * tasks and unregisters the receivers. onDestroyView stops both timers.
 */
public class DashboardFragment extends Fragment {


    IntermediateProgressLoading loading;
    /**
     * The inflated layout. It is inflated only while still null, so a second onCreateView on the
     * same instance returns the same hierarchy, with the chart and flipper rows already in it.
     * Only the ButterKnife binding and init run again.
     */
    View v;
    /**
     * Host activity, read on background threads for resources, preferences and runOnUiThread. It
     * is cast to HomeActivity for dbConnect, the bottom bar, the offline screen and tab selection,
     * so hosting this fragment in any other activity throws ClassCastException in onCreateView.
     */
    Activity thisActivity;
    Resources res;
    /**
     * Database helper borrowed from HomeActivity in onCreateView. The tasks here call
     * getWritableDatabase on it for both reads and writes, and wrap each query in its own begin
     * and end transaction pair.
     */
    DatabaseConnection dbConnect;


    //region Resources
    //Utils
    Typeface font_avenir_next_regular;
    //region Pie Chart
    PieChart pcDashboard;
    //endregion
    //endregion

    //DashBoard
    @BindView(R.id.isvDashboard)
    InterceptableScrollView isvDashboard;
    /**
     * Shown instead of the scroll view when no cached dashboard response exists.
     * processDashboardJson hides it once any response, cached or live, is drawn.
     */
    @BindView(R.id.lblDashboardLoading)
    TextView lblDashboardLoading;
    @BindView(R.id.lblNoInfoDashboard)
    TextView lblNoInfoDashboard;
    @BindView(R.id.llNoInfoDashboard)
    LinearLayout llNoInfoDashboard;
    @BindView(R.id.lblManagedDevicesCount)
    TextView lblManagedDevicesCount;
    @BindView(R.id.lblUnManagedDevicesCount)
    TextView lblUnManagedDevicesCount;
    @BindView(R.id.lblThingsCount)
    TextView lblThingsCount;
    @BindView(R.id.lblMediaDevicesCount)
    TextView lblMediaDevicesCount;
    /**
     * Its tag carries the delayed-pause state: "delayed_pause" while a dashboard-level delayed
     * pause counts down, "" otherwise. OnClick runs the normal pause flow only for an empty or
     * missing tag and opens the countdown dialog for any other value.
     */
    @BindView(R.id.lblPauseUnpause)
    TextView lblPauseUnpause;
    /**
     * Its tag is the button state that OnClick, OnClickTag and switchPauseUnpause branch on.
     * "active" means internet is on and the button offers pause. "inactive" means paused, and the
     * button offers resume. "inprogress" marks a pause request that has not finished.
     */
    @BindView(R.id.rytPauseUnpause)
    RelativeLayout rytPauseUnpause;
    @BindView(R.id.imgThings)
    ImageView imgThings;
    @BindView(R.id.imgManagedDevices)
    ImageView imgManagedDevices;
    @BindView(R.id.imgUnManagedDevices)
    ImageView imgUnManagedDevices;
    @BindView(R.id.imgMediaDevices)
    ImageView imgMediaDevices;
    @BindView(R.id.imgPauseUnpause)
    ImageView imgPauseUnpause;
    @BindView(R.id.lblThings)
    TextView lblThings;
    @BindView(R.id.lblManagedDevices)
    TextView lblManagedDevices;
    @BindView(R.id.lblUnManagedDevices)
    TextView lblUnManagedDevices;
    @BindView(R.id.lblMediaDevices)
    TextView lblMediaDevices;
    /**
     * Holds one horizontal row per info-panel entry. processDashBoardInfoJson and
     * timerTaskInfoPanel empty it before each rebuild, and it flips through the rows once more
     * than one exists.
     */
    @BindView(R.id.vfInfoDashboard)
    ViewFlipper vfInfoDashboard;
    /**
     * Its visibility is set only by checkForIntrusions, from the locally stored device list.
     */
    @BindView(R.id.imgIntrusionAlert)
    ImageView imgIntrusionAlert;

    /**
     * Drives timerTask once a second. delayedPause cancels and replaces it. showDelayedPause
     * cancels it when it sees the deadline pass, as do cancelling a delayed pause from the dialog
     * and onDestroyView.
     */
    private Timer mTimer;
    /**
     * Drives timerTaskInfoPanel while delayed pauses are listed. Null means no refresh is
     * scheduled: the info-panel UI runnable starts a Timer only when this is null. Each cancel
     * site here also sets it back to null, so a later pass can start a new one.
     */
    private Timer mTimerInfoPanel;


    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;

        }
    };
    boolean canCallUserList = true;
    private Unbinder unbinder;

    /**
     * Created and registered in onResume and unregistered in onPause, so a push broadcast reloads
     * the dashboard only while the fragment is resumed.
     */
    PushNotificationReceiver pushNotificationReceiver;
    /**
     * Registered and unregistered alongside the push receiver. On the
     * "DashboardFragment.DelayedPause" broadcast it closes the countdown dialog and reloads the
     * dashboard.
     */
    DelayedPauseReceiver delayedPauseReceiver;

    /**
     * Latest instance of each loader. init and onResume make fresh instances. The two receivers
     * and RetyrAndShowOffline resubmit whatever instance is held, and onPause cancels the held
     * dashboardTask and dashboardOfflineDataTask through these fields.
     */
    DashboardInfoPanelFetchOfflineDataTask dashboardInfoPanelFetchOfflineDataTask;
    DashboardInfoPanelFetchTask dashboardInfoPanelFetchTask;

    DashboardOfflineDataTask dashboardOfflineDataTask;
    DashboardTask dashboardTask;

    UpdateDeviceTask updateDeviceTask;
    HashSet<String> hsUserNames = new HashSet<>();


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process restart.
     */
    public DashboardFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Taken again on every onCreateView, so background tasks started later use the activity
        // behind the current view.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        //region UTils
        font_avenir_next_regular = Utilities.getTypeFace(thisActivity, "fonts/avenir_next_regular.ttf");
        //endregion

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_dashboard, container, false);
        }

        // Binding runs after each onCreateView, because init and every later view access rely on
        // the annotated fields pointing into this layout.
        unbinder = ButterKnife.bind(this, v);

        // Status and navigation bar colours are set only on Android M and later.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets the window paint those bars in the given
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // init runs on every onCreateView, so its prompts, loaders, timers and job scheduling
        // happen again each time the view is created.
        init(v);
        return v;
    }

    /**
     * Timeout retries used by RetyrAndShowOffline. Values 0 and 1 allow one more resubmit, so a
     * dashboard call is tried at most three times: the first attempt, a retry at 1 and a retry at
     * 2. The failure after that resets the count to 0 and shows the timeout alert.
     */
    int disconnected = 0;
    /**
     * Retry counters for GetAdminTask and SetAdminMac. They follow the same rule: up to two
     * retries after the first failure, then a reset to 0 without any alert.
     */
    int getAdminMACFail = 0;
    int setAdminMACFail = 0;

    /**
     * MAC address found by GetAdminTask and sent by SetAdminMac. While it is empty, SetAdminMac
     * sends nothing. callAdmiAPI submits SetAdminMac after GetAdminTask on one single-thread
     * executor, so SetAdminMac reads whatever that first run stored.
     */
    String admin_mac = "";
    boolean pauseInprogress = false;

    /**
     * Template for the one-second tick; each scheduling wraps it with freshTask. It runs on the
     * Timer thread, and showDelayedPause posts its view changes to the UI thread.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            showDelayedPause();
        }
    };
    /**
     * Template for the info-panel refresh. Each run empties the flipper and redraws it from the
     * cached info response. Because processDashBoardInfoJson recomputes every countdown from the
     * current time, this keeps the minute and second labels moving between live calls.
     */
    TimerTask timerTaskInfoPanel = new TimerTask() {
        @Override
        public void run() {
            try {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vfInfoDashboard.removeAllViews();
                    }
                });
                // A new single-thread executor per run. shutdown lets the submitted task finish
                // and then ends the thread, so repeated runs do not leave idle threads behind.
                ExecutorService exe = Executors.newSingleThreadExecutor();
                // The new instance replaces the held one, so setCancel calls made on an older
                // instance do not affect this run.
                dashboardInfoPanelFetchOfflineDataTask = new DashboardInfoPanelFetchOfflineDataTask();
                exe.submit(dashboardInfoPanelFetchOfflineDataTask);
                exe.shutdown();
            } catch (Exception e) {
                Utilities.logErrors(" Callingf timerTaskInfoPanel method : " + e.getLocalizedMessage());
            }

        }
    };

    /**
     * A TimerTask can be scheduled only once, so each schedule of timerTask or timerTaskInfoPanel
     * gets a fresh TimerTask that runs it.
     */
    static TimerTask freshTask(final TimerTask task) {
        // Each call builds a new wrapper that only delegates, so the two templates themselves are
        // never handed to Timer.schedule and can be wrapped again after a cancel.
        return new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        };
    }

    /**
     * Set by processDashBoardInfoJson while it builds its list. It is reset at the start of each
     * pass and read later by that pass's UI runnable, where it decides whether the refresh timer
     * is started or stopped.
     */
    boolean isDelayedPause = false;
    /**
     * Becomes true once the "Internet is paused for all" row is added in the current pass. It then
     * suppresses each user's internet-only pause row, which the all-users row already covers.
     */
    boolean isDashBoardPauseActive = false;

    /**
     * Runs once per view creation, in this order: battery prompt, click handler, user count read,
     * button state from a stored delayed pause, intrusion check from cache, the online-only
     * loaders, the delayed-pause job or service, the one-second timer, and the storage permission
     * request.
     */
    void init(View v) {
        // On API 23 and later, if the app is not exempt from battery optimisations, the system
        // dialog asking for that exemption is opened. This repeats on every init until the user
        // grants it.
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent();
            String packageName = thisActivity.getPackageName();
            PowerManager pm = (PowerManager) thisActivity.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }

        // One OnClick instance serves the pause button, so its mTimerProgress field lives as long
        // as this listener stays attached.
        rytPauseUnpause.setOnClickListener(new OnClick());

        // Counts the rows of tbl_UserList. The cursor stays open until after the online branch,
        // which reads the count from the single result row under the column name "count()", the
        // label SQLite gives that expression.
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor c = dbConnect.getWritableDatabase().rawQuery("select count() from tbl_UserList", null);
        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();
        // Moves onto the only result row. getInt reads it later, and only when the device has
        // internet.
        c.moveToNext();




        // Called before any loader, so a delayed pause stored earlier shows its tag and timer icon
        // right away.
        showDelayedPause();

        //Dashboard Info Panel data loading
        ExecutorService exe = Executors.newSingleThreadExecutor();
        dashboardInfoPanelFetchTask = new DashboardInfoPanelFetchTask();
        dashboardInfoPanelFetchOfflineDataTask = new DashboardInfoPanelFetchOfflineDataTask();

        // Fresh task instances start with cancelTask false, so a cancel from an earlier onPause
        // does not carry over to this view.
        dashboardOfflineDataTask = new DashboardOfflineDataTask();
        dashboardTask = new DashboardTask();

        updateDeviceTask = new UpdateDeviceTask();


        // The intrusion icon is first set from the device rows already stored, with or without
        // internet.
        ExecutorService exedevicesOffline = Executors.newSingleThreadExecutor();
        exedevicesOffline.submit(new Runnable() {
            @Override
            public void run() {
                checkForIntrusions();
            }
        });
        exedevicesOffline.shutdown();

        if (Utilities.haveInternet(thisActivity)) {
            ExecutorService exedevices = Executors.newSingleThreadExecutor();
            // The device list refresh is gated by a stored flag. The second intrusion check runs
            // after it on the same executor, so it sees any rows that refresh wrote.
            if (ApplicationPreferences.getDevicesListDbInsertTask(thisActivity)) {
                exedevices.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));
            }

            exedevices.submit(new Runnable() {
                @Override
                public void run() {
                    checkForIntrusions();

                }
            });
            exedevices.shutdown();

            // An empty tbl_UserList means no users have been stored yet, so the user list is
            // fetched and stored on its own executor.
            if (c.getInt(c.getColumnIndex("count()")) <= 0) {

                ExecutorService exeUsers = Executors.newSingleThreadExecutor();
                exeUsers.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                exeUsers.shutdown();
            }


            // The flag is cleared before the submit, and DashboardTask sets it again once its
            // response arrives, so a second init does not start another call while one is out.
            // Example: init A clears the flag and submits; the view is recreated, and init B sees
            // false and skips; the response then sets it true for the next init.
            if (ApplicationPreferences.getDashBoardApi(thisActivity)) {
                ApplicationPreferences.setDashBoardApi(thisActivity, false);
                exe.submit(dashboardTask);
            }


            // Same gate for the info panel. DashboardInfoPanelFetchTask sets this flag again after
            // its response parses, or on any exception.
            if (ApplicationPreferences.getDashBoardInfoApi(thisActivity)) {
                ApplicationPreferences.setDashBoardInfoApi(thisActivity, false);
                exe.submit(dashboardInfoPanelFetchTask);
            }




            // Does something only while the stored admin flag is set; see callAdmiAPI.
            callAdmiAPI();

            if (ApplicationPreferences.getDashBoardUpdateApi(thisActivity)) {
                ApplicationPreferences.setDashBoardUpdateApi(thisActivity, false);
            }

            // An empty stored default app list means the one-time fetch has not succeeded yet. The
            // same call also starts the two firmware tasks.
            if (ApplicationPreferences.getDefaultAppListRequestApi(thisActivity).length() == 0) {
                callGetAppsListOneTime();
            }

        }
        // Closed only here, after the online branch has read the count.
        c.close();
        // Shut down only after both possible submits. shutdown still runs tasks that are already
        // queued, so dashboardTask and dashboardInfoPanelFetchTask run one after the other on this
        // thread.
        exe.shutdown();
   


        // Lollipop and later schedule MyJobService through JobScheduler. Older releases start
        // DelayedPauseService unless it is already running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJob();
        } else {
            try {
                boolean isServiceRunning = isMyServiceRunning(DelayedPauseService.class);
                Utilities.logI("Dashboard isServiceRunning : " + isServiceRunning);
                if (!isServiceRunning) {
                    Intent mServiceIntent = new Intent(getActivity(), DelayedPauseService.class);
                    thisActivity.startService(mServiceIntent);
                }
            } catch (Exception e) {}



        }

        try {
            mTimer = new Timer();
            // First tick one second after init, then every second until showDelayedPause cancels
            // the Timer at the deadline.
            mTimer.schedule(freshTask(timerTask), 1000, 1000);
        } catch (Exception e) {
        }


        // On Android M and later, the storage permission is requested when it is not granted, with
        // request code 1000.
        if((ContextCompat.checkSelfPermission(FenlalinApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);

        }

    }

    /**
     * Reads the dashboard-level delayed-pause deadline, stored in epoch seconds, where 0 means
     * none. Before the deadline it sets the tag and timer icon; at or after it, it clears the tag
     * and cancels mTimer, which ends the ticks. Example: with deadline 1300, now 1299 shows the
     * timer and now 1300 clears the tag. Called from init on the UI thread and from the Timer
     * thread, so both branches post their view changes.
     */
    void showDelayedPause(){

        long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
        if (delayedPauseTime > 0) {
            long currentTime = System.currentTimeMillis() / 1000;

            if (currentTime < delayedPauseTime) {
                //If it didn't reach the time yet then show the timer button
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblPauseUnpause.setTag("delayed_pause");
                        imgPauseUnpause.setImageResource(R.drawable.timer);

                    }
                });
            } else {
                //If it reached the time then stop the timer and return the status
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            lblPauseUnpause.setTag("");
                            // Timer.cancel may be called more than once; later calls have no
                            // effect.
                            mTimer.cancel();
                        } catch (Exception e) {

                        }
                    }
                });

            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The bottom bar is made visible on every resume of the dashboard.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
        }
        // Receivers are registered here and unregistered in onPause, so dashboard broadcasts are
        // handled only while the fragment is resumed. onPause cancelled the last dashboardTask,
        // so they get a fresh one.
        dashboardTask = new DashboardTask();
        pushNotificationReceiver = new PushNotificationReceiver();
        thisActivity.registerReceiver(pushNotificationReceiver, new IntentFilter("DashboardFragment.PushNotificationReceived"));

        try {
            delayedPauseReceiver = new DelayedPauseReceiver();
            thisActivity.registerReceiver(delayedPauseReceiver, new IntentFilter("DashboardFragment.DelayedPause"));
        } catch (Exception e) {}



        // The cached dashboard response is drawn on every resume, so the chart and counts show the
        // last stored values before any live call returns.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        dashboardOfflineDataTask = new DashboardOfflineDataTask();
        exe.submit(dashboardOfflineDataTask);
        exe.shutdown();


        // The cached info panel is redrawn the same way on its own executor, so the two cache
        // reads run in parallel.
        ExecutorService exeInfo = Executors.newSingleThreadExecutor();
        dashboardInfoPanelFetchOfflineDataTask = new DashboardInfoPanelFetchOfflineDataTask();
        exeInfo.submit(dashboardInfoPanelFetchOfflineDataTask);
        exeInfo.shutdown();
    }

    /**
     * Toggles the button on its tag. "active" becomes "inactive", with the play icon, the resume
     * text and blinking. Any other tag, including "inprogress", becomes "active", with the pause
     * icon and the blink stopped. Callers set the tag first to choose the result; a successful
     * pause sets "active" so this lands on "inactive". Runs on the UI thread.
     */
    void switchPauseUnpause() {
        if (rytPauseUnpause.getTag().toString().equals("active")) {
            rytPauseUnpause.setTag("inactive");
            imgPauseUnpause.setImageResource(R.drawable.play);
            lblPauseUnpause.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lblPauseUnpause.setText(thisActivity.getResources().getString(R.string.resume));
            Utilities.blinkView(imgPauseUnpause);
            Utilities.blinkView(lblPauseUnpause);
        } else {
            rytPauseUnpause.setTag("active");
            imgPauseUnpause.setImageResource(R.drawable.pause);
            lblPauseUnpause.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lblPauseUnpause.setText(thisActivity.getResources().getString(R.string.pause));
            imgPauseUnpause.clearAnimation();
            lblPauseUnpause.clearAnimation();
            Utilities.blinkViewStop(imgPauseUnpause);
            Utilities.blinkViewStop(lblPauseUnpause);
        }
    }

    /**
     * Configures the chart on every call and picks real or placeholder data. A hole radius of 77
     * percent turns the pie into a ring. Example: managed, unmanaged and things all "0", media
     * "3", total "5": total becomes "3" and the media slice fills the ring. With all four at "0",
     * total becomes "0", so a placeholder of 100 unmanaged out of 100 draws a full yellow ring.
     */
    void initPieChart(DashboardBean data, boolean offline) {

        pcDashboard = v.findViewById(R.id.pcDashboard);


        pcDashboard.setUsePercentValues(false);
        pcDashboard.getDescription().setEnabled(false);
        pcDashboard.setExtraOffsets(5, 10, 5, 5);

        pcDashboard.setDragDecelerationFrictionCoef(0.95f);


        pcDashboard.setDrawHoleEnabled(true);
        pcDashboard.setHoleColor(Color.TRANSPARENT);

        pcDashboard.setDrawEntryLabels(false);

        pcDashboard.setTransparentCircleColor(Color.TRANSPARENT);

        pcDashboard.setTransparentCircleAlpha(110);

        pcDashboard.setHoleRadius(77f);
        pcDashboard.setTransparentCircleRadius(61f);

        pcDashboard.setDrawCenterText(false);

        pcDashboard.setRotationAngle(0);
        // disable rotation of the chart by touch
        pcDashboard.setRotationEnabled(false);
        pcDashboard.setHighlightPerTapEnabled(false);
        pcDashboard.setOnChartValueSelectedListener(new OnChartChanged());

        String connected_things = data.connected_things;
        String media_devices = data.media_devices;
        String managed_devices = data.managed_devices;
        String unmanged_devices = data.unmanged_devices;
        String total_devices = data.total_devices;

        // When only media devices are non-zero, total_devices is replaced by the media count, so
        // the media slice shows 100 percent even if the server total counts other devices too.
        if (managed_devices.equals("0") && unmanged_devices.equals("0") && connected_things.equals("0")) {
            total_devices = media_devices;
        }

        // Real data is drawn only when the adjusted total is neither empty nor "0", which keeps a
        // "0" total out of the division in setPieChartData.
        if(data != null && !total_devices.equals("") && !total_devices.equals("0")){
            setPieChartData(data);
        }
        else {
            DashboardBean empty_data = new DashboardBean();
            empty_data.media_devices = "0";
            empty_data.connected_things = "0";
            empty_data.managed_devices = "0";
            empty_data.unmanged_devices = "100";
            empty_data.total_devices = "100";
            setPieChartData(empty_data);
        }


        // Only the cached render animates. A live render that follows replaces the data without a
        // second animation.
        if (offline) {
            pcDashboard.animateY(1000, Easing.EasingOption.EaseInOutQuad);
        }

        // The legend is disabled. With entry labels turned off above and the value text made
        // transparent in setPieChartData, the slices carry no text.
        Legend l = pcDashboard.getLegend();
        l.setEnabled(false);


        pcDashboard.setEntryLabelColor(Color.WHITE);
        pcDashboard.setEntryLabelTypeface(font_avenir_next_regular);
        pcDashboard.setEntryLabelTextSize(res.getDimension(R.dimen._4dp));


    }


    /**
     * Each slice is its count divided by the total, times 100. Slices are added in the order
     * things, media, managed, unmanaged, and the colours list uses the same order, so colour i
     * matches entry i. Example: things 2, media 1, managed 3, unmanaged 4 and total 10 give 20,
     * 10, 30 and 40. Every count must parse as a float.
     */
    private void setPieChartData(DashboardBean data) {
        // Labels by index. The entries use items[2], items[3], items[0] and items[1], to follow
        // the slice order.
        String items[] = {"Managed Devices", "Unmanaged Devices", "Things", "TV & Entertainment"};

        ArrayList<PieEntry> entries = new ArrayList<>();

        String connected_things = data.connected_things;
        String media_devices = data.media_devices;
        String managed_devices = data.managed_devices;
        String unmanged_devices = data.unmanged_devices;
        String total_devices = data.total_devices;

        // Same media-only adjustment as in initPieChart, so the division here uses the total that
        // initPieChart already checked.
        if (managed_devices.equals("0") && unmanged_devices.equals("0") && connected_things.equals("0")) {
            total_devices = media_devices;
        }


        entries.add(new PieEntry(Float.parseFloat(connected_things) / Float.parseFloat(total_devices) * 100, items[2], new ColorDrawable(Utilities.getColor(thisActivity, R.color.piechart_green))));
        entries.add(new PieEntry(Float.parseFloat(media_devices) / Float.parseFloat(total_devices) * 100, items[3], new ColorDrawable(Utilities.getColor(thisActivity, R.color.piechart_blue))));
        entries.add(new PieEntry(Float.parseFloat(managed_devices) / Float.parseFloat(total_devices) * 100, items[0], new ColorDrawable(Utilities.getColor(thisActivity, R.color.fenlalin_orange))));
        entries.add(new PieEntry(Float.parseFloat(unmanged_devices) / Float.parseFloat(total_devices) * 100, items[1], new ColorDrawable(Utilities.getColor(thisActivity, R.color.piechart_yellow))));


        PieDataSet dataSet = new PieDataSet(entries, "");

        // Gap between slices and the outward shift of a highlighted slice, both read from
        // dimension resources in pixels.
        dataSet.setSliceSpace(res.getDimension(R.dimen._1dp));
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(res.getDimension(R.dimen._2dp));

        ArrayList<Integer> colors = new ArrayList<>();

        colors.add(Utilities.getColor(thisActivity, R.color.piechart_green));//connected things
        colors.add(Utilities.getColor(thisActivity, R.color.piechart_blue));//media devices
        colors.add(Utilities.getColor(thisActivity, R.color.fenlalin_orange));//managed devices
        colors.add(Utilities.getColor(thisActivity, R.color.piechart_yellow));//unmanaged devices

        dataSet.setColors(colors);

        PieData pieData = new PieData(dataSet);
        pieData.setValueTextColor(Color.TRANSPARENT);

        pcDashboard.setData(pieData);

        // undo all highlights
        pcDashboard.highlightValues(null);
        pcDashboard.invalidate();


    }

    /**
     * The cancel flags are checked only before a request is sent, so a call already in flight
     * still finishes and its response is still drawn. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, and the catch absorbs it.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (dashboardTask != null) {
            dashboardTask.setCancel(true);
        }
        if (dashboardOfflineDataTask != null) {
            dashboardOfflineDataTask.setCancel(true);
        }
        try {
            if (pushNotificationReceiver != null) {
                thisActivity.unregisterReceiver(pushNotificationReceiver);
            }
            if( delayedPauseReceiver != null){
                thisActivity.unregisterReceiver(delayedPauseReceiver);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Stops both timers when the view goes. mTimerInfoPanel is set to null so the next view's info
     * pass can start a refresh. mTimer is never restarted, since init and delayedPause each create
     * a new Timer.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            mTimerInfoPanel.cancel();
            mTimerInfoPanel = null;
        } catch (Exception e) {}

        try {
            mTimer.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Parses a dashboard response from either the live call or the cache, and runs on an executor
     * thread. On status "ok" it stores the version, fills a DashboardBean from whichever keys
     * exist, and draws the chart, counts and button on the UI thread. Any other status is handled
     * by its message.
     */
    void processDashboardJson(final String strResponse, final boolean offline) {

        try {
            String status = "";

            JSONObject obj = new JSONObject(strResponse);

            if (obj.has("status")) {
                status = obj.getString("status");
            }
            Utilities.logI("Loading Dashboard data status " + status + "   offline : " + offline);
            if (status.equalsIgnoreCase("ok")) {
                if (obj.has("version")) {
                    String version = obj.getString("version");
                    ApplicationPreferences.setSoftwareVersion(thisActivity, version);
                }
                if (obj.has("data")) {
                    JSONObject dashboardObj = obj.getJSONObject("data");
                    DashboardBean data = new DashboardBean();
                    if (dashboardObj.has("status")) {
                        data.status = dashboardObj.getString("status");
                    }
                    if (dashboardObj.has("total_devices")) {
                        data.total_devices = dashboardObj.getString("total_devices");
                    }
                    if (dashboardObj.has("managed_devices")) {
                        data.managed_devices = dashboardObj.getString("managed_devices");
                    }
                    if (dashboardObj.has("unmanged_devices")) {
                        data.unmanged_devices = dashboardObj.getString("unmanged_devices");
                    }
                    if (dashboardObj.has("connected_things")) {
                        data.connected_things = dashboardObj.getString("connected_things");
                    }
                    if (dashboardObj.has("media_devices")) {
                        data.media_devices = dashboardObj.getString("media_devices");
                    }
                     if (dashboardObj.has("internet_status")) {
                        data.internet_status = dashboardObj.getString("internet_status");
                    }
                    // Only a live response rewrites the stored total-pause state, which the info
                    // panel reads for its "paused for all" row, so an older cached copy cannot
                    // change it. A live response without internet_status throws here, and the
                    // outer catch ends the pass before anything is drawn.
                    if (!offline) {
                        if (obj.getJSONObject("data").getString("internet_status").equals("active")) {
                            ApplicationPreferences.setTotalPause(thisActivity, "un-paused");
                        } else {
                            ApplicationPreferences.setTotalPause(thisActivity, "paused");
                        }
                    }
                    // Skipped once the fragment is no longer attached, so the views of a detached
                    // fragment are not touched.
                    if (isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (data != null) {
                                    isvDashboard.setVisibility(View.VISIBLE);
                                    lblDashboardLoading.setVisibility(View.GONE);
                                    initPieChart(data, offline);

                                    if(!data.total_devices.equals("")){
                                    }
                                    // Each count is shown only when its value is non-empty, and
                                    // only then are its count label, title and icon made
                                    // clickable. OnClick routes all three by view id to the same
                                    // device list.
                                    if (!data.managed_devices.equals("")) {
                                        lblManagedDevicesCount.setText(data.managed_devices);
                                        lblManagedDevicesCount.setOnClickListener(new OnClick());
                                        lblManagedDevices.setOnClickListener(new OnClick());
                                        imgManagedDevices.setOnClickListener(new OnClick());
                                    }
                                    if (!data.unmanged_devices.equals("")) {
                                        lblUnManagedDevicesCount.setText(data.unmanged_devices);
                                        lblUnManagedDevicesCount.setOnClickListener(new OnClick());
                                        lblUnManagedDevices.setOnClickListener(new OnClick());
                                        imgUnManagedDevices.setOnClickListener(new OnClick());
                                    }
                                    if (!data.connected_things.equals("")) {
                                        lblThingsCount.setText(data.connected_things);
                                        lblThingsCount.setOnClickListener(new OnClick());
                                        lblThings.setOnClickListener(new OnClick());
                                        imgThings.setOnClickListener(new OnClick());
                                    }
                                    if (!data.media_devices.equals("")) {
                                        lblMediaDevicesCount.setText(data.media_devices);
                                        lblMediaDevicesCount.setOnClickListener(new OnClick());
                                        lblMediaDevices.setOnClickListener(new OnClick());
                                        imgMediaDevices.setOnClickListener(new OnClick());
                                    }
                                    //Dashboard button status
                                    boolean isDelayedPause = false;
                                    long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                                    if (delayedPauseTime > 0) {
                                        long currentTime = System.currentTimeMillis() / 1000;

                                        if (currentTime < delayedPauseTime) {
                                            isDelayedPause = true;

                                        }
                                    }

                                    if (!isDelayedPause) {
                                        // "active" sets the button to offer pause. Any other
                                        // non-empty status sets it to offer resume, with blinking.
                                        // An empty status leaves the button as it was.
                                        if (!data.internet_status.equals("")) {
                                            if (data.internet_status.equals("active")) {
                                                rytPauseUnpause.setTag("active");
                                                lblPauseUnpause.setTag("");
                                                imgPauseUnpause.setImageResource(R.drawable.pause);
                                                lblPauseUnpause.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
                                                lblPauseUnpause.setText(thisActivity.getResources().getString(R.string.pause));
                                                imgPauseUnpause.clearAnimation();
                                                lblPauseUnpause.clearAnimation();
                                            } else {
                                                rytPauseUnpause.setTag("inactive");
                                                lblPauseUnpause.setTag("");
                                                imgPauseUnpause.setImageResource(R.drawable.play);
                                                lblPauseUnpause.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
                                                lblPauseUnpause.setText(thisActivity.getResources().getString(R.string.resume));

                                                Utilities.blinkView(imgPauseUnpause);
                                                Utilities.blinkView(lblPauseUnpause);
                                            }

                                        }
                                    }

                                }
                            }
                        });
                    }

                }
            } else {
                String message = "";
                if (obj.has("message")) {
                    message = obj.getString("message");
                }
                Utilities.logI("Loading Dashboard data message : " + message);
                // Messages are matched exactly. "device not reachable" switches to the offline
                // screen and lets the next init call again. "request timeout" goes to the retry
                // path. Any other message is shown as an alert. Cached responses pass through here
                // too.
                if (message.equals("device not reachable")) {
                    ApplicationPreferences.setDashBoardApi(thisActivity, true);
                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                } else if (message.equals("request timeout")) {
                    RetyrAndShowOffline();
                } else {
                    final String s = message;
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApplicationPreferences.setDashBoardApi(thisActivity, true);
                            Utilities.showAlert(thisActivity, s);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any parse or runtime failure sets the dashboard flag again, so the next init repeats
            // the call.
            Utilities.logErrors("processDashboardJson : " + e.getLocalizedMessage());
            ApplicationPreferences.setDashBoardApi(thisActivity, true);
            e.printStackTrace();
        }
    }


    /**
     * Resubmits the held dashboardTask, clearing the flag while it runs, until disconnected
     * reaches 2. The next failure sets the flag, resets the counter and shows the timeout alert,
     * but only when Utilities.is_Internet_status is true. Example: failures at disconnected 0 and
     * 1 each retry, and the failure at 2 alerts. If onPause has cancelled the held instance, the
     * resubmitted run sends no request.
     */
    void RetyrAndShowOffline() {
        if (disconnected < 2) {
            disconnected++;
            ExecutorService exe = Executors.newSingleThreadExecutor();
            ApplicationPreferences.setDashBoardApi(thisActivity, false);
            exe.submit(dashboardTask);
            exe.shutdown();

        } else {
            ApplicationPreferences.setDashBoardApi(thisActivity, true);
            disconnected = 0;
            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utilities.is_Internet_status) {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    }
                });
            }


        }
    }

    /**
     * Builds the rotating info panel: total pause, delayed pauses (dashboard, users, devices),
     * then each user's pause, bedtime and homework time. The live and the cached pass run on
     * different threads, so they run one at a time, and each fills a list of its own that its UI
     * runnable reads.
     */
    synchronized void processDashBoardInfoJson(final String strResponse, final boolean offline) {

        // Both flags are per pass. They are reset before any row is added, so a pass that lists
        // rows but no delayed pause ends up stopping the refresh.
        isDelayedPause = false;
        isDashBoardPauseActive = false;
        try {
            final ArrayList<DashboardInfoBean> lstDashboardInfoBeen = new ArrayList<>();
            // The clear is posted before the row-building runnable, and both go through the UI
            // queue, so this pass's clear runs before its rows are added.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vfInfoDashboard.removeAllViews();
                }
            });

            // The live pass stops a running refresh up front; cached passes, including the
            // refresh's own, do not. The UI runnable below starts a new refresh if the live data
            // still lists a delayed pause.
            if (!offline) {
                try {
                    mTimerInfoPanel.cancel();
                    mTimerInfoPanel = null;
                } catch (Exception e) {

                }
            }

            JSONObject dashInfoObj = new JSONObject(strResponse);

            if (dashInfoObj.has("status") && dashInfoObj.getString("status").equalsIgnoreCase("ok")) {
                if (!offline) {
                    Utilities.logI("Loading Dashboard InfoPaneldata status ok ");
                }
                // A response without data.users throws JSONException here. The final catch logs
                // it, and the flipper stays empty for this pass.
                JSONArray usersArr = dashInfoObj.getJSONObject("data").getJSONArray("users");

                //Total Internet Pause


                if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                    // This row depends on stored state that only a live dashboard response, or a
                    // successful pause or resume, writes.
                    DashboardInfoBean data = new DashboardInfoBean();
                    data.info_text = "Internet is paused for all";
                    data.image = thisActivity.getResources().getDrawable(R.drawable.infopause);
                    lstDashboardInfoBeen.add(data);
                    isDashBoardPauseActive = true;
                }

                //Dashboard Level delayed pause
                try {

                    long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                    // Both times are whole epoch seconds, the same unit delayedPause stores.
                    long currentTime = System.currentTimeMillis() / 1000;

                    if (delayedPauseTime > 0) {
                        Utilities.logI("dashBoardInfoPanel checking both times are same " + delayedPauseTime + "   currentTime   " + currentTime);
                        if (currentTime < delayedPauseTime) {
                            // Countdown text from epoch seconds. Example: deadline 1300 and now
                            // 1000 give 300000 ms, which is 5 minutes and 0 seconds, shown as
                            // "5:00". Now 1251 gives 49 seconds, shown as "0:49". Seconds below 10
                            // get a leading zero.
                            long gettimeDuration = delayedPauseTime * 1000 - currentTime * 1000;
                            long minutes = (gettimeDuration / 1000) / 60;
                            long seconds = (gettimeDuration / 1000) % 60;

                            String secs = "" + seconds;
                            if (seconds < 10) {
                                secs = "0" + seconds;
                            }
                            if ((gettimeDuration / 1000) > 0) {
                                DashboardInfoBean data = new DashboardInfoBean();
                                data.info_text = "Internet will be paused for all in " + minutes + ":" + secs + " minutes";
                                data.image = thisActivity.getResources().getDrawable(R.drawable.timer);
                                lstDashboardInfoBeen.add(data);
                                isDelayedPause = true;
                            }

                        } else {

                            // The deadline has passed but is still stored, so the pause is shown
                            // as in progress. isDelayedPause stays true, and the refresh keeps
                            // running until the stored deadline is cleared.
                            DashboardInfoBean data = new DashboardInfoBean();
                            data.info_text = "Internet pause is in progress";
                            data.image = thisActivity.getResources().getDrawable(R.drawable.timer);
                            lstDashboardInfoBeen.add(data);
                            isDelayedPause = true;


                        }
                    }
                } catch (Exception e) {
                    Utilities.logErrors("InfoPanel data process failed in DashboardLevel delayed pause checking : " + e.getLocalizedMessage());
                }

                //User level delayed pauses
                try {


                    // The stored user-level list is a JSON array of objects holding pause_time in
                    // epoch seconds, user_name and an optional user_id. A stored value that does
                    // not parse as an array throws, and the catch drops every user-level row for
                    // this pass.
                    JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                    for (int i = 0; i < jsonArrayUsers.length(); i++) {

                        JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                        long delayedPauseTimeUser = jsonObject.getLong("pause_time");

                        if (delayedPauseTimeUser > 0) {
                            long currentTime = System.currentTimeMillis() / 1000;

                            // Each entry falls into one of three cases. Before the deadline it
                            // gets a countdown row, and in the exact deadline second an
                            // in-progress row. After the deadline it gets no row at all.
                            if (currentTime < delayedPauseTimeUser) {
                                //If it didn't reach the time yet then show the timer button
                                long gettimeDuration = delayedPauseTimeUser * 1000 - currentTime * 1000;
                                long minutes_users = (gettimeDuration / 1000) / 60;
                                long seconds_users = (gettimeDuration / 1000) % 60;
                                String secs = "" + seconds_users;
                                if (seconds_users < 10) {

                                    secs = "0" + seconds_users;
                                }
                                if ((gettimeDuration / 1000) > 0) {
                                    DashboardInfoBean data = new DashboardInfoBean();
                                    data.info_text = jsonObject.getString("user_name") + " will be paused in " + minutes_users + ":" + secs + " minutes";
                                    data.image = thisActivity.getResources().getDrawable(R.drawable.timer);
                                    try {
                                        // user_id is optional. Rows that get one become clickable
                                        // and open that user's details.
                                        data.user_id = jsonObject.getString("user_id");
                                    } catch (Exception e) {
                                    }
                                    lstDashboardInfoBeen.add(data);
                                    isDelayedPause = true;

                                }

                            } else if (currentTime == delayedPauseTimeUser) {
                                //If it reached the time then show the pause as in progress
                                DashboardInfoBean data = new DashboardInfoBean();
                                data.info_text = "Internet pause is in progress";
                                data.image = thisActivity.getResources().getDrawable(R.drawable.timer);
                                try {
                                    data.user_id = jsonObject.getString("user_id");
                                } catch (Exception e) {
                                }
                                lstDashboardInfoBeen.add(data);
                                isDelayedPause = true;

                            }


                        }


                    }

                } catch (Exception e) {

                    Utilities.logErrors("InfoPanel data process failed in UserLevel delayed pauses checking : " + e.getLocalizedMessage());
                }


                //Device level delayed pauses
                try {


                    // Device-level entries follow the same rules as user-level ones, with
                    // device_name in the text. Here the countdown row is added without the
                    // positive-duration check, which any deadline still ahead passes anyway.
                    JSONArray jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
                    for (int i = 0; i < jsonArrayDevices.length(); i++) {

                        JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                        long delayedPauseTime = jsonObject.getLong("pause_time");

                        if (delayedPauseTime > 0) {
                            long currentTime = System.currentTimeMillis() / 1000;

                            if (currentTime < delayedPauseTime) {
                                //If it didn't reach the time yet then show the timer button
                                long gettimeDuration = delayedPauseTime * 1000 - currentTime * 1000;
                                long minutes = (gettimeDuration / 1000) / 60;
                                long seconds = (gettimeDuration / 1000) % 60;
                                String secs = "" + seconds;
                                if (seconds < 10) {

                                    secs = "0" + seconds;
                                }
                                DashboardInfoBean data = new DashboardInfoBean();
                                data.info_text = jsonObject.getString("device_name") + " will be paused in " + minutes + ":" + secs + " minutes";
                                data.image = thisActivity.getResources().getDrawable(R.drawable.timer);
                                try {
                                    data.user_id = jsonObject.getString("user_id");
                                } catch (Exception e) {
                                }
                                lstDashboardInfoBeen.add(data);

                                isDelayedPause = true;

                            } else if (currentTime == delayedPauseTime) {
                                //If it reached the time then show the pause as in progress
                                DashboardInfoBean data = new DashboardInfoBean();
                                data.info_text = "Internet pause is in progress";
                                data.image = thisActivity.getResources().getDrawable(R.drawable.timer);
                                try {
                                    data.user_id = jsonObject.getString("user_id");
                                } catch (Exception e) {
                                }
                                lstDashboardInfoBeen.add(data);
                                isDelayedPause = true;

                            }


                        }


                    }

                } catch (Exception e) {

                    Utilities.logErrors("InfoPanel data process failed in DeviceLevel delayed pauses checking : " + e.getLocalizedMessage());
                }


                // Every user object must carry user_id, user_name and the four booleans. A missing
                // key throws, and the catch at the end skips the UI update for the whole pass.
                for (int i = 0; i < usersArr.length(); i++) {
                    String user_id = usersArr.getJSONObject(i).getString("user_id");
                    String user_name = usersArr.getJSONObject(i).getString("user_name");
                    boolean internet_pause = usersArr.getJSONObject(i).getBoolean("internet_pause");
                    boolean device_pause = usersArr.getJSONObject(i).getBoolean("device_pause");
                    boolean bed_time = usersArr.getJSONObject(i).getBoolean("bed_time");
                    boolean work_time = usersArr.getJSONObject(i).getBoolean("work_time");

                    //Internet and device_pause
                    if (internet_pause && device_pause) {
                        // Each user adds at most one pause row, chosen by the two pause flags,
                        // plus separate bedtime and homework rows. Example: internet_pause true,
                        // device_pause false, bed_time and work_time true, and no total pause give
                        // three rows.
                        DashboardInfoBean data = new DashboardInfoBean();
                        data.user_id = user_id;
                        data.user_name = user_name;
                        data.internet_pause = internet_pause;
                        data.device_pause = device_pause;
                        data.bed_time = bed_time;
                        data.work_time = work_time;
                        data.info_text = data.user_name + "'s Internet is paused for some or all of the devices";
                        data.image = thisActivity.getResources().getDrawable(R.drawable.infopause);
                        data.type = "pause";
                        lstDashboardInfoBeen.add(data);
                    }
                    //Only Internet
                    else if (internet_pause && !device_pause) {
                        if (!isDashBoardPauseActive) {
                            DashboardInfoBean data = new DashboardInfoBean();
                            data.user_id = user_id;
                            data.user_name = user_name;
                            data.internet_pause = internet_pause;
                            data.device_pause = device_pause;
                            data.bed_time = bed_time;
                            data.work_time = work_time;
                            data.info_text = "Internet is paused for " + data.user_name;
                            data.image = thisActivity.getResources().getDrawable(R.drawable.infopause);
                            data.type = "pause";
                            lstDashboardInfoBeen.add(data);
                        }
                    }
                    //Only device pause
                    else if (!internet_pause && device_pause) {
                        DashboardInfoBean data = new DashboardInfoBean();
                        data.user_id = user_id;
                        data.user_name = user_name;
                        data.internet_pause = internet_pause;
                        data.device_pause = device_pause;
                        data.bed_time = bed_time;
                        data.work_time = work_time;
                        data.info_text = "Internet is paused for some of " + data.user_name + "'s devices";
                        data.image = thisActivity.getResources().getDrawable(R.drawable.infopause);
                        data.type = "pause";
                        lstDashboardInfoBeen.add(data);
                    }

                    //Bed time
                    if (bed_time) {
                        DashboardInfoBean data = new DashboardInfoBean();
                        data.user_id = user_id;
                        data.user_name = user_name;
                        data.internet_pause = internet_pause;
                        data.device_pause = device_pause;
                        data.bed_time = bed_time;
                        data.work_time = work_time;
                        data.info_text = "Bedtime in effect for " + data.user_name;
                        data.image = thisActivity.getResources().getDrawable(R.drawable.infobed);
                        data.type = "bedtime";
                        lstDashboardInfoBeen.add(data);
                    }

                    //Work time
                    if (work_time) {
                        DashboardInfoBean data = new DashboardInfoBean();
                        data.user_id = user_id;
                        data.user_name = user_name;
                        data.internet_pause = internet_pause;
                        data.device_pause = device_pause;
                        data.bed_time = bed_time;
                        data.work_time = work_time;
                        data.info_text = "Homework time in effect for " + data.user_name;
                        data.image = thisActivity.getResources().getDrawable(R.drawable.infohome);
                        data.type = "homeworktime";
                        lstDashboardInfoBeen.add(data);
                    }


                }

                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (lstDashboardInfoBeen.size() > 0) {




                                // Each row is an icon and a text. Both carry the bean as their tag
                                // so OnClickTag can read it, and both get a listener only when
                                // user_id is non-empty.
                                for(int i = 0; i<lstDashboardInfoBeen.size(); i++){
                                    DashboardInfoBean data = lstDashboardInfoBeen.get(i);
                                    LinearLayout linearLayout = new LinearLayout(thisActivity);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    linearLayout.setGravity(Gravity.CENTER);

                                    ImageView imageView = new ImageView(thisActivity);
                                    imageView.setBackground(data.image);
                                    LinearLayout.LayoutParams layoutParamsImageVIew = new LinearLayout.LayoutParams(thisActivity.getResources().getDimensionPixelSize(R.dimen._24dp), thisActivity.getResources().getDimensionPixelSize(R.dimen._24dp));
                                    imageView.setLayoutParams(layoutParamsImageVIew);
                                    imageView.setTag(data);
                                    if (!data.user_id.equals("")) {
                                        imageView.setOnClickListener(new OnClickTag());

                                    }

                                    linearLayout.addView(imageView);
                                     TextView lblInfoText = new TextView(thisActivity);
                                    lblInfoText.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_grey));
                                    LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                    lblInfoText.setLayoutParams(paramsTextView);
                                    lblInfoText.setGravity(Gravity.CENTER);
                                    lblInfoText.setTag(data);
                                    lblInfoText.setText(data.info_text);
                                    lblInfoText.setTag(data);
                                    // The left padding is in raw pixels, not dp.
                                    lblInfoText.setPadding(18, 0, 0, 0);


                                    if (!data.user_id.equals("")) {
                                        lblInfoText.setOnClickListener(new OnClickTag());

                                    }
                                    linearLayout.addView(lblInfoText);


                                    vfInfoDashboard.addView(linearLayout);



                                }

                                // Rows exist, so the flipper replaces the no-info layout.
                                vfInfoDashboard.setVisibility(View.VISIBLE);
                                llNoInfoDashboard.setVisibility(View.GONE);
                                Animation in_anim = AnimationUtils.loadAnimation(thisActivity, R.anim.view_bottom_to_top_in);
                                Animation out_anim = AnimationUtils.loadAnimation(thisActivity, R.anim.view_bottom_to_top_out);
                                // One row: no animation and a 1-second flip interval, and when a
                                // delayed pause is listed, a 1000 ms refresh period. Several rows:
                                // slide animations, 2 seconds per row and a refresh period of size
                                // times 2000 ms, so the refresh comes after one full rotation.
                                // Example: 3 rows flip every 2 s and refresh every 6 s.
                                if(lstDashboardInfoBeen.size()==1){
                                    vfInfoDashboard.setInAnimation(null);
                                    vfInfoDashboard.setOutAnimation(null);
                                    vfInfoDashboard.startFlipping();
                                    vfInfoDashboard.setFlipInterval(1000);

                                    if (isDelayedPause) {
                                        // A refresh that runs already goes on, since its own
                                        // rebuilds come here. The live pass stops it first.
                                        if (mTimerInfoPanel == null) {
                                            // Refresh the dashboard info panel periodically
                                            try {
                                                mTimerInfoPanel = new Timer();
                                                mTimerInfoPanel.schedule(freshTask(timerTaskInfoPanel), 1000, (lstDashboardInfoBeen.size() * 1000));
                                            } catch (Exception e) {

                                            }
                                        }

                                    } else {

                                        // No delayed pause is listed, so any refresh is stopped.
                                        // The exception from a null timer is absorbed.
                                        try {
                                            mTimerInfoPanel.cancel();
                                            mTimerInfoPanel = null;
                                        } catch (Exception e) {

                                        }


                                    }
                                }
                                else{
                                    vfInfoDashboard.setInAnimation(in_anim);
                                    vfInfoDashboard.setOutAnimation(out_anim);
                                    vfInfoDashboard.startFlipping()   ;
                                    vfInfoDashboard.setFlipInterval(2000);

                                    if (isDelayedPause) {
                                        // A refresh that runs already goes on, as above.
                                        if (mTimerInfoPanel == null) {
                                            // Refresh the dashboard info panel periodically
                                            try {
                                                mTimerInfoPanel = new Timer();
                                                mTimerInfoPanel.schedule(freshTask(timerTaskInfoPanel), 1000, (lstDashboardInfoBeen.size() * 2000));
                                            } catch (Exception e) {

                                            }
                                        }

                                    } else {

                                        try {
                                            mTimerInfoPanel.cancel();
                                            mTimerInfoPanel = null;
                                        } catch (Exception e) {

                                        }


                                    }
                                }

                            } else {
                                // No entries: flipping stops and the no-info layout replaces the
                                // flipper.
                                vfInfoDashboard.stopFlipping();
                                vfInfoDashboard.setVisibility(View.GONE);
                                llNoInfoDashboard.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                }

            } else {
                String message = "";
                if (dashInfoObj.has("message")) {
                    message = dashInfoObj.getString("message");
                }
                Utilities.logI("Loading Dashboard InfoPaneldata message " + message);
                // Only "device not reachable" is acted on for the info panel; other messages are
                // only logged. It sets the dashboard flag, not the info flag.
                if (message.equals("device not reachable")) {
                    ApplicationPreferences.setDashBoardApi(thisActivity, true);
                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; any other exception propagates to the task that
            // called this method.
            e.printStackTrace();
            Utilities.logI("Loading Dashboard InfoPaneldata catch " + e.getLocalizedMessage());

        }
    }

    /**
     * Click handler for info-panel rows, driven by the bean in the view's tag. A non-empty user_id
     * opens that user's details. Otherwise the click acts like the pause button: it pauses when
     * the button tag is "active" and resumes otherwise.
     */
    class OnClickTag implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            DashboardInfoBean data = (DashboardInfoBean) view.getTag();
            if (!data.user_id.equals("")) {
                userDetailTransacation(data.user_id);
            } else {
                if (rytPauseUnpause.getTag().toString().equals("active")) {
                    actionPauseUser();
                } else {
                    actionUnPauseUser();
                }
            }

        }
    }

    /**
     * Opens UsersFragment for the given user in frmRoot and selects the users tab, but only when
     * Utilities.clearFragTransact returns true. Unlike the device-list transactions, this one is
     * not added to the back stack.
     */
    void userDetailTransacation(String selected_user_id) {

        if (Utilities.clearFragTransact(thisActivity, true, "UsersFragment")) {

            Bundle b = new Bundle();
            b.putString("selected_user_id",selected_user_id);
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            UsersFragment usersFragment = new UsersFragment();
            usersFragment.setArguments(b);
            ((HomeActivity) thisActivity).selectBottomBar("users");
            transaction.replace(R.id.frmRoot, usersFragment, "UsersFragment");
            transaction.commit();
        }
    }


    /**
     * Sends a PUT to the users_unpair_api path with the stored device id, the FirebaseInstanceId
     * token and the device type. A non-ok status, a missing status or any exception sets the
     * update flag again.
     */
    class UpdateDeviceTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";


        String device_id = "";
        String mobile_device_token = "";

        @Override
        public void run() {
            Utilities.logI("Dashboard deviceId Update API call");
            try {

                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.users_unpair_api);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                lstParams.add(new FormDataModel("mobile_token", FirebaseInstanceId.getInstance().getToken()));
                lstParams.add(new FormDataModel("mobile_device_type", "android"));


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
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    Utilities.logI("Dashboard deviceId Update API call status : " + status);
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    if (!status.equals("ok")) {
                        ApplicationPreferences.setDashBoardUpdateApi(thisActivity, true);
                    }

                } else {
                    ApplicationPreferences.setDashBoardUpdateApi(thisActivity, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logI("Dashboard deviceId Update API call status failee : " + e.getLocalizedMessage());
                ApplicationPreferences.setDashBoardUpdateApi(thisActivity, true);

            }
        }
    }


    //region Pause
    void actionPauseUser() {
        // A pause request still flagged in the preferences blocks a new one. Otherwise a dialog
        // offers three choices: pause now, or a delayed pause in 5 or 15 minutes.
        if (ApplicationPreferences.getPauseRequestInProgress(thisActivity)) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.previous_pause_inprogress));
        } else {
            try {
                final Dialog dialog = Utilities.getDialogWith3Buttons(thisActivity);
                dialog.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (!Utilities.haveInternetOnlyCheck(thisActivity)) {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        } else {
                            // The stored flag and the "inprogress" tag both make OnClick refuse
                            // new requests. PauseUnPauseUserTask clears the flag once its response
                            // returns or its call fails.
                            ApplicationPreferences.setPauseRequestInProgress(thisActivity, true);
                            pauseInprogress = true;
                            try {
                                rytPauseUnpause.setTag("inprogress");
                                imgPauseUnpause.setImageResource(R.drawable.timer);

                            } catch (Exception e) {
                                Utilities.logErrors("while setting the timer icon after 5Min delayed pause button selected");
                            }
                            //Send the request to pause the internet indefinitely.
                            ExecutorService exe = Executors.newSingleThreadExecutor();
                            // The pause and then the info-panel fetch run on one executor, so the
                            // panel is fetched only after the pause request completes. The
                            // database refresh runs on its own executor in parallel.
                            exe.submit(new PauseUnPauseUserTask("pause"));

                            ExecutorService exe1 = Executors.newSingleThreadExecutor();
                            //Insert all Users and its devices to local DB
                            exe1.submit(new DashboardDbInsertTask(thisActivity, dbConnect));
                            exe1.shutdown();
                            //Call for Infopanel API
                            exe.submit(new DashboardInfoPanelFetchTask());
                            exe.shutdown();


                        }
                    }
                });
                dialog.findViewById(R.id.lblIn5Minutes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        //Start a delayed pause of 5 mins.
                        delayedPause(5);
                        // delayedPause already set the tag; this post sets it again together with
                        // the timer icon.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    lblPauseUnpause.setTag("delayed_pause");
                                    imgPauseUnpause.setImageResource(R.drawable.timer);

                                } catch (Exception e) {
                                    Utilities.logErrors("while setting the timer icon after 5Min delayed pause button selected");
                                }
                            }
                        });
                    }
                });
                dialog.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        //Start a delayed pause of 15 mins.
                        delayedPause(15);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    lblPauseUnpause.setTag("delayed_pause");
                                    imgPauseUnpause.setImageResource(R.drawable.timer);

                                } catch (Exception e) {
                                    Utilities.logErrors("while setting the timer icon after 15Min delayed pause button selected");
                                }
                            }
                        });
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resumes internet for everyone. One executor runs four steps in order: show the progress
     * message, send the un-pause request, fetch the info panel, and hide the progress message. The
     * message therefore spans both calls, while the database refresh runs on its own executor.
     */
    void actionUnPauseUser() {

        if (Utilities.haveInternet(thisActivity)) {

            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, "Resuming Internet");
                }
            });
            //Send the request to resume the internet.
            exe.submit(new PauseUnPauseUserTask("un-pause"));

            ExecutorService exe1 = Executors.newSingleThreadExecutor();
            //Insert all Users and its devices to local DB
            exe1.submit(new DashboardDbInsertTask(thisActivity, dbConnect));
            exe1.shutdown();
            //Call for Infopanel API
            exe.submit(new DashboardInfoPanelFetchTask());
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            exe.shutdown();

        } else {
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        }

    }

    /**
     * Posts action "pause" or "un-pause" with scope "all" to the internet pause API. On "ok" it
     * updates the stored pause state and the button. On a non-ok status it shows the message as an
     * alert. With no status key it shows a generic alert and leaves the button tag unchanged.
     */
    class PauseUnPauseUserTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";

        public PauseUnPauseUserTask(String mode) {
            this.mode = mode;
        }

        @Override
        public void run() {

            Utilities.logI("Dashboard Internet PauseUnpause API type : " + mode);

            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.internet_pause_api);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                lstParams.add(new FormDataModel("action", mode));
                lstParams.add(new FormDataModel("scope", "all"));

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
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");

                strResponse = okHttpHelper.execute();
                // Cleared as soon as any response returns, before it is parsed, so a reply that
                // fails to parse still allows the next request.
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);

                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    Utilities.logI("Dashboard Internet PauseUnpause API type : " + mode + " DONE status : " + status);
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    Utilities.logI("Dashboard Internet PauseUnpause API type : " + mode + "DONE message : " + message);
                    if (status.equals("ok")) {

                        //Make internet Status for device as paused or un-paused
                        if (mode.equals("pause")) {
                            // A full pause takes the place of all pending user and device delayed
                            // pauses, so both stored lists become empty JSON arrays.
                            ApplicationPreferences.setTotalPause(thisActivity, "paused");
                            //Reset the user and device level delayed pauses
                            String value = "";
                            try {
                                JSONArray jsonArray = new JSONArray();
                                value = jsonArray.toString();
                            } catch (Exception e) {
                            }
                            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, value);
                            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, value);
                        } else {
                            // Resuming also clears the user-level pauses stored locally. Users
                            // marked paused are set active in one transaction, then their devices
                            // through updateUsersDevicesInternetStatus, which opens its own
                            // transactions after this one has ended.
                            ApplicationPreferences.setTotalPause(thisActivity, "un-paused");
                            try {
                                // The count query and the update share one transaction, which is
                                // committed in both branches once the count is known.
                                dbConnect.getWritableDatabase().beginTransaction();
                                Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList where internet_status = 'paused'", null);
                                Utilities.logI("DashBoardFragment UnPause Checking the Userlevel pause count is : " + c.getCount());

                                if (c.getCount() > 0) {
                                    dbConnect.getWritableDatabase().execSQL("UPDATE tbl_UserList SET internet_status='active' WHERE internet_status = 'paused'");
                                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                                    dbConnect.getWritableDatabase().endTransaction();
                                    //Make the device level pause status active as well
                                    updateUsersDevicesInternetStatus();
                                } else {
                                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                                    dbConnect.getWritableDatabase().endTransaction();
                                }
                                c.close();
                            } catch (Exception e) {
                                Utilities.logErrors("DashBoardFragment UnPause Checking the Userlevel pause count : " + e.getLocalizedMessage());
                                // Ends the transaction without marking it successful, which rolls
                                // back any update that already ran.
                                dbConnect.getWritableDatabase().endTransaction();
                            }

                        }
                        //Update UI status
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After a pause the tag is "inprogress". Setting "active" first
                                // makes switchPauseUnpause land on "inactive", which offers
                                // resume. After a resume the tag is "inactive", so the switch
                                // lands on "active".
                                if (mode.equals("pause")) {
                                    rytPauseUnpause.setTag("active");
                                }

                                switchPauseUnpause();
                            }
                        });

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                // A failed pause leaves the tag as "inprogress". Setting
                                // "inactive" first makes the switch land on "active" again, so the
                                // button offers pause. A failed resume leaves the button as it is.
                                if (mode.equals("pause")) {
                                    rytPauseUnpause.setTag("inactive");
                                    switchPauseUnpause();
                                }
                            }
                        });

                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, "Pause/Un-pause failed. Please try again");

                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same recovery as the non-ok branch: a pause that threw ends with the tag
                        // "active" and the pause icon, and a resume that threw changes nothing.
                        if (mode.equals("pause")) {
                            rytPauseUnpause.setTag("inactive");
                            switchPauseUnpause();
                        }
                    }
                });

            }
        }
    }

    /**
     * Sets every paused device of every stored user back to active. Users are read newest index
     * first. Each devices column is parsed as a JSON array and written back in its own
     * transaction, even when nothing changed. A user whose devices fail to parse, or lack
     * internet_status, is logged and skipped. Example: a paused device and an active device come
     * back as two active devices.
     */
    void updateUsersDevicesInternetStatus() {
        Cursor c = null;
        try {
            dbConnect.getWritableDatabase().beginTransaction();
            c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            hsUserNames.clear();
            if (c.getCount() > 0) {
                Utilities.logI("DashBoardFragment updateUsersDevicesInternetStatus : In devicesLevel ");
                for (int length = 0; length < c.getCount(); length++) {
                    c.moveToNext();
                    String userId = c.getString(c.getColumnIndex("user_id"));
                    String deviceStr = c.getString(c.getColumnIndex("devices"));
                    JSONArray AddtoSqldeviceArr = new JSONArray();
                    try {
                        JSONArray deviceArr = new JSONArray(deviceStr);
                        for (int i = 0; i < deviceArr.length(); i++) {
                            JSONObject deviceObj = deviceArr.getJSONObject(i);
                            //Every paused device becomes active again
                            if (deviceObj.getString("internet_status").equals("paused")) {
                                deviceObj.put("internet_status", "active");
                            }
                            AddtoSqldeviceArr.put(deviceObj);
                        }
                        if (AddtoSqldeviceArr.length() > 0) {
                            dbConnect.getWritableDatabase().beginTransaction();
                            dbConnect.getWritableDatabase().execSQL("UPDATE tbl_UserList SET devices = ? WHERE user_id = ?", new Object[]{AddtoSqldeviceArr.toString(), userId});
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utilities.logErrors("DashBoardFragment updateUsersDevicesInternetStatus : " + e.getLocalizedMessage());
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) c.close();
        }
    }

    //endregion
    //region AdminAPI
    void callAdmiAPI() {
        // Runs only while the admin flag is set. When both the primary and guest SSIDs are stored,
        // the tasks are submitted only if the network check against the listed SSIDs passes.
        // Otherwise the wifi settings are fetched first. GetAdminTask builds its own list and
        // checks the network again, so in both paths the request is made only on a listed network.
        if (ApplicationPreferences.getAdminApi(thisActivity)) {
            ExecutorService exe = Executors.newSingleThreadExecutor();
            final ArrayList<String> lstSSIDs = new ArrayList<>();
            if (!ApplicationPreferences.getPrimarySsid(thisActivity).equals("") && !ApplicationPreferences.getGuestSsid(thisActivity).equals("")) {
                if (!ApplicationPreferences.getThingsSsid(thisActivity).equals("")) {
                    lstSSIDs.add(ApplicationPreferences.getThingsSsid(thisActivity));
                }
                if (!ApplicationPreferences.getPrimarySsid(thisActivity).equals("")) {
                    lstSSIDs.add(ApplicationPreferences.getPrimarySsid(thisActivity));
                }
                if (!ApplicationPreferences.getGuestSsid(thisActivity).equals("")) {
                    lstSSIDs.add(ApplicationPreferences.getGuestSsid(thisActivity));
                }
                if (!ApplicationPreferences.getPrimary5GHzSsid(thisActivity).equals("")) {
                    lstSSIDs.add(ApplicationPreferences.getPrimary5GHzSsid(thisActivity));
                }
                if (Utilities.connectedToFenlalinWifi(thisActivity, lstSSIDs)) {
                    // Same executor, so SetAdminMac starts only after GetAdminTask has finished
                    // and can read admin_mac.
                    exe.submit(new GetAdminTask());
                    exe.submit(new SetAdminMac());
                }
            } else {
                //Fetch the wifi settings first, then collect the SSIDs
                exe.submit(new GetWifiSetttingsTask(thisActivity, dbConnect));
                // This step only posts the list building to the UI thread. The tasks after it do
                // not wait for that post.
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!ApplicationPreferences.getThingsSsid(thisActivity).equals("")) {
                                    lstSSIDs.add(ApplicationPreferences.getThingsSsid(thisActivity));
                                }
                                if (!ApplicationPreferences.getPrimarySsid(thisActivity).equals("")) {
                                    lstSSIDs.add(ApplicationPreferences.getPrimarySsid(thisActivity));
                                }
                                if (!ApplicationPreferences.getGuestSsid(thisActivity).equals("")) {
                                    lstSSIDs.add(ApplicationPreferences.getGuestSsid(thisActivity));
                                }
                                if (!ApplicationPreferences.getPrimary5GHzSsid(thisActivity).equals("")) {
                                    lstSSIDs.add(ApplicationPreferences.getPrimary5GHzSsid(thisActivity));
                                }
                            }
                        });
                    }
                });
                exe.submit(new GetAdminTask());
                exe.submit(new SetAdminMac());
            }
        }
    }

    /**
     * Fetches the admin MAC with a GET to the get_admin_mac resource. That resource is used as the
     * full URL, and the request carries no Authorization header. An "ok" response with a mac
     * stores it in admin_mac. A non-ok status, a missing status or an exception goes to
     * RetryGetAdminMAC.
     */
    class GetAdminTask implements Runnable {
        String strResponse = "";
        String status = "";
        String mac = "";

        public GetAdminTask() {
        }

        @Override
        public void run() {
            ArrayList<String> lstSSIDs = new ArrayList<>();
            if (!ApplicationPreferences.getThingsSsid(thisActivity).equals("")) {
                lstSSIDs.add(ApplicationPreferences.getThingsSsid(thisActivity));
            }
            if (!ApplicationPreferences.getPrimarySsid(thisActivity).equals("")) {
                lstSSIDs.add(ApplicationPreferences.getPrimarySsid(thisActivity));
            }
            if (!ApplicationPreferences.getGuestSsid(thisActivity).equals("")) {
                lstSSIDs.add(ApplicationPreferences.getGuestSsid(thisActivity));
            }
            if (!ApplicationPreferences.getPrimary5GHzSsid(thisActivity).equals("")) {
                lstSSIDs.add(ApplicationPreferences.getPrimary5GHzSsid(thisActivity));

            }
            // The request is made only when Utilities.connectedToFenlalinWifi accepts the current
            // network against these SSIDs. Otherwise nothing happens and no retry is made.
            if (Utilities.connectedToFenlalinWifi(thisActivity, lstSSIDs)) {

                try {
                    Utilities.logI("Dashboard calling getMAC API ");
                    String api_url = thisActivity.getResources().getString(R.string.get_admin_mac);
                    ArrayList<FormDataModel> lstParams = new ArrayList<>();
                    ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                    lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

                    OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                    okHttpHelper.setConnectionTimeout(15);
                    okHttpHelper.setWriteTimeout(15);
                    okHttpHelper.setReadTimeout(15);
                    okHttpHelper.setApiUrl(api_url);
                    okHttpHelper.setHeaders(lstHeaders);
                    okHttpHelper.setParameters(lstParams);
                    okHttpHelper.setMediaType(MultipartBody.FORM);
                    okHttpHelper.setMethod("get");

                    strResponse = okHttpHelper.execute();
                    JSONObject jsonObj = new JSONObject(strResponse);
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");
                        Utilities.logI("Dashboard getMAC API response status : " + status);
                        if (status.equals("ok")) {
                            if (jsonObj.has("mac")) {
                                mac = jsonObj.getString("mac");
                                admin_mac = mac;
                            }
                        } else {
                            RetryGetAdminMAC();
                        }
                    } else {
                        RetryGetAdminMAC();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RetryGetAdminMAC();
                }
            }

        }
    }

    /**
     * Allows up to two retries, each on a new executor; the failure at count 2 resets the counter.
     * No SetAdminMac follows a retry, so a MAC found by a retry is sent only when SetAdminMac runs
     * again later.
     */
    void RetryGetAdminMAC() {
        if (getAdminMACFail < 2) {
            getAdminMACFail++;
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new GetAdminTask());
            exe.shutdown();

        } else {
            getAdminMACFail = 0;
        }
    }

    /**
     * Sends admin_mac with a PUT to the set_admin_api_url path plus the device id, with 40-second
     * timeouts. Success clears the admin flag, so later inits skip callAdmiAPI entirely. Any other
     * outcome goes to RetrySetAdminMAC.
     */
    class SetAdminMac implements Runnable {
        String strResponse = "";
        String status = "";

        public SetAdminMac() {
        }

        @Override
        public void run() {
            if (admin_mac.length() != 0) {
                try {
                    Utilities.logI("Dashboard calling setMAC API");
                    String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                    String api_command = thisActivity.getResources().getString(R.string.set_admin_api_url) +
                            ApplicationPreferences.getDeviceID(thisActivity);
                    ArrayList<FormDataModel> lstParams = new ArrayList<>();
                    lstParams.add(new FormDataModel("mac", admin_mac));

                    ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                    lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                    lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                    lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                    lstHeaders.add(new FormDataModel("device_type", "android"));
                    lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                    OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                    okHttpHelper.setConnectionTimeout(40);
                    okHttpHelper.setWriteTimeout(40);
                    okHttpHelper.setReadTimeout(40);
                    okHttpHelper.setApiUrl(api_url + api_command);
                    okHttpHelper.setHeaders(lstHeaders);
                    okHttpHelper.setParameters(lstParams);
                    okHttpHelper.setMediaType(MultipartBody.FORM);
                    okHttpHelper.setMethod("put");

                    strResponse = okHttpHelper.execute();
                    JSONObject jsonObj = new JSONObject(strResponse);
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");
                        Utilities.logI("Dashboard setMAC API response status : " + status);
                        if (status.equals("ok")) {
                            ApplicationPreferences.setAdminApi(thisActivity, false);
                        } else {
                            RetrySetAdminMAC();
                        }
                    } else {
                        RetrySetAdminMAC();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RetrySetAdminMAC();
                }
            }

        }
    }

    /**
     * Same limit as RetryGetAdminMAC: two retries, then the counter resets. The admin flag stays
     * set, so the next init tries the whole flow again.
     */
    void RetrySetAdminMAC() {
        if (setAdminMACFail < 2) {
            setAdminMACFail++;
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new SetAdminMac());
            exe.shutdown();

        } else {
            setAdminMACFail = 0;
        }
    }
    //endregion
    //region PieChart


    class OnChartChanged implements OnChartValueSelectedListener {

        /**
         * Logs the selected entry and its highlight; nothing else reacts to chart selection.
         */
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            Utilities.logE("Entry : " + e);
            Utilities.logE("Highlight : " + h);
        }

        @Override
        public void onNothingSelected() {

        }
    }
    //endregion

    //region APPS LIST CALL
    void callGetAppsListOneTime() {
        // The app list, firmware version and firmware update status are fetched on three separate
        // executors, so they run in parallel with no order between them.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new GetAllAppsFetchTask());
        exe.shutdown();

        ExecutorService exeFW = Executors.newSingleThreadExecutor();
        exeFW.submit(new GetFirmWareVersionTask(thisActivity));
        exeFW.shutdown();

        ExecutorService exeFWUpdate = Executors.newSingleThreadExecutor();
        exeFWUpdate.submit(new GetFirmWareUpdateStatusTask(thisActivity, dbConnect));
        exeFWUpdate.shutdown();
    }

    /**
     * Fetches the full default app list with a GET. Status "ok" passes the raw response to
     * processAPICALLAppOnOffData. Failures are only printed, so the stored list stays empty and
     * the next online init fetches it again.
     */
    class GetAllAppsFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelled){
            cancelTask = cancelled;
        }


        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.app_list_get_full_list);
                String complete_url = api_url + api_command;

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

                if(!cancelTask){
                    strResponse = okHttpHelper.execute();

                    JSONObject obj = new JSONObject(strResponse);
                    if (obj.has("status")) {
                        status = obj.getString("status");
                    }
                    if (status.equals("ok")) {
                        processAPICALLAppOnOffData(strResponse);

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns each app into a JSON object with name, allowed_age_group, icon_url (empty when
     * missing), and homework and normal both "1". It stores the array of their string forms, so
     * each element is a JSON string, not an object. An app without name or allowed_age_group, or a
     * response without data, throws, and nothing is stored.
     */
    void processAPICALLAppOnOffData(final String str_apps) {
        try {
            JSONObject obj = new JSONObject(str_apps);

            String status = "";

            if (obj.has("status")) {
                status = obj.getString("status");
            }
            if (!str_apps.equals(null)) {
                try {
                    JSONArray jsonArrayApps = obj.getJSONArray("data");
                    JSONArray jsonArrayAppsToSend = new JSONArray();
                    for (int i = 0; i < jsonArrayApps.length(); i++) {
                        JSONObject jsonObjectApps = jsonArrayApps.getJSONObject(i);
                        AppOnOffBean app = new AppOnOffBean();
                        app.user_id = "0";

                        if (jsonObjectApps.has("icon_url")) {
                            app.url = jsonObjectApps.getString("icon_url");
                        } else {
                            app.url = "";
                        }
                        app.app_name = jsonObjectApps.getString("name");

                        JSONObject jsonObjToSend = new JSONObject();
                        jsonObjToSend.put("name", jsonObjectApps.getString("name"));
                        jsonObjToSend.put("allowed_age_group", jsonObjectApps.getString("allowed_age_group"));
                        jsonObjToSend.put("homework", "1");
                        jsonObjToSend.put("normal", "1");
                        if (jsonObjectApps.has("icon_url")) {
                            jsonObjToSend.put("icon_url", jsonObjectApps.getString("icon_url"));
                        } else {
                            jsonObjToSend.put("icon_url", "");
                        }
                        jsonArrayAppsToSend.put(jsonObjToSend.toString());

                    }
                    ApplicationPreferences.setDefaultAppListRequestApi(thisActivity, jsonArrayAppsToSend.toString());
                } catch (Exception e) {
                    Log.i("DataData", e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {

        }
    }
    //endregion

    //region PUSH NOTIFICATION
    class PushNotificationReceiver extends BroadcastReceiver {
        /**
         * Each push broadcast resubmits the held dashboardTask, the fresh instance from onResume,
         * so the chart and counts reload from the server.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(dashboardTask);
            exe.shutdown();

        }
    }
    /**
     * Closes the countdown dialog and redraws the dashboard from cache. When internet is
     * available, it also reloads the dashboard and info panel on separate executors. It reuses the
     * held task instances, whose fields are overwritten on each run.
     */
    class DelayedPauseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (dialog_delayed_pause.isShowing()) {
                    dialog_delayed_pause.dismiss();
                }
            } catch (Exception e) {

            }
            try{
                ExecutorService exeOne = Executors.newSingleThreadExecutor();
                exeOne.submit(dashboardOfflineDataTask);
                exeOne.shutdown();
                if(Utilities.haveInternetOnlyCheck(thisActivity)){
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    exe.submit(dashboardTask);
                    exe.shutdown();

                    ExecutorService exe1 = Executors.newSingleThreadExecutor();
                    exe1.submit(dashboardInfoPanelFetchTask);
                    exe1.shutdown();

                }
            }catch (Exception e){}

        }
    }

    //endregion

    //region DashBoard Top Portion Data Fetch
    class DashboardTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelled){
            cancelTask = cancelled;
        }

        /**
         * Fetches the dashboard with a GET carrying the device id, draws it, then caches it. The
         * flag is set again right after the response returns, whatever its status. An exception,
         * including a timeout or an unparsable body, goes to RetyrAndShowOffline.
         */
        @Override
        public void run() {
            try {
                Utilities.logI("Dashboard calling dashboard API ");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.dashboard_api);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));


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
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");

                // Checked once, before the request. A cancel after this point stops neither the
                // call nor its drawing.
                if(!cancelTask){
                    strResponse = okHttpHelper.execute();

                    ApplicationPreferences.setDashBoardApi(thisActivity, true);
                    JSONObject obj = new JSONObject(strResponse);
                    if (obj.has("status")) {
                        status = obj.getString("status");
                    }


                    if (status.equals("ok")) {
                        Utilities.logI("Loading Dashboard data API response");
                        processDashboardJson(strResponse, false);

                        // The cache key is the relative dashboard_api path, the same key
                        // DashboardOfflineDataTask looks up. CONFLICT_REPLACE makes the insert
                        // replace any row it conflicts with instead of failing.
                        ContentValues values = new ContentValues();
                        values.put("unique_id", api_command);
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try{
                            dbConnect.getWritableDatabase().beginTransaction();
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        }catch (Exception e){
                            e.printStackTrace();
                        }




                    } else {
                        // Non-ok responses get the same three-way message handling as in
                        // processDashboardJson, and they are not cached.
                        String message = "";
                        if (obj.has("message")) {
                            message = obj.getString("message");
                        }


                        Utilities.logI("Loading Dashboard data API message : " + message);
                        if (message.equals("device not reachable")) {
                            ApplicationPreferences.setDashBoardApi(thisActivity, true);
                            ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                        } else if (message.equals("request timeout")) {
                            RetyrAndShowOffline();
                        } else {
                            final String s = message;
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ApplicationPreferences.setDashBoardApi(thisActivity, true);
                                    Utilities.showAlert(thisActivity, s);
                                }
                            });
                        }
                    }
                }


            } catch (Exception e) {
                Utilities.logI("Loading Dashboard data API Timeout : " + e.getLocalizedMessage());
                e.printStackTrace();
                RetyrAndShowOffline();


            }
        }
    }

    /**
     * Fetches the info panel for this device, draws it through processDashBoardInfoJson and caches
     * it. The cache key is the full URL ending in the device id, so after a device id change the
     * offline task finds no row. Non-ok statuses are neither drawn nor cached.
     */
    class DashboardInfoPanelFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelled){
            cancelTask = cancelled;
        }


        @Override
        public void run() {
            try {
                Utilities.logI("Dashboard calling dashboardInfopanel API ");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.get_dashboard_infopanel_api);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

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
                if(!cancelTask){

                    strResponse = okHttpHelper.execute();

                    JSONObject obj = new JSONObject(strResponse);
                    // The flag is set only after the body parses. A parse failure reaches the
                    // catch, which sets it as well.
                    ApplicationPreferences.setDashBoardInfoApi(thisActivity, true);

                    if (obj.has("status")) {
                        status = obj.getString("status");
                    }
                    if (status.equals("ok")) {
                        Utilities.logI("Loading Dashboard InfoPaneldata API response ");
                        processDashBoardInfoJson(strResponse, false);

                        ContentValues values = new ContentValues();
                        values.put("unique_id", complete_url);
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try{
                            dbConnect.getWritableDatabase().beginTransaction();
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                ApplicationPreferences.setDashBoardInfoApi(thisActivity, true);
                if (isAdded()) {
                }
            }
        }
    }


    //endregion

    //region DashBoard offline
    class DashboardOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelled){
            cancelTask = cancelled;
        }


        /**
         * Draws the dashboard from the cached row keyed by the dashboard_api path. A cancelled
         * task ends the transaction without success and draws nothing. With no cached row, the
         * loading label replaces the scroll view. The cursor is closed on both paths.
         */
        @Override
        public void run() {
            try {
                String unique_id = thisActivity.getResources().getString(R.string.dashboard_api);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});


                if(cancelTask) {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                else {
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();
                    if (c.getCount() > 0) {
                        c.moveToNext();
                        String insert_date = c.getString(c.getColumnIndex("insert_time"));
                        strResponse = c.getString(c.getColumnIndex("data"));
                        Utilities.logI("Loading Dashboard data Offline");
                        processDashboardJson(strResponse, true);


                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblDashboardLoading.setVisibility(View.VISIBLE);
                                isvDashboard.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                c.close();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like the dashboard cache task, but for the info panel, keyed by the full URL the fetch
     * task stores under. With no row nothing is drawn, so a flipper that was just cleared stays
     * empty.
     */
    class DashboardInfoPanelFetchOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelled){
            cancelTask = cancelled;
        }


        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.get_dashboard_infopanel_api);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
                if(cancelTask) {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                else {
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();

                    if (c.getCount() > 0) {
                        c.moveToNext();
                        strResponse = c.getString(c.getColumnIndex("data"));
                        processDashBoardInfoJson(strResponse, true);
                    }
                }
                c.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //endregion

    //region DelayedPause Progress alert
    Dialog dialog_delayed_pause;
    /**
     * The countdown dialog that OnClick builds for the pause button during a delayed pause, and
     * its message view. The dialog is closed by its own buttons, by timerTaskProgressAlert at
     * 0:00, and by DelayedPauseReceiver.
     */
    TextView textProgressAlertMsg;
    /**
     * Updates the countdown dialog each second. The remaining time is computed in one UI post and
     * shown by a second post queued after it, so the text uses the values just computed. Example:
     * deadline 1300 and now 1100 give 200 seconds, shown as "3:20".
     */
    TimerTask timerTaskProgressAlert = new TimerTask() {
        long minutes = 0;
        long seconds = 0;

        @Override
        public void run() {
            try {
                long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                if (delayedPauseTime > 0) {
                    long currentTime = System.currentTimeMillis() / 1000;

                    if (currentTime < delayedPauseTime) {
                        //If it didn't reach the time yet then update the remaining time
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                 long gettimeDuration = delayedPauseTime * 1000 - currentTime * 1000;
                                 minutes = (gettimeDuration / 1000) / 60;
                                 seconds = (gettimeDuration / 1000) % 60;

                            }
                        });

                    } else {
                        //If it reached the time then reset the remaining time
                        minutes = 0;
                        seconds = 0;

                    }
                }
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A countdown of 0:00 closes the dialog. Any tick at or after the
                        // deadline resets the values to 0.
                        if (minutes == 0 && seconds == 0) {
                            try {
                                if (dialog_delayed_pause.isShowing()) {
                                    dialog_delayed_pause.dismiss();
                                }
                            } catch (Exception e) {

                            }

                        } else {
                            String secs = "" + seconds;
                            if (seconds < 10) {
                                secs = "0" + seconds;
                            }

                            if (textProgressAlertMsg != null) {
                                textProgressAlertMsg.setText("Internet will be paused for all in " + minutes + ":" + secs + " minutes.");
                            }

                        }

                    }

                });
            } catch (Exception e) {

            }


        }
    };

    //endregion


    //region DelayedPause

    void delayedPause(int mins) {
        // Stores a dashboard-level deadline in epoch seconds and clears both lower-level
        // delayed-pause lists, since one pause for all covers them. Example: 5 minutes at
        // 1,000,000 ms gives (1,000,000 + 300,000) / 1000 = 1300. It then restarts the tick,
        // schedules the job or starts the service, and redraws the info panel from cache so the
        // countdown row appears.
        long milliseconds = TimeUnit.MINUTES.toMillis(mins);
        long delayedPauseTime = (System.currentTimeMillis() + milliseconds) / 1000; //in Seconds

        ApplicationPreferences.setDelayedPauseDashBoard(thisActivity, delayedPauseTime);
        //Reset the user and device level delayed pauses
        String value = "";
        try {
            JSONArray jsonArray = new JSONArray();
            value = jsonArray.toString();
        } catch (Exception e) {
        }
        ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, value);
        ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, value);

        Utilities.logI("Dashboard DelayedPause time set for " + mins + " mins and the milliseconds is  : " + delayedPauseTime);

        try {
            lblPauseUnpause.setTag("delayed_pause");
        } catch (Exception e) {
            Utilities.logErrors("while setting the Tag for lblPauseUnpause in delayedPause method");
        }

        try {
            // The tick that init started stops, so one timer ticks.
            mTimer.cancel();
            mTimer = new Timer();
            mTimer.schedule(freshTask(timerTask), 1000, 1000);
        } catch (Exception e) {
            Utilities.logErrors("scheduling the TimerTask in delayedPause method");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJob();
        } else {
            try {
                boolean isServiceRunning = isMyServiceRunning(DelayedPauseService.class);
                Utilities.logI("Dashboard isServiceRunning 2 : " + isServiceRunning);
                if (!isServiceRunning) {
                    Intent mServiceIntent = new Intent(getActivity(), DelayedPauseService.class);
                    thisActivity.startService(mServiceIntent);
                }
            } catch (Exception e) {}

        }
        callDashBoardInfoPanelOffline();

    }
    /**
     * Redraws the info panel from the cached response on a new executor. The new task replaces the
     * held instance.
     */
    void callDashBoardInfoPanelOffline(){
        try{
            ExecutorService exe = Executors.newSingleThreadExecutor();
            dashboardInfoPanelFetchOfflineDataTask = new DashboardInfoPanelFetchOfflineDataTask();
            exe.submit(dashboardInfoPanelFetchOfflineDataTask);
            exe.shutdown();
        }catch (Exception e){
            Utilities.logErrors(" callDashBoardInfoPanelOffline method : " + e.getLocalizedMessage());
        }

    }

    //endregion DelayedPause

    //region onclick
    class OnClick implements View.OnClickListener {
        /**
         * A new instance is created for each view it is attached to. Each instance therefore has
         * its own navigation fields, its own mTimerProgress, and its own minutes and seconds.
         */
        FragmentTransaction transaction;
        DeviceListFragment deviceListFragment;
        Bundle args;
       Timer mTimerProgress = null;
        long minutes = 0;
        long seconds = 0;

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // An empty delayed-pause tag runs the normal pause flow. Any other value opens the
                // countdown dialog.
                case R.id.rytPauseUnpause:
                    String delayed_pause_status = "";
                    try {
                        delayed_pause_status = lblPauseUnpause.getTag().toString();
                    } catch (Exception e) {
                    }
                    if (delayed_pause_status.equals("")) {
                        String status = "active";
                        try {
                            status = rytPauseUnpause.getTag().toString();
                        } catch (Exception e) {
                            Utilities.logErrors("in OnClick rytPauseUnpause.getTag().toString() call");
                        }
                        Utilities.logI("Dashboard Pause status : " + status);

                        // A pause already in flight blocks the click. The tag is also set to
                        // "inprogress", so the button matches a stored in-progress flag.
                        if (status.equals("inprogress") || ApplicationPreferences.getPauseRequestInProgress(thisActivity)) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.previous_pause_inprogress));
                            rytPauseUnpause.setTag("inprogress");
                        } else {
                            if (status.equals("active")) {
                                actionPauseUser();
                            } else {
                                actionUnPauseUser();
                            }
                        }
                    } else {
                        // onClick runs on the UI thread, where runOnUiThread runs the Runnable at
                        // once, so minutes and seconds are current before the text is built.
                        // Example: deadline 1300 and now 1100 give "3:20". Once the deadline has
                        // passed, they keep their previous values.
                        try {
                            long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                            if (delayedPauseTime > 0) {
                                long currentTime = System.currentTimeMillis() / 1000;

                                if (currentTime < delayedPauseTime) {
                                    //If it didn't reach the time yet then update the remaining time
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            long gettimeDuration = delayedPauseTime * 1000 - currentTime * 1000;
                                            minutes = (gettimeDuration / 1000) / 60;
                                            seconds = (gettimeDuration / 1000) % 60;

                                        }
                                    });

                                }
                            }
                            String secs = "" + seconds;
                            if (seconds < 10) {
                                secs = "0" + seconds;
                            }
                            try {


                                // Reuses the three-button pause dialog. Its first button becomes
                                // OK, the 15-minute button becomes Cancel Pause, and the 5-minute
                                // button is hidden. If building the dialog fails, the case ends
                                // here.
                                dialog_delayed_pause = Utilities.getDialogWith3Buttons(thisActivity);
                                textProgressAlertMsg = dialog_delayed_pause.findViewById(R.id.lblMessage);
                                textProgressAlertMsg.setText("Internet will be paused for all in " + minutes + ":" + secs + " minutes.");
                                textProgressAlertMsg.setVisibility(View.VISIBLE);
                                Utilities.logI("Dashboard Pause(Delayed) status showing in Alert: " + textProgressAlertMsg.getText().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }

                            try {
                                // Started once per OnClick instance and not cancelled here. It
                                // keeps ticking after the dialog closes and updates whichever
                                // dialog the field holds.
                                if (mTimerProgress == null) {
                                    mTimerProgress = new Timer();
                                    mTimerProgress.schedule(timerTaskProgressAlert, 1000, 1000);
                                }
                            } catch (Exception e) {
                                Utilities.logErrors("scheduling the TimerTask in DashBoard delayedPause progress alert : " + e.getLocalizedMessage());
                            }

                            try {

                                ((TextView) dialog_delayed_pause.findViewById(R.id.lblNow)).setText("OK");
                                dialog_delayed_pause.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog_delayed_pause.dismiss();
                                    }
                                });

                                ((TextView) dialog_delayed_pause.findViewById(R.id.lblIn15Minutes)).setText("Cancel Pause");
                                dialog_delayed_pause.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog_delayed_pause.dismiss();

                                        //Turning off the delayed pause
                                        ApplicationPreferences.setDelayedPauseDashBoard(thisActivity, 0);
                                        // Cancelling stores 0 as the deadline, which
                                        // showDelayedPause and the info panel treat as no delayed
                                        // pause. The icon is set back to match the button tag and
                                        // the tick stops. The info panel is then redrawn from
                                        // cache without the countdown row.
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                lblPauseUnpause.setTag("");
                                                try {
                                                    if (rytPauseUnpause.getTag().toString().equals("active")) {
                                                        imgPauseUnpause.setImageResource(R.drawable.pause);

                                                    } else {
                                                        imgPauseUnpause.setImageResource(R.drawable.play);
                                                    }
                                                } catch (Exception e) {
                                                    imgPauseUnpause.setImageResource(R.drawable.pause);

                                                }
                                                try {
                                                    mTimer.cancel();

                                                } catch (Exception e) {

                                                }

                                                Utilities.logI("Dashboard Pause(Delayed) status Cancelled");
                                                callDashBoardInfoPanelOffline();
                                            }
                                        });
                                    }
                                });

                                ((TextView) dialog_delayed_pause.findViewById(R.id.lblIn5Minutes)).setVisibility(View.GONE);

                                dialog_delayed_pause.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;

                // Each device category opens DeviceListFragment with its device_type: "managed",
                // "unmanaged", "iot" or "entertainment". It needs internet. The transaction is
                // added to the back stack, so Back returns to the dashboard.
                case R.id.lblManagedDevices:
                case R.id.imgManagedDevices:
                case R.id.lblManagedDevicesCount:

                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    } else {
                        args = new Bundle();
                        args.putString("device_type", "managed");
                        transaction = thisActivity.getFragmentManager().beginTransaction();
                        deviceListFragment = new DeviceListFragment();
                        deviceListFragment.setArguments(args);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, deviceListFragment, "DeviceListFragment");
                        transaction.addToBackStack("DeviceListFragment");
                        transaction.commit();
                    }
                    break;

                case R.id.lblUnManagedDevices:
                case R.id.imgUnManagedDevices:
                case R.id.lblUnManagedDevicesCount:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    } else {
                        args = new Bundle();
                        args.putString("device_type", "unmanaged");
                        transaction = thisActivity.getFragmentManager().beginTransaction();
                        deviceListFragment = new DeviceListFragment();
                        deviceListFragment.setArguments(args);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, deviceListFragment, "DeviceListFragment");
                        transaction.addToBackStack("DeviceListFragment");
                        transaction.commit();
                    }

                    break;
                case R.id.lblThings:
                case R.id.imgThings:
                case R.id.lblThingsCount:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    } else {
                        args = new Bundle();
                        args.putString("device_type", "iot");
                        transaction = thisActivity.getFragmentManager().beginTransaction();
                        deviceListFragment = new DeviceListFragment();
                        deviceListFragment.setArguments(args);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, deviceListFragment, "DeviceListFragment");
                        transaction.addToBackStack("DeviceListFragment");
                        transaction.commit();
                    }

                    break;

                case R.id.lblMediaDevices:
                case R.id.imgMediaDevices:
                case R.id.lblMediaDevicesCount:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    } else {
                        args = new Bundle();
                        args.putString("device_type", "entertainment");
                        transaction = thisActivity.getFragmentManager().beginTransaction();
                        deviceListFragment = new DeviceListFragment();
                        deviceListFragment.setArguments(args);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, deviceListFragment, "DeviceListFragment");
                        transaction.addToBackStack("DeviceListFragment");
                        transaction.commit();
                    }
                    break;
            }
        }
    }
    //endregion


    /**
     * Check for the intrusions
     */
    void checkForIntrusions() {
        // Any stored device whose intrusion_monitoring is "Quarantined" or "Not Monitored" shows
        // the alert icon, and an empty table hides it. Failures, such as a missing column, are
        // logged and leave the icon unchanged.
        Cursor cd = null;
        try {
            dbConnect.getWritableDatabase().beginTransaction();
            cd = dbConnect.getWritableDatabase().rawQuery("select * from tbl_DevicesList", null);
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            boolean isIntrusion = false;
            if (cd.getCount() > 0) {
                for (int i = 0; i < cd.getCount(); i++) {
                    cd.moveToNext();
                    if (cd.getString(cd.getColumnIndex("intrusion_monitoring")).equals("Quarantined") || cd.getString(cd.getColumnIndex("intrusion_monitoring")).equals("Not Monitored")) {
                        isIntrusion = true;
                    }
                }
            }
            final boolean showIntrusionAlert = isIntrusion;
            //Called from background executors, so the view is updated on the UI thread
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(showIntrusionAlert){
                        imgIntrusionAlert.setVisibility(View.VISIBLE);
                    }
                    else{
                        imgIntrusionAlert.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {
            Utilities.logErrors(" in DashboardFragment checking for intrusion_monitoring : " + e.getLocalizedMessage());

        } finally {
            if (cd != null) cd.close();
        }

    }

    //region JobScheduler
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Looks for the class name among the running services that ActivityManager reports; on
        // recent Android releases that list holds only the caller's own services. Any failure
        // reports false, which makes the callers start the service.
        boolean isServiceRunning = false;
        try {
            ActivityManager manager = (ActivityManager) thisActivity.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    isServiceRunning = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return isServiceRunning;

    }

    /**
     * Job id for the next scheduleJob call, counting from 0 in each fragment instance.
     * JobScheduler replaces a pending job with the same id, so a new fragment instance overwrites
     * job 0 instead of adding another.
     */
    int mJobId = 0;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void scheduleJob() {
        JobInfo.Builder builder = new JobInfo.Builder(mJobId++,
                new ComponentName(thisActivity, MyJobService.class));

        String delay = "5";

        if (!TextUtils.isEmpty(delay)) {
            builder.setMinimumLatency(Long.valueOf(delay) * 1000);
        }

        String deadline = "10";

        if (!TextUtils.isEmpty(deadline)) {
            builder.setOverrideDeadline(Long.valueOf(deadline) * 1000);
        }

        boolean requiresUnmetered = true;

        boolean requiresAnyConnectivity = false;

        if (requiresUnmetered) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);


        } else if (requiresAnyConnectivity) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);


        }
        builder.setRequiresDeviceIdle(false);
        builder.setRequiresCharging(false);
        PersistableBundle extras = new PersistableBundle();

        String workDuration = "2";


        if (TextUtils.isEmpty(workDuration)) {
            workDuration = "1";
        }
        // The work duration "2" is passed in the job extras as 2 * 1000 = 2000 ms.
        extras.putLong("com.fenlalin.WORK_DURATION_KEY", Long.valueOf(workDuration) * 1000);

        builder.setExtras(extras);

        // Schedule job
        Utilities.logI("Scheduling job");
        JobScheduler tm = (JobScheduler) thisActivity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        tm.schedule(builder.build());
    }


    //endregion


}
