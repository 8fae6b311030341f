/*
 * Shows the state of a home network on one screen: whether the internet is up, the last speed test
 * result, the mesh nodes with the devices on each, an IoT port safety status and the prioritized
 * device. Rendering always goes through processNetworkJson, fed first from the JSON cached in
 * tbl_OfflineCache under the network data URL, then from a fresh GET whose body replaces that
 * cache row. A refresh or a finished speed test merges its part into the same cached row, so a
 * later offline load shows it. Work runs on single-thread executors in submission order, and every
 * view change is posted with runOnUiThread. Preference flags, an application-wide speed-test flag
 * and two retry counters keep requests from overlapping or repeating without end.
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
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.adapters.networkhealth.ConnectedDevicesAdapter;
import com.fenlalin.datamodels.networkhealth.ConnectedDeviceBean;
import com.fenlalin.datamodels.networkhealth.NetworkHeirarchyDeviceBean;
import com.fenlalin.datamodels.networkhealth.PrioritizeDeviceBean;
import com.fenlalin.fragments.networkhealthdetails.IotPortSafetyFragment;
import com.fenlalin.fragments.networkhealthdetails.PrioritizeFragment;
import com.fenlalin.ui.alertloadings.AnimationProgress;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.FenlalinApplication;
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
 * The fragment must be hosted by HomeActivity, because onCreateView and several failure paths cast
 * the activity to it to reach its database connection, bottom bar and offline screen.
 */
public class NetworkFragment extends Fragment {

    /**
     * Captured in onCreateView and read from every background task for resources, preferences and
     * runOnUiThread, so the tasks assume the fragment has been attached at least once before any
     * of them runs.
     */
    Activity thisActivity;
    Resources res;
    /**
     * The root view is kept across onCreateView calls and inflated only while it is null, so
     * coming back to this fragment reuses the same view tree and ButterKnife rebinds the fields to
     * those same views.
     */
    View v;
    /**
     * Borrowed from HomeActivity rather than opened here; every cache read and write in this
     * fragment goes through it to the tbl_OfflineCache table.
     */
    DatabaseConnection dbConnect;

    @BindView(R.id.imgRefresh)
    ImageView imgRefresh;
    @BindView(R.id.lblMeshNetworkLoading)
    TextView lblMeshNetworkLoading;

    @BindView(R.id.lnrMeshNetworkDetails)
    LinearLayout lnrMeshNetworkDetails;
    @BindView(R.id.lblTestNow)
    TextView lblTestNow;


    @BindView(R.id.frmIotHelp)
    FrameLayout frmIotHelp;
    @BindView(R.id.frmPrioritizedHelp)
    FrameLayout frmPrioritizedHelp;
    @BindView(R.id.lblConnectionStatus)
    TextView lblConnectionStatus;
    @BindView(R.id.lblDownloadSpeedValue)
    TextView lblDownloadSpeedValue;
    @BindView(R.id.lblmbps)
    TextView lblmbps;
    @BindView(R.id.lblUploadSpeedValue)
    TextView lblUploadSpeedValue;
    @BindView(R.id.lblLastSeenTimeValue)
    TextView lblLastSeenTimeValue;
    @BindView(R.id.rvConnectedDevices)
    RecyclerView rvConnectedDevices;

    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;

    @BindView(R.id.lblIotPortSafety)
    TextView lblIotPortSafety;
    @BindView(R.id.ivIotPortSafety)
    ImageView ivIotPortSafety;
    @BindView(R.id.lblPrioritizedDeviceName)
    TextView lblPrioritizedDeviceName;
    @BindView(R.id.spinPrioritizedDevice)
    Spinner spinPrioritizedDevice;

    @BindView(R.id.llDownloadUpalodValues)
    LinearLayout llDownloadUpalodValues;

    @BindView(R.id.llLastSpeedTest)
    LinearLayout llLastSpeedTest;

    @BindView(R.id.lblSpeedTestNowAllowed)
    TextView lblSpeedTestNowAllowed;

    @BindView(R.id.nscrNetwork)
    NestedScrollView nscrNetwork;
    /**
     * Kept in a field so onDestroyView can remove exactly the listener instance that init added to
     * the scroll view's tree observer.
     */
    ViewTreeObserver.OnScrollChangedListener nscrScrollListener;

    @BindView(R.id.lnrInternet)
    LinearLayout lnrInternet;


    /**
     * Created lazily by showDeviceList the first time a non-empty node list arrives; later calls
     * hand it a new list and notify it instead of building another adapter.
     */
    ConnectedDevicesAdapter connectedDevicesAdapter;
    LinearLayoutManager connectedDevicesLayoutManager;

    /**
     * One entry per mesh node, rebuilt in place by processNode on each parse; showDeviceList
     * passes this same list object to the adapter.
     */
    ArrayList<ConnectedDeviceBean> lstConnectedDeviceBeen = new ArrayList<>();
    /**
     * Rebuilt by two parsers: processNetworkJson leaves exactly one entry, the enabled priority
     * device or the placeholder, while processGetServiceQualitySettingsTaskJson starts with the
     * placeholder and then adds every named device.
     */
    ArrayList<PrioritizeDeviceBean> lstPrioritizeDeviceBean = new ArrayList<>();
    ArrayAdapter arrayAdapter;
    /**
     * Set by the settings parser to the last device flagged is_prioritized; showPrioritizeBeanList
     * uses it to choose the spinner position, and it keeps its value between parses.
     */
    PrioritizeDeviceBean selectedPrioritizeDeviceBean;
    /**
     * One popup instance built in init and shared by both help icons; showPopup swaps its text, so
     * at most one help message is visible at a time.
     */
    PopupWindow popupWindow;


    /**
     * Each counter counts retries of its request within one failure cycle: calls one and two of
     * the retry method resubmit the task, call three resets the counter to 0 and gives up.
     */
    int disconnectedNetworkData = 0;
    int disconnectedServiceQualitySettings = 0;
    NetworkDataReceiver networkDataReceiver;
    /**
     * Static so every instance of this fragment shares it. Each speed-test tap increments it and
     * remembers the new value; the delayed reset posted for that tap does nothing unless the value
     * is still the current one.
     */
    private static int speedTestRunId = 0;

    /**
     * Holds the ButterKnife binding returned in onCreateView for the views of the current root
     * view.
     */
    private Unbinder unbinder;

    //*****************************   EVENTS   *****************************//

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The cast to HomeActivity throws a ClassCastException when another activity hosts this
        // fragment, before any view is inflated.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        //**************  Inflating Layout  ******************//
        if (v == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself; attaching here would add it twice.
            v = inflater.inflate(R.layout.fragment_network1, container, false);
        }
        // Binding runs on every onCreateView, even when the view was reused, so the bound fields
        // always point into the current value of v.
        unbinder = ButterKnife.bind(this, v);

