/*
 * Shows the devices attached to one network node, which arrives as a ConnectedDeviceBean argument.
 * onCreateView inflates and binds the layout, colours the system bars on API 23 and above, then
 * calls init, which reads the argument through getArgs. getArgs cleans the node's host name for
 * the title and fills in each device's name and type from the offline cache table via
 * GetDeviceDetailsOfflineTask. It then passes the list to showDeviceList, which swaps the loading
 * label for the list or the empty label on the UI thread. The back arrow and the hardware back key
 * both pop the fragment back stack, and onResume hides the host activity's bottom bar.
 */
package com.fenlalin.fragments.networkhealthdetails;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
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
import com.fenlalin.adapters.networkhealth.NhDevicesAdapter;
import com.fenlalin.datamodels.networkhealth.ConnectedDeviceBean;
import com.fenlalin.datamodels.networkhealth.NetworkHeirarchyDeviceBean;
import com.fenlalin.datamodels.users.DeviceBean;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;

import java.util.ArrayList;

import org.json.JSONObject;

// Network Devices list fragment
public class NhDeviceListFragment extends Fragment {

    /**
     * Holds the bindings made in onCreateView; its unbind sets every bound view field back to
     * null.
     */
    private Unbinder unbinder;

    /**
     * Title label, filled with the cleaned host name in getArgs.
     */
    @BindView(R.id.lblTitle)
    TextView lblTitle;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.rvDevices)
    RecyclerView rvDevices;

    /**
     * Visible until showDeviceList runs, which hides it whether or not the list is empty.
     */
    @BindView(R.id.lblDeviceLoading)
    TextView lblDeviceLoading;

    @BindView(R.id.lnrDeviceList)
    LinearLayout lnrDeviceList;

    /**
     * Shown in place of rvDevices when the device list is empty.
     */
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;

    Activity thisActivity;
    /**
     * Inflated root view, kept on the fragment so a recreated view reuses the same layout instead
     * of inflating again.
     */
    View v;
    /**
     * Database helper taken from HomeActivity and used by GetDeviceDetailsOfflineTask for the
     * offline cache lookup.
     */
    DatabaseConnection dbConnect;
    Typeface font_avenir_next_regular;
    Resources res;

    LinearLayoutManager nhdeviceLayoutManager;
    ArrayList<DeviceBean> lstDevicesBeen = new ArrayList<>();
    /**
     * Created on the first non-empty list and reused afterwards, with setNewList swapping its
     * data.
     */
    NhDevicesAdapter nhDevicesAdapter;

    DeviceBean data;

    //For background Thread Message Handling
    Handler mHandler = new Handler() {

        // Handed to NhDevicesAdapter in showDeviceList; the switch below matches no message codes.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };
    String device_type = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The host must be a HomeActivity, because the cast on the database helper throws
        // ClassCastException for any other activity.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        font_avenir_next_regular = Utilities.getTypeFace(thisActivity,"fonts/avenir_next_regular.ttf");

        // Inflation happens only while v is null, so on a second onCreateView the earlier view and
        // its state are returned.
        if (v == null)
            v = inflater.inflate(R.layout.fragment_nhdevice_list, container, false);

        // Binding runs on every onCreateView, including when v is reused, so the view fields point
        // at v's children again.
        unbinder = ButterKnife.bind(this, v);

        // Bar colours are changed only on API 23 and above; on older versions the window keeps its
        // current colours.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //STATUS BAR COLOR
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            //NAVIGATION BAR COLOR
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        return v;
    }

    /**
     * onKeytListener and setListeners
     * */
    void init(View v) {

        // Arguments are read before the listeners are set, so the title and list are filled during
        // onCreateView.
        getArgs();

        frmBackArrow.setOnClickListener(new OnClick());

        // The root view must be focusable in touch mode and hold focus, or the key listener below
        // never receives the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Only the key-down of BACK is consumed and routed through performClick, so it
                // reuses the back arrow's pop; key-up and other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    /**
     * get the ConnectedDeviceBean argument and show its title and device list
     * */
    void getArgs() {
        // Without arguments or the ConnectedDeviceBean key nothing is filled in and the loading
        // label stays visible.
        if (getArguments() != null && getArguments().containsKey("ConnectedDeviceBean")) {
            ConnectedDeviceBean connectedDeviceBean =  (ConnectedDeviceBean) getArguments().getSerializable("ConnectedDeviceBean");
            String host_name = connectedDeviceBean.host_name;
            // A null host_name throws inside this try, is only logged, and is then passed to
            // setText unchanged.
            try {
                // Example: "Mesh repeater (Kitchen)" loses the marker, then "(", then ")", ending
                // as " Kitchen" with its leading space kept.
                if (host_name.contains("Mesh repeater")) {
                    host_name = host_name.replace("Mesh repeater","");
                    host_name = host_name.replace("(","");
                    host_name = host_name.replace(")","");
                    host_name = host_name.replace("\n","");
                    Utilities.logI("NhDeviceListFragment host_name   "+host_name);
                }
            } catch (Exception e) {
                Utilities.logErrors("NhDeviceListFragment host_name   "+host_name);
            }
            lblTitle.setText(host_name);
            // Each device is updated in place on the argument's own list, and a failure on one
            // device is logged without stopping the loop.
            for (int i=0;i<connectedDeviceBean.lstNetworkHeirarchyDeviceBeen.size();i++) {
                try {
                    ArrayList<String> str_deviceNameType = GetDeviceDetailsOfflineTask(connectedDeviceBean.lstNetworkHeirarchyDeviceBeen.get(i).device_id);
                    // Cached values are applied only when exactly two came back, and each replaces
                    // the bean's field only if non-empty; an empty or one-item result leaves the
                    // bean as it was.
                    if (str_deviceNameType.size() == 2) {
                        String str_deviceName = str_deviceNameType.get(0);
                        String str_deviceType = str_deviceNameType.get(1);
                        if (str_deviceName.length()>0) {
                            connectedDeviceBean.lstNetworkHeirarchyDeviceBeen.get(i).device_name = str_deviceName;
                        }
                        if (str_deviceType.length()>0) {
                            connectedDeviceBean.lstNetworkHeirarchyDeviceBeen.get(i).device_type = str_deviceType;
                        }
                    }
                } catch (Exception e) {
                    Utilities.logErrors("while checcking the deviceNameType in Deviceslist in Network screen  "+e.getLocalizedMessage());
                }
            }

            setDeviceList(connectedDeviceBean.lstNetworkHeirarchyDeviceBeen);
        }
    }

    /**
     * Any exception from showDeviceList is printed here instead of propagating into onCreateView.
     */
    void setDeviceList(ArrayList<NetworkHeirarchyDeviceBean> lstNetworkHeirarchyDeviceBeen) {
        try {
            showDeviceList(lstNetworkHeirarchyDeviceBeen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * display networkheirarchy device list and setup the recyclerview adapter
     * */
    void showDeviceList(final ArrayList<NetworkHeirarchyDeviceBean> lstDeviceBeen) {

        Utilities.logI("NetworkDeviceList size : "+ lstDeviceBeen.size());

        // Nothing is shown while the fragment is not added; runOnUiThread runs the block at once
        // when already on the main thread, as it is from onCreateView.
        if (isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lnrDeviceList.setVisibility(View.VISIBLE);
                    lblDeviceLoading.setVisibility(View.GONE);

                    // Example: an empty list shows lblNoDevices and hides rvDevices, while a list
                    // of three devices shows rvDevices and hides the label.
                    if(lstDeviceBeen.size() > 0) {
                        rvDevices.setVisibility(View.VISIBLE);
                        lblNoDevices.setVisibility(View.GONE);
                        // The adapter and layout manager are attached once; later calls give the
                        // same adapter the new list and refresh it, keeping the existing layout
                        // manager.
                        if (nhDevicesAdapter == null) {
                            nhDevicesAdapter = new NhDevicesAdapter(thisActivity, lstDeviceBeen, mHandler);
                            nhdeviceLayoutManager = new LinearLayoutManager(thisActivity);
                            nhdeviceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvDevices.setLayoutManager(nhdeviceLayoutManager);
                            rvDevices.setAdapter(nhDevicesAdapter);
                        } else {
                            nhDevicesAdapter.setNewList(lstDeviceBeen);
                            nhDevicesAdapter.notifyDataSetChanged();
                        }
                        // Tells the RecyclerView that adapter changes do not alter its own size,
                        // so it can skip re-measuring itself on updates.
                        rvDevices.setHasFixedSize(true);
                    } else {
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
        // The instanceof check means the bottom bar is hidden only when the host is HomeActivity.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes oldInstance=true into the argument bundle on each pause, so the flag stays with
        // the fragment's arguments.
        if (getArguments() != null)
            getArguments().putBoolean("oldInstance", true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // checking if device details are available in the Offline cache or not for device name and type
    ArrayList<String> GetDeviceDetailsOfflineTask(String device_id) {

        // Stays empty unless a cached response has status ok and a data object; then it holds
        // device_name first and device_type second.
        ArrayList<String> str_deviceNameType = new ArrayList<>();
        String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
        String api_command = thisActivity.getResources().getString(R.string.get_device_details_api);
        // The cache key is the whole request URL, server URL plus command, then "/" and this app's
        // device id, then "/" and the queried device id, so only a row for that exact request
        // matches.
        String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity) + "/" + device_id;

        // The query runs inside a transaction that is marked successful and ended before the
        // cursor is read.
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();
        // Only the first matching row is read; parse errors are swallowed and leave whatever was
        // already added.
        if (c.getCount() > 0) {
            c.moveToNext(); //get the response if available
            String strResponse = c.getString(c.getColumnIndex("data"));
            try {
                String status = "";
                JSONObject obj = new JSONObject(strResponse);
                // A response without a status key keeps the empty string, so it fails the
                // case-insensitive ok check.
                if (obj.has("status")) {
                    status = obj.getString("status");
                }
                if (status.equalsIgnoreCase("ok")) {
                    if (obj.has("data")) {
                        JSONObject dataObj = obj.getJSONObject("data");
                        // If device_type is missing, getString throws after device_name was added,
                        // giving a one-item list that getArgs ignores.
                        str_deviceNameType.add(dataObj.getString("device_name"));
                        str_deviceNameType.add(dataObj.getString("device_type"));
                    }
                }
            } catch (Exception e) {
            }
        }
        c.close();
        return str_deviceNameType;
    }

    /*
     | *******************************************************************************
     | All click listeners
     | *******************************************************************************
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Dispatches on view id; only the back arrow is handled, popping this fragment off the
            // activity's back stack.
            switch (view.getId()) {

                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                default:
                    break;
            }
        }
    }
}
