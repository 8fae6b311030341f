/*
 * Shows a pending request from a user to add a website to the homework URL list, and lets the
 * viewer accept or decline it. The request bean arrives in the fragment arguments, and init fills
 * the description text, site preview, requester photo and rank from it. Tapping allow or block
 * queues four tasks on one single-thread executor, so they run in this order: start the loading
 * indicator, make the PUT call in HomeworkUrlAddRequest, run a NotificationListDbInsertTask, then
 * end the loading indicator. A successful call also prunes the handled request from the offline
 * notification cache, closes the fragment and shows a confirmation dialog. The host activity must
 * be castable to both HomeActivity and ParentActivity, since its dbConnect, frmBottomBar and
 * picasso are used directly.
 */
package com.fenlalin.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.activities.ParentActivity;
import com.fenlalin.datamodels.notificationlist.PendingHomeworkUrlAddRequestBean;
import com.fenlalin.tasks.NotificationListDbInsertTask;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the request bean, the database handle taken from the host and the inflated view. The
 * background Runnables below are inner classes, so they read these fields, notably data, from
 * whatever thread runs them.
 */
public class HomeWorkUrlAddRequestFragment extends Fragment {
    /**
     * Inflated once and kept, so a later onCreateView returns the same view hierarchy instead of
     * inflating again.
     */
    View v;
    DatabaseConnection dbConnect;
    Activity thisActivity;
    PendingHomeworkUrlAddRequestBean data;
    Unbinder unbinder;

    /**
     * Bound by ButterKnife in onCreateView, so these are valid only after that bind call; init
     * uses them right afterwards.
     */
    @BindView(R.id.frmBackArrow)          FrameLayout frmBackArrow;
    @BindView(R.id.imgAllowAccess)        ImageView imgAllowAccess;
    @BindView(R.id.imgBlockAccess)        ImageView imgBlockAccess;
    @BindView(R.id.lblFenlalinRank)        TextView lblFenlalinRank;
    @BindView(R.id.imgSiteAccessUser)     ImageView imgSiteAccessUser;
    @BindView(R.id.imgSitePreview)        ImageView imgSitePreview;
    @BindView(R.id.lblDescMsg)            TextView lblDescMsg;
    @BindView(R.id.lblTitle)              TextView lblTitle;
    Resources res;

    /**
     * Sent as the approval_response form value: 0 declines the request and 1 accepts it.
     */
    static final int HOMEWORK_URL_ADD_REQUEST_DECLINE = 0;
    static final int HOMEWORK_URL_ADD_REQUEST_ACCEPT  = 1;
    /**
     * Set each time the view is created and later passed to Utilities.canEnableBackPress with the
     * click time, so back navigation can be gated by how long the screen has been open.
     */
    long fragment_enter_time = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The cast requires the host to be a HomeActivity. dbConnect is shared with userImage and
        // with the offline cache task.
        dbConnect = ((HomeActivity)thisActivity).dbConnect;

        //Reuse the view if it was already inflated
        fragment_enter_time = System.currentTimeMillis();
        if(v == null) {
            v = inflater.inflate(R.layout.fragment_site_access_request, container, false);
        }