        // Only on API 23 and above is the window told to draw the system bar backgrounds and are
        // both bars tinted; on older versions the window keeps whatever colors it already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // init runs on every view creation, so the popup, the click listeners, the scroll listener
        // and the data-loading tasks are all created again each time.
        init(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom bar is shown again on resume because the detail fragments opened from this
        // screen replace the same root container.
        if (thisActivity instanceof HomeActivity)
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
        // A new receiver is registered on each resume and paired with the unregister in onPause,
        // so speed test broadcasts sent while this screen is paused never reach it. The action
        // string must stay identical to the one checked in NetworkDataReceiver.
        networkDataReceiver = new NetworkDataReceiver();
        thisActivity.registerReceiver(networkDataReceiver, new IntentFilter("NetworkFragment.NetworkDataReceiver"));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (networkDataReceiver != null)
            thisActivity.unregisterReceiver(networkDataReceiver);
        // Marks the arguments bundle so that when init runs again for this same instance, it takes
        // the cache-only branch and skips the network data request.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
        // Closes any open help popup before the next screen covers this one.
        popupWindow.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must use the stored listener reference, because a new anonymous listener would not match
        // the one that init registered.
        nscrNetwork.getViewTreeObserver().removeOnScrollChangedListener(nscrScrollListener);
    }

    //*****************************   EVENTS   *****************************//

    //*****************************   INIT   *****************************//

    void init(View v) {

        // Inflate the custom layout/view
        View mView = thisActivity.getLayoutInflater().inflate(R.layout.popup_user_settings, null);
        // Initialize a new instance of popup window
        popupWindow = new PopupWindow(
                mView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false
        );
        // Set an elevation value for popup window
        // Call requires API level 21
        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(res.getDimension(R.dimen._5dp));
        }

        // Get a reference for the custom view close button
        TextView lblPopupContent = (TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent);

        // Touches outside the popup do not close it; it closes on a tap on its text, on any scroll
        // of the page, in onPause, or when showPopup replaces it.
        popupWindow.setOutsideTouchable(false);
        // Set the animation style for popup window
        popupWindow.setAnimationStyle(R.style.AnimationPopup);

