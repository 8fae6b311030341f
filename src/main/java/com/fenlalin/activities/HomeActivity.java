/*
 * Hosts a five-tab bottom bar that swaps fragments into frmRoot, and keeps a no-internet banner in
 * step with connectivity. onCreate binds the views, registers the broadcast receivers and calls
 * init. init wires the tab clicks and then runs getArgs, which opens the tab or screen asked for
 * by the launching intent. Each tab click goes through OnClick, which uses the bottom bar's tag to
 * skip the tab already shown, setTransactionDirection to pick a slide animation from current_tab,
 * and selectBottomBar to update both. lblNoInternet is shown or hidden by onResume, the
 * reachability AsyncTask and the network receivers, while a push broadcast refreshes stored
 * notifications in the background when their tab is hidden.
 */
package com.fenlalin.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenlalin.Constants.FragmentConstants;
import com.fenlalin.R;
import com.fenlalin.datamodels.notificationlist.UnsecuredPortDetectionNotificationBean;
import com.fenlalin.fragments.OfflineFragment;
import com.fenlalin.fragments.maintabs.DashboardFragment;
import com.fenlalin.fragments.maintabs.NetworkFragment;
import com.fenlalin.fragments.maintabs.NotificationFragment;
import com.fenlalin.fragments.maintabs.SettingsFragment;
import com.fenlalin.fragments.maintabs.UsersFragment;
import com.fenlalin.fragments.networkhealthdetails.IotPortSafetyFragment;
import com.fenlalin.tasks.NotificationListDbInsertTask;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DelayedPauseService;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.NetworkChangeReceiver;
import com.fenlalin.utils.Utilities;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ParentActivity, whose dbConnect field is copied in onCreate and whose static
 * thisActivity is used by speedTestTimer to send its broadcast.
 */
public class HomeActivity extends ParentActivity {
    /**
     * Container that every fragment transaction in this activity replaces.
     */
    @BindView(R.id.frmRoot)    public FrameLayout frmRoot;
    /**
     * Its tag holds the selected tab name, written by selectBottomBar and read by OnClick; until
     * the first selection it has no tag, which OnClick reads as an empty name.
     */
    @BindView(R.id.lnrBottomBar)    public LinearLayout lnrBottomBar;
    @BindView(R.id.frmBottomBar)    public FrameLayout frmBottomBar;

    /**
     * Tab views; each tag must parse as an integer for setTransactionDirection, or
     * Integer.parseInt throws when that tab is clicked.
     */
    @BindView(R.id.lnrHome)    public LinearLayout lnrHome;
    @BindView(R.id.lnrUsers)    LinearLayout lnrUsers;
    @BindView(R.id.lnrNotifications)    LinearLayout lnrNotifications;
    @BindView(R.id.lnrNetwork)    LinearLayout lnrNetwork;
    @BindView(R.id.lnrSettings)    LinearLayout lnrSettings;

    /**
     * Selection indicators; selectBottomBar zooms exactly one in and hides the other four.
     */
    @BindView(R.id.imgUsersSel)    ImageView imgUsersSel;
    @BindView(R.id.imgNotificationsSel)    ImageView imgNotificationsSel;
    @BindView(R.id.imgHomeSel)    ImageView imgHomeSel;
    @BindView(R.id.imgNetworkSel)    ImageView imgNetworkSel;
    @BindView(R.id.imgSettingsSel)    ImageView imgSettingsSel;

    @BindView(R.id.lblNoInternet)    TextView lblNoInternet;

    Activity thisActivity;
    Resources res;
    /**
     * Screen requested by the intent's open_fragment extra; stays 0 when the extra is absent, and
     * any value other than the two FragmentConstants checked in getArgs opens the home tab.
     */
    int open_fragment = 0;
    Animation zoom_in, zoom_out;
    public DatabaseConnection dbConnect;
    JSONObject customData, notification_data;
    /**
     * Index of the shown tab as set by selectBottomBar: notifications 1, users 2, home 3, network
     * 4, settings 5; starts at 3 to match the home tab opened on launch.
     */
    int current_tab = 3;

