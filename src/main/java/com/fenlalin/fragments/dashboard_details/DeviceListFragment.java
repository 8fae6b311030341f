/*
 * Shows the devices of one category (managed, unmanaged, iot or entertainment), which is taken
 * from the fragment arguments. onCreateView inflates and binds the layout, then init reads the
 * category, wires back navigation and queues work on a single-thread executor: a first load from
 * tbl_DevicesList, an optional DevicesListDbInsertTask and a second load. Each load builds
 * DeviceBean rows on the UI thread and hands them to showDeviceList, which toggles the loading,
 * empty and list views. GetDeviceListTask and processDeviceListJson fetch the list from the
 * server, cache the raw response in tbl_OfflineCache and parse the category's array. onPause marks
 * the arguments with oldInstance, so a returning instance skips the insert and the reload.
 */
package com.fenlalin.fragments.dashboard_details;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.adapters.dashboardscreen.DashboardDevicesAdapter;
import com.fenlalin.datamodels.users.DeviceBean;
import com.fenlalin.tasks.DevicesListDbInsertTask;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class DeviceListFragment extends Fragment {


    /**
     * Host activity captured in onCreateView; later code casts it to HomeActivity to reach the
     * shared database, the bottom bar and the offline screen.
     */
    Activity thisActivity;

    Resources res;

    Typeface font_avenir_next_regular;

    /**
     * Root view kept across view recreations, so the layout is inflated only once per fragment
     * instance.
     */
    View v;

    /**
     * Database helper borrowed from HomeActivity; every query and cache write in this fragment
     * goes through it.
     */
    DatabaseConnection dbConnect;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    /**
     * Current rows for the category: loadDevicesfromDB clears and refills this same list, while
     * processDeviceListJson replaces it with a new one.
     */
    ArrayList<DeviceBean> lstDevicesBeen = new ArrayList<>();
    DeviceBean data;

    /**
     * Created on the first non-empty list and reused afterwards through setNewList.
     */
    DashboardDevicesAdapter dashBoardDevicesAdapter;
    LinearLayoutManager dbdeviceLayoutManager;

    private Unbinder unbinder;

    @BindView( R.id.rvDevices )
    RecyclerView rvDevices;

    @BindView( R.id.lblDeviceLoading )
    TextView lblDeviceLoading;

    @BindView( R.id.lnrDeviceList )
    LinearLayout lnrDeviceList;

    @BindView( R.id.lblNoDevices )
    TextView lblNoDevices;


    @BindView(R.id.lblTitle)
    TextView lblTitle;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage( msg );

            int what = msg.what;
        }
    };


    /**
     * Lowercase category key, e.g. "iot". It filters DB rows, selects the JSON array and is sent
     * as the device_type parameter. It stays empty until getArgs finds the argument.
     */
    String device_type="";

    /**
     * Created in init; onPause flags it cancelled through setCancel.
     */
    GetDeviceListTask getDeviceListTask;


    public DeviceListFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater , @Nullable ViewGroup container , Bundle savedInstanceState ) {

        // Inflate the layout for this fragment
        thisActivity = getActivity();

        res = thisActivity.getResources();

        // The cast requires the host to be a HomeActivity; any other host throws
        // ClassCastException here.
        dbConnect = ( ( HomeActivity ) thisActivity ).dbConnect;

        font_avenir_next_regular = Utilities.getTypeFace( thisActivity , "fonts/avenir_next_regular.ttf" );

        if ( v == null ) {
            v = inflater.inflate( R.layout.fragment_device_list , container , false );
        }


        // Binding is redone on each onCreateView, so the @BindView fields match the current root
        // even when that root is reused.
        unbinder = ButterKnife.bind( this , v );

        // Status and navigation bar colors are applied only on Android M (API 23) and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }
        init( v );

        return v;
    }


    void init( View v ) {

        ApplicationPreferences.setDashBoardApi(thisActivity, true);

        // Reads the category first, because the title, the DB filter and the request all depend on
        // device_type.
        getArgs();
        frmBackArrow.setOnClickListener(new OnClick());
        // The root must be focusable and focused to receive key events, so that the listener below
        // sees the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isEventConsume = false;
                // Only the press (ACTION_DOWN) of back is consumed and routed to the back arrow's
                // pop; other keys and the key release pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {

                            frmBackArrow.performClick();

                            isEventConsume = true;

                            break;
                        }
                    }
                }
                return isEventConsume;
            }
        });
        // One thread runs the submitted tasks one after another, so the first load, the insert and
        // the reload happen in submit order.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        getDeviceListTask = new GetDeviceListTask();

        // The first load shows whatever tbl_DevicesList already holds; it is posted to the UI
        // thread because it updates views.
        exe.submit( new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        loadDevicesfromDB();
                    }
                } );
            }
        } );

        //
        //On a returning instance, skip the DB insert and reload unless devices were updated.
        //

        if ( getArguments().containsKey( "oldInstance" ) ) {
            FenlalinApplication.getInstance();
            // A returning instance with no device update stops after the first load; shutdown
            // still lets that queued load run.
            if ( !FenlalinApplication.isDeviceUpdated ) {
                exe.shutdown();
                return;
            }
        }

        // The insert task is queued only when the preference asks for it, and it runs on the
        // executor thread between the two loads.
        if ( ApplicationPreferences.getDevicesListDbInsertTask(thisActivity) ) {
            exe.submit( new DevicesListDbInsertTask( thisActivity , dbConnect ) );
        }

        // The second load is posted only after the insert task's run has returned on the executor
        // thread, so rows written by that task appear.
        exe.submit( new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        loadDevicesfromDB();
                    }
                } );
            }
        } );

        // shutdown refuses any further tasks but lets the queued ones finish; init returns without
        // waiting for them.
        exe.shutdown();

    }


    /**
     * Sets device_type and the matching title string; a missing argument or an unknown key keeps
     * the layout's default title.
     */
    void getArgs(){
        if(getArguments()!=null){
            if(getArguments().containsKey("device_type")){
                device_type=getArguments().getString("device_type");

                if(device_type.equals("managed")){
                    lblTitle.setText(thisActivity.getResources().getString(R.string.managed_devices_caps));
                }
                else if(device_type.equals("unmanaged")){
                    lblTitle.setText(thisActivity.getResources().getString(R.string.un_managed_devices));

                }
                else if(device_type.equals("iot")){
                    lblTitle.setText(thisActivity.getResources().getString(R.string.things));

                }
                else if(device_type.equals("entertainment")){
                    lblTitle.setText(thisActivity.getResources().getString(R.string.tv_entertainment));

                }
            }
        }
    }





    /**
     * All view changes are posted to the UI thread, and the isAdded check skips them when the
     * fragment is not attached to its activity.
     */
    void showDeviceList( final ArrayList<DeviceBean> lstDeviceBeen ) {
        Utilities.logE( "lstDeviceBeen size: " + lstDeviceBeen.size() );

        if ( isAdded() ) {

            thisActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {

                    lnrDeviceList.setVisibility( View.VISIBLE );
                    lblDeviceLoading.setVisibility( View.GONE );

                    // An empty list hides the RecyclerView and shows the no-devices label; the
                    // loading text is hidden in both cases.
                    if ( lstDeviceBeen.size() > 0 ) {

                        rvDevices.setVisibility( View.VISIBLE );
                        lblNoDevices.setVisibility( View.GONE );
                        // The adapter is built once and receives the trimmed title text; later
                        // calls only swap the list and refresh, without rebuilding the layout
                        // manager.
                        if ( dashBoardDevicesAdapter == null ) {
                            dashBoardDevicesAdapter = new DashboardDevicesAdapter( thisActivity , lstDeviceBeen , mHandler ,lblTitle.getText().toString().trim() );
                            dbdeviceLayoutManager = new LinearLayoutManager( thisActivity );
                            dbdeviceLayoutManager.setOrientation( LinearLayoutManager.VERTICAL );
                            rvDevices.setLayoutManager( dbdeviceLayoutManager );
                            rvDevices.setAdapter( dashBoardDevicesAdapter );

                        } else {

                            dashBoardDevicesAdapter.setNewList( lstDeviceBeen );
                            dashBoardDevicesAdapter.notifyDataSetChanged();
                        }
                        // Tells RecyclerView that item changes do not alter its own size.
                        rvDevices.setHasFixedSize( true );
                    } else {
                        rvDevices.setVisibility( View.GONE );
                        lblNoDevices.setVisibility( View.VISIBLE );

                    }
                }
            } );


        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // Hides HomeActivity's bottom bar while the list is on screen.
        if ( thisActivity instanceof HomeActivity ) {
            ( ( HomeActivity ) thisActivity ).frmBottomBar.setVisibility( View.GONE );
        }


    }

    @Override
    public void onPause() {
        super.onPause();

        // Marking the arguments lets init recognise a returning instance, because the arguments
        // Bundle stays with the fragment across view recreation.
        if ( getArguments() != null ) {
            getArguments().putBoolean( "oldInstance" , true );
        }

        // The flag only matters before the request starts; GetDeviceListTask reads it once, just
        // before executing the call.
        if ( getDeviceListTask != null ) {
            getDeviceListTask.setCancel( true );
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    //
    //	Function for processing device list json data and populating the device list.
    //

    void processDeviceListJson( String strResponse, boolean isOffline ) {
        // Status defaults to empty, so a response without a status field takes the not-ok branch.
        String status = "";

        JSONObject deviceListObj = null;
        JSONArray deviceListArr = null;

        try {
            JSONObject obj = new JSONObject( strResponse );
            if ( obj.has( "status" ) ) {
                status = obj.getString( "status" );
            }

            Utilities.logI( "DevicesListFragment : status " + status+"  isOffline : "+isOffline );

            // The match ignores case, e.g. "OK" counts as ok.
            if ( status.equalsIgnoreCase( "ok" ) ) {
                if ( obj.has( "data" ) ) {
                    deviceListObj = obj.getJSONObject( "data" );
                }
                // A generic device-list array takes priority; otherwise the array named for the
                // category is used, e.g. managed reads managed-list and iot reads iot.
                if ( deviceListObj.has( "device-list" ) ) {
                    deviceListArr = deviceListObj.getJSONArray( "device-list" );
                    Utilities.logE( "deviceListArr length: " + deviceListArr.length() );
                } else {
                    if ( device_type.equals( "managed" ) ) {
                        if ( deviceListObj.has( "managed-list" ) ) {
                            deviceListArr = deviceListObj.getJSONArray( "managed-list" );
                            Utilities.logE( "deviceListArr length: " + deviceListArr.length() );
                        }
                    } else if ( device_type.equals( "unmanaged" ) ) {
                        if ( deviceListObj.has( "unmanaged-list" ) ) {
                            deviceListArr = deviceListObj.getJSONArray( "unmanaged-list" );
                            Utilities.logE( "deviceListArr length: " + deviceListArr.length() );
                        }
                    } else if ( device_type.equals( "iot" ) ) {
                        if ( deviceListObj.has( "iot" ) ) {
                            deviceListArr = deviceListObj.getJSONArray( "iot" );
                            Utilities.logE( "deviceListArr length: " + deviceListArr.length() );
                        }
                    } else if(device_type.equals("entertainment")){
                        if ( deviceListObj.has( "entertainment" ) ) {
                            deviceListArr = deviceListObj.getJSONArray( "entertainment" );
                            Utilities.logE( "deviceListArr length: " + deviceListArr.length() );
                        }
                    }

                }

                // When no matching key exists, deviceListArr stays null and processDeviceArray
                // returns an empty list, so the no-devices label is shown.
                lstDevicesBeen = processDeviceArray( deviceListArr );
                showDeviceList( lstDevicesBeen );


            } else {
                 // A not-ok status switches to the offline screen only for live responses; with
                 // isOffline true the current view is left unchanged.
                 if ( !isOffline ) {
                     ( ( HomeActivity ) thisActivity ).displayOfflineFragment( thisActivity );

                 }
            }

        } catch ( Exception e ) {
            e.printStackTrace();

            Utilities.logErrors( "DevicesListFragment loadJson : " + e.getLocalizedMessage() );
            // Parse failures alert the user only for live responses and only while the fragment is
            // attached; the alert is posted to the UI thread because this method runs inside
            // GetDeviceListTask.
            if(!isOffline) {
                if ( isAdded() ) {
                    thisActivity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert( thisActivity , res.getString( R.string.requestTimedOut ) );
                        }
                    } );
                }
            }

        }
    }




    //
    //  Function to load data from local db for the current device type.
    //

    void loadDevicesfromDB() {

        // Declared outside the try so that finally can close it even when the query or a row read
        // fails.
        Cursor cd = null;
        try {

            // Clearing first makes each call rebuild the list from scratch instead of appending
            // rows again.
            lstDevicesBeen.clear();

            // The transaction brackets only creating the cursor; rows are read after
            // endTransaction.
            dbConnect.getWritableDatabase().beginTransaction();
            cd = dbConnect.getWritableDatabase().rawQuery( "select * from tbl_DevicesList" , null );
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            if ( cd.getCount() > 0 ) {

                for ( int i = 0 ; i < cd.getCount() ; i++ ) {
                    // The cursor starts before the first row, so the i-th moveToNext lands on row
                    // i (0-based).
                    cd.moveToNext();

                    // Lowercasing with Locale.ROOT lets e.g. "IoT" match "iot" on any device
                    // locale. A NULL category makes toLowerCase throw, which ends the loop and
                    // keeps the rows added so far.
                    if ( cd.getString( cd.getColumnIndex( "category" ) ).toLowerCase( Locale.ROOT ).equals( device_type ) ) {

                        DeviceBean deviceBean = new DeviceBean();
                        deviceBean.device_id = cd.getString( cd.getColumnIndex( "device_id" ) );
                        deviceBean.device_name = cd.getString( cd.getColumnIndex( "device_name" ) );
                        deviceBean.device_type = cd.getString( cd.getColumnIndex( "device_type" ) );
                        deviceBean.user_id = cd.getString( cd.getColumnIndex( "user_id" ) );
                        deviceBean.last_seen = cd.getString( cd.getColumnIndex( "last_seen" ) );
                        deviceBean.category = cd.getString(cd.getColumnIndex("category"));


                        try {

                            //
                            //The intrusion_monitoring column may be missing; ignore failures reading it.
                            //
                            deviceBean.intrusion_monitoring = cd.getString( cd.getColumnIndex( "intrusion_monitoring"));

                        } catch (Exception e) {

                        }

                        lstDevicesBeen.add( deviceBean );
                    }

                }
            }

        } catch ( Exception e ) {
            // The failure is only logged, and the list filled so far still reaches showDeviceList
            // below.
            Utilities.logErrors( "DevicesListFragment loadingDevicesfromDB : " + e.getLocalizedMessage() );
        } finally {
            if ( cd != null ) {
                cd.close();
            }
        }

        // Runs after finally, so the views always leave the loading state, even when loading
        // failed, possibly showing an empty list.
        showDeviceList( lstDevicesBeen );
    }


    //
    //Function to process the data in json data and load it to devicebean.
    //

    ArrayList<DeviceBean> processDeviceArray( JSONArray deviceListArr ) throws Exception {

        // This local list shadows the field, so the field changes only when the caller assigns the
        // result.
        ArrayList<DeviceBean> lstDevicesBeen = new ArrayList<>();

        // A null array returns an empty list.
        if ( deviceListArr != null ) {
            try {

            for ( int i = 0 ; i < deviceListArr.length() ; i++ ) {
                DeviceBean data = new DeviceBean();

                // A missing key leaves that DeviceBean field at its default. An element that is
                // not an object throws, and the catch returns only the entries parsed before it.
                JSONObject devObj = deviceListArr.getJSONObject( i );

                if ( devObj.has( "device_id" ) ) {
                    data.device_id = devObj.getString( "device_id" );
                }
                if ( devObj.has( "device_name" ) ) {
                    data.device_name = devObj.getString( "device_name" );
                }
                if ( devObj.has( "device_type" ) ) {
                    data.device_type = devObj.getString( "device_type" );
                }
                if ( devObj.has( "last_seen" ) ) {
                    data.last_seen = devObj.getString( "last_seen" );
                }
                if ( devObj.has( "user_id" ) ) {
                    data.user_id = devObj.getString( "user_id" );
                }

                if(devObj.has("intrusion_monitoring")){
                    data.intrusion_monitoring = devObj.getString( "intrusion_monitoring" );

                }
                if(devObj.has("category")){
                    data.category = devObj.getString("category");
                }

                lstDevicesBeen.add( data );
            }
            } catch (Exception e) {
                Utilities.logErrors( "DevicesListFragment ProcessDeviceArray : " + e.getLocalizedMessage() );

            }
        }


        return lstDevicesBeen;
    }

    /**
     * Fetches the category's device list from the server, parses it and caches the raw response.
     * execute returns the body directly, so all of this runs synchronously on the thread that
     * calls run.
     */
    class GetDeviceListTask implements Runnable {

        String strResponse = "";

        /**
         * Set from onPause through setCancel and read once, just before the request.
         */
        boolean cancelTask = false;

        private void setCancel( boolean cancelTask ) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString( R.string.API_SERVER_URL );
                String api_command = thisActivity.getResources().getString( R.string.get_device_list_api );



                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // Sends the stored device id and the category as parameters, with the saved token
                // as the Authorization header.
                lstParams.add( new FormDataModel( "device_id" , ApplicationPreferences.getDeviceID( thisActivity ) ) );
                lstParams.add( new FormDataModel( "device_type" , device_type ) );

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();

                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add( new FormDataModel( "Authorization" , ApplicationPreferences.getToken( thisActivity ) ));

                OkHttpHelper okHttpHelper = new OkHttpHelper( thisActivity );
                // The connection, write and read timeouts are each set to 15, in whatever unit
                // OkHttpHelper uses.
                okHttpHelper.setConnectionTimeout( 15 );
                okHttpHelper.setWriteTimeout( 15 );
                okHttpHelper.setReadTimeout( 15 );
                okHttpHelper.setApiUrl( api_url + api_command );
                okHttpHelper.setHeaders( lstHeaders );
                okHttpHelper.setParameters( lstParams );
                okHttpHelper.setMethod( "get" );

                if ( !cancelTask ) {


                    strResponse = okHttpHelper.execute();

                    ContentValues values = new ContentValues();
                    // The cache key is the API command followed by the category, so each category
                    // keeps one row, and CONFLICT_REPLACE below overwrites the earlier response
                    // for that key.
                    values.put( "unique_id" , api_command+ device_type );
                    values.put( "data" , strResponse );
                    values.put( "insert_time" , String.valueOf( System.currentTimeMillis() ) );


                    // Parsing runs before caching, so the list updates even if the cache write
                    // fails.
                    processDeviceListJson( strResponse ,false );

                    // Cache write errors are only printed and do not lead to the offline screen.
                    try {

                        dbConnect.getWritableDatabase().beginTransaction();
                        dbConnect.getWritableDatabase().insertWithOnConflict( "tbl_OfflineCache" , null , values , SQLiteDatabase.CONFLICT_REPLACE );
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();

                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }


                }

            } catch ( Exception e ) {
                // Any failure in building or running the request switches the host to the offline
                // screen on the UI thread.
                e.printStackTrace();

                Utilities.logErrors( "DevicesListFragment : " + e.getLocalizedMessage() );
                thisActivity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        ( ( HomeActivity ) thisActivity ).displayOfflineFragment( thisActivity );
                    }
                } );


            }
        }
    }


    /**
     * Routes clicks by view id; only the back arrow is handled, and it pops the activity's
     * fragment back stack.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.frmBackArrow:{
                    thisActivity.getFragmentManager().popBackStack();
                }
            }
        }
    }

}
