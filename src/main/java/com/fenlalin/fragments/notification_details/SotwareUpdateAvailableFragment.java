/*
 * Shows a software-update notification passed in the fragment arguments and styles the screen by
 * its release priority. It offers three actions: confirm the update now, install it tonight, or
 * open the release notes. Each action runs on a new single-thread executor in three steps, in
 * order: start the loading indicator, run a network task, end the indicator. A successful
 * confirmation removes the matching entry from the cached pending-notifications JSON in the host
 * activity's SQLite database, then shows a dialog whose OK pops this screen. A successful
 * release-notes fetch pushes a ReleaseNotesFragment that receives the raw response.
 */
package com.fenlalin.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.datamodels.notificationlist.FwUpdateConfirmationNotificationBean;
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
 * Works only inside HomeActivity, because onCreateView casts the activity to borrow its database
 * connection and later its bottom bar.
 */
public class SotwareUpdateAvailableFragment extends Fragment {
    //inbuilt
    View v;
    Activity thisActivity;
    /**
     * Milliseconds at the last onCreateView; the back-arrow handler passes it to
     * Utilities.canEnableBackPress together with the click time.
     */
    long fragment_enter_time=0;
    Resources res;
    Unbinder unbinder;
    /**
     * Borrowed from HomeActivity rather than opened here, and used from a worker thread by
     * NotificationListOfflineDataTask.
     */
    DatabaseConnection dbConnect;
    /**
     * Filled in init from the "data" argument; it stays null if the argument is missing, and the
     * styling code and both network tasks read its fields.
     */
    FwUpdateConfirmationNotificationBean data;