    NetworkChangeCheckFalse networkChangeCheckFalse;
    NetworkChangeCheckTrue networkChangeCheckTrue;
    NetworkReceiver networkReceiver;
    PushNotificationNotificationReceiver pushNotificationNotificationReceiver;

    /**
     * System connectivity receiver; it is registered only on API 23 and above by
     * registerNetworkBroadcastForNougat.
     */
    private BroadcastReceiver mNetworkReceiver;

    @Override
    protected void onCreate(Bundle savedInstatanceState) {
        // Window features must be requested before setContentView, which the framework enforces;
        // overridePendingTransition(0, 0) suppresses the entry animation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);
        super.onCreate(savedInstatanceState);

        thisActivity = HomeActivity.this;
        res = thisActivity.getResources();

        try {
            // The cast makes this read ParentActivity's dbConnect, which the same-named public
            // field here hides; this copy is later passed to NotificationListDbInsertTask.
            dbConnect = ((ParentActivity) thisActivity).dbConnect;
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_home);
        // Must follow setContentView so the @BindView targets exist; everything below uses bound
        // views.
        ButterKnife.bind(thisActivity);

        //Listen for connectivity changes
        mNetworkReceiver = new NetworkChangeReceiver();
        registerNetworkBroadcastForNougat();

        // These receivers listen for app-defined action strings rather than system ones, and
        // registration failures are ignored, leaving the field set but unregistered.
        try {
            networkReceiver = new NetworkReceiver();
            thisActivity.registerReceiver(networkReceiver, new IntentFilter("NetworkChange"));

            networkChangeCheckFalse = new NetworkChangeCheckFalse();
            thisActivity.registerReceiver(networkChangeCheckFalse, new IntentFilter("NetworkChangeCheckFalse"));

            networkChangeCheckTrue = new NetworkChangeCheckTrue();
            thisActivity.registerReceiver(networkChangeCheckTrue, new IntentFilter("NetworkChangeCheckTrue"));
        } catch (Exception e) {
        }

        //Receiver for checking is push Notification is received or not
        try {
            pushNotificationNotificationReceiver = new PushNotificationNotificationReceiver();
            thisActivity.registerReceiver(pushNotificationNotificationReceiver, new IntentFilter("HomeActivity.NotificationFragment.PushNotificationReceived"));
        } catch (Exception e) {
        }

        // Runs last because it touches bound views and may schedule fragment transactions.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears this to an empty string, so it names this activity only while it is in
        // the foreground.
        ApplicationPreferences.setCurrentActivity(thisActivity, "HomeActivity");
        try {
            long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
            if (delayedPauseTime > 0) {
                // The stored pause time is compared in seconds; for example, with a stored value
                // of 1000 and a current time of 1001, the pause has expired and is reset to 0.
                long currentTime = System.currentTimeMillis() / 1000;
                Utilities.logI("HomeActivty checking for Dashboard delayed pause time is greater than current time" + " : " + "Delayed Pause time " + delayedPauseTime + "   currentTime   " + currentTime);
                if (currentTime > delayedPauseTime) {
                    ApplicationPreferences.setDelayedPauseDashBoard(thisActivity, 0);
                }
            }
        } catch (Exception e) {
        }

        // An empty stored device ID makes the activity finish.
        if (ApplicationPreferences.getDeviceID(thisActivity).equals("")) {
            ((ParentActivity) thisActivity).finish();
        }

        //Check Internet Connection
        if (!Utilities.haveInternetOnlyCheck(thisActivity)) {
            lblNoInternet.setVisibility(View.VISIBLE);
            Utilities.logI("No Internet Connection tag visibilty : VISIBLE");
        } else {
            lblNoInternet.setVisibility(View.GONE);

            //To check if the data is coming from the phone's internet !
            new isInternetAvailable().execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationPreferences.setCurrentActivity(thisActivity, "");
    }
    @Override
    protected void onDestroy() {
        Utilities.logV("inside ondestroy homeactivity");
        // The service is stopped here only below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Intent mServiceIntent = new Intent(thisActivity, DelayedPauseService.class);
                stopService(mServiceIntent);
            } catch (Exception ignored) { }
        }