        // Set a click listener for the popup window close button
        lblPopupContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss the popup window
                popupWindow.dismiss();
            }
        });

        // Any scroll of the nested scroll view dismisses the popup, since showAsDropDown places it
        // once relative to its anchor and would otherwise stay put while the content moves.
        nscrNetwork.getViewTreeObserver().addOnScrollChangedListener(nscrScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                popupWindow.dismiss();
            }
        });


        //**********************  Init  *********************//
        lblTestNow.setOnClickListener(new OnClick());
        // Each view gets its own OnClick instance, but they all share one dispatcher that switches
        // on the clicked view's id.
        imgRefresh.setOnClickListener(new OnClick());
        lblIotPortSafety.setOnClickListener(new OnClick());
        ivIotPortSafety.setOnClickListener(new OnClick());
        frmIotHelp.setOnClickListener(new OnClick());
        frmPrioritizedHelp.setOnClickListener(new OnClick());
        lblPrioritizedDeviceName.setOnClickListener(new OnClick());
        lblPrioritizedDeviceName.setTag("not_clickable");

        // The fresh-load branch runs only when arguments exist and have not been marked
        // oldInstance; a fragment created without arguments always takes the cache-only branch.
        // One thread runs the tasks in submission order, so cached data is rendered before the
        // fresh request starts.
        if (getArguments() != null && !getArguments().containsKey("oldInstance")) {
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new GetNetworkOfflineDataTask());
            if (Utilities.haveInternet(thisActivity) && ApplicationPreferences.getNetworkDataApi(thisActivity)) {
                // The preference is cleared before the task is queued so that another init during
                // the request does not queue a second one; GetNetworkTask sets it back to true on
                // both its success and failure paths.
                ApplicationPreferences.setNetworkDataApi(thisActivity, false);
                exe.submit(new GetNetworkTask());
            }
            // shutdown accepts no new work but lets the queued tasks run to the end, after which
            // the executor's thread ends.
            exe.shutdown();
        } else {
            // A returning instance loads nothing from the network: it redraws from the cached
            // network data and the cached service quality settings, in that order.
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new GetNetworkOfflineDataTask());
            exe.submit(new GetServiceQualitySettingsOfflineDataTask());
            exe.shutdown();
        }

    }
    //*****************************   INIT   *****************************//

    //******************************* ONCLICK **************************************//

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The IoT label and its icon share one case, so both open the same detail screen.
            switch (v.getId()) {
                case R.id.ivIotPortSafety:
                case R.id.lblIotPortSafety:
                    // The IoT detail screen opens only when Utilities.haveInternet reports a
                    // connection; it replaces the frmRoot container, so onPause runs here and
                    // marks this instance oldInstance before the detail appears.
                    if (Utilities.haveInternet(thisActivity)) {
                        Bundle args = new Bundle();
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        IotPortSafetyFragment iotPortSafetyFragment = new IotPortSafetyFragment();
                        iotPortSafetyFragment.setArguments(args);
                        // The four animators apply, in order, to the entering fragment, the
                        // leaving one, the one coming back on pop, and the one leaving on pop.
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, iotPortSafetyFragment, "IotPortSafetyFragment");
                        // The back stack entry lets the back button return to this fragment, which
                        // then rebuilds its view from the cache.
                        transaction.addToBackStack("IotPortSafetyFragment");
                        transaction.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                // Same pattern as the IoT case, opening the prioritize screen under its own tag
                // and back stack name.
                case R.id.lblPrioritizedDeviceName:
                    if (Utilities.haveInternet(thisActivity)) {
                        Bundle args = new Bundle();
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        PrioritizeFragment prioritizeFragment = new PrioritizeFragment();
                        prioritizeFragment.setArguments(args);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, prioritizeFragment, "PrioritizeFragment");
                        transaction.addToBackStack("PrioritizeFragment");
                        transaction.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.frmIotHelp:
                    // The anchor is the help frame's parent, so the popup drops below the whole
                    // row rather than below the small icon.
                    showPopup((View) v.getParent(),res.getString(R.string.pop_up_iotport_safety));
                    break;
                case R.id.frmPrioritizedHelp:
                    showPopup((View) v.getParent(),res.getString(R.string.pop_up_prioritized_devices));
                    break;
                case R.id.imgRefresh:
                    // Three tasks on one thread: show the loader, fetch the mesh view, hide the
                    // loader. GetmeshDataTask catches its own exceptions, so the loader is hidden
                    // after both success and failure.
                    if (Utilities.haveInternet(thisActivity)) {
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, "Loading");
                            }
                        });
                        exe.submit(new GetmeshDataTask());
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        exe.shutdown();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                // FenlalinApplication.isSpeedTestDone is a global flag that blocks a second test
                // while one is running, across fragment instances too. It is set before the
                // request and cleared by a rejected or failed request, by either broadcast handled
                // in NetworkDataReceiver, or by the delayed reset below.
                case R.id.lblTestNow:
                    // While a test is marked as running, the tap only shows the refusal text and
                    // sends no request.
                    if (FenlalinApplication.isSpeedTestDone) {
                        lblSpeedTestNowAllowed.setText("Speed test could not be performed at this time.");
                        return;
                    }
                    if (Utilities.haveInternet(thisActivity)) {
                        // The flag and the disabled button are set on the UI thread before
                        // anything is queued, so a quick second tap cannot queue a second test.
                        FenlalinApplication.isSpeedTestDone = true;
                        lblTestNow.setEnabled(false);
                        // For example, a first tap gives runId 1 and posts a reset for run 1; if
                        // the counter has moved on to 2 by the time that reset fires, the reset
                        // returns without touching the views.
                        final int runId = ++speedTestRunId;
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        // The first task switches the screen to its test-running look: a blinking
                        // notice, hidden speed values, and a lighter button style.
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lblSpeedTestNowAllowed.setVisibility(View.VISIBLE);
                                        Utilities.blinkView(lblSpeedTestNowAllowed);
                                        lblmbps.setVisibility(View.GONE);
                                        llLastSpeedTest.setVisibility(View.GONE);
                                        llDownloadUpalodValues.setVisibility(View.GONE);
                                        lblTestNow.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_fenlalin_orange_rect_very_light_round_corner));
                                        lblTestNow.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                                    }
                                });
                            }
                        });
                        // The request runs after the UI switch and before the reset is scheduled,
                        // so the two-minute delay counts from when the request finished, whether
                        // it succeeded or failed.
                        exe.submit(new TestNetworkSpeedTask());

                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The Handler is created inside runOnUiThread, so it is
                                        // bound to the main looper and the reset runs on the UI
                                        // thread. 120000 ms is 2 minutes after the request
                                        // finished; a "customData" broadcast restores the same
                                        // views sooner, and this reset still runs afterwards
                                        // unless a later test has started.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (runId != speedTestRunId) return;
                                                FenlalinApplication.isSpeedTestDone = false;
                                                lblTestNow.setEnabled(true);
                                                lblSpeedTestNowAllowed.setVisibility(View.GONE);
                                                Utilities.blinkViewStop(lblSpeedTestNowAllowed);
                                                lblmbps.setVisibility(View.VISIBLE);
                                                llLastSpeedTest.setVisibility(View.VISIBLE);
                                                llDownloadUpalodValues.setVisibility(View.VISIBLE);
                                                lblTestNow.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_fenlalin_orange_rect_light_round_corner));
                                                lblTestNow.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
                                            }
                                        }, 120000);
                                    }
                                });
                            }
                        });
                        exe.shutdown();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                default:
                    break;
            }

        }
    }

    //******************************* ONCLICK **************************************//



    //********************************* BACKGROUND ***************************************//

    class GetmeshDataTask implements Runnable {

        /**
         * The response, status and message are fields so the anonymous UI runnables below can read
         * them after the request finishes.
         */
        String strResponse = "", status = "", message = "", api_command = "", mode = "";
        /**
         * Checked once, after the request is built and before it is sent; when it is true the task
         * returns without calling the server or touching the UI.
         */
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Network calling getMeshData API");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.get_mesh_data_update_api);
                // The URL is the base from API_SERVER_URL, then the command, a slash and the
                // device ID, so the result depends on both string resources and on the stored
                // device ID.
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                // These five headers (content type, auth token, app version, platform and device
                // ID) are built the same way for every request in this fragment.
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                lstHeaders.add(new FormDataModel("device_type", "android"));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // The three timeouts share the value 15, which the other requests also use except
                // GetNetworkTask at 20 and the prioritize save.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                    JSONObject jsonObj = new JSONObject(strResponse);

                    try {
                        // mesh_view is parsed apart from the status check: when data or mesh_view
                        // is missing, the exception is swallowed, no nodes are redrawn, and the
                        // status handling below still runs.
                        final JSONArray  meshView=  jsonObj.getJSONObject("data").getJSONArray("mesh_view");
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processNode(meshView);
                            }
                        });

                    }catch (Exception e){

                    }

                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");
                        if (jsonObj.has("message"))
                            message = jsonObj.getString("message");
                        Utilities.logI("Network meshData API response status : " + status);
                        Utilities.logI("Network meshData API response message : " + message);
                        // On an ok status the new mesh array replaces network_hierarchy in the
                        // cached network data, so the next cache-only load shows the refreshed
                        // nodes.
                        if (status.equals("ok")) {
                            //**************  Save Data in the DB  ***************//
                            storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest(strResponse,"mesh");
                        }
                        else {
                            {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A non-ok message goes through checkForTokenInvalidMsg
                                        // before it is shown, so the alert text may differ from
                                        // what the server sent.
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }
                                });
                            }
                        }
                    }else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, "Mesh network page data fetch failed. Please try again");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any failure here, including a network error or a body that is not JSON, leads to
                // the same request-timed-out alert, whatever the actual cause.
                Utilities.logI("Network meshData API response timeout : " + e.getLocalizedMessage());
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

    class TestNetworkSpeedTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "", mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Network calling speedTest API");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.internet_speed_api);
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
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");
                if (!cancelTask) {
                    // The speeds in this response are not read. Displayed values come from
                    // processTestNetworkSpeedJson, which runs when the receiver gets a customData
                    // broadcast.
                    strResponse = okHttpHelper.execute();
                    JSONObject jsonObj = new JSONObject(strResponse);
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");
                        if (jsonObj.has("message"))
                            message = jsonObj.getString("message");
                        Utilities.logI("Network calling speedTest API response status : " + status);
                        Utilities.logI("Network calling speedTest API response message : " + message);

                        // On ok, HomeActivity.speedTestTimer runs on the UI thread and the running
                        // flag stays set, so further taps are refused until a broadcast or the
                        // delayed reset clears it.
                        if (status.equals("ok")) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.speedTestTimer();
                                }
                            });
                        }else {
                            // A rejected request clears the flag so another tap is accepted, but
                            // the button stays disabled and the screen keeps the running look
                            // until the delayed reset posted after this task restores it.
                            FenlalinApplication.isSpeedTestDone = false;
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    }
                    else {
                        FenlalinApplication.isSpeedTestDone = false;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, "Speed test failed. Please try again");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logI("Network calling speedTest API response timeout : " + e.getLocalizedMessage());
                FenlalinApplication.isSpeedTestDone = false;
                // The alert is shown only while the fragment is still attached; the flag is
                // cleared in either case.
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


    class GetNetworkTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "", mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.network_data_api);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                lstHeaders.add(new FormDataModel("device_type", "android"));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Uses 20 for the timeouts, longer than the 15 used by the mesh, speed test and
                // settings requests.
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                    JSONObject jsonObj = new JSONObject(strResponse);
                    // The preference is set back to true as soon as the body parses as JSON, so
                    // the next fresh init may fetch again whatever the status was.
                    ApplicationPreferences.setNetworkDataApi(thisActivity, true);
                    // The response is rendered before its status is checked; processNetworkJson
                    // only logs a non-ok response and changes no view for it.
                    processNetworkJson(strResponse, false);
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");
                        if (jsonObj.has("message"))
                            message = jsonObj.getString("message");
                        if (status.equals("ok")) {
                            //**************  Save Data in the DB  ***************//
                            ContentValues values = new ContentValues();
                            // The cache row is keyed by the full request URL; with
                            // CONFLICT_REPLACE, a row that clashes on a unique constraint is
                            // replaced instead of making the insert fail.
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
                        } else if (jsonObj.has("message")) {
                            // A failing status is handled by message: "device not reachable" opens
                            // the offline screen, "request timeout" goes to the limited retry, and
                            // any other message is shown as an alert.
                            if (jsonObj.getString("message").equals("device not reachable")) {
                                //Show Offline Fragment here
                                ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                            } else if (jsonObj.getString("message").equals("request timeout")) {
                                RetyrAndShowOfflineforNetworkData();
                            } else {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }
                                });
                            }
                        }
                    }else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, "Mesh network ip page data fetch failed. Please try again");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the preference is restored first. With no connection the loading
                // label gives way to the details section, which may already hold cached values;
                // with a connection the request goes to the limited retry.
                ApplicationPreferences.setNetworkDataApi(thisActivity, true);
                if (!Utilities.haveInternet(thisActivity)) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblMeshNetworkLoading.setVisibility(View.GONE);
                            lnrMeshNetworkDetails.setVisibility(View.VISIBLE);
                        }
                    });
                } else
                    RetyrAndShowOfflineforNetworkData();
            }
        }
    }

    class GetNetworkOfflineDataTask implements Runnable {

        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Loading Network data offline");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.network_data_api);
                // The key must be built exactly like GetNetworkTask's URL, because the lookup
                // finds only rows stored under that same string.
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // The query runs inside a transaction that is ended before the cursor is read; the
                // transaction is marked successful unless cancelTask was set.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
                if (cancelTask) {
                    dbConnect.getWritableDatabase().endTransaction();
                } else {
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();
                    // On a hit, the data column of the first row is rendered with offline set to
                    // true, which affects only the log line in processNetworkJson.
                    if (c.getCount() > 0) {
                        c.moveToNext();
                        c.getString(c.getColumnIndex("insert_time"));
                        strResponse = c.getString(c.getColumnIndex("data"));
                        processNetworkJson(strResponse, true);
                    }else {
                        // On a miss with no connection the details section is shown, even though
                        // it is empty; with a connection the loading label stays up for
                        // GetNetworkTask to replace.
                        if (!Utilities.haveInternet(thisActivity)) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lblMeshNetworkLoading.setVisibility(View.GONE);
                                    lnrMeshNetworkDetails.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lblMeshNetworkLoading.setVisibility(View.VISIBLE);
                                    lnrMeshNetworkDetails.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class GetServiceQualitySettingsOfflineDataTask implements Runnable {

        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.service_quality_settings_api);
                // Uses the same key that GetServiceQualitySettingsTask and
                // GetServiceQualitySettingsTask2 write under, so it reads whichever of them stored
                // the row last.
                String unique_id = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                if (cancelTask) {
                    dbConnect.getWritableDatabase().endTransaction();
                } else {
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();
                    if (c.getCount() > 0) {
                        c.moveToNext();
                        c.getString(c.getColumnIndex("insert_time"));
                        strResponse = c.getString(c.getColumnIndex("data"));
                        // Parsing with isOffline true keeps the parser quiet: it shows no alert,
                        // does not touch the preference, and does not retry when the cached body
                        // is bad.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processGetServiceQualitySettingsTaskJson(strResponse, true);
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

    class SavePrioritizedDevicesTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "";
        boolean cancelTask = false;
        /**
         * Supplied by the caller; only its device_id is read, to choose the form parameters.
         */
        PrioritizeDeviceBean prioritizeDeviceBean;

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
                // The placeholder id, or an empty one, sends an empty client_device_id with
                // enabled false; any other id sends that id with enabled true. For example, id
                // "abc" sends client_device_id=abc and enabled=true.
                if(!prioritizeDeviceBean.device_id.equals("no_device_prioritized") && prioritizeDeviceBean.device_id.length() > 0) {
                    lstParams.add(new FormDataModel("client_device_id", prioritizeDeviceBean.device_id));
                    lstParams.add(new FormDataModel("enabled", "true"));
                } else {
                    lstParams.add(new FormDataModel("client_device_id", ""));
                    lstParams.add(new FormDataModel("enabled", "false"));
                }

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                lstHeaders.add(new FormDataModel("device_type", "android"));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // The connect and read timeouts of 60 are the longest in this fragment; the write
                // timeout stays at 15.
                okHttpHelper.setConnectionTimeout(60);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(60);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                    JSONObject jsonObj = new JSONObject(strResponse);
                    // The body is parsed for the first returned device before its status is
                    // checked; a body without data.devices goes to the failure handling in
                    // processSavePriorityDeviceJson.
                    processSavePriorityDeviceJson(strResponse, false);
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");
                        if (jsonObj.has("message"))
                            message = jsonObj.getString("message");
                        if (status.equals("ok")) {
                            // After a successful save, the settings cache is refreshed by
                            // GetServiceQualitySettingsTask2 only when the preference allows it;
                            // clearing the preference first keeps overlapping saves from starting
                            // a second refresh.
                            ExecutorService exe = Executors.newSingleThreadExecutor();
                            if (ApplicationPreferences.getServiceQualitySettingsApi(thisActivity)) {
                                ApplicationPreferences.setServiceQualitySettingsApi(thisActivity, false);
                                exe.submit(new GetServiceQualitySettingsTask2());
                            }
                            exe.shutdown();
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                      }
                      else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, "Save prioritized device failed. Please try again");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The failure is shown as a toast, not an alert, and only while the fragment is
                // attached.
                if (isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
            }
        }
    }

    class GetServiceQualitySettingsTask implements Runnable {

        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.service_quality_settings_api);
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

                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                    // The whole body is cached whatever its status, so a later cache-only load may
                    // read an error response; the parser then shows nothing for it.
                    ContentValues values = new ContentValues();
                    values.put("unique_id", complete_url);
                    values.put("data", strResponse);
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    // The response is parsed before it is stored, with isOffline false, so this
                    // path can show alerts, open the offline screen or start a retry.
                    processGetServiceQualitySettingsTaskJson(strResponse, false);
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a timeout or a body that is not JSON, goes to the retry
                // path, which allows two extra attempts in each failure cycle.
                RetyrAndShowOfflineforServiceQualitySettings();
            }
        }
    }

    class GetServiceQualitySettingsTask2 implements Runnable {

        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.service_quality_settings_api);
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
                // The preference is restored before the request rather than after it, so a new
                // save can start another refresh while this one is still running.
                ApplicationPreferences.setServiceQualitySettingsApi(thisActivity, true);
                if (!cancelTask) {
                    // The body is only cached, not parsed or shown; the spinner picks it up the
                    // next time GetServiceQualitySettingsOfflineDataTask runs.
                    strResponse = okHttpHelper.execute();
                    ContentValues values = new ContentValues();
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
            } catch (Exception e) {
                e.printStackTrace();
                ApplicationPreferences.setServiceQualitySettingsApi(thisActivity, true);
            }
        }
    }

    //********************************* BACKGROUND ***************************************//

    //********************************* HANDLERS ***************************************//

    class NetworkDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // customData is checked first, so an intent carrying both extras only updates the
                // speed values. An intent without extras throws inside the try and is ignored.
                if (intent.getAction().equals("NetworkFragment.NetworkDataReceiver")) {
                    if (intent.getExtras().containsKey("customData")) {
                        processTestNetworkSpeedJson(intent.getExtras().getString("customData"), false);
                    }else if (intent.getExtras().containsKey("showInternetValues")){
                        showInternetSpeedValues();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the fragment; it is passed to ConnectedDevicesAdapter, and its handleMessage only
     * reads msg.what.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    //********************************* HANDLERS ***************************************//

    //********************************* PROCESS ***************************************//

    void showInternetSpeedValues(){
        // The flag is cleared both on the calling thread and again inside the UI runnable.
        // Reloading the cache afterwards fills the speed labels again and, since the flag is now
        // false, re-enables the test button.
        FenlalinApplication.isSpeedTestDone = false;
        Utilities.logI("Received broadcast after 2 mins and showing internet values");
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FenlalinApplication.isSpeedTestDone = false;
                lblSpeedTestNowAllowed.setVisibility(View.GONE);
                Utilities.blinkViewStop(lblSpeedTestNowAllowed);
                lblmbps.setVisibility(View.VISIBLE);
                llLastSpeedTest.setVisibility(View.VISIBLE);
                llDownloadUpalodValues.setVisibility(View.VISIBLE);
                lblTestNow.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_fenlalin_orange_rect_light_round_corner));
                lblTestNow.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
            }
        });
        try {
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new GetNetworkOfflineDataTask());
            exe.shutdown();
        } catch (Exception e) {

        }
    }

    /**
     * The first UI runnable restores the normal look unconditionally, before the body is parsed,
     * so even a malformed broadcast clears the running state.
     */
    void processTestNetworkSpeedJson(final String strResponse, final boolean offline){
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FenlalinApplication.isSpeedTestDone = false;
                lblSpeedTestNowAllowed.setVisibility(View.GONE);
                Utilities.blinkViewStop(lblSpeedTestNowAllowed);
                lblmbps.setVisibility(View.VISIBLE);
                llLastSpeedTest.setVisibility(View.VISIBLE);
                llDownloadUpalodValues.setVisibility(View.VISIBLE);
                lblTestNow.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_fenlalin_orange_rect_light_round_corner));
                lblTestNow.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
            }
        });
        try {
                    if(isAdded()){
                        // The loader is ended only while the fragment is attached, and before
                        // parsing, so a parse failure leaves no spinner on screen.
                        AnimationProgress.endLoading(thisActivity);
                        JSONObject jsonObj = new JSONObject(strResponse);
                        final JSONObject speed_test_dataObj = jsonObj.getJSONObject("speed_test_data");
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                    try {
                                        lblTestNow.setEnabled(true);
                                        // The new speed_test_data is merged into the cached
                                        // network data on the UI thread before the values are
                                        // displayed, so a later cache-only load shows the same
                                        // numbers.
                                        storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest(strResponse, "speed_test_data");

                                        String downloadSpeedTest = speed_test_dataObj.getString("download_speed");
                                        String uploadSpeedTest = speed_test_dataObj.getString("upload_speed");

                                        // Empty strings and the exact texts "0", "0.0", "0.00",
                                        // "00.0" and "00.00" count as no result; any other text,
                                        // such as "0.000", counts as a real value.
                                        if (downloadSpeedTest.length() != 0 && uploadSpeedTest.length() != 0 &&
                                                !downloadSpeedTest.equals("0.0") && !uploadSpeedTest.equals("0.0") &&
                                                !downloadSpeedTest.equals("0.00") && !uploadSpeedTest.equals("0.00") &&
                                                !downloadSpeedTest.equals("00.0") && !uploadSpeedTest.equals("00.0") &&
                                                !downloadSpeedTest.equals("00.00") && !uploadSpeedTest.equals("00.00") &&
                                                !downloadSpeedTest.equals("0") && !uploadSpeedTest.equals("0")) {

                                            lblmbps.setVisibility(View.VISIBLE);
                                            lblDownloadSpeedValue.setText(downloadSpeedTest);
                                            String strUpload = uploadSpeedTest;
                                            try {
                                                float f1 = Float.parseFloat(uploadSpeedTest);
                                                // Only the upload speed is rounded, with Math.round
                                                // on a float, which rounds half up: "10.6" and
                                                // "10.5" both become "11" and "10.4" becomes "10".
                                                // The download text is shown as it arrived.
                                                strUpload =  ""+ Math.round(f1);
                                            }catch (Exception e){
                                                Utilities.logErrors("while converting upload speed from float to int Push");
                                            }

                                            lblUploadSpeedValue.setText(strUpload);
                                            lblLastSeenTimeValue.setText(speed_test_dataObj.getString("ts"));

                                        } else {
                                            if(isAdded()) {
                                                lblmbps.setVisibility(View.GONE);
                                                lblDownloadSpeedValue.setText("--");
                                                lblUploadSpeedValue.setText("--");
                                                // When both strings are present but zero, the
                                                // last-seen label reads "Failed"; when either is
                                                // empty, it reads that the test could not run, which
                                                // differs from the cache-load text for the same
                                                // case.
                                                if (downloadSpeedTest.length() != 0 && uploadSpeedTest.length() != 0) {
                                                    lblLastSeenTimeValue.setText("Failed. Please try again later");
                                                } else {
                                                    lblLastSeenTimeValue.setText("Could not run speed test");
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                            }
                        });
                    }

        } catch (Exception e) {
            // A missing speed_test_data key lands here; the offline screen opens when
            // Utilities.is_Internet_status is true, and no message is shown otherwise.
            e.printStackTrace();
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Utilities.is_Internet_status) {
                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                    }
                }
            });

        }
    }

    /**
     * Called from background tasks, so each view change is posted to the UI thread. The status is
     * compared without regard to case here, while the request tasks compare "ok" exactly.
     */
    void processNetworkJson(String strResponse, boolean offline) {
        String status = "";
        try {
            JSONObject obj = new JSONObject(strResponse);
            if (obj.has("status"))
                status = obj.getString("status");
            Utilities.logI("Loading Network data status : " + status + "  isOffline : " + offline);

            if (status.equalsIgnoreCase("ok")) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblMeshNetworkLoading.setVisibility(View.GONE);
                        lnrMeshNetworkDetails.setVisibility(View.VISIBLE);
                    }
                });
                if (obj.has("data")) {
                    final JSONObject dataObj = obj.getJSONObject("data");
                    Utilities.logD("Loading Network screen isActive :  " + isAdded() + " SpeedTest status : " + FenlalinApplication.isSpeedTestDone);
                    // speed_test_data is required: without it the outer catch only logs, although
                    // the loading label has already been replaced by the details section.
                    final JSONObject speed_test_dataObj = dataObj.getJSONObject("speed_test_data");
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lblMeshNetworkLoading.getVisibility() == View.VISIBLE) {
                                lblMeshNetworkLoading.setVisibility(View.GONE);
                                lnrMeshNetworkDetails.setVisibility(View.VISIBLE);
                            }
                            try {
                                // While a test is marked as running, a redraw puts back the
                                // running look and the disabled button instead of the cached
                                // values, so leaving and returning during a test keeps its state.
                                // The nested runOnUiThread runs at once, since this code is
                                // already on the UI thread.
                                if(FenlalinApplication.isSpeedTestDone){
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lblTestNow.setEnabled(false);
                                            lblSpeedTestNowAllowed.setVisibility(View.VISIBLE);
                                            Utilities.blinkView(lblSpeedTestNowAllowed);
                                            lblmbps.setVisibility(View.GONE);
                                            llLastSpeedTest.setVisibility(View.GONE);
                                            llDownloadUpalodValues.setVisibility(View.GONE);
                                            lblTestNow.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_fenlalin_orange_rect_very_light_round_corner));
                                            lblTestNow.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                                        }
                                    });

                                }else {
                                    lblTestNow.setEnabled(true);
                                    String downloadSpeedTest = speed_test_dataObj.getString("download_speed");
                                    String uploadSpeedTest = speed_test_dataObj.getString("upload_speed");

                                    // Same zero test as processTestNetworkSpeedJson, but an empty
                                    // value here shows that no speed test data is available.
                                    if (downloadSpeedTest.length() != 0 && uploadSpeedTest.length() != 0 &&
                                            !downloadSpeedTest.equals("0.0") && !uploadSpeedTest.equals("0.0") &&
                                            !downloadSpeedTest.equals("0.00") && !uploadSpeedTest.equals("0.00") &&
                                            !downloadSpeedTest.equals("00.0") && !uploadSpeedTest.equals("00.0") &&
                                            !downloadSpeedTest.equals("00.00") && !uploadSpeedTest.equals("00.00") &&
                                            !downloadSpeedTest.equals("0") && !uploadSpeedTest.equals("0")) {

                                        lblmbps.setVisibility(View.VISIBLE);
                                        lblDownloadSpeedValue.setText(downloadSpeedTest);
                                        String strUpload = uploadSpeedTest;
                                        try {
                                            float f1 = Float.parseFloat(uploadSpeedTest);
                                           strUpload =  ""+ Math.round(f1);
                                        }catch (Exception e){
                                            Utilities.logErrors("while converting upload speed from float to int");
                                        }

                                        lblUploadSpeedValue.setText(strUpload);
                                        lblLastSeenTimeValue.setText(speed_test_dataObj.getString("ts"));
                                    } else {
                                        try {
                                            lblmbps.setVisibility(View.GONE);
                                            lblDownloadSpeedValue.setText("--");
                                            lblUploadSpeedValue.setText("--");
                                            if (downloadSpeedTest.length() != 0 && uploadSpeedTest.length() != 0) {
                                                lblLastSeenTimeValue.setText("Failed. Please try again later");
                                            } else {
                                                lblLastSeenTimeValue.setText("No speed test data available");
                                            }
                                        }catch (Exception e){
                                            Utilities.logErrors("while set up text for Upload and Download");
                                        }
                                    }

                                }

                                // getBoolean throws when internet_status is missing, and because
                                // the whole block shares one try, the hierarchy, safety and
                                // priority steps after it are then skipped.
                                if (dataObj.getBoolean("internet_status")) {
                                    lblConnectionStatus.setText(thisActivity.getResources().getString(R.string.online));

                                } else {
                                    lblConnectionStatus.setText(thisActivity.getResources().getString(R.string.offline));
                                }

                                // Node parsing runs here on the UI thread, while the refresh path
                                // posts it from GetmeshDataTask; either way, showDeviceList posts
                                // its own updates again.
                                JSONArray network_hierarchy_arr = dataObj.getJSONArray("network_hierarchy");
                                processNode(network_hierarchy_arr);


                                if (dataObj.getBoolean("is_safety")) {
                                    lblIotPortSafety.setText(thisActivity.getResources().getString(R.string.secure));

                                } else {
                                    lblIotPortSafety.setText(thisActivity.getResources().getString(R.string.alerts_present));
                                }

                                // The list is cleared and given exactly one entry: the device,
                                // when its id and name are non-empty and it is enabled, or
                                // otherwise the placeholder. The label is set to match, and the
                                // spinner is not touched.
                                if (dataObj.has("priority_device")) {
                                    lstPrioritizeDeviceBean.clear();
                                    PrioritizeDeviceBean data = new PrioritizeDeviceBean();
                                    if (dataObj.getJSONObject("priority_device").getString("device_id").length() > 0 &&
                                            dataObj.getJSONObject("priority_device").getString("name").length() > 0) {
                                        data.device_id = dataObj.getJSONObject("priority_device").getString("device_id");
                                        data.device_name = dataObj.getJSONObject("priority_device").getString("name");
                                        data.is_prioritized = dataObj.getJSONObject("priority_device").getBoolean("enabled");
                                        if (dataObj.getJSONObject("priority_device").getBoolean("enabled")) {
                                            lstPrioritizeDeviceBean.add(data);
                                            lblPrioritizedDeviceName.setText(dataObj.getJSONObject("priority_device").getString("name"));
                                        } else {
                                            PrioritizeDeviceBean data1 = new PrioritizeDeviceBean();
                                            data1.is_prioritized = false;
                                            data1.device_name = "No device prioritized";
                                            data1.device_id = "no_device_prioritized";
                                            lstPrioritizeDeviceBean.add(data1);
                                            lblPrioritizedDeviceName.setText("No device prioritized");
                                        }
                                    } else {
                                        PrioritizeDeviceBean data1 = new PrioritizeDeviceBean();
                                        data1.is_prioritized = false;
                                        data1.device_name = "No device prioritized";
                                        data1.device_id = "no_device_prioritized";
                                        lstPrioritizeDeviceBean.add(data1);
                                        lblPrioritizedDeviceName.setText("No device prioritized");
                                    }

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                Utilities.logErrors("network screen catch : " + e.getLocalizedMessage());
                            }
                        }
                    });

                }

            } else
                Utilities.logErrors("network screen else : " + obj);
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("network screen 2 catch : " + e.getLocalizedMessage());
        }
    }

    /**
     * Builds one bean per mesh node. The first node gets the fixed base label; each later node is
     * named from its location, so location "Kitchen" gives "Mesh repeater (Kitchen)", and a
     * missing location gives empty parentheses.
     */
    void processNode(JSONArray network_hierarchy_arr){
        try {
            lstConnectedDeviceBeen.clear();
            for(int i = 0; i < network_hierarchy_arr.length(); i++) {
                ConnectedDeviceBean data = new ConnectedDeviceBean();
                data.device_count = network_hierarchy_arr.getJSONObject(i).getString("device_count");
                String location = "";
                if (network_hierarchy_arr.getJSONObject(i).has("location")) {
                    location = network_hierarchy_arr.getJSONObject(i).getString("location");
                }
                // Throws when "host_name" is missing, skipping the remaining nodes
                network_hierarchy_arr.getJSONObject(i).getString("host_name");
                data.location = location;
                if (i == 0) {
                    data.host_name = "Fenlalin base";
                } else {
                    data.host_name = "Mesh repeater (" + location + ")";
                }

                try {
                    if (i == 0) {
                        // A lone node gets signal strength "router"; the first of several gets an
                        // empty string; every later node uses its own signal_strength, or an empty
                        // string when it is missing.
                        if (network_hierarchy_arr.length() == 1) {
                            data.signal_strength = "router";
                        } else
                            data.signal_strength = "";
                    } else
                        data.signal_strength = network_hierarchy_arr.getJSONObject(i).getString("signal_strength");
                } catch (Exception e) {
                    data.signal_strength = "";
                }
                ArrayList<NetworkHeirarchyDeviceBean> lstNetworkHeirarchyDeviceBeen = new ArrayList<>();
                // The devices array is required: if a node lacks it, the outer catch ends the
                // loop, keeping the nodes already added and shown.
                for (int j = 0; j < network_hierarchy_arr.getJSONObject(i).getJSONArray("devices").length(); j++) {
                    NetworkHeirarchyDeviceBean netData = new NetworkHeirarchyDeviceBean();
                    netData.device_type = network_hierarchy_arr.getJSONObject(i).getJSONArray("devices").getJSONObject(j).getString("device_type");
                    netData.signal_strength = network_hierarchy_arr.getJSONObject(i).getJSONArray("devices").getJSONObject(j).getString("signal_strength");
                    netData.device_name = network_hierarchy_arr.getJSONObject(i).getJSONArray("devices").getJSONObject(j).getString("device_name");
                    netData.device_id = network_hierarchy_arr.getJSONObject(i).getJSONArray("devices").getJSONObject(j).getString("device_id");
                    try {
                        // band is optional and defaults to an empty string; the other four device
                        // fields are required and throw when missing.
                        if (network_hierarchy_arr.getJSONObject(i).getJSONArray("devices").getJSONObject(j).has("band"))
                            netData.band = network_hierarchy_arr.getJSONObject(i).getJSONArray("devices").getJSONObject(j).getString("band");
                        else
                            netData.band = "";
                    } catch (Exception e) {
                        netData.band = "";
                    }
                    lstNetworkHeirarchyDeviceBeen.add(netData);
                }
                data.lstNetworkHeirarchyDeviceBeen = lstNetworkHeirarchyDeviceBeen;
                lstConnectedDeviceBeen.add(data);
                // The list is handed over after each node, so the adapter is refreshed once per
                // node and the last call holds them all; with an empty array the loop body never
                // runs, so showDeviceList is not called here.
                showDeviceList(lstConnectedDeviceBeen);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void showDeviceList(final ArrayList<ConnectedDeviceBean> lstConnectedDeviceBean) {
        // Updates are skipped while the fragment is detached, since the bound views may no longer
        // be on screen.
        if (isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lstConnectedDeviceBean.size() > 0) {
                        rvConnectedDevices.setVisibility(View.VISIBLE);
                        lblNoDevices.setVisibility(View.GONE);
                        if (connectedDevicesAdapter == null) {

                            connectedDevicesAdapter = new ConnectedDevicesAdapter(thisActivity, lstConnectedDeviceBean, mHandler);
                            connectedDevicesLayoutManager = new LinearLayoutManager(thisActivity);
                            connectedDevicesLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvConnectedDevices.setLayoutManager(connectedDevicesLayoutManager);
                            rvConnectedDevices.setAdapter(connectedDevicesAdapter);
                        } else {
                            // Later calls reuse the existing adapter and redraw every row with
                            // notifyDataSetChanged, keeping the layout manager and scroll state.
                            connectedDevicesAdapter.setNewList(lstConnectedDeviceBean);
                            connectedDevicesAdapter.notifyDataSetChanged();
                        }
                        rvConnectedDevices.setHasFixedSize(true);
                    } else {
                        // With an empty list the recycler is hidden and the no-devices label takes
                        // its place.
                        rvConnectedDevices.setVisibility(View.GONE);
                        lblNoDevices.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Reads the first entry of data.devices; its device_id, device_name and is_prioritized are
     * copied into a new local bean on the UI thread.
     */
    void processSavePriorityDeviceJson(final String strResponse, boolean offline) {
        try {
            if(isAdded()){
                JSONObject jsonObj = new JSONObject(strResponse);
                final JSONObject dataObj = jsonObj.getJSONObject("data").getJSONArray("devices").getJSONObject(0);
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PrioritizeDeviceBean prioritizeDeviceBean = new PrioritizeDeviceBean();
                            prioritizeDeviceBean.device_id = dataObj.getString("device_id");
                            prioritizeDeviceBean.device_name = dataObj.getString("device_name");
                            prioritizeDeviceBean.is_prioritized = dataObj.getBoolean("is_prioritized");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


        } catch (Exception e) {
            // A body without data.devices, or one that is not JSON, opens the offline screen when
            // Utilities.is_Internet_status is true.
            e.printStackTrace();
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Utilities.is_Internet_status) {
                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                    }
                }
            });

        }
    }

    /**
     * The placeholder is always at index 0, so the spinner can show no device even when the server
     * lists none. Each device with a non-empty id and name is appended, and the last one flagged
     * as prioritized becomes the selection.
     */
    void processGetServiceQualitySettingsTaskJson(final String strResponse, boolean isOffline) {
        try {
            lstPrioritizeDeviceBean.clear();
            PrioritizeDeviceBean data11 = new PrioritizeDeviceBean();
            data11.is_prioritized = false;
            data11.device_name = "No device prioritized";
            data11.device_id = "no_device_prioritized";
            lstPrioritizeDeviceBean.add(data11);
            final JSONObject jsonObj = new JSONObject(strResponse);
            // Only a live response restores the preference that lets a save trigger another
            // settings refresh; cached bodies leave it as it is.
            if (!isOffline)
                ApplicationPreferences.setServiceQualitySettingsApi(thisActivity, true);
            if (jsonObj.has("status")) {
                if (jsonObj.getString("status").equals("ok")) {
                    if (jsonObj.has("data")) {
                        if (jsonObj.getJSONObject("data").has("devices")) {
                            JSONArray dataObj = jsonObj.getJSONObject("data").getJSONArray("devices");

                            for (int i = 0; i < dataObj.length(); i++) {
                                PrioritizeDeviceBean data = new PrioritizeDeviceBean();
                                if (dataObj.getJSONObject(i).getString("device_id").length() > 0 &&
                                        dataObj.getJSONObject(i).getString("device_name").length() > 0) {
                                    data.device_id = dataObj.getJSONObject(i).getString("device_id");
                                    data.device_name = dataObj.getJSONObject(i).getString("device_name");
                                    data.is_prioritized = dataObj.getJSONObject(i).getBoolean("is_prioritized");
                                    if (data.is_prioritized)
                                        selectedPrioritizeDeviceBean = data;
                                    lstPrioritizeDeviceBean.add(data);
                                }
                            }

                        }
                    }
                    // The spinner is rebuilt only for an ok status; other responses leave the list
                    // holding just the placeholder without redrawing it.
                    showPrioritizeBeanList(lstPrioritizeDeviceBean);
                } else if (!isOffline && jsonObj.has("message")) {

                    final String message = jsonObj.getString("message");
                    if (jsonObj.getString("message").equals("device not reachable")) {
                        //Show Offline Fragment here
                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                    } else if (jsonObj.getString("message").equals("request timeout")) {
                        RetyrAndShowOfflineforServiceQualitySettings();
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });

                    }
                }
            } else {
                if (!isOffline) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure of a live response, the preference is restored and a toast is
            // shown if the fragment is attached; cached bodies fail silently.
            if (!isOffline) {
                ApplicationPreferences.setServiceQualitySettingsApi(thisActivity, true);
                if (isAdded())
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
     * A new ArrayAdapter is built on each call, and each entry's label is the bean's toString. The
     * selection falls back to index 0, the placeholder, unless a real prioritized device is known.
     */
    void showPrioritizeBeanList(final ArrayList<PrioritizeDeviceBean> lstPrioritizeDeviceBean) {
        if(isAdded()){
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    spinPrioritizedDevice.setOnItemSelectedListener(new OnItemSelectedListener());
                    arrayAdapter = new ArrayAdapter(thisActivity, R.layout.spinner_text, lstPrioritizeDeviceBean);
                    spinPrioritizedDevice.setAdapter(arrayAdapter);
                    if (selectedPrioritizeDeviceBean != null) {
                        if (!selectedPrioritizeDeviceBean.device_id.equals("no_device_prioritized"))
                            spinPrioritizedDevice.setSelection(lstPrioritizeDeviceBean.indexOf(selectedPrioritizeDeviceBean));
                        else
                            spinPrioritizedDevice.setSelection(0);
                    } else
                        spinPrioritizedDevice.setSelection(0);
                    // The dropdown layout is set after setAdapter, on the same adapter instance
                    // the spinner holds, so it applies when the list opens.
                    arrayAdapter.setDropDownViewResource(R.layout.single_choice_dialog);
                }
            });
        }
    }

    void showPopup(View v, String str) {
        // The horizontal offset is the _10dp dimension rounded to whole pixels; the vertical
        // offset passed to showAsDropDown is 0.
        int x_pos = Math.round(res.getDimension(R.dimen._10dp));
        // Get the location on the screen
        int[] coordinates = new int[2];
        v.getLocationOnScreen(coordinates);
        int y = coordinates[1];

            // Finally, show the popup window at the anchor location
        if (!popupWindow.isShowing())
            popupWindow.showAsDropDown(v, x_pos, 0);
        else {
            popupWindow.dismiss();
            popupWindow.showAsDropDown(v, x_pos, 0);
        }
        TextView txt2 = ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent));
        txt2.setText(str);
        // The two extra views appear only for the age-group text; neither help icon in this
        // fragment passes it, so both stay hidden here.
        if (str.equals(res.getString(R.string.popup_age_group))){
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupImage)).setVisibility(View.VISIBLE);
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent2)).setVisibility(View.VISIBLE);
        }else {
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupImage)).setVisibility(View.GONE);
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent2)).setVisibility(View.GONE);
        }
    }
    //********************************* PROCESS ***************************************//

    //********************************* RETRY from TIMEOUT ***************************************//

    void RetyrAndShowOfflineforNetworkData() {
        // Example: starting at 0, the first failure resubmits and sets the counter to 1, the
        // second resubmits and sets it to 2, and the third resets it to 0 and shows the timeout
        // alert. The preference is cleared for each resubmitted attempt.
        ApplicationPreferences.setNetworkDataApi(thisActivity, true);
        if (disconnectedNetworkData < 2) {
            disconnectedNetworkData++;
            ApplicationPreferences.setNetworkDataApi(thisActivity, false);
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new GetNetworkTask());
            exe.shutdown();
        } else {
            disconnectedNetworkData = 0;
            if(isAdded())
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

    /**
     * Same two-retry cycle as for network data, but when the retries run out it opens the offline
     * screen instead of showing an alert.
     */
    void RetyrAndShowOfflineforServiceQualitySettings() {
        ApplicationPreferences.setServiceQualitySettingsApi(thisActivity, true);
        if (disconnectedServiceQualitySettings < 2) {
            disconnectedServiceQualitySettings++;
            ApplicationPreferences.setServiceQualitySettingsApi(thisActivity, false);
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new GetServiceQualitySettingsTask());
            exe.shutdown();
        } else {
            disconnectedServiceQualitySettings = 0;
            if(isAdded())
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Utilities.is_Internet_status) {
                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                    }
                }
            });
        }
    }

    //********************************* RETRY from TIMEOUT ***************************************//

    class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Rewrites the cached network data row in place; nothing is stored when there is no row or its
     * status is not ok. "mesh" replaces network_hierarchy, "speed_test_data" replaces
     * speed_test_data, and any other type saves the row unchanged with a new insert_time.
     */
    void storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest(String meshData, String type){
        try {
            String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.network_data_api);
            final String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            // Without a cached row there is nothing to merge into, so fresh mesh or speed data
            // reaches the cache only after a full network data fetch has stored a row.
            if (c.getCount() > 0) {
                c.moveToNext();
                String strResponse = c.getString(c.getColumnIndex("data"));
                String status = "";
                final JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status"))
                    status = obj.getString("status");
                if (status.equalsIgnoreCase("ok")) {
                    if(obj.has("data")) {
                        JSONObject dataObj = obj.getJSONObject("data");
                        try {
                            // Merge the fresh mesh or speed test data into the cached network data
                            JSONObject jsonObjmeshData = new JSONObject(meshData);
                            if(type.equals("mesh")) {
                               JSONArray meshView = jsonObjmeshData.getJSONObject("data").getJSONArray("mesh_view");
                                dataObj.put("network_hierarchy", meshView);
                            }
                            else if(type.equals("speed_test_data")){
                                JSONObject dataObjSpeedTest = new JSONObject(meshData);
                                // The speed test payload is read from the top level of the
                                // broadcast body, not from a data object, unlike the mesh payload.
                                dataObj.put("speed_test_data", dataObjSpeedTest.getJSONObject("speed_test_data"));
                            }
                            final ContentValues values = new ContentValues();
                            values.put("unique_id", complete_url);
                            // The whole parsed row is written back, keeping its status and every
                            // other field, with only the merged key replaced.
                            values.put("data", obj.toString());
                            values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                            try {
                                dbConnect.getWritableDatabase().beginTransaction();
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                dbConnect.getWritableDatabase().endTransaction();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }catch (Exception e){
                            Utilities.logErrors("storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest 1 : "+e.getLocalizedMessage());
                        }

                    }
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest 1 : "+e.getLocalizedMessage());
        }
    }
}