    //bindviews
    @BindView(R.id.frmBackArrow)    FrameLayout frmBackArrow;
    @BindView(R.id.lblUpdateMessage) TextView lblUpdateMessage;
    @BindView(R.id.lblOk) TextView lblOk;
    @BindView(R.id.lblInstallToNight) TextView lblInstallToNight;
    @BindView(R.id.lblReleasenotes) TextView lblReleasenotes;
    @BindView(R.id.lblSubtitle) TextView lblSubtitle;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The activity, its resources and its dbConnect are captured again on every view creation.
        thisActivity = getActivity();
        res=thisActivity.getResources();
        dbConnect=((HomeActivity)thisActivity).dbConnect;
        // Reset whenever the view is built, so the back-arrow time check measures from the latest
        // creation.
        fragment_enter_time=System.currentTimeMillis();
        // The inflated view is kept in v and reused if the view is recreated; binding and init
        // still run again on it each time.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_software_update_available, container, false);
        }

        unbinder = ButterKnife.bind(this, v);
        // Bar colours are applied only on API 23 and above; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must
        // be set for the window to draw the given colours.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            window. addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // Must follow ButterKnife.bind, since init uses the bound views.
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

    /**
     * One listener instance per view. Each click makes its own executor, so the three steps queued
     * for a click run strictly one after another on one thread.
     */
    class OnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Because every click gets a new executor, two quick clicks produce two independent
            // queues that can run at the same time.
            ExecutorService exe=  Executors.newSingleThreadExecutor();
            switch (v.getId()){
                case R.id.frmBackArrow:
                    // The pop happens only when canEnableBackPress accepts the time elapsed since
                    // fragment_enter_time.
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())) {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.lblOk:
                    // Without connectivity only an alert appears, and no task is queued.
                    if(!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    } else {
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity,"Loading");
                            }
                        });
                        // The OK button sends approval code 5.
                        exe.submit(new ConfirmFirmwareUpdateTask(data,5));
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        // shutdown does not wait or cancel; the queued steps still run in order,
                        // and the thread ends after the last one.
                        exe.shutdown();
                    }
                    break;
                case R.id.lblInstallToNight:
                    if(!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    } else {
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity,"Loading");
                            }
                        });
                        // Install tonight sends approval code 1; apart from that code, this branch
                        // matches the OK branch.
                        exe.submit(new ConfirmFirmwareUpdateTask(data,1));
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        exe.shutdown();
                    }
                    break;
                case R.id.lblReleasenotes:
                    if(!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    } else {
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity,"Loading");
                            }
                        });
                        // endLoading runs as soon as the fetch returns, which can be before the
                        // UI-thread navigation the task posts.
                        exe.submit(new GetReleaseNotesTask(data));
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

    void init(View v) {
        frmBackArrow.setOnClickListener(new OnClick());
        lblOk.setOnClickListener(new OnClick());
        lblInstallToNight.setOnClickListener(new OnClick());
        lblReleasenotes.setOnClickListener(new OnClick());

        // This hides the back arrow, and the key listener below swallows Back, so this screen
        // offers no back control; the success dialog's aproc is what pops it.
        frmBackArrow.setVisibility(View.GONE);

        // data is replaced only when the "data" key exists; otherwise it keeps its previous value,
        // which is null on first creation.
        if(getArguments()!=null && getArguments().containsKey("data"))
            data=(FwUpdateConfirmationNotificationBean) getArguments().getSerializable("data");

        // Any exception while styling is swallowed, including one from a null data or
        // release_priority, and the layout's default texts and backgrounds remain.
        try {
             // The match is exact and case-sensitive. For "urgent", the subtitle and message
             // switch to the urgent text, OK gets the medium font and orange rounded border, and
             // install tonight turns transparent. Any other value moves that emphasis to install
             // tonight and makes OK transparent.
             if(data.release_priority.equals("urgent")) {
                  lblSubtitle.setText("Urgent software update required");
                  lblUpdateMessage.setText(thisActivity.getResources().
                          getString(R.string.software_update_available_content_urgent));

                  Typeface font_avenir_next_regular = Utilities.
                                                      getTypeFace(thisActivity, "fonts/avenir_next_medium.ttf");

                  lblOk.setPadding(0, 0, 0, 0);
                  lblOk.setTypeface(font_avenir_next_regular);
                  lblOk.setBackground(thisActivity.getResources().
                          getDrawable(R.drawable.border_fenlalin_orange_rect_light_round_corner));


                  lblInstallToNight.setBackground(thisActivity.getResources().
                             getDrawable(android.R.color.transparent));

             } else {
                  lblUpdateMessage.setText(thisActivity.getResources().
                          getString(R.string.software_update_available_content));

                  Typeface font_avenir_next_regular = Utilities.
                                                      getTypeFace(thisActivity, "fonts/avenir_next_medium.ttf");

                  lblInstallToNight.setPadding(0, 0, 0, 0);
                  lblInstallToNight.setTypeface(font_avenir_next_regular);
                  lblInstallToNight.setBackground(thisActivity.getResources().
                    getDrawable(R.drawable.border_fenlalin_orange_rect_light_round_corner));

                    lblOk.setBackground(thisActivity.getResources().
                    getDrawable(android.R.color.transparent));
             }

        } catch (Exception e1) {

        }

        // The root view must be focusable and focused to receive the key events handled below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Back key-down is consumed by returning true while this view holds focus; every
                // other key, and the key-up event, passes on.
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {
                        return true;
                    }
                }
                return false;
            }
        } );

        // The underline spans the whole current label text, from index 0 to its length, whatever
        // text the layout set.
        SpannableString spannableStringObject = new SpannableString(lblReleasenotes.getText());
        spannableStringObject.setSpan(new UnderlineSpan(),0,spannableStringObject.length(),0);
        lblReleasenotes.setText(spannableStringObject);
    }

    /**
     * Used as the success dialog's positive action; it pops this fragment off the activity's back
     * stack.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Used as the dialog's second action and does nothing.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Sends the user's approval for the update request, then reports the result on the UI thread.
     */
    class ConfirmFirmwareUpdateTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        /**
         * The constructor always overwrites this default.
         */
        int approval_response=1;
        FwUpdateConfirmationNotificationBean fwUpdateConfirmationNotificationBean;

        ConfirmFirmwareUpdateTask(FwUpdateConfirmationNotificationBean fwUpdateConfirmationNotificationBean,int approval_response) {
            this.fwUpdateConfirmationNotificationBean=fwUpdateConfirmationNotificationBean;
            this.approval_response=approval_response;
        }
        @Override
        public void run() {
            try {
                final String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                  api_command = thisActivity.getResources().getString(R.string.fw_update_conformation_api);


                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // request_id is preferred; an empty request_id falls back to _id. For example,
                // request_id "" and _id "abc" send request_id=abc. A null request_id throws and
                // ends in the timed-out toast.
                String str_id=fwUpdateConfirmationNotificationBean.request_id;
                if (str_id.length()==0)
                    str_id=fwUpdateConfirmationNotificationBean._id;

                lstParams.add(new FormDataModel("request_id", str_id));
                // The int becomes text by concatenation, so 5 is sent as "5".
                lstParams.add(new FormDataModel("approval_response",""+approval_response));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();

                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // The same value, 15, is used for the connect, write and read timeouts.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                // The URL is server base + command + "/" + device id; the device id is also sent
                // as a header.
                okHttpHelper.setApiUrl(api_url + api_command+"/"+ApplicationPreferences.getDeviceID(thisActivity));
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                // execute blocks on this executor thread, which is why all UI work below is posted
                // with runOnUiThread.
                strResponse = okHttpHelper.execute();

                // A response that is not a JSON object throws here and lands in the catch, which
                // shows the request-timed-out toast.
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }

                    // Only exactly "ok" counts as success. Any other status shows the server
                    // message through checkForTokenInvalidMsg, and a response without a status
                    // shows the failure toast.
                    if (status.equals("ok") == true) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cache cleanup gets its own executor so its database work
                                // stays off the UI thread while the dialog is shown.
                                ExecutorService exe=  Executors.newSingleThreadExecutor();
                                  exe.submit(new NotificationListOfflineDataTask());
                                  exe.shutdown();

                                try {
                                    DialogHandler appdialog = new DialogHandler();

                                    // The dialog has an empty title and an empty second-button
                                    // label; OK runs aproc, which leaves this screen.
                                    appdialog.Confirm(thisActivity,
                                            "",
                                            "Firmware update request sent successfully.",
                                            thisActivity.getResources().getString(R.string.ok),
                                            "",
                                            aproc(),
                                            bproc());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity,Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                }else {
                    thisActivity. runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, "Firmware update failed. Please try again");
                        }
                    });
                }
            } catch (final Exception e1) {
                // Every exception in run, including network, parse and null-field errors, is
                // reported as the request-timed-out message.
                e1.printStackTrace();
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
     * JSONArray.remove exists only from API 19 (KitKat), hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";

        @Override
        public void run() {
            try {
                // The pending-notifications API string doubles as the cache row key in
                // tbl_OfflineCache.
                String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);
                Cursor c;
                dbConnect.getWritableDatabase().beginTransaction();
                c=dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
                // Only the first matching row is read. With no row, the cursor is closed and the
                // task ends silently.
                if (c.getCount() > 0) {
                    c.moveToNext();
                    strResponse = c.getString(c.getColumnIndex("data"));
                    c.close();
                } else {
                    //offline has no data
                    c.close();
                    return;
                }

                JSONObject jsonObj = new JSONObject(strResponse);
                // A cached body without a status, or with a status other than "ok", ends the task
                // without changes.
                if (!jsonObj.has("status"))
                    return;

                String status = jsonObj.getString("status");
                if (status.equals("ok") == false)
                    return;

                //Parse API Response
                if (status.equals("ok") == true) {
                    if(jsonObj.has("data")) {
                        JSONArray jsonData= jsonObj.getJSONArray("data");
                        for(int i=0;i<jsonData.length();i++) {
                            JSONObject tempJsonObj =jsonData.getJSONObject(i);
                            if(tempJsonObj.has("key")) {
                                String type =tempJsonObj.getString("key");
                                // Only the group whose key equals the notification's type is
                                // searched; other groups stay untouched.
                                if(type.equals(data.type)) {

                                    JSONArray jsonArray =tempJsonObj.getJSONArray("value");
                                    for(int pos = 0; pos < jsonArray.length(); pos++) {

                                        JSONObject jsonObject = jsonArray.getJSONObject(pos);

                                        // This uses the same request_id-or-_id rule as the confirm
                                        // task, so both sides compare the same id.
                                        String str_reqId=data.request_id;
                                        if (str_reqId.length()==0)
                                            str_reqId=data._id;

                                        // Each entry's id is its request_id, falling back to _id
                                        // when request_id is missing or empty. If neither exists,
                                        // existingid stays "".
                                        String existingid="";
                                        try {
                                            existingid = jsonObject.getString("request_id");
                                        } catch (Exception e) {

                                        }

                                        try {
                                            if (existingid.equals("")) {
                                                existingid = jsonObject.getString("_id");
                                            }
                                        } catch (Exception e) {
                                        }

                                        // The entry is removed in place. Because jsonArray is
                                        // nested inside jsonObj, the stored text is the whole
                                        // cached response minus that entry; for example, a value
                                        // array [A, B, C] with B matching is saved as [A, C].
                                        if (existingid.equals(str_reqId)) {
                                            // drop the handled notification and store the updated cache
                                            jsonArray.remove(pos);
                                            ContentValues values = new ContentValues();
                                            values.put("unique_id",
                                                    thisActivity.getResources().getString(R.string.pending_notifications_api));
                                            // Concatenation uses the JSONObject's toString
                                            // serialization.
                                            values.put("data","" + jsonObj);
                                            // Records the rewrite time in milliseconds, stored as
                                            // text.
                                            values.put("insert_time",String.valueOf(System.currentTimeMillis()));

                                            try {
                                                dbConnect.getWritableDatabase().beginTransaction();
                                                // With CONFLICT_REPLACE, a row that clashes on a
                                                // unique constraint is replaced instead of failing
                                                // the insert.
                                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                dbConnect.getWritableDatabase().endTransaction();
                                            } catch (Exception xs) {
                                                xs.printStackTrace();
                                            }
                                        }
                                    }
                                }

                            }
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the details for the notification's release version and opens them in
     * ReleaseNotesFragment.
     */
    class GetReleaseNotesTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        FwUpdateConfirmationNotificationBean fwUpdateConfirmationNotificationBean;

        GetReleaseNotesTask(FwUpdateConfirmationNotificationBean fwUpdateConfirmationNotificationBean) {
            this.fwUpdateConfirmationNotificationBean=fwUpdateConfirmationNotificationBean;
        }
        @Override
        public void run() {
            try {
                final String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                  api_command = thisActivity.getResources().getString(R.string.releases_get_fw_version_details);
                  // The version is appended directly to the command with no separator added here.
                  api_command+=fwUpdateConfirmationNotificationBean.release_version;


                // The GET request carries no form parameters; only the headers below are sent.
                ArrayList<FormDataModel> lstParams = new ArrayList<>();


                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();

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
                okHttpHelper.setMethod("get");

                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }

                    // On "ok", the full response text, not a parsed field, is handed to
                    // ReleaseNotesFragment as "release_changes".
                    if (status.equals("ok") == true) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                  try {
                                     Bundle b = new Bundle();
                                      b.putString("release_changes", strResponse);

                                      // getFragmentManager can return null if this fragment is
                                      // detached by then; the resulting exception is caught and
                                      // shown as the timed-out toast.
                                      FragmentTransaction transaction =
                                      getFragmentManager().beginTransaction();
                                      ReleaseNotesFragment releaseNotesFragment =
                                      new ReleaseNotesFragment();
                                      releaseNotesFragment.setArguments(b);

                                      // The four animators apply, in order, to enter, exit,
                                      // pop-enter and pop-exit.
                                      transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);

                                      // Replaces the content of frmRoot, and addToBackStack lets
                                      // Back return here from the release notes.
                                      transaction.replace(R.id.frmRoot, releaseNotesFragment, "ReleaseNotesFragment");
                                      transaction.addToBackStack("ReleaseNotesFragment");
                                      transaction.commit();

                                  } catch (Exception e) {
                                      Utilities.
                                      showToast(thisActivity, res.getString(R.string.requestTimedOut));
                                  }


                            }
                        });

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                  // A non-ok status shows the server message, passed through
                                  // checkForTokenInvalidMsg.
                                  Utilities.
                                  showAlert(thisActivity,Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                }else {
                    thisActivity. runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                             // Shown when the response is JSON but has no status field.
                             Utilities.
                             showToast(thisActivity, "Loading Release Notes failed. Please try again");
                        }
                    });
                }
            } catch (final Exception e1) {
                e1.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception, including a non-JSON body or a null release_version, ends
                        // here with the timed-out message.
                        Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }

    }
}