        try{
            // Kept in its own try so a failure here does not prevent the custom receivers below
            // from being unregistered.
            thisActivity.unregisterReceiver(mNetworkReceiver);
        } catch(Exception e){
        }
        try{
            thisActivity.unregisterReceiver(networkReceiver);
            thisActivity.unregisterReceiver(networkChangeCheckFalse);
            thisActivity.unregisterReceiver(networkChangeCheckTrue);
            thisActivity.unregisterReceiver(pushNotificationNotificationReceiver);
        } catch(Exception e){
        }

        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    void getArgs() {
        // Reads up to three extras; a missing key leaves the field unchanged, and unparseable JSON
        // leaves the JSON field null.
        if (thisActivity.getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("open_fragment")) {
                open_fragment = extras.getInt("open_fragment");
                Utilities.logE("open_fragment: " + open_fragment);
            }

            if (extras.containsKey("customData")) {
                try {
                    customData = new JSONObject(extras.getString("customData"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (extras.containsKey("notification_data")) {
                try {
                    notification_data = new JSONObject(extras.getString("notification_data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Posting to the view's queue runs the transaction after onCreate has returned and the
        // view is attached.
        if (open_fragment == FragmentConstants.NOTIFICATION_FRAGMENT) {
            lnrNotifications.post(new Runnable() {
                @Override
                public void run() {
                    // The notification fragment opens only when Utilities.clearFragTransact
                    // returns true for this tag.
                    if (Utilities.clearFragTransact(thisActivity, true, "NotificationFragment")) {
                        Bundle b = new Bundle();

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        NotificationFragment notificationFragment = new NotificationFragment();
                        notificationFragment.setArguments(b);
                        // No setTransactionDirection call is made here, so this opening has no
                        // custom animation; selectBottomBar still updates current_tab and the tag.
                        selectBottomBar("notifications");
                        transaction.replace(R.id.frmRoot, notificationFragment, "NotificationFragment");
                        transaction.commit();
                    }
                }
            });
        } else if (open_fragment == FragmentConstants.OPEN_PORTS_FRAGMENT) {
            // If customData is null, or lacks client_device_id (getString then throws
            // JSONException), the bean keeps its default client_device_id.
            UnsecuredPortDetectionNotificationBean data = new UnsecuredPortDetectionNotificationBean();
            try {
                if (customData != null) {
                    data.client_device_id = customData.getString("client_device_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Bundle b = new Bundle();
            b.putSerializable("data", data);

            FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
            IotPortSafetyFragment openPortsFragment = new IotPortSafetyFragment();
            openPortsFragment.setArguments(b);
            // Unlike the tabs, this screen is not posted and goes on the back stack, so Back pops
            // it; the bottom bar selection is left unchanged.
            transaction.setCustomAnimations(R.animator.scalexy_enter,R.animator.fade_out,R.animator.fade_in, R.animator.scalexy_exit);
            transaction.replace(R.id.frmRoot, openPortsFragment, "OpenPortsFragment");
            transaction.addToBackStack("OpenPortsFragment");
            transaction.commit();
        } else {
            // Launching through a click reuses OnClick's path; at startup the bar has no tag, so
            // selected_tab is empty and the home check passes.
            lnrHome.post(new Runnable() {
                @Override
                public void run() {
                    lnrHome.performClick();
                }
            });
        }
    }

    /**
     * One listener for all tabs; each case opens its fragment only when clearFragTransact approves
     * and the tab is not already selected, so tapping the current tab does nothing.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String selected_tab = "";
            try {
                // getTag returns null before any selection, so toString throws and selected_tab
                // stays empty.
                selected_tab = lnrBottomBar.getTag().toString();
            } catch (Exception ignored) {

            }
            Utilities.logI("HomeActivity selected_tab before click : "+selected_tab);
            switch (view.getId()) {
                case R.id.lnrHome:
                    if (Utilities.clearFragTransact(thisActivity, true, "DashboardFragment") && !selected_tab.equals("home")) {

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        DashboardFragment dashboardFragment = new DashboardFragment();
                        // Must run before selectBottomBar, because it compares against current_tab
                        // while that still holds the previous tab.
                        setTransactionDirection(view, transaction);
                        selectBottomBar("home");
                        transaction.replace(R.id.frmRoot, dashboardFragment, "DashboardFragment");
                        transaction.commit();
                    }
                    break;

                case R.id.lnrUsers:
                    if (Utilities.clearFragTransact(thisActivity, true, "UsersFragment") && !selected_tab.equals("users")) {
                        Bundle b = new Bundle();
                        try {
                            // If reading the application's selected user fails, the bundle goes
                            // without the key.
                            b.putString("selected_user_id", FenlalinApplication.getInstance().selectedUserId);
                        } catch (Exception e) {

                        }
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        UsersFragment usersFragment = new UsersFragment();
                        usersFragment.setArguments(b);
                        setTransactionDirection(view, transaction);
                        selectBottomBar("users");
                        transaction.replace(R.id.frmRoot, usersFragment, "UsersFragment");
                        transaction.commit();
                    }
                    break;

                case R.id.lnrNotifications:
                    if (Utilities.clearFragTransact(thisActivity, true, "NotificationFragment") && !selected_tab.equals("notifications")) {
                        Bundle b = new Bundle();

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        NotificationFragment notificationFragment = new NotificationFragment();
                        notificationFragment.setArguments(b);
                        setTransactionDirection(view, transaction);
                        selectBottomBar("notifications");

                        transaction.replace(R.id.frmRoot, notificationFragment, "NotificationFragment");
                        transaction.commit();
                    }
                    break;

                case R.id.lnrNetwork:
                    if (Utilities.clearFragTransact(thisActivity, true, "NetworkFragment") && !selected_tab.equals("network")) {
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Bundle args = new Bundle();
                        NetworkFragment networkFragment = new NetworkFragment();
                        networkFragment.setArguments(args);
                        setTransactionDirection(view, transaction);
                        selectBottomBar("network");
                        transaction.replace(R.id.frmRoot, networkFragment, "NetworkFragment");
                        transaction.commit();
                    }
                    break;

                case R.id.lnrSettings:
                    if (Utilities.clearFragTransact(thisActivity, true, "SettingsFragment") && !selected_tab.equals("settings")) {

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        SettingsFragment settingsFragment = new SettingsFragment();
                        setTransactionDirection(view, transaction);
                        selectBottomBar("settings");
                        transaction.replace(R.id.frmRoot, settingsFragment, "SettingsFragment");
                        transaction.commit();
                    }
                    break;
            }
        }
    }

    /**
     * Each tab gets its own stateless listener instance; getArgs runs after the listeners are set
     * because its default branch clicks lnrHome.
     */
    void init() {
        lnrNotifications.setOnClickListener(new OnClick());
        lnrUsers.setOnClickListener(new OnClick());
        lnrHome.setOnClickListener(new OnClick());
        lnrNetwork.setOnClickListener(new OnClick());
        lnrSettings.setOnClickListener(new OnClick());

        getArgs();
    }

    /**
     * Picks animations by comparing the clicked tab's numeric tag with current_tab; for example,
     * with current_tab 3 and a tag of 5, the forward pair is used; with equal values, none; with a
     * tag of 1, the reverse pair. The pop animations are always 0.
     */
    void setTransactionDirection(View view, FragmentTransaction transaction) {
        if(Integer.parseInt(view.getTag().toString())> current_tab) {
            transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,0,0);
        } else if(Integer.parseInt(view.getTag().toString())== current_tab) {
            transaction.setCustomAnimations(0,0, 0,0);
        } else {
            transaction.setCustomAnimations(R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit,0,0);
        }
    }


    /**
     * The parameter shadows the field; the offline screen replaces frmRoot only when the passed
     * activity is a HomeActivity. It is not added to the back stack.
     */
    public void displayOfflineFragment(Activity thisActivity) {
        if (thisActivity instanceof HomeActivity) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            OfflineFragment offlineFragment = new OfflineFragment();
            transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
            transaction.replace(R.id.frmRoot, offlineFragment, "OfflineFragment");
            transaction.commit();
        } else {
            Utilities.logE("thisActivity context is not the instanceOf HomeActivity");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed pops the back stack first, so this checks what remains; with no
        // entries left, the bars are made transparent on API 21+ and the activity finishes.
        if(getFragmentManager().getBackStackEntryCount()<1) {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.transparent));
                getWindow().setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.transparent));
            }
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A new animation is loaded on each call, and the view is made visible before the zoom-in
     * starts.
     */
    void setZoomInVisible(View v) {
        v.setVisibility(View.VISIBLE);
        zoom_in = AnimationUtils.loadAnimation(thisActivity, R.anim.bottombar_icon_zoom_in);
        v.setAnimation(zoom_in);
        zoom_in.start();
    }

    /**
     * The view becomes invisible at once, and the zoom-out animation is then started on it.
     */
    void setZoomOutInvisible(View v) {
        v.setVisibility(View.INVISIBLE);
        zoom_out = AnimationUtils.loadAnimation(thisActivity, R.anim.bottombar_icon_zoom_out);
        v.setAnimation(zoom_out);
        zoom_out.start();
    }

    /**
     * Sets current_tab and the bar's tag together, keeping OnClick and setTransactionDirection
     * consistent; an unrecognised name changes nothing.
     */
    public void selectBottomBar(String selected_tab) {
        Utilities.logI("HomeActivity selected_tab clicked : "+selected_tab);
        if (selected_tab.equals("notifications")) {
            current_tab = 1;
            lnrBottomBar.setTag("notifications");
            setZoomInVisible(imgNotificationsSel);
            setZoomOutInvisible(imgUsersSel);
            setZoomOutInvisible(imgHomeSel);
            setZoomOutInvisible(imgNetworkSel);
            setZoomOutInvisible(imgSettingsSel);
        } else if (selected_tab.equals("users")) {
            current_tab = 2;
            lnrBottomBar.setTag("users");
            setZoomOutInvisible(imgNotificationsSel);
            setZoomInVisible(imgUsersSel);
            setZoomOutInvisible(imgHomeSel);
            setZoomOutInvisible(imgNetworkSel);
            setZoomOutInvisible(imgSettingsSel);
        } else if (selected_tab.equals("home")) {
            current_tab = 3;
            lnrBottomBar.setTag("home");
            setZoomOutInvisible(imgNotificationsSel);
            setZoomOutInvisible(imgUsersSel);
            setZoomInVisible(imgHomeSel);
            setZoomOutInvisible(imgNetworkSel);
            setZoomOutInvisible(imgSettingsSel);
        } else if (selected_tab.equals("network")) {
            current_tab = 4;
            lnrBottomBar.setTag("network");
            setZoomOutInvisible(imgNotificationsSel);
            setZoomOutInvisible(imgUsersSel);
            setZoomOutInvisible(imgHomeSel);
            setZoomInVisible(imgNetworkSel);
            setZoomOutInvisible(imgSettingsSel);
        } else if (selected_tab.equals("settings")) {
            current_tab = 5;
            lnrBottomBar.setTag("settings");
            setZoomOutInvisible(imgNotificationsSel);
            setZoomOutInvisible(imgUsersSel);
            setZoomOutInvisible(imgHomeSel);
            setZoomOutInvisible(imgNetworkSel);
            setZoomInVisible(imgSettingsSel);
        }
    }

    //To check if the data is coming from the phone's internet !
    class isInternetAvailable extends AsyncTask<Void, Void, Boolean> {
        /**
         * Starts true, but every path in doInBackground assigns it before returning.
         */
        boolean is_Internet_status = true;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Only an HTTP 200 response counts as reachable; any other code, a malformed URL or an
            // IOException yields false.
            try {
                URL url = new URL("https://api.example:3000/rest/status");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

                try {
                    if (urlConnection.getResponseCode() == 200) {
                        is_Internet_status = true;
                    } else {
                        is_Internet_status = false;
                    }
                } finally {
                    // Disconnects even when reading the response code throws; the exception still
                    // reaches the outer catch.
                    urlConnection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                is_Internet_status = false;
            } catch (IOException e) {
                is_Internet_status = false;
                e.printStackTrace();
            }

            return is_Internet_status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so it can change the banner directly.
            Utilities.logI("HomeActivity isInternetAvailable : Internet is ON, but data transmission is "+result);
            if (!result) {
                lblNoInternet.setVisibility(View.VISIBLE);
                Utilities.logI("No Internet Connection tag visibilty : VISIBLE");
            } else {
                lblNoInternet.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the banner from Utilities.haveInternet on each "NetworkChange" broadcast, without a
     * server request.
     */
    class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Utilities.haveInternet(thisActivity)) {
                lblNoInternet.setVisibility(View.VISIBLE);
                Utilities.logI("No Internet Connection tag visibilty : VISIBLE");
            } else {
                lblNoInternet.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Each "NetworkChangeCheckFalse" broadcast starts a new reachability request, whose result
     * decides the banner.
     */
    class NetworkChangeCheckFalse extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            new isInternetAvailable().execute();
        }
    }
    /**
     * A "NetworkChangeCheckTrue" broadcast hides the banner without any check.
     */
    class NetworkChangeCheckTrue extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                lblNoInternet.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }
    /**
     * On a push broadcast, refreshes the notification store in the background only while the
     * notification tab is not on screen.
     */
    class PushNotificationNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                //A missing NotificationFragment counts as not visible
                Fragment notificationFragment = getFragmentManager().findFragmentByTag("NotificationFragment");
                // Both a missing fragment and an added but hidden one count as not visible.
                boolean isNotificationFragmentVisible = notificationFragment != null && notificationFragment.isVisible();
                Utilities.logI("Received Broadcast HomeActivity.NotificationFragment.PushNotificationReceived"+"\n"+"NotificationFragment visible status : "+isNotificationFragmentVisible+"and Calling API Call if the NotificationFragment visible status false");

                if(!isNotificationFragmentVisible) {
                    //refresh the stored notification list in the background
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    // Each qualifying broadcast creates its own single-thread executor for one
                    // NotificationListDbInsertTask, which is given this activity and the copied
                    // dbConnect.
                    exe.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                    // shutdown lets the submitted task run to completion but accepts no further
                    // tasks, so the executor's thread can end afterwards.
                    exe.shutdown();
                }

            } catch (Exception e) {
            }
        }
    }
    //Listen for connectivity changes
    private void registerNetworkBroadcastForNougat() {
        // Both branches register for the same system connectivity action; below API 23 no receiver
        // is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(mNetworkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(mNetworkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

    }

    /**
     * Static timer that, after a delay, clears FenlalinApplication.isSpeedTestDone and tells the
     * network screen to show internet values.
     */
    public static void speedTestTimer() {
        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one, such as the main thread.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Utilities.logI("isSpeedTestDone : isSpeedTestDone");
                // Reset before broadcasting, so receivers of the broadcast see the flag already
                // false.
                FenlalinApplication.isSpeedTestDone = false;

                //broadcast to show internet value
                try {
                    Intent intent = new Intent("NetworkFragment.NetworkDataReceiver");
                    intent.putExtra("showInternetValues", "showInternetValues");
                    // Sent through ParentActivity's static activity reference; any failure,
                    // including an unset reference, is ignored.
                    ParentActivity.thisActivity.sendBroadcast(intent);
                } catch (Exception e) {
                }
            }
        };

        handler.postAtTime(runnable, System.currentTimeMillis() + 120000);
        // Queues the runnable for 120000 ms, that is two minutes, after this call.
        handler.postDelayed(runnable, 120000);
    }
}
