/*
 * Shows one pending homework-done request for a user and lets the parent accept or decline
 * restoring full internet access. onCreateView inflates the layout once and binds its views. init
 * then reads a PendingHomeworkTimeEndRequestBean from the arguments and fills in the texts and the
 * user's picture from the local tbl_UserList. A tap on accept or decline queues four tasks on one
 * single-thread executor: show a loading message, send the PUT request, run
 * NotificationListDbInsertTask, then hide the message. On an "ok" reply, the request task starts
 * NotificationListOfflineDataTask to remove the answered request from the cached
 * pending-notifications JSON, and it closes this screen with a confirmation dialog.
 */
package com.fenlalin.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.datamodels.notificationlist.PendingHomeworkTimeEndRequestBean;
import com.fenlalin.tasks.NotificationListDbInsertTask;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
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
 * The host activity must be a HomeActivity, because its dbConnect and frmBottomBar are reached
 * through a cast.
 */
public class HomeworkDoneFragment extends Fragment {
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;
    View v;
    /**
     * The request being answered. Its user_id, user_name, request_id and type drive the picture,
     * the label, the API call and the cache cleanup.
     */
    PendingHomeworkTimeEndRequestBean data;
    Unbinder unbinder;
    /**
     * These values are sent as the approval_response form field, so accept sends "1" and decline
     * sends "0". HomeworkDoneRequest also compares against ACCEPT to choose the alert text.
     */
    static final int HOMEWORK_TIME_END_REQUEST_ACCEPT = 1;
    static final int HOMEWORK_TIME_END_REQUEST_DECLINE = 0;
    /**
     * Reset on each onCreateView. The back arrow passes it, together with the click time, to
     * Utilities.canEnableBackPress, which decides whether popBackStack runs.
     */
    long fragment_enter_time = 0;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblDesc)
    TextView lblDesc;
    @BindView(R.id.lblUserText)
    TextView lblUserText;
    @BindView(R.id.imgNotificationListImage)
    ImageView imgNotificationListImage;
    @BindView(R.id.imgBedtimeAccept)
    ImageView imgBedtimeAccept;
    @BindView(R.id.imgBedtimeReject)
    ImageView imgBedtimeReject;
    @BindView(R.id.lnrTimeBar)
    LinearLayout lnrTimeBar;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity)thisActivity).dbConnect;
        fragment_enter_time = System.currentTimeMillis();
        // The view is kept across onCreateView calls, so returning from the back stack reuses the
        // earlier layout. Binding and init still run every time against that view.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_bedtime_extension, container, false);
        }
        unbinder = ButterKnife.bind(this,v);
        // System bar colors change only on API 23 and up. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must
        // be set for setStatusBarColor and setNavigationBarColor to take effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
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

    void init(View v) {
        // One OnClick class serves all three buttons and switches on the view id.
        frmBackArrow.setOnClickListener(new OnClick());
        imgBedtimeAccept.setOnClickListener(new OnClick());
        imgBedtimeReject.setOnClickListener(new OnClick());
        // The bean arrives as a Serializable under the key "data".
        if(getArguments() != null && getArguments().containsKey("data")){
            data = (PendingHomeworkTimeEndRequestBean) getArguments().getSerializable("data");
        }
        lblTitle.setText(thisActivity.getResources().getString(R.string.homework_done));
        lblDesc.setText(thisActivity.getResources().getString(R.string.done_with_homework_please_restore_full_internet));
        // The guest image is the default, and a user_name of exactly "Family" swaps in the family
        // drawable. userImage may later replace either one once Glide loads a stored profile
        // picture.
        imgNotificationListImage.setImageResource(R.drawable.guest);
        if(data.user_name.equals("Family")){
            imgNotificationListImage.setImageResource(R.drawable.family);
        }
        userImage(data.user_id,imgNotificationListImage);
        lblUserText.setText(data.user_name);
        // Giving the root view focus lets it receive key events, so the hardware back key reaches
        // the listener below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // Remember to CONSUME the keyEvent
        v.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    // The back key goes through the arrow's click handler, so the same
                    // canEnableBackPress check applies.
                    frmBackArrow.performClick();
                    return true;
                }

                return false;
            }
        } );
    }

    /**
     * Looks up the user's row in tbl_UserList, passing user_id as a bound query argument. If the
     * row's profile_picture text is non-empty, Glide loads it into imgUserImage with a circle
     * crop. With no row or an empty value, the image set by init stays. Exceptions are printed and
     * otherwise ignored.
     */
    void userImage(final String userId, final ImageView imgUserImage){
        DatabaseConnection dbConnect = ((HomeActivity)thisActivity).dbConnect;
        try{
            // The transaction covers only the rawQuery call; the cursor is read after
            // endTransaction.
            dbConnect.getWritableDatabase().beginTransaction();
            final Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList where user_id = ?", new String[]{userId});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            if(c.getCount() > 0){
                // Only the first matching row is used.
                c.moveToNext();
                String profile_picture = c.getString(c.getColumnIndex("profile_picture"));
                if(profile_picture.length() > 0) {
                    Glide.with(thisActivity)
                            .load(profile_picture)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Falls back to the guest image. Returning true keeps it, so
                                    // Glide does not clear the view on failure.
                                    imgUserImage.setImageResource(R.drawable.guest);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide put the loaded drawable into the
                                    // view itself.
                                    return false;
                                }
                            })
                            .apply(new RequestOptions().circleCrop())
                            .into(imgUserImage);
                }
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A new single-thread executor is made on every click. It runs submitted tasks one at
            // a time in submission order, so the loading message starts before the request and
            // ends after the database task. shutdown lets queued tasks finish but refuses new
            // ones.
            ExecutorService exe = Executors.newSingleThreadExecutor();
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())) {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.imgBedtimeAccept:
                    // With no connection, only an alert is shown and nothing is queued.
                    if(!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }else{
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, "Enabling Full Internet access");
                            }
                        });
                        exe.submit(new HomeworkDoneRequest(HOMEWORK_TIME_END_REQUEST_ACCEPT));
                        // Because this shares the executor, it starts only after
                        // HomeworkDoneRequest.run has returned, whatever the reply was.
                        exe.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        exe.shutdown();
                    }
                    break;
                case R.id.imgBedtimeReject:
                    if(!Utilities.haveInternet(thisActivity)){
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }else{
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, "Declining Full Internet access");
                            }
                        });
                        exe.submit(new HomeworkDoneRequest(HOMEWORK_TIME_END_REQUEST_DECLINE));
                        exe.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        exe.shutdown();
                    }
                    break;
            }
        }
    }

    /**
     * Sends the accept or decline answer for data.request_id and acts on the JSON reply. It runs
     * on an executor thread, so every UI change is posted through runOnUiThread.
     */
    class HomeworkDoneRequest implements Runnable {
        String strResponse = "";
        String status = "";
        /**
         * Kept as a field so the UI runnable below can read the server message after run has set
         * it.
         */
        String message = "";
        String token = "";
        String device_id = "";
        String mobile_device_token = "";
        int approval_response = 0;

        HomeworkDoneRequest(int approval_response) {
            this.approval_response = approval_response;
        }

        @Override
        public void run() {
            try{
                // The endpoint is API_SERVER_URL and home_work_time_end_request_api joined with no
                // separator.
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.home_work_time_end_request_api);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("request_id",data.request_id));
                // For example, an accept sends the pair request_id=<data.request_id> and
                // approval_response=1.
                lstParams.add(new FormDataModel("approval_response",approval_response + ""));
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type","application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization",ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id",ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                // The reply text comes back here and is parsed on this same thread.
                strResponse = okHttpHelper.execute();
                // A reply that is not a JSON object throws here and lands in the catch, which
                // shows the timed-out toast.
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    if (status.equals("ok")) {
                        // The cache cleanup runs on its own executor. It is not ordered with the
                        // tasks still queued on the click's executor and may overlap them.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new NotificationListOfflineDataTask());
                        exe.shutdown();
                        String alertMsg ="";
                        if(approval_response == HOMEWORK_TIME_END_REQUEST_ACCEPT){
                            alertMsg = "Enabled full Internet access";
                        }else{
                            alertMsg = "Declined full Internet access for " + data.user_name;
                        }
                        final String finalAlertMsg = alertMsg;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Closes this screen first, then shows a confirmation with one OK
                                // button. The negative text is empty, and the aproc and bproc
                                // callbacks do nothing, so closing the dialog has no further
                                // effect.
                                thisActivity.getFragmentManager().popBackStack();
                                DialogHandler appdialog = new DialogHandler() ;
                                appdialog.Confirm(thisActivity, "", finalAlertMsg, thisActivity.getResources().getString(R.string.ok),
                                        "", aproc(), bproc());
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any status other than "ok" shows the server message after
                                // Utilities.checkForTokenInvalidMsg has processed it.
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A JSON reply with no "status" key gets this generic toast.
                            Utilities.showToast(thisActivity,"HomeworkDoneRequest api failed. Please try again");
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure here, including network, timeout or JSON errors, is reported with
                // the timed-out message.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity,res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Returns a no-op callback that is handed to DialogHandler.Confirm.
     */
    public Runnable aproc() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
            }
        };
        return r;
    }

    public Runnable bproc() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
            }
        };
        return r;
    }

    /**
     * Removes the answered request from the cached pending-notifications reply in
     * tbl_OfflineCache, so views built from that cache stop listing it. JSONArray.remove exists
     * only from API 19 on, which is why the KITKAT target is set.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";
        @Override
        public void run() {
            try {
                // The cache row is keyed by the pending_notifications_api string itself.
                final String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
                if (c.getCount() > 0) {
                    c.moveToNext();
                    // The expected shape is
                    // {"status":"ok","data":[{"key":<type>,"value":[{"request_id":...},...]}]}.
                    // Only the group whose key equals data.type is searched.
                    strResponse = c.getString(c.getColumnIndex("data"));
                    final JSONObject jsonObj = new JSONObject(strResponse);
                    if (jsonObj.has("status")) {
                        String status = jsonObj.getString("status");
                        if (status.equals("ok")) {
                            if (jsonObj.has("data")) {
                                final JSONArray jsonData = jsonObj.getJSONArray("data");
                                for (int i = 0; i < jsonData.length(); i++) {
                                    JSONObject tempJsonObj = jsonData.getJSONObject(i);
                                    if (tempJsonObj.has("key")) {
                                        String type = tempJsonObj.getString("key");
                                        if (type.equals(data.type)) {
                                            JSONArray jsonArray = tempJsonObj.getJSONArray("value");
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                                String request_id = jsonObject.getString("request_id");
                                                if (request_id.equals(data.request_id)) {
                                                    // Example: a value of
                                                    // [{"request_id":"7"},{"request_id":"9"}] with
                                                    // data.request_id "7" becomes [{"request_id":"9"}].
                                                    // The edit changes jsonObj in place, so the write
                                                    // below stores the whole updated reply.
                                                    jsonArray.remove(j);
                                                    ContentValues values = new ContentValues();
                                                    values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                                    values.put("data", jsonObj + "");
                                                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                                    try {
                                                        dbConnect.getWritableDatabase().beginTransaction();
                                                        // Writes the full object back under the same
                                                        // unique_id with a new insert_time. CONFLICT_REPLACE
                                                        // replaces a row that clashes on a unique constraint
                                                        // instead of failing.
                                                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                        dbConnect.getWritableDatabase().endTransaction();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // If no cache row exists, nothing is changed and the cursor is simply closed.
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