        // Binding runs on every call, even when v was reused, so the field references always point
        // into the current view before init attaches listeners again.
        unbinder = butterknife.ButterKnife.bind(this,v);
        // Status and navigation bar colours are changed only on API 23 and above; on older
        // versions the window keeps its existing bar colours.
        if (Build.VERSION.SDK_INT >= 23) { // Check to handle older Android versions
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);
        return v;
    }

    /**
     * Hides the host's bottom bar each time the fragment resumes; nothing in this class makes it
     * visible again.
     */
    @Override
    public void onResume() {
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Each clickable view gets its own OnClick instance, but the instances share no state, and the
     * handler dispatches by view id.
     */
    void init(View v){
        frmBackArrow.setOnClickListener(new OnClick());
        imgAllowAccess.setOnClickListener(new OnClick());
        imgBlockAccess.setOnClickListener(new OnClick());
        lblTitle.setText(thisActivity.getResources().getString(R.string.homework_website));

        // The root view must be focusable and focused to receive key events, which is how the
        // hardware back key is caught here.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Back is handled on ACTION_DOWN only and routed through
                // frmBackArrow.performClick, so it passes the same canEnableBackPress check as the
                // on-screen arrow. Returning true consumes the press, while the matching ACTION_UP
                // falls through and returns false.
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        } );

        // The rest of init and alterTextHomeWorkUrlDesc read data without checking it, so the
        // arguments must carry the bean under the "data" key.
        if(getArguments() != null && getArguments().containsKey("data")){
            data = (PendingHomeworkUrlAddRequestBean)getArguments().getSerializable("data");
        }

        alterTextHomeWorkUrlDesc();

        Utilities.logE("data.image: " + data.image);
        // Uses the host's Picasso instance: the placeholder shows while data.image loads, and the
        // error drawable replaces it if the load fails.
        Picasso picasso = ((ParentActivity) thisActivity).picasso;
        picasso.with(thisActivity.getApplicationContext())
                .load(data.image)
                .error(R.drawable.image_not_available_fenlalin)
                .placeholder(R.drawable.image_loading_fenlalin)
                .into(imgSitePreview);

        // The guest image is set first, so it stays visible while Glide loads, or when userImage
        // finds no row or an empty profile_picture.
        imgSiteAccessUser.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));
        userImage(data.user_id, imgSiteAccessUser);
        // The rank value is appended to the localized label text after three spaces.
        lblFenlalinRank.setText(thisActivity.getResources().getString(R.string.fenlalin_rank) + "   " + data.fenlalin_rank);
    }

    /**
     * Builds one styled string from three parts and sets it on lblDescMsg: the requester name in
     * grey, the URL in link blue and clickable, and the tail in grey, all in the Avenir Next
     * regular typeface.
     */
    private void alterTextHomeWorkUrlDesc() {
        //**********-Start-**********Making different font-style & color for specific text**********-Start-**********
        Typeface font_avenir_next_regular = Utilities.getTypeFace(thisActivity, "fonts/avenir_next_regular.ttf");

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // An empty name is replaced in the bean itself, so the decline confirmation in
        // HomeworkUrlAddRequest also shows "Unknown user".
        if(data.user_name.equals("")){
            data.user_name = "Unknown user";
        }
        String text1 = data.user_name + " requested to add";
        String text2 = "\n" + data.url;
        String text3 = " to homework URL list";

        // Span offsets come from the part lengths. For example, name "Ann" and url "a.com" give
        // text1 "Ann requested to add" (20 chars) and text2 "\na.com" (6 chars). Grey then covers
        // 0 to 20, blue and the click span cover 20 to 26, and grey runs again from 26 to the end.
        String total_text = text1 + text2 + text3;
        final int fenlalin_grey = Utilities.getColor(thisActivity, R.color.fenlalin_grey);
        final int fenlalin_link_blue = Utilities.getColor(thisActivity, R.color.fenlalin_link_blue);

        SpannableString ss = new SpannableString(total_text);
        // The typeface span covers the whole text, and EXCLUSIVE_INCLUSIVE lets text inserted at
        // the end inherit it.
        ss.setSpan(new Utilities.CustomTypefaceSpan("", font_avenir_next_regular), 0, total_text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(fenlalin_grey), 0, text1.length(), 0);
        ss.setSpan(new ForegroundColorSpan(fenlalin_link_blue), text1.length(), text1.length()+text2.length(), 0);
        ss.setSpan(new ForegroundColorSpan(fenlalin_grey), text1.length()+text2.length(), total_text.length(), 0);

        // Declared as a local class so it can capture data and the final colour ints.
        class SiteClickableSpan extends ClickableSpan {
            @Override
            public void onClick(View view) {
                String url = data.url;
                if (!data.url.startsWith("http://") && !data.url.startsWith("https://")) {
                    url = "http://" + data.url;
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setColor(fenlalin_link_blue);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        // The click span covers text2 including its leading newline, matching the blue colour span
        // exactly.
        ss.setSpan(new SiteClickableSpan(), text1.length(), text1.length()+text2.length(), 0);

        builder.append(ss);

        lblDescMsg.setText(builder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what delivers taps to ClickableSpan; without it the URL would be
        // coloured but not clickable. The transparent highlight colour hides the selection flash
        // on tap.
        lblDescMsg.setMovementMethod(LinkMovementMethod.getInstance());
        lblDescMsg.setHighlightColor(Utilities.getColor(thisActivity, R.color.transparent));
        //**********-End-**********Making different font-style & color for specific text**********-End-**********
    }

    /**
     * Looks up the user's row in tbl_UserList by user_id with a bound parameter. When its
     * profile_picture is non-empty, Glide loads that URL into imgUserImage with a circular crop.
     * Only the first matching row is read, and any exception is printed while the view keeps the
     * guest image set by init.
     */
    void userImage(String userId, final ImageView imgUserImage){
        String profile_picture = "";
        DatabaseConnection dbConnect = ((HomeActivity)thisActivity).dbConnect;
        String tblUserList="tbl_UserList", condition="", select = "*";
        condition="user_id = ?";
        try{
            // The read is wrapped in a transaction on the writable database, and the cursor is
            // used after that transaction has ended.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c = dbConnect.getWritableDatabase().rawQuery("select "+select+" from "+tblUserList+" where "+condition, new String[]{String.valueOf(userId)});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            if(c.getCount() > 0){
                c.moveToNext();
                profile_picture = c.getString(c.getColumnIndex("profile_picture"));
                if(profile_picture.length() > 0){
                    Glide.
                            with(thisActivity).
                            load(profile_picture).
                            listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // On a failed load the guest image is restored. Returning
                                    // true keeps it, so Glide does not clear the view on failure.
                                    imgUserImage.setImageResource(R.drawable.guest);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            }).
                            apply(new RequestOptions().circleCrop()).
                            into(imgUserImage);
                }
            }
            c.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a do-nothing Runnable. This and bproc are the two callbacks handed to
     * DialogHandler.Confirm, so whichever one the dialog runs has no further effect.
     */
    public Runnable aproc() {
        return new Runnable() {
            public void run(){

            }
        };
    }

    public Runnable bproc() {
        return new Runnable() {
            public void run(){

            }
        };
    }

    /**
     * Removes the handled request from the cached pending-notifications JSON in tbl_OfflineCache,
     * so the offline list no longer shows it. The cache row is keyed by the
     * pending_notifications_api string. Inside its "data" array, the entry whose "key" equals
     * data.type holds a "value" array of requests, and entries whose request_id matches
     * data.request_id are removed. JSONArray.remove(int) needs API 19, which the KITKAT annotation
     * marks.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable{
        String strResponse = "";
        @Override
        public void run() {
            try {
                //**********-Start-**********Getting Data from offline cache**********-Start-**********
                String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);
                String selectQuery;
                // unique_id comes from a string resource and is concatenated into the SQL text
                // rather than bound as a parameter.
                selectQuery = "select * from tbl_OfflineCache where unique_id = '" + unique_id + "'";
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c;
                c = dbConnect.getWritableDatabase().rawQuery(selectQuery, null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
                if(c.getCount() > 0){
                    c.moveToNext();
                    String str2;
                    strResponse = c.getString(c.getColumnIndex("data"));
                    JSONObject jsonObj = new JSONObject(strResponse);
                    // Nothing is changed unless the cached body has status "ok" and a "data"
                    // array; any other shape falls through to closing the cursor.
                    if(jsonObj.has("status")){
                        str2 = jsonObj.getString("status");
                        if(str2.equals("ok")){
                            if(jsonObj.has("data")) {
                                JSONArray jsonArray = jsonObj.getJSONArray("data");
                                for (int i=0; i<jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if(jsonObject.has("key")) {
                                        String data_type = jsonObject.getString("key");
                                        if(data_type.equals(data.type)){
                                            try {
                                                JSONArray array = jsonObject.getJSONArray("value");

                                                for (int l=0; l<array.length(); l++) {

                                                    JSONObject jsonObject_data = array.getJSONObject(l);
                                                    if(jsonObject_data.getString("request_id").equals(data.request_id)){
                                                        // array is the live nested array inside jsonObj, so
                                                        // removing from it changes jsonObj, and the whole
                                                        // updated object is then written back.
                                                        array.remove(l);

                                                        ContentValues values = new ContentValues();
                                                        values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                                        values.put("data", "" + jsonObj);
                                                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                                        //Insert into database
                                                        try {
                                                            dbConnect.getWritableDatabase().beginTransaction();
                                                            // CONFLICT_REPLACE replaces a conflicting row rather
                                                            // than failing, and the write refreshes insert_time
                                                            // to the current time.
                                                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                            dbConnect.getWritableDatabase().endTransaction();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }// for(int i=0; i<jsonArray.length(); i++)
                            }// if(jsonObj.has("data"))
                        }// if(status.equals("ok"))
                    }// if(jsonObj.has("status"))
                }//if(c.getCount() > 0)
                c.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the accept or decline decision to the server and reports the result. It runs on the
     * click's executor thread, so all view, dialog and toast work is posted with runOnUiThread.
     */
    class HomeworkUrlAddRequest implements Runnable{
        int approval_response = 0;
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String mobile_device_token = "";
        String device_scope = "";

        /**
         * approval_response is expected to be one of the two HOMEWORK_URL_ADD_REQUEST constants,
         * since it is sent as-is and compared against the accept value.
         */
        HomeworkUrlAddRequest(int approval_response, String device_scope){
            this.approval_response = approval_response;
            this.device_scope = device_scope;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.home_work_url_add_request_api);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // The form carries only the request id and the decision as "0" or "1"; the token
                // and device id travel as headers read from ApplicationPreferences.
                lstParams.add(new FormDataModel("request_id", data.request_id));
                lstParams.add(new FormDataModel("approval_response", ""+approval_response));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Connect, write and read timeouts are each set to 15 in OkHttpHelper's units. A
                // timeout surfaces as an exception and reaches the catch block below.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();

                // A body that is not JSON throws here and is reported as the timed-out toast by
                // the catch block.
                JSONObject jsonObj = new JSONObject(strResponse);
                if(jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if(jsonObj.has("message")){
                        message = jsonObj.getString("message");
                    }
                    // Status "ok" prunes the cache, closes the screen and confirms. Any other
                    // status shows the server message, and a response with no status shows a
                    // generic failure toast.
                    if (status.equals("ok")) {
                        // Cache pruning runs on its own executor, so it is not ordered relative to
                        // the NotificationListDbInsertTask and endLoading tasks still queued
                        // behind this one.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new NotificationListOfflineDataTask());
                        exe.shutdown();

                        final String alertMsg;
                        // Any value other than HOMEWORK_URL_ADD_REQUEST_ACCEPT is treated as a
                        // decline.
                        if(approval_response == HOMEWORK_URL_ADD_REQUEST_ACCEPT){
                            alertMsg = "Site added to Whitelist";
                        }else{
                            alertMsg = "Site Declined for " + data.user_name;
                        }
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Pops this fragment before showing the confirmation, so the
                                // dialog appears over the previous screen.
                                thisActivity.getFragmentManager().popBackStack();
                                DialogHandler appdialog = new DialogHandler();
                                appdialog.Confirm(thisActivity,
                                        "",
                                        alertMsg,
                                        thisActivity.getResources().getString(R.string.ok),
                                        "",
                                        aproc(), bproc());
                            }
                        });
                    }else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server message is passed through checkForTokenInvalidMsg
                                // before it is shown.
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                }else{
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Utilities.showToast(thisActivity, "HomeworkUrlAddRequest api failed. Please try again");
                        }
                    });
                }
            }catch(Exception e){
                e.printStackTrace();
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
     * Handles clicks for the back arrow, allow and block views, distinguished by view id.
     */
    class OnClick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // A single-thread executor per click runs submitted tasks one after another in
            // submission order, so endLoading waits until both the API call and the list refresh
            // have finished.
            final ExecutorService exe = Executors.newSingleThreadExecutor();

            switch (view.getId()){
                case R.id.frmBackArrow:
                    // Pops the fragment only when canEnableBackPress accepts the time elapsed
                    // since fragment_enter_time; otherwise the press is ignored.
                    boolean isCallSuper = Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis());
                    if (isCallSuper) {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;

                case R.id.imgAllowAccess:
                    // Without connectivity the request is never sent, and only an alert is shown.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    } else {
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, "Adding Site to Whitelist");
                            }
                        });
                        exe.submit(new HomeworkUrlAddRequest(HOMEWORK_URL_ADD_REQUEST_ACCEPT, ""));
                        // Runs after the API call has finished, whatever its outcome, because the
                        // executor has one thread.
                        exe.submit( new NotificationListDbInsertTask(thisActivity, dbConnect));
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        // shutdown refuses new submissions but lets the four queued tasks finish.
                        exe.shutdown();
                    }
                    break;

                case R.id.imgBlockAccess:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    } else {
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, "Declining homework url add request");
                            }
                        });
                        // Follows the same sequence as allow, with the decline value 0 and its own
                        // loading text.
                        exe.submit(new HomeworkUrlAddRequest(HOMEWORK_URL_ADD_REQUEST_DECLINE, ""));
                        exe.submit( new NotificationListDbInsertTask(thisActivity, dbConnect));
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
}
