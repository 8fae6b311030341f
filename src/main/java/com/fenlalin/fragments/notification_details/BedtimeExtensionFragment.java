/*
 * Shows one pending bedtime extension request and sends the parent's answer to the server.
 * onCreateView takes the request bean from the "data" argument, shows the requester's name and
 * stored picture, and wires the buttons: a tap on accept asks for 30 minutes, a long press opens a
 * bar of other periods, and reject declines. Each answer runs on a single-thread executor that
 * first starts the loading message and then runs BedtimeAcceptDeclineRequest, which PUTs a form to
 * the API. On an "ok" status it pops this fragment, shows a confirmation and, on another thread,
 * removes the request from the cached pending-notification reply.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.fenlalin.datamodels.notificationlist.PendingBedtimeExtensionRequestBean;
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

public class BedtimeExtensionFragment extends Fragment {
    View v;
    Resources res;
    Unbinder unbinder;

    /**
     * These values are sent as approval_response, and only ACCEPT adds a period parameter.
     */
    static final int BED_TIME_DECLINE = 0;
    static final int BED_TIME_ACCEPT = 1;

    Activity thisActivity;

    /**
     * Set each time the view is created. The back-arrow handler compares it with the current time
     * through Utilities.canEnableBackPress.
     */
    long fragment_enter_time=0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // Shares HomeActivity's database helper, so this fragment must be hosted by HomeActivity;
        // the cast throws otherwise.
        dbConnect = ((HomeActivity)thisActivity).dbConnect;
        fragment_enter_time = System.currentTimeMillis();
        res = thisActivity.getResources();
        // The inflated view is kept in v and reused whenever onCreateView runs again. ButterKnife
        // rebinds the fields to it every time.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_bedtime_extension, container, false);
        }
        unbinder = ButterKnife.bind(this, v);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }
    /**
     * The request being answered, read from the "data" argument in init. Its request_id, user_id,
     * user_name and type drive every later step.
     */
    PendingBedtimeExtensionRequestBean data;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblDesc)
    TextView lblDesc;
    @BindView(R.id.lbl0min)
    TextView lbl0min;
    @BindView(R.id.lbl15min)
    TextView lbl15min;
    @BindView(R.id.lbl1hr)
    TextView lbl1hr;
    @BindView(R.id.lbl2hr)
    TextView lbl2hr;

    @BindView(R.id.imgBedtimeReject)
    ImageView imgBedtimeReject;
    @BindView(R.id.imgBedtimeAccept)
    ImageView imgBedtimeAccept;
    @BindView(R.id.imgNotificationListImage)
    ImageView imgNotificationListImage;
    @BindView(R.id.lblUserText)
    TextView lblUserText;
    /**
     * Bar of alternative extension periods. It stays hidden until a long press on accept and is
     * toggled by showAdvancedOptions and hideAdvancedOptions.
     */
    @BindView(R.id.lnrTimeBar)
    LinearLayout lnrTimeBar;
    @BindView(R.id.rytTop)
    RelativeLayout rytTop;


    /**
     * Wires the listeners, fills in the requester's details and routes the hardware back key to
     * the back arrow.
     */
    void init(View v){
        frmBackArrow.setOnClickListener(new OnClick());
        imgBedtimeAccept.setOnClickListener(new OnClick());
        imgBedtimeAccept.setOnLongClickListener(new OnLongClick());
        imgBedtimeReject.setOnClickListener(new OnClick());

        // The 0-minute option stays hidden even though it keeps a click handler, so the bar offers
        // 15, 60 and 120 minutes.
        lbl0min.setVisibility(View.GONE);
        lbl0min.setOnClickListener(new OnClick());
        lbl15min.setOnClickListener(new OnClick());
        lbl1hr.setOnClickListener(new OnClick());
        lbl2hr.setOnClickListener(new OnClick());
        rytTop.setOnClickListener(new OnClick());

        // A plain tap on accept sends 30 minutes, which matches this text.
        lblDesc.setText(thisActivity.getResources().getString(R.string.please_extend_bedtime_today)+"\nIf you approve, bedtime will start 30 minutes later");

        if(getArguments()!=null && getArguments().containsKey("data")){
            data = (PendingBedtimeExtensionRequestBean) getArguments().getSerializable("data");
        }

        // Guest icon by default; the "Family" user gets its own icon. userImage may later replace
        // either one with a stored profile picture.
        imgNotificationListImage.setImageResource(R.drawable.guest);
        if(data.user_name.equals("Family")){
            imgNotificationListImage.setImageResource(R.drawable.family);
        }

        userImage(data.user_id, imgNotificationListImage);
        lblUserText.setText(data.user_name);

        // The root view must be focusable and focused to receive key events. A back key
        // ACTION_DOWN is consumed and turned into a back-arrow click, so the same timing check
        // applies to it.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ){
                if( event.getAction() == KeyEvent.ACTION_DOWN ){
                    switch( keyCode ){
                        case KeyEvent.KEYCODE_BACK:
                            frmBackArrow.performClick();
                            return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Hides HomeActivity's bottom bar while this screen is showing.
     */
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

    /**
     * The bar is made visible before the reveal animation starts so the animation has something to
     * draw.
     */
    void showAdvancedOptions(){
        lnrTimeBar.setVisibility(View.VISIBLE);
        Animation animHide = AnimationUtils.loadAnimation(thisActivity, R.anim.scale_reveal_up);
        lnrTimeBar.startAnimation(animHide);
    }

    /**
     * The bar stays visible while the hide animation plays and becomes GONE only when it ends;
     * setting GONE first would cut the animation off.
     */
    void hideAdvancedOptions(){
        Animation animHide = AnimationUtils.loadAnimation(thisActivity, R.anim.scale_hide_down);
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lnrTimeBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lnrTimeBar.startAnimation(animHide);
    }

    /**
     * A long press on accept opens the period bar if it is not already visible. Returning true
     * consumes the press, so no click follows it.
     */
    class OnLongClick implements View.OnLongClickListener{
        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case R.id.imgBedtimeAccept:
                    if(lnrTimeBar.getVisibility()!=View.VISIBLE){
                        showAdvancedOptions();
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Every path that sends an answer first checks connectivity and shows an alert instead of
     * sending when there is none.
     */
    class OnClick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.frmBackArrow:
                    Utilities.logE("frmBackArrow clicked");
                    // Back is ignored until Utilities.canEnableBackPress accepts the time elapsed
                    // since onCreateView.
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())) {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.rytTop:
                    Utilities.logE("rytTop clicked");
                    // Tapping the top area closes an open period bar and otherwise does nothing.
                    if(lnrTimeBar.getVisibility()==View.VISIBLE){
                        hideAdvancedOptions();
                    }
                    break;
                case R.id.lbl0min:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    // Periods are minutes passed as strings: 0, 15, 60 or 120 from the bar, and 30
                    // from a plain accept tap.
                    actionBedtimeAcceptDecline(BED_TIME_ACCEPT, "0");
                    break;
                case R.id.lbl15min:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    actionBedtimeAcceptDecline(BED_TIME_ACCEPT, "15");
                    break;
                case R.id.lbl1hr:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    actionBedtimeAcceptDecline(BED_TIME_ACCEPT, "60");
                    break;
                case R.id.lbl2hr:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    actionBedtimeAcceptDecline(BED_TIME_ACCEPT, "120");
                    break;
                case R.id.imgBedtimeReject:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    // A decline still passes "0", but the request leaves period out unless the
                    // answer is accept.
                    actionBedtimeAcceptDecline(BED_TIME_DECLINE, "0");
                    break;
                case R.id.imgBedtimeAccept:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    // With the bar open, a tap on accept only closes it. The 30-minute default is
                    // sent only when the bar is hidden.
                    if(lnrTimeBar.getVisibility()==View.VISIBLE){
                        hideAdvancedOptions();
                    } else {
                        actionBedtimeAcceptDecline(BED_TIME_ACCEPT, "30");
                    }
                    break;
            }
        }
    }

    /**
     * Both tasks go to one single-thread executor, so the loading message starts before the
     * request runs. shutdown lets both queued tasks finish but accepts no new ones, and each
     * answer gets a fresh executor.
     */
    void actionBedtimeAcceptDecline(int approval_response, String period){
        ExecutorService exe1 = Executors.newSingleThreadExecutor();
        exe1.submit(new Runnable() {
            @Override
            public void run() {
                if (approval_response==BED_TIME_ACCEPT) {
                    MessageProgress.startLoading(thisActivity, "Enabling Bedtime extension");
                } else {
                    MessageProgress.startLoading(thisActivity, "Declining Bedtime extension request");
                }
            }
        });
        exe1.submit(new BedtimeAcceptDeclineRequest(approval_response, period));
        exe1.shutdown();
    }

    DatabaseConnection dbConnect;
    /**
     * Looks up user_id in tbl_UserList. If the first matching row has a non-empty profile_picture,
     * Glide loads it as a circle into imgUserImage. No row or an empty picture leaves the icon set
     * by init, and any exception is printed and ignored.
     */
    void userImage(String user_id, ImageView imgUserImage){
        // This local shadows the field of the same name; both come from HomeActivity.
        DatabaseConnection dbConnect = ((HomeActivity)thisActivity).dbConnect;
        try {
            // Only the query call runs inside the transaction; the cursor is read after the
            // transaction ends.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor = dbConnect.getWritableDatabase().rawQuery("select * from " + "tbl_UserList where user_id = ?", new String[]{String.valueOf(user_id)});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            if(cursor.getCount()>0){
                // Only the first matching row is used.
                cursor.moveToNext();
                String profile_picture = cursor.getString(cursor.getColumnIndex("profile_picture"));
                if (profile_picture.length() > 0) {
                    Glide.with(thisActivity).load(profile_picture)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    imgUserImage.setImageResource(R.drawable.guest);
                                    // Returning true keeps the guest icon set above, so Glide
                                    // does not clear the view on failure.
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
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a Runnable that does nothing. It is passed as the first callback to
     * DialogHandler.Confirm after a successful answer.
     */
    public Runnable aproc(){
        return new Runnable(){
            @Override
            public void run(){

            }
        };
    }

    /**
     * Same as aproc, but passed as the second callback.
     */
    public Runnable bproc(){
        return new Runnable(){
            @Override
            public void run(){

            }
        };
    }

    /**
     * Sends one answer to the server and reports the result on the UI thread. It runs off the UI
     * thread, on the executor created in actionBedtimeAcceptDecline.
     */
    class BedtimeAcceptDeclineRequest implements Runnable {
        /**
         * The default for period is replaced by the constructor. status and message hold the
         * parsed reply.
         */
        String strResponse = "", status = "", message = "", period = "120";
        int approval_response = 0;
        BedtimeAcceptDeclineRequest(int approval_response, String period){
            this.approval_response = approval_response;
            this.period = period;
        }
        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL),
                        api_command = thisActivity.getResources().getString(R.string.bedtime_extension_request_api);
                ArrayList<FormDataModel> lstParams = new ArrayList<>(),
                        lstHeaders = new ArrayList<>();

                // Form body: request_id and approval_response are always sent, and period only on
                // accept. Example: a 60-minute accept sends approval_response=1 and period=60,
                // while a decline sends approval_response=0 with no period.
                lstParams.add(new FormDataModel("request_id", data.request_id));
                lstParams.add(new FormDataModel("approval_response", "" + approval_response));
                if (approval_response==BED_TIME_ACCEPT){
                    lstParams.add(new FormDataModel("period", period));
                }

                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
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

                // A reply that is not JSON throws at the parse below, and the catch block then
                // reports a timeout.
                strResponse = okHttpHelper.execute();
                JSONObject jsonObj = new JSONObject(strResponse);
                // Loading ends as soon as a JSON reply is parsed, before its status is examined.
                MessageProgress.endLoading(thisActivity);
                if (jsonObj.has("status")){
                    status = jsonObj.getString("status");
                    if(jsonObj.has("message")){
                        message = jsonObj.getString("message");
                    }
                    // On "ok" the cache is updated on its own executor while the UI thread pops
                    // this screen and shows the result. Example: accept with period "60" gives
                    // "Bedtime extension shall be for 60 minutes"; a decline gives the
                    // no-extension text.
                    if(status.equals("ok")){
                        ExecutorService exe1 = Executors.newSingleThreadExecutor();
                        exe1.submit(new NotificationListOfflineDataTask());
                        exe1.shutdown();
                        String alertMsg = "No Bedtime extension for today";
                        if(approval_response==BED_TIME_ACCEPT){
                            alertMsg = "Bedtime extension shall be for " + period + " minutes";
                        }
                        // A final copy is needed because alertMsg is reassigned, and the anonymous
                        // Runnable can capture only effectively final locals.
                        String finalAlertMsg = alertMsg;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.getFragmentManager().popBackStack();
                                DialogHandler appdialog = new DialogHandler();
                                appdialog.Confirm(thisActivity, "",
                                        finalAlertMsg,
                                        thisActivity.getResources().getString(R.string.ok), "",
                                        aproc(),
                                        bproc());
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any other status shows the server's message after passing it
                                // through Utilities.checkForTokenInvalidMsg.
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else{
                    // A reply without a status gets a toast and leaves the screen open.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, "status not found.");
                        }
                    });
                }
            }
            catch (Exception e){
                // Any failure, including network errors and bad JSON, ends the loading message on
                // the UI thread and shows the timed-out toast.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Removes the answered request from the cached pending-notifications reply in
     * tbl_OfflineCache, whose row is keyed by the pending_notifications_api string.
     * JSONArray.remove, used below, exists only from API 19 (KitKat), which is what this
     * annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";
        @Override
        public void run() {
            try{
                String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor = dbConnect.getWritableDatabase().rawQuery("select * from " + "tbl_OfflineCache where unique_id = '" + unique_id + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
                // No cached row, a reply without status, a status other than "ok", or a missing
                // data array each end the task with the cache unchanged.
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    return;
                }
                cursor.moveToNext();
                strResponse = cursor.getString(cursor.getColumnIndex("data"));
                cursor.close();
                JSONObject jsonObj = new JSONObject(strResponse);
                if(!jsonObj.has("status")){
                    return;
                }
                String status = jsonObj.getString("status");
                if(!status.equals("ok")){
                    return;
                }
                String key;
                if(!jsonObj.has("data")){
                    return;
                }
                // data is an array of groups, each holding a key and a value array of requests.
                // Only groups whose key equals the request's type are scanned.
                JSONArray inner_map_data = jsonObj.getJSONArray("data");
                for(int i=0;i<inner_map_data.length();i++){
                    JSONObject obj = inner_map_data.getJSONObject(i);
                    if(obj.has("key")){
                        key = obj.getString("key");
                        if(key.equals(data.type)){
                            // A malformed entry list only ends the scan of this key
                            try {
                                JSONArray jArr = obj.getJSONArray("value");
                                for(int j=0; j<jArr.length(); j++){
                                    JSONObject jo = jArr.getJSONObject(j);
                                    String request_id = jo.getString("request_id");
                                    if(request_id.equals(data.request_id)){
                                        // getJSONArray returns the array held inside jsonObj, so
                                        // removing from jArr also changes jsonObj, which is then
                                        // written back whole.
                                        jArr.remove(j);
                                        ContentValues values = new ContentValues();
                                        values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                        values.put("data", ""+jsonObj);
                                        // insert_time records when this copy of the reply was
                                        // written.
                                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                        try {
                                            dbConnect.getWritableDatabase().beginTransaction();
                                            // With CONFLICT_REPLACE, a row that clashes on a
                                            // unique constraint is deleted and this one is
                                            // inserted, rather than the insert failing.
                                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                                            dbConnect.getWritableDatabase().endTransaction();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }catch (Exception e){
                // Errors outside the inner scan are printed and end the task.
                e.printStackTrace();
            }
        }
    }
}
