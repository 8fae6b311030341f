/*
 * Shows the open ports found on one network device as security warnings, with the device's name,
 * type icon, IP and MAC. The "data" argument picks the source: an IotSafetyDeviceBean's own ports
 * JSON is parsed on a worker thread, while any other value starts a scanned-ports request whose
 * reply is cached in tbl_OfflineCache and filtered by device id. Both paths fill the shared
 * lstOpenPortsBean, set the warning count on the UI thread, call getDeviceNameOrIP for a matching
 * device, and normally finish in showPortsList. Background work runs on single-thread executors
 * and reaches views only through runOnUiThread.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.adapters.networkhealth.OpenPortsAdapter;
import com.fenlalin.datamodels.networkhealth.IotSafetyDeviceBean;
import com.fenlalin.datamodels.networkhealth.OpenPortsBean;
import com.fenlalin.datamodels.notificationlist.UnsecuredPortDetectionNotificationBean;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;
import com.fenlalin.utils.devicelists.DeviceUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenPortsFragment extends Fragment {

    /**
     * Inflated root kept across onCreateView calls, so a fragment coming back from the back stack
     * reuses the same view and the data already shown on it instead of inflating a fresh one.
     */
    View v;
    private Unbinder unbinder;
    Activity thisActivity;
    Typeface font_avenir_next_regular;
    Resources res;

    /**
     * Taken from the HomeActivity host; every read and write of tbl_OfflineCache in this fragment
     * goes through it.
     */
    DatabaseConnection dbConnect;

    @BindView(R.id.rvOpenPorts)RecyclerView rvOpenPorts;
    @BindView(R.id.frmBackArrow)FrameLayout frmBackArrow;
    @BindView(R.id.ivDeviceType)ImageView ivDeviceType;
    @BindView(R.id.lblSecurityDeviceCount)TextView lblSecurityDeviceCount;
    @BindView(R.id.lblSecurityDeviceName)TextView lblSecurityDeviceName;
    @BindView(R.id.lblSecurityDeviceIP)TextView lblSecurityDeviceIP;
    @BindView(R.id.lblSecurityDeviceMAC)TextView lblSecurityDeviceMAC;
    @BindView(R.id.lblNoPorts)TextView lblNoPorts;
    @BindView(R.id.lnrPortsList)LinearLayout lnrPortsList;
    @BindView(R.id.lblOpenPortsLoading)TextView lblOpenPortsLoading;
    @BindView(R.id.lblSecurityInfoText)TextView lblSecurityInfoText;

    OpenPortsAdapter openPortsAdapter;
    LinearLayoutManager openPortLayoutManager;
    /**
     * Set from the "data" argument inside the worker and UI-thread steps, not in getArgs, so it
     * stays null until one of those steps runs.
     */
    IotSafetyDeviceBean iotSafetyDeviceBean;
    /**
     * Like iotSafetyDeviceBean, assigned only while the online reply is being parsed.
     */
    UnsecuredPortDetectionNotificationBean unsecuredPortDetectionNotificationBean;

    /**
     * Filled by the worker tasks and handed to showPortsList, which gives this same list object to
     * the adapter.
     */
    ArrayList<OpenPortsBean> lstOpenPortsBean = new ArrayList<>();

    /**
     * The "data" argument. Its runtime type decides the fetch path in getArgs and which bean type
     * the parsing code reads.
     */
    Object obj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        thisActivity = getActivity();
        res = thisActivity.getResources();

        // Cast without a type check, so the fragment must be hosted by HomeActivity; onResume
        // checks the type but this line does not.
        dbConnect = ((HomeActivity)thisActivity).dbConnect;

        font_avenir_next_regular = Utilities.getTypeFace(thisActivity, "fonts/avenir_next_regular.ttf");
        // Inflates only once; on later calls the kept view is rebound and reused.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_open_ports, container, false);
        }

        // Binding on every onCreateView call reattaches the @BindView fields to the reused view.
        unbinder = ButterKnife.bind(this, v);

        // The status and navigation bar colours are set on API 23 and up only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }

        init(v);
        return v;
    }

    void init(View v){
        // getArgs starts the data load before the listeners are set; the load runs on worker
        // threads, so the setup below is not held up.
        getArgs();
        frmBackArrow.setOnClickListener(new OnClick());
        // The root must be focusable in touch mode and hold focus to receive key events, which the
        // back-key listener below depends on.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean return_var = false;
                // Only ACTION_DOWN of the back key is consumed and routed to the back arrow's
                // click, which pops the back stack; every other event returns false and goes on to
                // normal handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return_var = true;
                        frmBackArrow.performClick();
                    }
                }
                return return_var;
            }
        });
    }

    /**
     * With an IotSafetyDeviceBean as "data", the ports come from that bean. Otherwise (an
     * UnsecuredPortDetectionNotificationBean, which holds no ports, or no "data") they are fetched
     * online for the device of obj.
     */
    void getArgs(){
        // Without arguments nothing is loaded, and the labels keep their layout defaults.
        if(getArguments() != null){
            obj = getArguments().getSerializable("data");
            if(obj instanceof IotSafetyDeviceBean){
                // onPause puts "oldInstance" into this same arguments bundle, so coming back from
                // the back stack skips the reparse and keeps the list already on the reused view.
                // The online branch below has no such check and fetches again.
                if(!getArguments().containsKey("oldInstance")){
                    // A one-task executor: shutdown lets the submitted task finish and then frees
                    // the thread.
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    exe.submit(new OpenPortsFragment.OpenPortsListOfflineDataTask(obj));
                    exe.shutdown();
                }
            }else{
                // When offline, only an alert is shown; no cached scan is read on this path.
                if(!Utilities.haveInternet(thisActivity)) {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }else{
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    exe.submit(new OpenPortsListTask(obj));
                    exe.shutdown();
                }
            }
        }
    }

    /**
     * Worker that GETs the scanned-ports list, parses it into the fragment's list and caches the
     * raw reply in tbl_OfflineCache.
     */
    class OpenPortsListTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        Object obj;

        OpenPortsListTask(Object obj){
            this.obj = obj;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.get_scanned_ports_api);
                // The URL ends with the app's stored device id, not the scanned device's. The
                // reply lists many devices and is filtered by device_id during parsing.
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                lstHeaders.add(new FormDataModel("device_type","android"));
                lstHeaders.add(new FormDataModel("device_id",ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");
                // cancelTask is read only once, here, so setting it after this point does not stop
                // a request already sent.
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                    ContentValues values = new ContentValues();
                    // The cache key is the request URL plus the chosen bean's device id, giving
                    // one row per device that CONFLICT_REPLACE overwrites on each fetch.
                    if(obj instanceof IotSafetyDeviceBean){
                        values.put("unique_id",complete_url+"/"+iotSafetyDeviceBean.device_id);
                    }else if(obj instanceof UnsecuredPortDetectionNotificationBean){
                        values.put("unique_id",complete_url+"/"+unsecuredPortDetectionNotificationBean.client_device_id);
                    }
                    values.put("data",strResponse);
                    // Stored as the write time in milliseconds since the epoch, as text.
                    values.put("insert_time",String.valueOf(System.currentTimeMillis()));
                    // Parsing and the UI update run before the cache write, so they do not wait on
                    // the database.
                    processOpenPortsListTaskJson(strResponse);
                    try {
                        // The cache write has its own catch, so a database failure is only logged
                        // and never reaches the outer handler that shows the no-ports label.
                        dbConnect.getWritableDatabase().beginTransaction();
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Reached when building or sending the request throws. Parse errors are caught
                // inside processOpenPortsListTaskJson and do not get here.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rvOpenPorts.setVisibility(View.GONE);
                        lblNoPorts.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        /**
         * Only read before the request is sent; see the check in run.
         */
        private void setCancel(boolean cancelTask){
            this.cancelTask = cancelTask;
        }
    }

    /**
     * Expects
     * {"status":"ok","data":{"devices":[{"device_id":...,"ports":[{"name":...,"port":...}]}]}}.
     * Only entries whose device_id equals the bean's id add ports. For example, with devices A (2
     * ports) and B (1 port) and a bean id of B, the list ends with one entry and the label reads
     * "1 security warning found".
     */
    void processOpenPortsListTaskJson(String strResponse){
        try {
            // Cleared first so a repeated reply replaces the list rather than appending to it.
            lstOpenPortsBean.clear();
            JSONObject jsonObj = new JSONObject(strResponse);
            // A missing status shows a "Status not found" alert. A status other than "ok" leaves
            // the list and labels untouched and shows nothing.
            if(jsonObj.has("status")){
                if(jsonObj.getString("status").equals("ok")){
                    if(jsonObj.has("data")){
                        if(jsonObj.getJSONObject("data").has("devices")){
                            final JSONArray devicesArr = jsonObj.getJSONObject("data").getJSONArray("devices");
                            JSONObject deviceObj;
                            int current_position = 0;
                            for(int position=0;position<devicesArr.length();position++){
                                String deviceId = "";
                                deviceObj = devicesArr.getJSONObject(current_position);
                                try{
                                    // This reads the fragment's obj field, because the method
                                    // belongs to the fragment, not to the task that called it.
                                    if(obj instanceof IotSafetyDeviceBean){
                                        // Sets the shared bean field from the arguments on each
                                        // pass of the loop.
                                        iotSafetyDeviceBean = (IotSafetyDeviceBean) getArguments().getSerializable("data");
                                        deviceId = iotSafetyDeviceBean.device_id;
                                    }else if(obj instanceof UnsecuredPortDetectionNotificationBean){
                                        unsecuredPortDetectionNotificationBean = (UnsecuredPortDetectionNotificationBean) getArguments().getSerializable("data");
                                        deviceId = unsecuredPortDetectionNotificationBean.device_id;
                                    }

                                    // The comparison is exact and case-sensitive. An entry without
                                    // device_id or ports throws into the empty catch below, and
                                    // only that entry is skipped.
                                    if(deviceId.equals(devicesArr.getJSONObject(position).getString("device_id"))){
                                        final JSONArray portsArr = devicesArr.getJSONObject(position).getJSONArray("ports");

                                        OpenPortsBean data;
                                        // Each port object needs both a name and a port string. A
                                        // missing one throws and drops the rest of that device's
                                        // ports, but the ports added before it stay in the list.
                                        for(int i=0;i<portsArr.length();i++){
                                            data = new OpenPortsBean();
                                            data.name = portsArr.getJSONObject(i).getString("name");
                                            data.port = portsArr.getJSONObject(i).getString("port");
                                            lstOpenPortsBean.add(data);
                                        }

                                        // Posted once per matching device entry; if the reply
                                        // repeats a device, the labels are set more than once and
                                        // the last post wins.
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    String strdeviceId = "";
                                                    if(obj instanceof IotSafetyDeviceBean){
                                                        iotSafetyDeviceBean = (IotSafetyDeviceBean) getArguments().getSerializable("data");
                                                        strdeviceId = iotSafetyDeviceBean.device_id;
                                                    }
                                                    try{
                                                        // On the notification path iotSafetyDeviceBean is
                                                        // null, so this inner catch skips only the IP label
                                                        // and lets the MAC and count steps run.
                                                        String ip_address = iotSafetyDeviceBean.ip_address;
                                                        // An empty IP is shown as "Unknown IP Address".
                                                        if(ip_address.equals("")){
                                                            ip_address = "Unknown IP Address";
                                                        }
                                                        lblSecurityDeviceIP.setText("IP Address : "+ip_address);
                                                    }catch(Exception ex){
                                                    }
                                                    lblSecurityDeviceMAC.setText("MAC ID : "+strdeviceId);
                                                    // Name and icon come from getDeviceNameOrIP, which
                                                    // runs here on the UI thread and may start a network
                                                    // fetch.
                                                    getDeviceNameOrIP(strdeviceId);

                                                    // The count uses this device's ports array length,
                                                    // not the running list. 1 gives "1 security warning
                                                    // found", 3 gives "3 security warnings found", and 0
                                                    // gives the no-warning text and makes the info text
                                                    // invisible while keeping its space.
                                                    if(portsArr.length() == 1){
                                                        lblSecurityDeviceCount.setText(portsArr.length()+" security warning found");
                                                        lblSecurityInfoText.setVisibility(View.VISIBLE);
                                                    }else if(portsArr.length() > 1){
                                                        lblSecurityDeviceCount.setText(portsArr.length()+" security warnings found");
                                                        lblSecurityInfoText.setVisibility(View.VISIBLE);
                                                    }else{
                                                        lblSecurityDeviceCount.setText("No security warning found");
                                                        lblSecurityInfoText.setVisibility(View.INVISIBLE);
                                                    }
                                                }catch(Exception ex){
                                                }
                                            }
                                        });
                                    }
                                }catch (Exception ex3){
                                }
                            }
                        }
                    }
                    // Called once after the whole devices array, and only when status is "ok".
                    // With no matching device the list is empty and the recycler is hidden.
                    showPortsList(lstOpenPortsBean);
                }
            }else{
                // The alert is posted only while the fragment is still attached.
                if(isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, "Status not found");
                        }
                    });
                }
            }
        }catch (Exception e){
            // Malformed JSON or a missing key along the status/data/devices path lands here and is
            // reported with the timed-out message.
            e.printStackTrace();
            if(isAdded()) {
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
     * Puts the device name, type icon and IP from a device-details reply on the views. The status
     * check here is case-insensitive, unlike the exact "ok" that GetDeviceDetailsTask uses to
     * decide whether to cache.
     */
    void processDeviceDetailsJson(String strResponse){
        String status = "";
        try {
            // This local obj hides the fragment's obj field inside this method.
            JSONObject obj = new JSONObject(strResponse);
            JSONObject dataObj;
            if (obj.has("status")) {
                status = obj.getString("status");
            }
            if (status.equalsIgnoreCase("ok")) {
                if (obj.has("data")) {
                    dataObj = obj.getJSONObject("data");
                    // dataObj is assigned only once, so it is effectively final and can be read by
                    // the runnable below.
                    if(isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // All three keys must be present. A missing one throws before
                                    // any view changes, so a partial reply updates nothing.
                                    String device_name = dataObj.getString("device_name");
                                    String ip_address = dataObj.getString("ip_address");
                                    String device_type = dataObj.getString("device_type");

                                    if(ip_address.equals("")){
                                        ip_address = "Unknown IP Address";
                                    }

                                    // DeviceUtils maps the device_type string to the icon
                                    // resource.
                                    ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(device_type));
                                    lblSecurityDeviceName.setText(device_name);
                                    lblSecurityDeviceIP.setText("IP Address : "+ip_address);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Worker for the IotSafetyDeviceBean path. It parses the bean's ports field, a JSON array
     * string of {name, port} objects, with no network or cache access.
     */
    class OpenPortsListOfflineDataTask implements Runnable {

        String strResponse = "";
        boolean cancelTask = false;

        Object obj;

        OpenPortsListOfflineDataTask(Object obj) {
            this.obj = obj;
        }

        @Override
        public void run() {
            try{
                // On this path obj is always an IotSafetyDeviceBean, because getArgs submits this
                // task only in that case.
                if(obj instanceof IotSafetyDeviceBean){
                    iotSafetyDeviceBean = (IotSafetyDeviceBean) getArguments().getSerializable("data");
                }

                // A ports string that is not a JSON array throws here and reaches the catch that
                // shows the no-warning text.
                final JSONArray portsArr = new JSONArray(iotSafetyDeviceBean.ports);

                OpenPortsBean data;
                // Unlike the online parser, this loop appends to lstOpenPortsBean without clearing
                // it first.
                for(int i=0;i<portsArr.length();i++){
                    data = new OpenPortsBean();
                    data.name = portsArr.getJSONObject(i).getString("name");
                    data.port = portsArr.getJSONObject(i).getString("port");
                    lstOpenPortsBean.add(data);
                }

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            String strdeviceId = "";
                            if(obj instanceof IotSafetyDeviceBean){
                                iotSafetyDeviceBean = (IotSafetyDeviceBean) getArguments().getSerializable("data");
                                strdeviceId = iotSafetyDeviceBean.device_id;
                            }
                            try {
                                String ip_address = iotSafetyDeviceBean.ip_address;
                                if (ip_address.equals("")) {
                                    ip_address = "Unknown IP Address";
                                }
                                lblSecurityDeviceIP.setText("IP Address : " + ip_address);
                            } catch (Exception ex) {
                            }
                            // This path labels the MAC as "MAC Address : ", while the online path
                            // writes "MAC ID : ".
                            lblSecurityDeviceMAC.setText("MAC Address : "+strdeviceId);
                            getDeviceNameOrIP(strdeviceId);

                            if(portsArr.length() == 1){
                                lblSecurityDeviceCount.setText(portsArr.length()+" security warning found");
                                lblSecurityInfoText.setVisibility(View.VISIBLE);
                            }else if(portsArr.length() > 1){
                                lblSecurityDeviceCount.setText(portsArr.length()+" security warnings found");
                                lblSecurityInfoText.setVisibility(View.VISIBLE);
                            }else{
                                lblSecurityDeviceCount.setText("No security warning found");
                                lblSecurityInfoText.setVisibility(View.INVISIBLE);
                            }
                        }catch(Exception ex){
                        }
                    }
                });
            }catch (Exception ex){
                // views may only be touched on the UI thread
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblSecurityDeviceCount.setText("No security warning found");
                        lblSecurityInfoText.setVisibility(View.INVISIBLE);
                    }
                });
            }
            // Runs after both success and failure, so the loading label is always hidden. After a
            // failure the list holds whatever ports were added before the error.
            showPortsList(lstOpenPortsBean);
        }

        private void setCancel(boolean cancelTask){
            this.cancelTask = cancelTask;
        }
    }

    /**
     * Worker that fetches one scanned device's details by client_device_id, shows them through
     * processDeviceDetailsJson, and caches the reply under the key that getDeviceNameOrIP looks
     * up.
     */
    class GetDeviceDetailsTask implements Runnable{
        String strResponse = "";
        String status = "";
        String message = "";
        String device_id = "";
        String api_command = "";
        String mode = "";

        public GetDeviceDetailsTask(String device_id){
            this.device_id = device_id;

        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.get_device_details_api);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("client_device_id", device_id));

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
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");
                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);
                // The views are updated before the cache decision; processDeviceDetailsJson does
                // its own status check.
                processDeviceDetailsJson(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if(jsonObj.has("message"))
                        message = jsonObj.getString("message");

                    if (status.equals("ok")) {
                        ContentValues values = new ContentValues();
                        // URL + "/" + device_id matches the key built in getDeviceNameOrIP, so the
                        // next lookup for this device is served from the cache.
                        values.put("unique_id",complete_url+"/"+device_id);
                        values.put("data",strResponse);
                        values.put("insert_time",String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    } else {
                        // A status other than "ok" shows the server message after
                        // checkForTokenInvalidMsg handles it, and nothing is cached.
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
                            Utilities.showAlert(thisActivity, "Device detail data fetch failed. Please try again");
                        }
                    });
                }
            } catch (Exception e) {
                // Network or JSON failures come here. Because everything is caught, the
                // loading-end task queued after this one in getDeviceNameOrIP still runs.
                e.printStackTrace();
                if(isAdded()) {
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
     * Can be called from worker threads, because all view work is posted through runOnUiThread.
     * Nothing is posted once the fragment is detached.
     */
    void showPortsList(final ArrayList<OpenPortsBean> lstOpenPortsBean){
        Utilities.logE("lstOpenPortsBean size: "+lstOpenPortsBean.size());
        if(isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading label is hidden on every call. The empty-result label is hidden
                    // here too, so an empty list leaves neither the recycler nor lblNoPorts
                    // visible.
                    lblNoPorts.setVisibility(View.GONE);
                    lnrPortsList.setVisibility(View.VISIBLE);
                    lblOpenPortsLoading.setVisibility(View.GONE);
                    if (lstOpenPortsBean.size() > 0) {
                        rvOpenPorts.setVisibility(View.VISIBLE);
                        lblNoPorts.setVisibility(View.GONE);
                        // The adapter and layout manager are created once; later calls hand the
                        // adapter the new list and refresh it rather than rebuilding.
                        if (openPortsAdapter == null) {
                            openPortsAdapter = new OpenPortsAdapter(thisActivity, lstOpenPortsBean, mHandler);
                            openPortLayoutManager = new LinearLayoutManager(thisActivity);
                            openPortLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvOpenPorts.setLayoutManager(openPortLayoutManager);
                            rvOpenPorts.setAdapter(openPortsAdapter);
                        } else {
                            openPortsAdapter.setNewList(lstOpenPortsBean);
                            openPortsAdapter.notifyDataSetChanged();
                        }
                        // Tells RecyclerView that item changes do not alter its own size, so it
                        // can skip a full relayout on updates.
                        rvOpenPorts.setHasFixedSize(true);
                    } else {
                        rvOpenPorts.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Fills the name label and type icon for device_id from the cached device-details reply when
     * one exists. Otherwise it queues a fetch that updates the views and fills the cache. It is
     * called on the UI thread, so the cache query runs there synchronously.
     */
    void getDeviceNameOrIP(String device_id){
        String status = "";

        String deviceName = "";
        String ip_address = "";
        String deviceType = "";

        String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
        String api_command = thisActivity.getResources().getString(R.string.get_device_details_api);
        // Built to match the unique_id that GetDeviceDetailsTask writes: server URL + command +
        // "/" + app device id + "/" + device_id.
        String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity)+"/"+device_id;

        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cd = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();

        // insert_time is not checked, so a cached entry is used however old it is. Only the first
        // matching row is read.
        if (cd.getCount() > 0) {
            cd.moveToNext();
            // Unreadable JSON or a missing key leaves the fields not yet read as empty strings,
            // and those empty values are still put on the views below.
            try {
                String strResponse = cd.getString(cd.getColumnIndex("data"));
                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status")) {
                    status = obj.getString("status");
                }
                if (status.equalsIgnoreCase("ok")) {
                    if (obj.has("data")) {
                        JSONObject dataObj = obj.getJSONObject("data");
                        deviceType = dataObj.getString("device_type");
                        deviceName = dataObj.getString("device_name");
                        ip_address = dataObj.getString("ip_address");
                    }
                }
            } catch (Exception e) {
            }

            if(ip_address.equals("")){

            }

            ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(deviceType));
            lblSecurityDeviceName.setText(deviceName);
        }else{
            // The single-thread executor runs the three tasks in submission order: loading starts,
            // the fetch completes, then loading ends, each waiting for the one before.
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                }
            });
            exe.submit(new GetDeviceDetailsTask(device_id));
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            exe.shutdown();
        }
        // Closed in both branches, although the cursor is read only in the cache-hit branch.
        cd.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides HomeActivity's bottom bar each time this fragment resumes.
        if(thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getArguments() != null) {
            // Marks the arguments so that the next getArgs, after the view is rebuilt from the
            // back stack, skips reparsing the bean's ports.
            getArguments().putBoolean("oldInstance", true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    class OnClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.frmBackArrow:
                    // Returns to the previous fragment. The hardware back key reaches this same
                    // line through performClick.
                    thisActivity.getFragmentManager().popBackStack();
                    break;
            }
        }
    }

    /**
     * Handler given to OpenPortsAdapter. The no-argument constructor binds it to the looper of the
     * thread that creates the fragment.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
}
