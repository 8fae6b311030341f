/*
 * Shows a single pending site-access request and sends the parent's allow or decline decision to
 * the server. onCreateView fills the screen from the PendingSiteAccessRequestsBean passed in the
 * "data" argument. Each button runs three steps in order on one background thread: show a loading
 * message, send a PUT request, then hide the loading message. When the server answers "ok", the
 * matching request is also removed from the cached pending-notifications JSON in the local SQLite
 * store. Then a confirmation dialog closes the screen by popping the back stack.
 */
package com.fenlalin.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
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
import com.fenlalin.activities.ParentActivity;
import com.fenlalin.datamodels.notificationlist.PendingSiteAccessRequestsBean;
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

public class SiteAccessRequestFragment extends Fragment {
    /**
     * Set in onCreateView and used by every listener and background task. The host must be a
     * HomeActivity (for dbConnect and frmBottomBar) and a ParentActivity (for picasso), because
     * both casts are unchecked.
     */
    Activity thisActivity;
    Resources res;
    View v;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblDescMsg)
    TextView lblDescMsg;
    @BindView(R.id.imgSitePreview)
    ImageView imgSitePreview;
    @BindView(R.id.lblSiteUrl)
    TextView lblSiteUrl;
    @BindView(R.id.imgAllowAccess)
    ImageView imgAllowAccess;
    @BindView(R.id.imgBlockAccess)
    ImageView imgBlockAccess;
    @BindView(R.id.frmConfirmBar)
    FrameLayout frmConfirmBar;
    @BindView(R.id.lnrAdvanceOptionsBar)
    LinearLayout lnrAdvanceOptionsBar;
    @BindView(R.id.lnrAllowNow)
    LinearLayout lnrAllowNow;
    @BindView(R.id.lnrAllowAlways)
    LinearLayout lnrAllowAlways;
    @BindView(R.id.lblFenlalinRank)
    TextView lblFenlalinRank;
    @BindView(R.id.lnrTop)
    LinearLayout lnrTop;
    @BindView(R.id.imgSiteAccessUser)
    ImageView imgSiteAccessUser;


    Unbinder unbinder;

    /**
     * Reset each time the view is created; Utilities.canEnableBackPress compares it with the click
     * time to decide whether a back press is honoured yet.
     */
    long fragment_enter_time = 0;

    /**
     * These four codes only choose the loading and result text; they are separate from the
     * approval_response value sent to the server. ACCEPT and ALLOW_ALWAYS both send 3 but show
     * different wording.
     */
    static final int SITE_ACCESS_DECLINE = 101;
    static final int SITE_ACCESS_ACCEPT = 102;
    static final int SITE_ACCESS_ALLOW_NOW = 103;
    static final int SITE_ACCESS_ALLOW_ALWAYS = 104;

    /**
     * Shared with the host activity; both the offline-cache update and the user-image lookup open
     * it.
     */
    DatabaseConnection dbConnect;
    /**
     * Filled from the "data" argument in init; read by every later step, including the background
     * tasks, which use its request_id, type and user_name.
     */
    PendingSiteAccessRequestsBean data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();

        res = thisActivity.getResources();

        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        fragment_enter_time = System.currentTimeMillis();

        // The inflated view is kept in a field and reused if onCreateView runs again. ButterKnife
        // is still re-bound and init re-run each time, so listeners are registered again on the
        // same views.
        if (v == null)
            v = inflater.inflate(R.layout.fragment_site_access_request, container, false);

        unbinder = ButterKnife.bind(this, v);

        // On API 23 and later the status and navigation bars are recoloured; the flag is required
        // for setStatusBarColor and setNavigationBarColor to have any effect.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        return v;
    }

    /**
     * Hides the host's bottom bar while this screen is shown; nothing here makes it visible again.
     */
    @Override
    public void onResume() {
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);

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
     * Wires the click listeners and the back key, then fills every view from the request bean; it
     * must run after ButterKnife.bind, since it uses the bound fields.
     */
    void init(View v) {
        frmBackArrow.setOnClickListener(new OnClick());
        imgAllowAccess.setOnClickListener(new OnClick());
        imgAllowAccess.setOnLongClickListener(new OnLongClick());
        imgBlockAccess.setOnClickListener(new OnClick());
        lnrAllowAlways.setOnClickListener(new OnClick());
        lnrAllowNow.setOnClickListener(new OnClick());
        lnrTop.setOnClickListener(new OnClick());

        // The root must be focusable in touch mode and focused, or the key listener below never
        // receives the BACK key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // BACK is routed through the arrow's click handler, so the same
                            // canEnableBackPress guard applies to both.
                            frmBackArrow.performClick();
                            return true;
                    }
                }
                return false;
            }
        });

        if (getArguments() != null && getArguments().containsKey("data")) {
            data = (PendingSiteAccessRequestsBean) getArguments().getSerializable("data");
        }

        // Runs before anything else reads user_name, because it may replace an empty name that
        // later messages also use.
        alterTextSiteAccessDesc();

        // Loads the site preview from web_page_image_id, showing the loading drawable until it
        // arrives and the not-available drawable if loading fails.
        final Picasso picasso = ((ParentActivity) thisActivity).picasso;
        picasso.with(thisActivity.getApplicationContext())
                .load(data.web_page_image_id)
                .error(R.drawable.image_not_available_fenlalin)
                .placeholder(R.drawable.image_loading_fenlalin)
                .into(imgSitePreview);

        // The avatar starts as the guest image, becomes the family image when user_name is exactly
        // "Family", and is replaced by userImage only if a stored profile picture loads.
        imgSiteAccessUser.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));

        if (data.user_name.equals("Family")) {
            imgSiteAccessUser.setImageResource(R.drawable.family);
        }

        userImage(data.user_id, imgSiteAccessUser);

        // The rank is compared as text, so only the exact string "0" shows the unavailable
        // styling; "00" goes to the else branch and parses to 0.
        if (data.fenlalin_rank.equals("0")) {
            lblFenlalinRank.setText("Rank is unavailable");
            Typeface font_avenir_next_regular = Utilities.getTypeFace(thisActivity, "fonts/avenir_next_regular.ttf");
            lblFenlalinRank.setPadding(0, 0, 0, 0);
            lblFenlalinRank.setTypeface(font_avenir_next_regular);
            lblFenlalinRank.setTextColor(thisActivity.getResources().getColor(R.color.settings_text));
            lblFenlalinRank.setBackground(thisActivity.getResources().getDrawable(R.color.transparent));
        } else {
            // Three spaces separate the label from the number, for example "<label>   82".
            lblFenlalinRank.setText(thisActivity.getResources().getString(R.string.fenlalin_rank) + "   " + data.fenlalin_rank);
            try {
                // Worked example: "95" gets the green shape, "82" the orange shape and "40" the
                // default shape. Text that is not a number, such as "n/a", throws here and is
                // swallowed, so the label keeps its text but gets no new background.
                int rank = Integer.parseInt(data.fenlalin_rank);
                if (rank >= 90) {
                    lblFenlalinRank.setBackground(thisActivity.getResources().getDrawable(R.drawable.fenlalin_rank_shape_green));
                } else if (rank >= 75 && rank < 90) {
                    lblFenlalinRank.setBackground(thisActivity.getResources().getDrawable(R.drawable.fenlalin_rank_shape_orange));
                } else {
                    lblFenlalinRank.setBackground(thisActivity.getResources().getDrawable(R.drawable.fenlalin_rank_shape));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the request line and URL. An empty user_name is changed in the bean itself, so ""
     * becomes "Unknown user requested access to" and the later loading and result messages also
     * say "Unknown user".
     */
    private void alterTextSiteAccessDesc() {
        if (data.user_name.equals("")) {
            data.user_name = "Unknown user";
        }
        String strDesc = data.user_name + " requested access to";
        String strSiteUrl = data.url;

        lblDescMsg.setText(strDesc);
        lblSiteUrl.setText(strSiteUrl);
    }

    /**
     * approval_response is the value sent to the server, and message_handler picks the wording. A
     * single-thread executor runs the submitted tasks strictly in order, so the loading message is
     * shown before the request starts and removed only after it finishes.
     */
    void actionSiteAccessAcceptDecline(final int approval_response, final int message_handler) {
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new Runnable() {
            @Override
            public void run() {
                if (message_handler == SITE_ACCESS_ACCEPT)
                    MessageProgress.startLoading(thisActivity, "Approving site for " + data.user_name);
                else if (message_handler == SITE_ACCESS_ALLOW_NOW)
                    MessageProgress.startLoading(thisActivity, "Approving site for " + data.user_name);
                else if (message_handler == SITE_ACCESS_DECLINE)
                    MessageProgress.startLoading(thisActivity, "Declining site for " + data.user_name);
                else if (message_handler == SITE_ACCESS_ALLOW_ALWAYS)
                    MessageProgress.startLoading(thisActivity, "Approving site");
            }
        });

        // The request catches all of its own exceptions, so its run always returns and the
        // endLoading task behind it is always reached.
        exe.submit(new SiteAccessAcceptDeclineRequest(approval_response, message_handler));

        exe.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.endLoading(thisActivity);
            }
        });
        // shutdown stops new submissions but lets the three queued tasks finish; the executor
        // thread ends after the last one.
        exe.shutdown();
    }

    /**
     * Makes the bar visible first so the reveal animation has something to draw.
     */
    void showAdvancedOptions() {
        lnrAdvanceOptionsBar.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(thisActivity, R.anim.scale_reveal_up);
        lnrAdvanceOptionsBar.startAnimation(animation);
    }

    /**
     * Plays the hide animation and sets the bar to GONE in the same call.
     */
    void hideAdvancedOptions() {
        Animation animation = AnimationUtils.loadAnimation(thisActivity, R.anim.scale_hide_down);
        lnrAdvanceOptionsBar.startAnimation(animation);
        lnrAdvanceOptionsBar.setVisibility(View.GONE);
    }

    /**
     * Sends one approve or decline decision and reacts to the reply. It runs on the executor
     * thread and posts every UI change with runOnUiThread.
     */
    class SiteAccessAcceptDeclineRequest implements Runnable {
        /**
         * strResponse, status and message keep the last reply so the UI runnables posted below can
         * read message after run returns.
         */
        String strResponse = "";
        String status = "";
        String message = "";

        int approval_response = 0;
        int message_handler = 0;

        SiteAccessAcceptDeclineRequest(int approval_response, int message_handler) {
            this.approval_response = approval_response;
            this.message_handler = message_handler;
        }

        @Override
        public void run() {
            try {
                // The endpoint is the server base URL resource followed by the command resource,
                // joined with no separator.
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.site_access_requests_api);

                // Form fields: the bean's request_id, plus approval_response turned to text (for
                // example 3 becomes "3").
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("request_id", data.request_id));
                lstParams.add(new FormDataModel("approval_response", "" + approval_response));

                // The auth token and device id come from stored preferences on every call, so a
                // token refreshed elsewhere is picked up.
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));


                // 15 is passed to each timeout setter; a timeout surfaces as an exception and
                // reaches the catch block below.
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);

                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                // The decision is sent as a PUT with form-encoded fields.
                okHttpHelper.setMethod("put");

                // Blocks this background thread until the reply arrives; a reply that is not a
                // JSON object makes the next line throw.
                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);

                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");

                    if (jsonObj.has("message"))
                        this.message = jsonObj.getString("message");

                    // Only "ok" counts as success; any other status pops the screen and shows the
                    // server's message.
                    if (status.equals("ok")) {
                        // The cache update runs on its own executor, so showing the dialog does
                        // not wait for the database work.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new NotificationListOfflineDataTask());
                        exe.shutdown();

                        final String finalAlertMsg;
                        String alertMsg = "";

                        if (message_handler == SITE_ACCESS_ACCEPT)
                            alertMsg = "Site approved for " + data.user_name;
                        else if (message_handler == SITE_ACCESS_ALLOW_NOW)
                            alertMsg = "Site approved for " + data.user_name;
                        else if (message_handler == SITE_ACCESS_DECLINE)
                            alertMsg = "Site declined for " + data.user_name;
                        else if (message_handler == SITE_ACCESS_ALLOW_ALWAYS)
                            alertMsg = "Site approved";

                        finalAlertMsg = alertMsg;

                        // The dialog's OK action is aproc, which closes this screen; the second
                        // button is empty and bproc does nothing.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHandler appdialog = new DialogHandler();
                                appdialog.Confirm(thisActivity, "", finalAlertMsg, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.getFragmentManager().popBackStack();
                                // The server message first goes through checkForTokenInvalidMsg,
                                // which may swap it for different text.
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A reply with no "status" key only shows a toast, and the screen stays open.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, "status not found.");
                        }
                    });
                }

            } catch (final Exception e) {
                // Any failure, including a timeout or unparsable JSON, is logged and reported with
                // the request-timed-out text.
                e.printStackTrace();
                Utilities.logErrors("Site access request api response : " + e.getLocalizedMessage());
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
     * Confirm action: pops this fragment off the back stack, returning to the previous screen.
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
     * No-op action for the dialog's unused second button.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * The TargetApi annotation covers JSONArray.remove, which exists only from API 19.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";

        @Override
        public void run() {
            Cursor c = null;
            try {
                // The cache row key is the pending-notifications API string resource; the same key
                // is used when the row is written back.
                String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);
                JSONArray jsonData;

                dbConnect.getWritableDatabase().beginTransaction();
                c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();

                // Only the first matching cache row is read.
                if (c.getCount() > 0) {
                    c.moveToNext();
                    strResponse = c.getString(c.getColumnIndex("data"));

                    JSONObject jsonObj = new JSONObject(strResponse);

                    if (jsonObj.has("status")) {
                        String status = jsonObj.getString("status");

                        if (status.equals("ok")) {
                            // The cached reply holds a "data" array of groups, each with a "key"
                            // naming the notification type and a "value" array of items of that
                            // type.
                            if (jsonObj.has("data")) {
                                jsonData = jsonObj.getJSONArray("data");

                                for (int i = 0; i < jsonData.length(); i++) {
                                    JSONObject tempJsonObj = jsonData.getJSONObject(i);

                                    if (tempJsonObj.has("key")) {
                                        String type = tempJsonObj.getString("key");

                                        // Only the group whose key equals this request's type is
                                        // searched.
                                        if (type.equals(data.type)) {
                                            // it is site access request notification.
                                            try {
                                                JSONArray jsonArray = tempJsonObj.getJSONArray("value");

                                                for (int j = 0; j < jsonArray.length(); j++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(j);

                                                    // Matching is by request_id text equality; the array
                                                    // is edited in place, and that array belongs to
                                                    // jsonObj.
                                                    if (jsonObject.getString("request_id").equals(data.request_id)) {
                                                        // remove selected object.
                                                        jsonArray.remove(j);

                                                        // The whole edited reply is written back under the
                                                        // same unique_id with a new insert_time.
                                                        // CONFLICT_REPLACE overwrites the existing row
                                                        // instead of adding a second one.
                                                        ContentValues values = new ContentValues();
                                                        values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                                        values.put("data", "" + jsonObj);
                                                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));

                                                        try {
                                                            dbConnect.getWritableDatabase().beginTransaction();
                                                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                            dbConnect.getWritableDatabase().endTransaction();
                                                        } catch (Exception e2) {
                                                            e2.printStackTrace();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e1) {
                                                // a malformed entry only skips the rest of its requests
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
            } finally {
                // The cursor is closed on every path, including when parsing throws.
                if (c != null)
                    c.close();
            }
        }
    }

    /**
     * One handler serves every clickable view and branches on its id. Each action that sends a
     * decision first checks for a connection and shows an alert instead of sending when there is
     * none.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    // The back press is ignored until canEnableBackPress accepts the time since
                    // the view was created.
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())) {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.imgAllowAccess:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    // While the advanced bar is open, a tap on allow only closes the bar, so the
                    // user must tap again to approve.
                    if (lnrAdvanceOptionsBar.getVisibility() == View.VISIBLE) {
                        hideAdvancedOptions();
                    } else {
                        actionSiteAccessAcceptDecline(3, SITE_ACCESS_ACCEPT); // 1 = allow now, 3 = allow always
                    }
                    break;
                case R.id.imgBlockAccess:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    // Decline needs no options bar; it sends 0 at once.
                    actionSiteAccessAcceptDecline(0, SITE_ACCESS_DECLINE); // 0 = declined
                    break;
                case R.id.lnrAllowNow:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    // Allow-now and allow-always are reachable only from the advanced bar, which a
                    // long press on the allow button opens.
                    actionSiteAccessAcceptDecline(1, SITE_ACCESS_ALLOW_NOW); // 1 = allow now, 3 = allow always
                    break;
                case R.id.lnrAllowAlways:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    actionSiteAccessAcceptDecline(3, SITE_ACCESS_ALLOW_ALWAYS); // 1 = allow now, 3 = allow always
                    break;
                case R.id.lnrTop:
                    // Tapping the top area closes an open advanced bar and does nothing otherwise.
                    if (lnrAdvanceOptionsBar.getVisibility() == View.VISIBLE) {
                        hideAdvancedOptions();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A long press on allow opens the advanced options bar. Returning true consumes the press, so
     * the normal click does not fire as well.
     */
    class OnLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case R.id.imgAllowAccess:
                    if (!(lnrAdvanceOptionsBar.getVisibility() == View.VISIBLE)) {
                        showAdvancedOptions();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Looks up the user's stored profile picture in the local user table and loads it
     * circle-cropped into the given view. If there is no row or the picture is empty, the image
     * already set is kept.
     */
    void userImage(String userId, final ImageView imgUserImage) {
        // lets pull out the user image ...
        final DatabaseConnection dbConnect = ((HomeActivity)thisActivity).dbConnect;

        Cursor c = null;
        try {

            // The user id is passed as a bound argument, so String.valueOf keeps a null id from
            // being sent as a null array entry.
            dbConnect.getWritableDatabase().beginTransaction();
            c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList where user_id = ?", new String[]{String.valueOf(userId)});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            if (c.getCount() > 0) {
                c.moveToNext();

                String profile_picture = c.getString(c.getColumnIndex("profile_picture"));

                // An empty picture string skips Glide entirely, leaving the guest or family image
                // in place.
                if (profile_picture.length() > 0) {
                    Glide.with(thisActivity)
                            .load(profile_picture)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // On a failed load the guest image is set, and returning true
                                    // tells Glide the failure is handled, so Glide's own error
                                    // handling is skipped.
                                    imgUserImage.setImageResource(R.drawable.guest);

                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide place the loaded, cropped image
                                    // into the view itself.
                                    return false;
                                }
                            })
                            .apply(new RequestOptions().circleCrop())
                            .into(imgUserImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
    }
}
