/*
 * Shows one pending intrusion-detection notification, passed in the fragment arguments under
 * "data", and lets the user report, quarantine or ignore the device. Each button queues a loading
 * indicator and then a PUT form request on a single-thread executor. When the server answers "ok",
 * a further task removes that notification from the cached pending-notifications JSON in
 * tbl_OfflineCache, and the UI thread pops this fragment and shows a confirmation dialog. The
 * fields data, thisActivity, res and dbConnect are set in onCreateView and init, and the
 * background tasks read them later.
 */
package com.fenlalin.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import com.fenlalin.datamodels.notificationlist.PendingIntrusionDetectionNotificationBean;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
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

public class IntrusionAlertFragment extends Fragment {
    Unbinder unbinder;
    View v;
    DatabaseConnection dbConnect;
    /**
     * Set when the view is created and passed with the current time to
     * Utilities.canEnableBackPress, which decides whether the back arrow may pop the fragment.
     */
    long fragment_enter_time = 0;


    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.lblDeviceName)
    TextView lblDeviceName;

    @BindView(R.id.lblDeviceIpAddess)
    TextView lblDeviceIpAddess;

    @BindView(R.id.lblDeviceId)
    TextView lblDeviceId;

    @BindView(R.id.lblDeviceReportToFenlalin)
    TextView lblDeviceReportToFenlalin;

    @BindView(R.id.lblDeviceQuarantine)
    TextView lblDeviceQuarantine;

    @BindView(R.id.lblDeviceIgnore)
    TextView lblDeviceIgnore;

    @BindView(R.id.lblDeviceAlert)
    TextView lblDeviceAlert;

    @BindView(R.id.lblDeviceAlertInfo)
    TextView lblDeviceAlertInfo;

    @BindView(R.id.lblDeviceType)
    ImageView lblDeviceType;

    /**
     * The notification being shown; init reads it from the arguments, and the request and cache
     * tasks use its request_id, client_id and type.
     */
    PendingIntrusionDetectionNotificationBean data;
    Activity thisActivity;
    Resources res;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity=getActivity();
        res=thisActivity.getResources();
        // The database helper is borrowed from HomeActivity, so this fragment only works inside
        // that activity; onResume casts to it as well.
        dbConnect=((HomeActivity)thisActivity).dbConnect;
        fragment_enter_time=System.currentTimeMillis();
        // The inflated view is kept in a field and reused when onCreateView runs again, but
        // ButterKnife rebinds the fields to it every time.
        if(v==null)
            v=inflater.inflate(R.layout.fragment_intrusion_alert,container,false);
        unbinder= ButterKnife.bind(this, v);

        // The bar colours are set only on API 23 and up; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // required for setStatusBarColor and setNavigationBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


            window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }
        init(v);
        return v;
    }
    @Override
    public void onResume() {
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    void init(View v)
    {
        // All four clickable views share the OnClick handler, which picks the action by view id.
        frmBackArrow.setOnClickListener(new OnClick());
        lblDeviceReportToFenlalin.setOnClickListener(new OnClick());
        lblDeviceQuarantine.setOnClickListener(new OnClick());
        lblDeviceIgnore.setOnClickListener(new OnClick());

        // The root view must be focusable and focused to receive key events, otherwise the
        // back-key listener below is never called.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                boolean handled = false;
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    switch( keyCode )
                    {
                        // A back press on key-down runs the back-arrow click, so the same timing
                        // check applies; key-up and other keys return false and pass on.
                        case KeyEvent.KEYCODE_BACK:
                            frmBackArrow.performClick();
                            handled = true;
                            break;
                    }
                }
                return handled;
            }
        } );
        // Every line below reads data, so the fragment must be given a
        // PendingIntrusionDetectionNotificationBean under the "data" argument.
        if(getArguments() != null && getArguments().containsKey("data"))
        {
            data=(PendingIntrusionDetectionNotificationBean) getArguments().getSerializable("data");
        }
        lblDeviceAlert.setText("Abnormal activity detected");
        lblDeviceAlertInfo.setText("Un-usual traffic pattern detected on this device. It is connecting with external servers.");
        lblDeviceName.setText(data.client_name);
        lblDeviceId.setText(thisActivity.getResources().getString(R.string.mac_address)+": "+data.client_id);
        lblDeviceIpAddess.setText("IP Address : "+data.ip_address);
        lblDeviceIgnore.setText("Ignore");
        String str_deviceType=data.device_type;
        lblDeviceType.setImageResource(DeviceUtils.getDeviceImage(str_deviceType));
        // Only an "unknown" or empty device type gets the grey circle background behind the image
        // chosen by DeviceUtils.
        if(data.device_type.equals("unknown") || data.device_type.equals(""))
        {
            lblDeviceType.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);
        }
    }
    /**
     * approval_response is the action string sent to the server, and message_handler (1, 2 or 3)
     * picks the confirmation text. Without internet only an alert is shown and no task is queued.
     */
    void actionIntrusionAlert(String approval_response,int message_handler)
    {
        if(!Utilities.haveInternet(thisActivity))
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
        else
        {

            // A single-thread executor runs its tasks one at a time in submission order, so the
            // loading indicator is started before the request runs; shutdown lets the queued tasks
            // finish and accepts no new ones.
            ExecutorService exe= Executors.newSingleThreadExecutor();
            exe.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    MessageProgress.startLoading(thisActivity,"Sending");
                }
            });
            exe.submit(new IntrusionAlertRequest(approval_response,message_handler));

            exe.submit(new Runnable()
            {
                @Override
                public void run() {

                }
            });
            exe.shutdown();

        }
    }
    /**
     * aproc and bproc return do-nothing runnables that are handed to DialogHandler.Confirm as its
     * two button callbacks.
     */
    public Runnable aproc()
    {
        return new Runnable(){public void run() {

        }};
    }
    public Runnable bproc()
    {
        return new Runnable(){public void run() {

        }};
    }
    /**
     * Drops the handled notification from the cached list. The cached JSON has the shape {status,
     * data:[{key, value:[{request_id,...}]}]}; under groups whose key equals data.type, the entry
     * with a matching request_id is removed and the whole object is written back.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable
    {
        String strResponse="";
        @Override
        public void run() {
            Cursor c=null;
            try
            {
                String tempcmd=thisActivity.getResources().getString(R.string.pending_notifications_api);
                dbConnect.getWritableDatabase().beginTransaction();
                c=dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '"+tempcmd+"'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
                // With no cached row there is nothing to update; when a row exists, only the first
                // one is read.
                if(c.getCount()<=0)
                {
                    return;
                }
                c.moveToNext();
                strResponse=c.getString(c.getColumnIndex("data"));
                JSONObject jsonObj=new JSONObject(strResponse);
                // The JSON is left untouched if it has no status, if the status is not "ok", or if
                // it has no data array.
                if(!jsonObj.has("status"))
                    return;
                String status=jsonObj.getString("status");

                if(status.equals("ok"))
                {
                    if(!jsonObj.has("data"))return;
                    JSONArray jsonData=jsonObj.getJSONArray("data");
                    for(int i=0;i<jsonData.length();i++)
                    {
                        JSONObject tempJsonObj=jsonData.getJSONObject(i);
                        if(!tempJsonObj.has("key"))
                        {
                            continue;
                        }
                        String type=tempJsonObj.getString("key");
                        if(!type.equals(data.type))
                            continue;
                        // a malformed entry only skips the rest of this key's values
                        try{
                            JSONArray jsonArray=tempJsonObj.getJSONArray("value");
                            for(int pos=0;pos<jsonArray.length();pos++)
                            {
                                JSONObject jsonObject=jsonArray.getJSONObject(pos);
                                if(jsonObject.getString("request_id").equals(data.request_id))
                                {
                                    // JSONArray.remove needs API 19, hence the KITKAT target. The
                                    // array is the one held inside jsonObj, so serialising jsonObj
                                    // saves the list without the entry. For example, value
                                    // [{request_id:"a"},{request_id:"b"}] with request_id "b" is
                                    // stored as [{request_id:"a"}].
                                    jsonArray.remove(pos);
                                    ContentValues values = new ContentValues();
                                    values.put("unique_id",thisActivity.getResources().getString(R.string.pending_notifications_api));
                                    values.put("data",""+jsonObj);
                                    values.put("insert_time",String.valueOf(System.currentTimeMillis()));
                                    try{
                                        dbConnect.getWritableDatabase().beginTransaction();
                                        // CONFLICT_REPLACE lets this insert overwrite a
                                        // conflicting existing row instead of failing, and
                                        // insert_time is refreshed.
                                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache",null,values, SQLiteDatabase.CONFLICT_REPLACE);
                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                        dbConnect.getWritableDatabase().endTransaction();
                                    }catch (Exception e){e.printStackTrace();}
                                }
                            }
                        }catch (Exception e){}
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The cursor is closed on every path, including the early returns above.
                if(c!=null)
                    c.close();
            }
        }
    }

    /**
     * Sends the chosen action for this notification and reports the result on the UI thread; it
     * runs on the executor because execute blocks until the response arrives.
     */
    class IntrusionAlertRequest implements Runnable
    {
        String strResponse="",status="",message="";
        String approval_response="";
        int message_handler=0;
        IntrusionAlertRequest(String approval_response,int message_handler)
        {
            this.approval_response=approval_response;
            this.message_handler=message_handler;
        }
        @Override
        public void run() {
            try
            {
                final String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                final String api_command = thisActivity.getResources().getString(R.string.intrusion_detection_notifications);
                ArrayList<FormDataModel> lstParams=new ArrayList<FormDataModel>();
                // request_id and client_device_id come from the notification, and action is one of
                // "report", "quarantine" or "ignore".
                lstParams.add(new FormDataModel("request_id",data.request_id));
                lstParams.add(new FormDataModel("action",approval_response));
                lstParams.add(new FormDataModel("client_device_id",data.client_id));

                ArrayList<FormDataModel> lstHeaders=new ArrayList<FormDataModel>();
                lstHeaders.add(new FormDataModel("Content-Type","application/x-www-form-urlencoded"));
                // The request is authorised with the stored token and the stored device id taken
                // from ApplicationPreferences.
                lstHeaders.add(new FormDataModel("Authorization",ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper=new OkHttpHelper(thisActivity);

                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                // The endpoint is the server base URL joined with the intrusion-notification
                // command, both read from string resources.
                okHttpHelper.setApiUrl(api_url+api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse=okHttpHelper.execute();

                JSONObject jsonObj=new JSONObject(strResponse);
                // The loading indicator is ended as soon as the reply parses, before the status is
                // checked; if the request or the parsing throws, the catch block ends it instead.
                MessageProgress.endLoading(thisActivity);
                if(jsonObj.has("status"))
                {
                    status=jsonObj.getString("status");
                    if(jsonObj.has("message"))
                        message=jsonObj.getString("message");
                    if( status.equals("ok"))
                    {
                        // The cache update runs on its own executor, so it does not hold up the
                        // dialog shown below.
                        ExecutorService exe= Executors.newSingleThreadExecutor();
                        exe.submit(new NotificationListOfflineDataTask());
                        exe.shutdown();
                        String alertMsg="";
                        // For example, message_handler 2 gives "Device quarantined"; a value
                        // outside 1 to 3 leaves the text empty.
                        if(message_handler==1)
                            alertMsg="Reported";
                        else if(message_handler==2)
                            alertMsg="Device quarantined";
                        else if(message_handler==3)
                            alertMsg="In future similar incidents will be considered normal";
                        final String finalAlertMsg = alertMsg;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // The fragment is popped first, and then the confirmation dialog
                                // is shown on the activity.
                                thisActivity.getFragmentManager().popBackStack();

                                DialogHandler appdialog = new DialogHandler();
                                appdialog.Confirm(thisActivity, "", finalAlertMsg, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
                            }
                        });
                    }
                    else
                    {
                        // The error paths post an alert only while the fragment is still attached;
                        // the success path above has no such check.
                        if(isAdded())
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The server's message is shown after passing through
                                    // Utilities.checkForTokenInvalidMsg.
                                    Utilities.showAlert(thisActivity,Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                    }
                }
                else
                {
                    if(isAdded())
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity,"status not found.");
                            }
                        });
                }

            }
            catch (final Exception e)
            {
                // Every failure, whether network, timeout or bad JSON, is shown to the user as the
                // requestTimedOut message.
                e.printStackTrace();
                if(isAdded())
                    thisActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity,res.getString(R.string.requestTimedOut));
                        }
                    });
            }
        }
    }

    class OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.frmBackArrow:
                    // The back arrow pops only when canEnableBackPress allows it for the time
                    // elapsed since fragment_enter_time.
                    if(Utilities.canEnableBackPress(fragment_enter_time,System.currentTimeMillis()))
                        thisActivity.getFragmentManager().popBackStack();
                    break;
                // Each action button maps to a server action string and a message_handler code
                // used to pick the confirmation text.
                case R.id.lblDeviceReportToFenlalin:
                    actionIntrusionAlert("report",1);
                    break;
                case R.id.lblDeviceQuarantine:
                    actionIntrusionAlert("quarantine",2);
                    break;
                case R.id.lblDeviceIgnore:
                    actionIntrusionAlert("ignore",3);
                    break;

            }
        }


    }

}
