/*
 * Shows one user's profile (name, picture, age profile, device count, active hours, pause state)
 * and a horizontal list of that user's browsing history. At start, one single-thread executor
 * parses the cached user-info and history replies from tbl_OfflineCache while the profile is drawn
 * from tbl_UserList. When online and not restored, background tasks fetch fresh replies, store
 * them under the same cache keys with CONFLICT_REPLACE, and redraw through runOnUiThread. Pausing,
 * delayed pausing, clearing history and per-site history actions each run an OkHttpHelper task
 * queued on a single-thread executor between progress start and end runnables, so the three steps
 * run in order. Delayed-pause deadlines are kept in ApplicationPreferences as JSON and read back
 * by a countdown dialog, a one-second timer and a broadcast receiver.
 */
package com.fenlalin.fragments.users_detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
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
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.fenlalin.adapters.usersscreen.HistoryAdapter;
import com.fenlalin.datamodels.users.HistoryBean;
import com.fenlalin.datamodels.users.UsersBean;
import com.fenlalin.tasks.UserListDbInsertTask;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background runnables share this fragment's fields (thisActivity, dbConnect, user_id, data,
 * lstHistoryBeen, the delayed-pause state) with the main thread. They only touch views inside
 * runOnUiThread blocks.
 */
public class UserDetailsFragment extends Fragment {

    /**
     * Host activity, captured in onCreateView. Background tasks use it for resources, preferences
     * and runOnUiThread, so it must be set before any of them is submitted.
     */
    Activity thisActivity;
    /**
     * Root view, kept across onCreateView calls so a fragment coming back from the back stack
     * reuses the same hierarchy.
     */
    View v;
    Resources res;
    /**
     * Database helper borrowed from HomeActivity. Every cache read and write below goes through
     * its writable database.
     */
    DatabaseConnection dbConnect;
    /**
     * User info parsed by processUserDetailsJson, from the cache or from the server. Its user_id,
     * age_profile and enable_browsing_history fields are read later when the history is empty and
     * when delayed pauses are cleared. It is null until a reply has been parsed.
     */
    UsersBean data;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.lblUserName)
    TextView lblUserName;

    @BindView(R.id.imgUserImage)
    ImageView imgUserImage;

    @BindView(R.id.lblUserAgeFactor)
    TextView lblUserAgeFactor;

    @BindView(R.id.imgPauseResume)
    ImageView imgPauseResume;

    @BindView(R.id.lblDeviceCount)
    TextView lblDeviceCount;

    @BindView(R.id.lblActiveFor)
    TextView lblActiveFor;

    @BindView(R.id.imgEditUser)
    ImageView imgEditUser;

    @BindView(R.id.lblUserDetailsLoading)
    TextView lblUserDetailsLoading;

    @BindView(R.id.rytDetails)
    RelativeLayout rytDetails;

    @BindView(R.id.frmBg)
    FrameLayout frmBg;

    @BindView(R.id.imgUsernameInfo)
    ImageView imgUsernameInfo;

    @BindView(R.id.lblClearHistory)
    TextView lblClearHistory;

    @BindView(R.id.lblNoHistory)
    TextView lblNoHistory;

    @BindView(R.id.rvHistory)
    RecyclerView rvHistory;

    /**
     * Created the first time a non-empty history list is shown, and set to horizontal there.
     */
    CustomGridLayoutManager deviceLayoutManager;
    /**
     * Created once by showHistoryList. Later lists are handed to it through setNewList instead of
     * building a new adapter.
     */
    HistoryAdapter historyAdapter;
    /**
     * Bean taken from the "data" argument. It is only read by showUserDetails.
     */
    UsersBean usersBean;
    /**
     * Key for the tbl_UserList row, the cache entries and every request body. It stays empty if
     * the argument has no "user_id".
     */
    String user_id = "";
    /**
     * Replaced wholesale by processBrowsingHistoryJson, then deduplicated and sorted in place by
     * showHistoryList.
     */
    ArrayList<HistoryBean> lstHistoryBeen = new ArrayList<>();
    /**
     * Passed on to the settings screen. Names are added both from the "data" bean and from each
     * parsed user-info reply.
     */
    HashSet<String> hsUserNames = new HashSet(); // all user names like family, guest, etc.
    /**
     * Info popup, built once in init and reused by showPopup.
     */
    PopupWindow popupWindow;
    TextView textProgressAlertMsg;

    @BindView(R.id.rl_select_container)
    RelativeLayout rl_select_container;
    @BindView(R.id.ll_history_unblock)
    LinearLayout ll_history_unblock;
    @BindView(R.id.ll_history_block)
    LinearLayout ll_history_block;
    @BindView(R.id.ll_history_hide)
    LinearLayout ll_history_hide;
    /**
     * Registered in onCreateView and unregistered in onDestroyView.
     */
    DelayedPauseReceiver delayedPauseReceiver ;
    /**
     * Countdown dialog built by showDelayedPauseProgressAlert. The timer task and the receiver
     * dismiss it when they see it showing.
     */
    Dialog dialog_delayed_pause ;
    /**
     * Created at most once, because timerTaskProgressAlertUser is a single TimerTask and a
     * TimerTask can be scheduled only once. It is cancelled in onDestroy.
     */
    Timer mTimerProgress;
    /**
     * Set true after a successful block or unblock of a history entry, then passed to the settings
     * screen as "block_unblock".
     */
    boolean block_unblock = false;
    /**
     * Pending-pause state: 0 means none, 1 means a pause for all is pending, 2 means a pause for
     * this user is pending. A value other than 0 makes the pause button open the countdown dialog,
     * and it suppresses the normal pause icon.
     */
    int isUserLevelDelayedPause = 0;
    /**
     * internet_status last read from tbl_UserList. Cancelling a delayed pause redraws the pause
     * icon from it.
     */
    String init_internet_status="";
    /**
     * Countdown shown in the dialog text. These are fragment fields, separate from the timer
     * task's own minutes and seconds.
     */
    long minutes = 0L;
    long seconds = 0L;

    @BindView(R.id.sw_refresh)
    SwipeRefreshLayout sw_refresh;

    int mTouchSlop;
    float mPrevX;

    /**
     * Returned by ButterKnife.bind for the current view.
     */
    Unbinder unbinder;
    /**
     * Both listeners are kept in fields so onDestroyView can remove exactly the instances init
     * added.
     */
    RecyclerView.OnScrollListener historyScrollListener;
    ViewTreeObserver.OnScrollChangedListener historyScrollChangedListener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The fields set here are read by init and by every task it starts, so they must be
        // assigned before init runs.
        thisActivity = getActivity();
        // The cast requires the host to be HomeActivity; any other host throws ClassCastException
        // here.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();

        // Inflated only on the first call. After a back-stack return the old view is bound again
        // and init runs on it again, which is why onDestroyView removes the listeners init adds.
        if (v == null)
            v = inflater.inflate(R.layout.fragment_user_details, container, false);

        // Fills the @BindView fields. It must come before init, which dereferences them.
        unbinder = ButterKnife.bind(this, v);

        // Status and navigation bar colours are applied only on API 23 and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        // A failed registration is swallowed, which leaves the screen without delayed-pause push
        // updates. onDestroyView likewise ignores a failed unregister.
        try {
            delayedPauseReceiver = new DelayedPauseReceiver();
            thisActivity.registerReceiver(this.delayedPauseReceiver, new IntentFilter("UsersFragment.PushNotificationReceived"));
        } catch (Exception ex) {
        }

        return v;
    }

    void init(View v) {
        // Clears the history-request flag so a flag left set elsewhere does not block the scroll
        // and refresh fetches on this screen.
        ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, false);
        FenlalinApplication.getInstance().isAppUpdated = false;
        frmBackArrow.setOnClickListener(new OnClick());
        lblClearHistory.setOnClickListener(new OnClick());
        imgUsernameInfo.setOnClickListener(new OnClick());
        frmBg.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);

        // The root view takes focus so the key listener below receives the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is routed through the back-arrow click handler, so a visible selection
                // panel is closed before the fragment is popped. Only ACTION_DOWN is handled and
                // consumed; other keys fall through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();
                    return true;
                }
                return false;
            }
        });

        // Without arguments nothing is loaded, and the profile stays in its loading state.
        if (getArguments() != null) {

            if (getArguments().containsKey("user_id"))
                user_id = getArguments().getString("user_id");

            // This cast is unchecked; a value of another Serializable type throws
            // ClassCastException here.
            if (getArguments().containsKey("hsUserNames"))
                hsUserNames = (HashSet<String>) getArguments().getSerializable("hsUserNames");

            // A single-thread executor runs its tasks one at a time in submission order. The
            // cached user info is therefore parsed before the cached history, and a live history
            // fetch submitted at 250 runs after both.
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new UserDetailsOfflineDataTask());
            exe.submit(new GetUserHistoryOfflineDataTask());

            // With a "data" bean, the bean is drawn first and then the tbl_UserList row, so the
            // row wins wherever both set a view. showUserDetailsfromDB runs on this main thread
            // and touches views directly.
            if(getArguments().containsKey("data")){
                showUserDetails();
                showUserDetailsfromDB();
            } else {
                showUserDetailsfromDB();
            }

            // onPause adds "oldInstance", so a fragment restored from the back stack redraws from
            // the cache but sends no network requests.
            if (getArguments() != null && (!getArguments().containsKey("oldInstance"))) {
                // The live user-info fetch gets its own executor, so it runs alongside the
                // cached-data tasks rather than waiting behind them.
                if (Utilities.haveInternet(thisActivity)){
                    ExecutorService exeUserSettings = Executors.newSingleThreadExecutor();
                    exeUserSettings.submit(new UserDetailsFetchTask());
                    exeUserSettings.shutdown();
                }
                if (Utilities.haveInternet(thisActivity)) {
                    // The flag is checked and then set, so a scroll or refresh does not start a
                    // second history request while this one is pending. GetUserHistoryTask clears
                    // the flag when its reply or error arrives.
                    if (!ApplicationPreferences.getBrowsingHistoryRequestApi(thisActivity)) {
                        ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, true);
                        exe.submit(new GetUserHistoryTask());
                    }
                }
            }
            // shutdown stops new submissions only; tasks already queued still run.
            exe.shutdown();
        }

        rl_select_container.setOnClickListener(new OnClick());

        // The history list scrolls horizontally, so dx carries the scroll. Swipe-to-refresh is
        // enabled only while item 0 is fully visible.
        rvHistory.addOnScrollListener(historyScrollListener = new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 : recyclerView.getChildAt(0).getTop();
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // findFirstCompletelyVisibleItemPosition returns NO_POSITION (-1) when no item is
                // fully visible, so enable is false then.
                boolean enable = (manager.findFirstCompletelyVisibleItemPosition() == 0);
                sw_refresh.setEnabled(enable);

                // A horizontal scroll that ends with the first item fully visible starts a history
                // fetch when no fetch is pending. For example, dragging back to the start gives dx
                // below 0 and enable true; with the flag false, the spinner starts and the flag is
                // set before the task runs.
                if (dx != 0 && enable && !ApplicationPreferences.getBrowsingHistoryRequestApi(thisActivity)) {
                    sw_refresh.setRefreshing(true);
                    ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, true);

                    //call getbrowserhistoryapi
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    exe.submit(new GetUserHistoryTask());
                    exe.shutdown();
                }
            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        sw_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a fetch is already pending, the spinner is stopped here; otherwise
                // GetUserHistoryTask stops it once the reply arrives.
                if (!ApplicationPreferences.getBrowsingHistoryRequestApi(thisActivity)) {
                    ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, true);

                    //call getbrowserhistoryapi
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    exe.submit(new GetUserHistoryTask());
                    exe.shutdown();
                } else {
                    sw_refresh.setRefreshing(false);
                }
            }
        });

        // The popup is not focusable and ignores outside touches. Only a tap on its text, or a
        // scroll of the history list, dismisses it.
        View mView = thisActivity.getLayoutInflater().inflate(R.layout.popup_user_settings, null);
        popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Elevation needs API 21.
        if (Build.VERSION.SDK_INT >= 21)
            popupWindow.setElevation(res.getDimension(R.dimen._5dp));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.AnimationPopup);
        TextView lblPopupContent = (TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent);
        lblPopupContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The popup is anchored near a view; dismissing it on any scroll in the list's view tree
        // keeps it from staying behind while the content moves.
        rvHistory.getViewTreeObserver().addOnScrollChangedListener(historyScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                popupWindow.dismiss();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // init adds these listeners again each time the kept view is rebound. Removing them here
        // prevents duplicate callbacks, and with them duplicate history fetches.
        rvHistory.removeOnScrollListener(historyScrollListener);
        rvHistory.getViewTreeObserver().removeOnScrollChangedListener(historyScrollChangedListener);
        try {
            // Pairs with the registration in onCreateView. The exception from an unregistered
            // receiver is ignored.
            thisActivity.unregisterReceiver(delayedPauseReceiver);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown timer thread. A Timer is not tied to the view, so without this it
        // keeps firing after the fragment is gone.
        if (mTimerProgress != null)
            mTimerProgress.cancel();
    }

    void showUserDetailsfromDB() {
        Cursor c = null;
        try {
            // The cursor is read after the transaction has ended; the transaction only wraps the
            // query itself.
            dbConnect.getWritableDatabase().beginTransaction();
            c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList where user_id = ?", new String[]{String.valueOf(user_id)});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            String profile_picture, user_name, internet_status, age_profile, number_of_devices, active_hours;
            // With no row for user_id, nothing is drawn and the edit and pause buttons get no
            // click listeners.
            if (c.getCount() > 0) {
                c.moveToNext();
                profile_picture = c.getString(c.getColumnIndex("profile_picture"));
                user_name = c.getString(c.getColumnIndex("user_name"));
                internet_status = c.getString(c.getColumnIndex("internet_status"));
                // Kept so that cancelling a delayed pause can redraw the icon without querying the
                // database again.
                init_internet_status = internet_status;
                age_profile = c.getString(c.getColumnIndex("age_profile"));
                number_of_devices = c.getString(c.getColumnIndex("number_of_devices"));
                active_hours = c.getString(c.getColumnIndex("active_hours"));

                // A null profile_picture column throws here. The catch below logs it, and the rest
                // of the screen is left undrawn.
                if(profile_picture.length()>0){
                    // onLoadFailed returns true, so Glide skips its own error handling and the
                    // guest image set here stays. onResourceReady returns false, so Glide sets the
                    // circle-cropped drawable itself.
                    Glide.with(thisActivity).load(profile_picture).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            imgUserImage.setImageResource(R.drawable.guest);
                            return true;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).apply(new RequestOptions().circleCrop()).into(imgUserImage);
                }else if (user_name != null && user_name.equals("Family")) {
                    // Only the "Family" user shows the info icon; its popup text comes from the
                    // imgUsernameInfo click case.
                    imgUserImage.setImageResource(R.drawable.family);
                    imgUsernameInfo.setVisibility(View.VISIBLE);
                } else if (user_name != null && user_name.equals("Guest")) {
                    imgUserImage.setImageResource(R.drawable.guest);
                } else {
                    imgUserImage.setImageResource(R.drawable.guest);
                }

                lblUserName.setText(user_name);
                // age_profile holds a one-letter code. A code outside A, T, E, M, H and U leaves
                // the label's previous text. A null code throws and is logged by the catch.
                if (age_profile.equals("A"))
                    lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.adult));
                else if (age_profile.equals("T"))
                    lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.toddler));
                else if (age_profile.equals("E"))
                    lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.elementary));
                else if (age_profile.equals("M"))
                    lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.middle_school));
                else if (age_profile.equals("H"))
                    lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.high_school));
                else if (age_profile.equals("U"))
                    lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.unfiltered));

                // showDelayedPauseIfAny compares saved user names with lblUserName's text, so it
                // must run after the name is set at 384. It may set the timer icon and
                // isUserLevelDelayedPause, which the block below checks before drawing the normal
                // icon.
                showDelayedPauseIfAny();
                // "active" shows a pause icon and anything else a blinking play icon. The grey
                // variants appear while the device-wide total pause preference is "paused". The
                // tag is set even when a delayed-pause timer icon is showing, because the click
                // handler reads it to choose between pause and resume.
                if (internet_status.equals("active")) {
                    //no display if user level pause time set and user is using dashboard

                    if(isUserLevelDelayedPause == 0){
                        if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                            imgPauseResume.setImageResource(R.drawable.pause_grey);
                            Utilities.blinkViewStop(imgPauseResume);
                        } else {
                            imgPauseResume.setImageResource(R.drawable.pause_orange);
                            Utilities.blinkViewStop(imgPauseResume);
                        }
                    }
                    imgPauseResume.setTag(R.id.imgPauseResume,"un-paused");
                } else {
                    //no display if user level pause time set and user is using dashboard

                    if(isUserLevelDelayedPause == 0){
                        if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                            imgPauseResume.setImageResource(R.drawable.play_grey);
                            Utilities.blinkView(imgPauseResume);
                        } else{
                            imgPauseResume.setImageResource(R.drawable.play_orange);
                            Utilities.blinkView(imgPauseResume);
                        }
                    }
                    imgPauseResume.setTag(R.id.imgPauseResume,"paused");
                }

                // number_of_devices must parse as an integer; otherwise the catch logs the error
                // and the listeners below are never attached. For example, "1" gives "1 device"
                // and "3" gives "3 devices".
                if (Integer.parseInt(number_of_devices) == 1)
                    lblDeviceCount.setText(number_of_devices + " device");
                else
                    lblDeviceCount.setText(number_of_devices + " devices");

                lblActiveFor.setText(active_hours);

                // Listeners are attached only after a row has been drawn without error.
                imgEditUser.setOnClickListener(new OnClick());
                imgPauseResume.setOnClickListener(new OnClick());
            }
        } catch (Exception e) {
            Utilities.logErrors("UserDetails showUserDetailsfromDB : " + e.getLocalizedMessage());
        } finally {
            // The cursor is closed even when drawing fails partway.
            if (c != null)
                c.close();
        }

    }

    /**
     * Draws the user from the UsersBean passed as "data" in the arguments. usersBean is assigned
     * on the calling thread before the UI runnable reads it. The history, clear and pause tasks
     * read the user_id argument instead, which the screen always has.
     */
    void showUserDetails() {

        try {
            // Views are changed only inside runOnUiThread blocks. When the caller is already on
            // the main thread, as it is from init, these blocks run immediately.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblUserDetailsLoading.setVisibility(View.GONE);
                    rytDetails.setVisibility(View.VISIBLE);
                }
            });

            usersBean = (UsersBean) getArguments().getSerializable("data");
            // If "data" is missing or not a UsersBean, this throws before any profile drawing is
            // queued; the catch logs it.
            hsUserNames.add(usersBean.user_name);

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(usersBean.profile_picture != null && !(usersBean.profile_picture.equals(""))){
                        Glide.with(thisActivity).load(usersBean.profile_picture).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                imgUserImage.setImageResource(R.drawable.guest);
                                return true;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).apply(new RequestOptions().circleCrop()).into(imgUserImage);
                    }else if (usersBean.user_name != null && usersBean.user_name.equals("Family")) {
                        imgUserImage.setImageResource(R.drawable.family);
                        imgUsernameInfo.setVisibility(View.VISIBLE);
                    } else if (usersBean.user_name != null && usersBean.user_name.equals("Guest")) {
                        imgUserImage.setImageResource(R.drawable.guest);
                    } else {
                        imgUserImage.setImageResource(R.drawable.guest);
                    }

                    lblUserName.setText(usersBean.user_name);
                    if (usersBean.age_profile.equals("A"))
                        lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.adult));
                    else if (usersBean.age_profile.equals("T"))
                        lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.toddler));
                    else if (usersBean.age_profile.equals("E"))
                        lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.elementary));
                    else if (usersBean.age_profile.equals("M"))
                        lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.middle_school));
                    else if (usersBean.age_profile.equals("H"))
                        lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.high_school));
                    else if (usersBean.age_profile.equals("U"))
                        lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.unfiltered));

                    // Reads the name set at 489 in the same runnable, so the delayed-pause check
                    // matches this user.
                    showDelayedPauseIfAny();
                    if (usersBean.internet_status.equals("active")) {
                        //no display if user level pause time set and user is using dashboard
                        if(isUserLevelDelayedPause == 0){
                            if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                imgPauseResume.setImageResource(R.drawable.pause_grey);
                                Utilities.blinkViewStop(imgPauseResume);
                            } else {
                                imgPauseResume.setImageResource(R.drawable.pause_orange);
                                Utilities.blinkViewStop(imgPauseResume);
                            }
                        }
                        imgPauseResume.setTag(R.id.imgPauseResume,"un-paused");
                    } else {
                        //no display if user level pause time set and user is using dashboard
                        if(isUserLevelDelayedPause == 0){
                            if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                imgPauseResume.setImageResource(R.drawable.play_grey);
                                Utilities.blinkView(imgPauseResume);
                            } else{
                                imgPauseResume.setImageResource(R.drawable.play_orange);
                                Utilities.blinkView(imgPauseResume);
                            }
                        }
                        imgPauseResume.setTag(R.id.imgPauseResume,"paused");
                    }

                    // A non-numeric device count throws inside the runnable, outside this method's
                    // try, so the catch at 543 does not see it.
                    if (Integer.parseInt(usersBean.number_of_devices) == 1)
                        lblDeviceCount.setText(usersBean.number_of_devices + " device");
                    else
                        lblDeviceCount.setText(usersBean.number_of_devices + " devices");

                    lblActiveFor.setText(usersBean.active_hours);

                    imgEditUser.setOnClickListener(new OnClick());
                    imgPauseResume.setOnClickListener(new OnClick());
                }
            });

        } catch (Exception e) {
            Utilities.logErrors("UserDetails showUserDetails : " + e.getLocalizedMessage());
        }
    }

    /**
     * Called after a successful pause or unpause to flip the icon locally, without rereading the
     * database. For example, tag "un-paused" becomes play_orange with tag "paused" and blinking.
     * The orange icons are used whatever the total-pause preference says, and the tag must already
     * be set or getTag(...).toString() throws.
     */
    void switchResumePause() {

        if (imgPauseResume.getTag(R.id.imgPauseResume).toString().equals("un-paused")) {
            imgPauseResume.setImageResource(R.drawable.play_orange);
            imgPauseResume.setTag(R.id.imgPauseResume,"paused");
            Utilities.blinkView(imgPauseResume);
        } else {
            imgPauseResume.setImageResource(R.drawable.pause_orange);
            imgPauseResume.setTag(R.id.imgPauseResume,"un-paused");
            Utilities.blinkViewStop(imgPauseResume);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom bar is hidden while this screen is resumed. Showing it again is left to other
        // screens.
        if (thisActivity instanceof HomeActivity)
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getArguments()!=null) {
            // Marks the arguments so a recreated view skips the network fetches at 241, and drops
            // the bean so showUserDetails is not run on stale data. The profile then comes from
            // tbl_UserList alone.
            getArguments().putBoolean("oldInstance",true);
            getArguments().remove("data");
        }
        try {
            // Dismissed here so the popup does not outlive the paused screen.
            if (popupWindow.isShowing())
                popupWindow.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Parses the cached user-info reply under the same key that UserDetailsFetchTask writes, so
     * the user info has values before, or without, a network reply.
     */
    class UserDetailsOfflineDataTask implements Runnable {

        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            Cursor c = null;
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.get_user_info_api);
                // The cache key is the request URL with user_id appended directly, with no
                // separator. With URL "U", command "C", device "D" and user "7", the key is
                // "UC/D7". UserDetailsFetchTask must build the key the same way.
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                String unique_id = complete_url + user_id;

                dbConnect.getWritableDatabase().beginTransaction();
                c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});

                // When cancelled, the transaction ends without success and the cached reply is not
                // parsed.
                if (cancelTask)
                    dbConnect.getWritableDatabase().endTransaction();
                else {
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();

                    if (c.getCount() > 0) {
                        c.moveToNext();
                        String insert_time = c.getString(c.getColumnIndex("insert_time"));
                        strResponse = c.getString(c.getColumnIndex("data"));
                        // The reply is parsed on this executor thread; processUserDetailsJson
                        // posts its only view change to the main thread.
                        processUserDetailsJson(strResponse, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("UserDetails UserDetailsOfflineDataTask : " + e.getLocalizedMessage());
            } finally {
                if (c != null)
                    c.close();
            }
        }
    }

    /**
     * Fetches user info from the server, parses it and caches the raw reply. A non-ok status
     * changes nothing and shows nothing.
     */
    class UserDetailsFetchTask implements Runnable {

        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.get_user_info_api);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                String unique_id = complete_url + user_id;

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("user_id", user_id));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // 15-second connect, write and read timeouts. A timeout surfaces as an exception
                // that is only printed.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");
                // The cancel check runs before the request is sent; once the request is executing
                // it is not interrupted.
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();

                    JSONObject obj = new JSONObject(strResponse);
                    if (obj.has("status"))
                        status = obj.getString("status");
                    // Only an "ok" reply replaces the cached copy, so a failed call keeps the last
                    // good one for the offline task.
                    if (status.equals("ok")) {
                        processUserDetailsJson(strResponse, false);

                        ContentValues values = new ContentValues();
                        values.put("unique_id", unique_id);
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            //insert in db
                            dbConnect.getWritableDatabase().beginTransaction();
                            // CONFLICT_REPLACE swaps out the row with the same unique_id, assuming
                            // unique_id is a unique key in tbl_OfflineCache.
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

    void processUserDetailsJson(String strResponse, boolean offline) {
        try {
            // data is replaced before the status check, so any reply that parses as JSON leaves
            // data non-null, possibly with no fields filled.
            data = new UsersBean();
            JSONObject resObj = new JSONObject(strResponse);
            // Only an "ok" reply hides the loading label and fills data. The profile views
            // themselves are drawn from the bean or from tbl_UserList, not from this reply.
            if (resObj.has("status") && resObj.getString("status").equalsIgnoreCase("ok")) {

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblUserDetailsLoading.setVisibility(View.GONE);
                        rytDetails.setVisibility(View.VISIBLE);
                    }
                });

                JSONObject userObj = new JSONObject(strResponse).getJSONObject("data");

                // Each field is copied only when its key is present, so missing keys keep
                // UsersBean's defaults.
                if (userObj.has("user_id"))
                    data.user_id = userObj.getString("user_id");

                if (userObj.has("user_name")){
                    data.user_name = userObj.getString("user_name");
                    // hsUserNames is also changed here, from a background thread.
                    hsUserNames.add(data.user_name);
                }

                if (userObj.has("number_of_devices"))
                    data.number_of_devices = userObj.getString("number_of_devices");

                if (userObj.has("active_hours"))
                    data.active_hours = userObj.getString("active_hours");

                if (userObj.has("age_profile"))
                    data.age_profile = userObj.getString("age_profile");

                if (userObj.has("filter_mode"))
                    data.filter_mode = userObj.getString("filter_mode");

                if (userObj.has("profile_picture"))
                    data.profile_picture = userObj.getString("profile_picture");

                if (userObj.has("internet_status"))
                    data.internet_status = userObj.getString("internet_status");

                if (userObj.has("safe_search"))
                    data.safe_search = userObj.getString("safe_search");

                if (userObj.has("youtube_safe_search"))
                    data.youtube_safe_search = userObj.getString("youtube_safe_search");

                if (userObj.has("is_vpn_allowed"))
                    data.is_vpn_allowed = userObj.getString("is_vpn_allowed");

                if (userObj.has("enable_browsing_history"))
                    data.enable_browsing_history = userObj.getString("enable_browsing_history");

                if (userObj.has("bed_time"))
                    data.bed_time = userObj.getString("bed_time");

                if (userObj.has("work_time"))
                    data.work_time = userObj.getString("work_time");

                if (userObj.has("devices"))
                    data.devices = userObj.getString("devices");

                // A failure reading "apps" is caught on its own, so the fields already copied are
                // kept.
                try {
                    if (userObj.has("apps"))
                        data.apps = userObj.getString("apps");
                } catch (Exception appsError) {}
            }
        } catch (JSONException e) {
            Utilities.logErrors("UserDetails processUserDetailsJson : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Must run on the main thread; it changes views and the adapter. It is called with the
     * lstHistoryBeen field itself, which it edits in place.
     */
    void showHistoryList(ArrayList<HistoryBean> lstHistoryBeen) {
        Utilities.logE("lstHistoryBeen size: " + lstHistoryBeen.size());
        try {
            // Duplicates are dropped through a HashSet, as defined by HistoryBean's equals and
            // hashCode, and the original order is lost. Sorting by HistoryBean's natural order and
            // then reversing puts the list in descending order.
            HashSet hashLstHistoryBeen = new HashSet();
            hashLstHistoryBeen.addAll(lstHistoryBeen);
            lstHistoryBeen.clear();
            lstHistoryBeen.addAll(hashLstHistoryBeen);
        } catch (Exception e) {
        }

        Collections.sort(lstHistoryBeen);
        Collections.reverse(lstHistoryBeen);

        if (lstHistoryBeen.size() > 0) {
            // Clears cached item views so entries from the previous list are not reused with old
            // content.
            rvHistory.getRecycledViewPool().clear();

            sw_refresh.setVisibility(View.VISIBLE);
            rvHistory.setVisibility(View.VISIBLE);
            lblNoHistory.setVisibility(View.GONE);
            lblClearHistory.setVisibility(View.VISIBLE);

            // The first non-empty list creates the adapter and the horizontal layout manager.
            // Later lists reuse the adapter and only swap its data.
            if (historyAdapter == null) {
                historyAdapter = new HistoryAdapter(thisActivity, lstHistoryBeen, mHandler, rl_select_container,
                        ll_history_unblock, ll_history_block, ll_history_hide);
                historyAdapter.setOnItemClickListener(onItemClickListener);
                deviceLayoutManager = new CustomGridLayoutManager(thisActivity);
                deviceLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rvHistory.setLayoutManager(deviceLayoutManager);
                rvHistory.setAdapter(historyAdapter);
            } else {
                historyAdapter.setNewList(lstHistoryBeen);
                historyAdapter.notifyDataSetChanged();
            }

            // Stops a spinner started by a scroll or refresh fetch.
            sw_refresh.setRefreshing(false);
            rvHistory.setHasFixedSize(true);

        } else {
            rvHistory.setVisibility(View.INVISIBLE);
            sw_refresh.setVisibility(View.INVISIBLE);
            lblClearHistory.setVisibility(View.GONE);
            lblNoHistory.setVisibility(View.VISIBLE);
            try {
                // The empty-list message depends on parsed user info. Age profile "U" wins over
                // the enable_browsing_history setting. Without data, or with a null field, the
                // message keeps its previous text.
                if (data != null) {
                    if (data.age_profile.equals("U"))
                        lblNoHistory.setText(thisActivity.getString(R.string.browsing_history_is_disabled));
                    else if (data.enable_browsing_history.equals("true"))
                        lblNoHistory.setText(thisActivity.getString(R.string.no_history_found));
                    else if (data.enable_browsing_history.equals("false"))
                        lblNoHistory.setText(thisActivity.getString(R.string.browsing_history_not_enabled));
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Parses a history reply, from the cache or the network, and posts the list to the UI. The
     * request flag is cleared first, so a cached reply also ends the "request pending" state.
     */
    void processBrowsingHistoryJson(String strResponse, boolean offline) {
        ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, false);
        try {
            String status = "";

            JSONObject obj = new JSONObject(strResponse);

            if (obj.has("status"))
                status = obj.getString("status");
            // A non-ok reply returns before touching lstHistoryBeen, so the current list stays on
            // screen.
            if (!status.equalsIgnoreCase("ok"))
                return;

            JSONObject sitesObj = obj.getJSONObject("sites");
            JSONArray histArr = sitesObj.getJSONArray("browser-history");

            ArrayList<HistoryBean> lstHistoryBeenNew = new ArrayList<>();
            HistoryBean data;
            for (int i = 0; i < histArr.length(); i++) {

                data = new HistoryBean();
                data.url = histArr.getJSONObject(i).getString("url");
                data.log_time = histArr.getJSONObject(i).getString("log_time");
                // an entry without a timestamp ends the list
                if (histArr.getJSONObject(i).getString("timestamp").equals(""))
                    break;
                // A non-numeric timestamp throws out of the loop. The whole reply is then logged
                // and discarded, and the displayed list is unchanged.
                data.timestamp = Integer.parseInt(histArr.getJSONObject(i).getString("timestamp"));
                try {
                    // Entries without a readable is_blocked boolean count as not blocked.
                    data.is_blocked = histArr.getJSONObject(i).getBoolean("is_blocked");
                } catch (Exception e) {
                    data.is_blocked = false;
                }
                try {
                    // no options for URLs made up only of digits, dots and colons
                    String url = histArr.getJSONObject(i).getString("url");
                    if (url.contains("."))
                        url = url.replace(".", "");
                    if (url.contains(":"))
                        url = url.replace(":", "");
                    if (url.matches("[0-9]+")) {
                        Utilities.logI("Browsing Hitsory URL contains only numbers ");
                        data.is_options_visible = false;
                    } else
                        data.is_options_visible = true;
                } catch (Exception e) {
                    data.is_options_visible = true;
                }
                lstHistoryBeenNew.add(data);
            }

            // The field is replaced with the new list before it is posted, so the UI runnable
            // reads this same list.
            lstHistoryBeen = lstHistoryBeenNew;
            // When the fragment is detached, the list is stored but not shown.
            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showHistoryList(lstHistoryBeen);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("UserDetails processBrowsingHistoryJson : " + e.getLocalizedMessage());
        }

    }

    void showClearBrowsingHistoryTaskAlert() {
        try {
            DialogHandler appdialog = new DialogHandler();
            // "Yes" runs aprocDeleteHistory; "No" runs bproc, which does nothing.
            appdialog.Confirm(thisActivity, "", "Would you like to clear Browsing History ?",
                    thisActivity.getResources().getString(R.string.yes),
                    "No", aprocDeleteHistory(), bproc());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Runnable aprocDeleteHistory() {
        return new Runnable() {
            public void run() {
                // The single-thread executor runs start-loading, the clear request and end-loading
                // in that order, so the progress indicator spans the whole request.
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, "Clearing");
                    }
                });
                exe.submit(new ClearBrowsingHistoryTask());
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                exe.shutdown();
            }
        };
    }

    public Runnable aprocHistoryUpdate() {
        return new Runnable() {
            public void run() {
                // Hides the selection panel that HistoryAdapter receives in its constructor.
                rl_select_container.setVisibility(View.GONE);
            }
        };
    }

    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Sends a DELETE for this user's history on this device. On success it caches an empty history
     * and shows the empty state.
     */
    class ClearBrowsingHistoryTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "";

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.browser_history_request_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                lstParams.add(new FormDataModel("user_id", user_id));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                // The parameters go as a multipart form body, although the headers name
                // url-encoded content.
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("delete");
                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");

                    if (jsonObj.has("message"))
                        message = jsonObj.getString("message");

                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The views are changed only while the fragment is still added.
                                // The empty cached reply is stored first, so the next cached load
                                // also shows no history.
                                if (isAdded()) {
                                    storeEmptyBrowsingHistory();
                                    // Removing the adapter empties the list at once. The
                                    // historyAdapter field still points at the old adapter.
                                    rvHistory.setAdapter(null);
                                    rvHistory.setVisibility(View.INVISIBLE);
                                    sw_refresh.setVisibility(View.INVISIBLE);
                                    lblClearHistory.setVisibility(View.GONE);
                                    lblNoHistory.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Non-ok replies show the server's message, passed through
                                // Utilities.checkForTokenInvalidMsg.
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }//status false
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, "Clear Browsing History failed. Please try again");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a reply that is not JSON, shows the timed-out alert, but
                // only while the fragment is added.
                if (isAdded()) {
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
     * Fetches this user's history, parses and shows it, and caches an "ok" reply under the key
     * GetUserHistoryOfflineDataTask reads.
     */
    class GetUserHistoryTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "", mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {

            try {
                // The flag is set again here, so a fetch started without going through the
                // check-then-set callers still blocks scroll and refresh fetches.
                ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, true);
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.browser_history_request_api);
                String complete_url = api_url + api_command;

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("type", "user_history"));
                lstParams.add(new FormDataModel("user_id", user_id));
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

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

                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                    // The flag is cleared as soon as a reply arrives, before parsing, so a later
                    // scroll can start another fetch even if parsing fails.
                    ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, false);
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sw_refresh.setRefreshing(false);
                        }
                    });

                    JSONObject jsonObj = new JSONObject(strResponse);
                    // processBrowsingHistoryJson ignores non-ok replies itself, so it is safe to
                    // call before the status check below.
                    processBrowsingHistoryJson(strResponse, false);
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");

                        if (jsonObj.has("message"))
                            message = jsonObj.getString("message");

                        if (status.equals("ok")) {
                            //insert into databse
                            ContentValues values = new ContentValues();
                            // complete_url + "/" + user_id is the same key used by the offline
                            // task and by storeEmptyBrowsingHistory.
                            values.put("unique_id", complete_url + "/" + user_id);
                            values.put("data", strResponse);
                            values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                            try {
                                //insert in db
                                dbConnect.getWritableDatabase().beginTransaction();
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                dbConnect.getWritableDatabase().endTransaction();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The "post data invalid" message is not shown to the user;
                                    // any other failure message is.
                                    if(!message.equals("post data invalid"))
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }//status false
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, "Browsing History data fetch failed. Please try again");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception clears the flag so scroll and refresh can retry. The spinner is not
                // stopped on this path.
                ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, false);
            }
        }
    }

    /**
     * Draws history from the cached reply for this user, the one of the user_id argument.
     */
    class GetUserHistoryOfflineDataTask implements Runnable {

        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            Cursor c = null;
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.browser_history_request_api);
                String complete_url = api_url + api_command;
                // The key must match the one GetUserHistoryTask and storeEmptyBrowsingHistory
                // write, or the cached history is never found.
                String unique_id = complete_url + "/" + user_id;

                dbConnect.getWritableDatabase().beginTransaction();
                c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});

                // When cancelled, the transaction ends without success and the cached reply is not
                // parsed.
                if (cancelTask)
                    dbConnect.getWritableDatabase().endTransaction();
                else {
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();

                    if (c.getCount() > 0) {
                        c.moveToNext();
                        String insert_time = c.getString(c.getColumnIndex("insert_time"));
                        strResponse = c.getString(c.getColumnIndex("data"));
                        // Parsing runs on this executor thread; processBrowsingHistoryJson posts
                        // the list to the UI only while the fragment is added.
                        processBrowsingHistoryJson(strResponse, true);
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("UserDetails GetUserHistoryOfflineDataTask : " + e.getLocalizedMessage());
            } finally {
                if (c != null)
                    c.close();
            }

        }
    }

    /**
     * Writes a fixed "ok" reply with an empty browser-history array. When
     * processBrowsingHistoryJson parses it, the result is an empty list and the "no history"
     * state. It runs on the main thread, from ClearBrowsingHistoryTask's UI runnable.
     */
    void storeEmptyBrowsingHistory() {
        String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
        String api_command = thisActivity.getResources().getString(R.string.browser_history_request_api);
        String complete_url = api_url + api_command;
        ContentValues values = new ContentValues();
        values.put("unique_id", complete_url + "/" + user_id);
        // The user_id inside this JSON is never read by processBrowsingHistoryJson, which only
        // looks at status and sites.browser-history.
        values.put("data", "{\"status\":\"ok\",\"sites\":{\"browser-history\":[],\"user_id\":\"user_0\"}}");
        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
        try {
            //insert in db
            dbConnect.getWritableDatabase().beginTransaction();
            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showPopup(View v, String str) {
        // Horizontal offset of _10dp from the anchor's left edge, with the popup placed directly
        // below the anchor.
        int x_pos = Math.round(res.getDimension(R.dimen._10dp));
        int[] coordinates = new int[2];
        v.getLocationOnScreen(coordinates);
        int y_pos = coordinates[1];
        // A popup that is already showing is dismissed and shown again so that it moves to the new
        // anchor.
        if (!popupWindow.isShowing())
            popupWindow.showAsDropDown(v, x_pos, 0);
        else {
            popupWindow.dismiss();
            popupWindow.showAsDropDown(v, x_pos, 0);
        }

        // The content views are changed after showing; they belong to the same content view, so
        // the visible popup updates in place.
        LinearLayout ll_popup_usersettings_background = (LinearLayout) popupWindow.getContentView().findViewById(R.id.ll_popup_usersettings_background);
        ll_popup_usersettings_background.setBackground(getResources().getDrawable(R.drawable.fenlalin_popup_center));
        TextView lblPopupContent = (TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent);
        lblPopupContent.setText(str);
        TextView lblPopupImage = (TextView) popupWindow.getContentView().findViewById(R.id.lblPopupImage);
        lblPopupImage.setVisibility(View.GONE);
        TextView lblPopupContent2 = (TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent2);
        lblPopupContent2.setVisibility(View.GONE);
    }

    /**
     * Passed to HistoryAdapter. Its handleMessage reads msg.what but changes no state.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    /**
     * Stores the clicked URL and action in fields that UpdateBrowsingHistorySettings reads when it
     * runs. A second click before the task starts replaces them.
     */
    HistoryAdapter.OnItemClickListener onItemClickListener = new HistoryAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(View view, String url, String action) {
            Utilities.logD("historyclicked "+url+"  "+action);
            str_url = url;
            str_action = action;
            // One single-thread executor per click runs loading, the update request and
            // end-loading in that order.
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, "Loading");
                }
            });
            exe.submit(new UpdateBrowsingHistorySettings());
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            exe.shutdown();
        }
    };
    String str_url, str_action;

    /**
     * Sends a PUT that applies a history action to one URL, then refetches the history on success.
     */
    class UpdateBrowsingHistorySettings implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "";

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The device ID is appended to the command string directly, so the resource string
                // supplies any separator.
                api_command = thisActivity.getResources().getString(R.string.browser_history_update) + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                // The "delete" action is sent with user_id "all"; every other action uses this
                // user's id.
                if (str_action.equals("delete"))
                    lstParams.add(new FormDataModel("user_id", "all"));
                else
                    lstParams.add(new FormDataModel("user_id", user_id));
                lstParams.add(new FormDataModel("url", str_url));
                lstParams.add(new FormDataModel("action", str_action));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // This request uses 30-second timeouts, twice the 15 seconds used by the other
                // requests.
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");

                    if (jsonObj.has("message"))
                        message = jsonObj.getString("message");

                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The refetch does not check or set the history-request flag
                                // first; GetUserHistoryTask sets it itself.
                                ExecutorService exe = Executors.newSingleThreadExecutor();
                                exe.submit(new UserDetailsFragment.GetUserHistoryTask());
                                exe.shutdown();

                               // Only non-delete actions mark the settings screen's
                               // "block_unblock" argument.
                               if(!str_action.equals("delete"))
                                    block_unblock = true;

                                try{
                                    rl_select_container.setVisibility(View.GONE);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }//status false
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, "Update Browsing History failed. Please try again");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures show the timed-out alert only while the fragment is added, matching the
                // other request tasks.
                if (isAdded()) {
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
     * One listener class serves several views, dispatched by view id. Every instance behaves the
     * same, so each setOnClickListener call creates a new one.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.frmBackArrow: {
                    try {
                        if (popupWindow.isShowing())
                            popupWindow.dismiss();
                    } catch (Exception e) {
                    }
                    // With the selection panel open, back only closes it; the fragment is popped
                    // only when the panel is already hidden.
                    if(rl_select_container.getVisibility() == View.VISIBLE)
                        rl_select_container.setVisibility(View.GONE);
                    else
                        thisActivity.getFragmentManager().popBackStack();
                    break;
                }

                case R.id.imgPauseResume: {
                    try {
                        if (popupWindow.isShowing())
                            popupWindow.dismiss();
                    } catch (Exception e) {
                    }
                    // case the toggle pause internet is set
                    if (!ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {

                        if (imgPauseResume.getTag(R.id.imgPauseResume).toString().equals("un-paused"))
                            actionPauseUser();
                        else
                            actionUnPauseUser();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_paused));
                    }
                    break;
                }

                case R.id.imgEditUser: {
                    try {
                        if (popupWindow.isShowing())
                            popupWindow.dismiss();
                    } catch (Exception e) {
                    }
                    // All runnables here go on one single-thread executor, so start-loading, the
                    // fetch and the final runnable run in that order.
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    // Without parsed user info, loading is shown and, when online, a fetch is
                    // queued so data can be filled before the settings screen opens.
                    if(data ==null) {
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.startLoading(thisActivity, "Loading");
                                    }
                                });
                            }
                        });

                        if (Utilities.haveInternet(thisActivity)) {
                            exe.submit(new UserDetailsFetchTask());
                        }
                    }
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                    // The settings screen opens when online or when data exists.
                                    // data can still be null here if the fetch failed before
                                    // processUserDetailsJson ran.
                                    if (Utilities.haveInternet(thisActivity) || data !=null) {
                                        Bundle b = new Bundle();
                                        b.putSerializable("data", data);
                                        b.putSerializable("hsUserNames", hsUserNames);
                                        b.putSerializable("from", "UserDetailsFragment.imgEditUser");
                                        b.putSerializable("block_unblock", block_unblock);
                                        FenlalinApplication.getInstance().defaultAppsList = "";
                                        FenlalinApplication.getInstance().isAppUpdatedforSaveButton = false;

                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                        UserSettingsFragment userSettingsFragment = new UserSettingsFragment();
                                        userSettingsFragment.setArguments(b);

                                        // replace plus addToBackStack means back returns to this
                                        // fragment, whose onPause has already marked the arguments
                                        // "oldInstance".
                                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                        transaction.replace(R.id.frmRoot, userSettingsFragment, "UserSettingsFragment");
                                        transaction.addToBackStack("UserSettingsFragment");
                                        transaction.commit();
                                    }
                                }
                            });
                        }
                    });
                    exe.shutdown();
                    break;
                }

                case R.id.imgUsernameInfo:
                    // The popup is anchored to the icon's parent, so it is placed under the whole
                    // row.
                    showPopup((View) view.getParent(), "Use \"Family\" user to assign shared devices.");
                    break;

                case R.id.lblClearHistory:
                    showClearBrowsingHistoryTaskAlert();
                    break;

                case R.id.rl_select_container:
                    // Tapping the panel's own background hides it, as the back arrow does.
                    rl_select_container.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Sends a pause or un-pause request for this user alone ("scope" user_id). On success it
     * clears this user's device-level delayed pauses and flips the pause icon.
     */
    class PauseUnPauseUserTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message ="";
        String api_command = "";
        String mode;

        public PauseUnPauseUserTask(String mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            try {
                // This preference is true while the request is in flight. actionPauseUser checks
                // it to refuse another pause, and both the success and the exception path set it
                // back to false.
                ApplicationPreferences.setPauseRequestInProgress(thisActivity,true);
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.internet_pause_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id",ApplicationPreferences.getDeviceID(thisActivity)));
                lstParams.add(new FormDataModel("action",mode));
                lstParams.add(new FormDataModel("scope","user_id"));
                lstParams.add(new FormDataModel("user_id",user_id));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                // device_id is sent both as a header and as a form field.
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();
                ApplicationPreferences.setPauseRequestInProgress(thisActivity,false);

                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");

                    if (jsonObj.has("message"))
                        message = jsonObj.getString("message");

                    if (status.equals("ok")) {
                        // Runs on the executor thread before the icon flip is posted. It filters
                        // by data.user_id, so with data null the filtering throws, is logged, and
                        // the stored list is left as it was.
                        deleteDelayedPauseforThisUsersDevices();
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Flips the icon locally instead of redrawing from the database.
                                switchResumePause();
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }//status false
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, "Pause/Un-pause user failed. Please try again");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                ApplicationPreferences.setPauseRequestInProgress(thisActivity,false);
                if (isAdded()) {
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
     * Linear layout manager for the history list, set to horizontal in showHistoryList.
     * setScrollEnabled(false) turns off horizontal scrolling.
     */
    public class CustomGridLayoutManager extends LinearLayoutManager {
        private boolean isScrollEnabled = true;

        public CustomGridLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollHorizontally() {
            return isScrollEnabled;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // An IndexOutOfBoundsException during layout is logged instead of crashing the
                // app; that layout pass is abandoned.
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Utilities.logErrors("UserDetailsFragment CustomGridLayoutManager for HistoryList : IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }

    /**
     * Sets the timer icon and isUserLevelDelayedPause when a delayed pause is still pending.
     * Stored times are seconds since the epoch. A pending pause for all takes precedence, and then
     * the per-user list is not checked.
     */
    void showDelayedPauseIfAny(){
        boolean isDashBoardDelayed = false;

        //for all
        long delayedPauseTimeDashBoard = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
        if(delayedPauseTimeDashBoard>0){
            //check the expiry of this time with current time
            long millis = System.currentTimeMillis();
            long currentTime = millis/1000;
            // For example, a stored time of 1300 with the clock at 1000 s means the pause is 300 s
            // away, giving state 1 and the timer icon. An expired time leaves the state unchanged
            // rather than resetting it to 0.
            if(currentTime<delayedPauseTimeDashBoard){
                //set the image for delayed pause changing timeunit to seconds
                imgPauseResume.setImageResource(R.drawable.timer);
                isUserLevelDelayedPause = 1 ;
                isDashBoardDelayed = true;
            }
        }

        if(!isDashBoardDelayed) {
            try {
                //for particular user
                JSONArray jsonArrayUsers;
                // An empty or malformed preference string throws, is printed, and leaves the state
                // unchanged.
                jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                for (int i = 0; i < jsonArrayUsers.length(); i++) {
                    JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                    Utilities.logI("lblUserNamelblUserName : " + lblUserName.getText().toString());
                    // Entries are matched by the displayed user name, trimmed, so the label must
                    // already hold this user's name.
                    if (jsonObject.getString("user_name").equals(lblUserName.getText().toString().trim())) {
                        long delayedPauseTime = jsonObject.getLong("pause_time");
                        if (delayedPauseTime > 0) {
                            //check the expiry of this time with current time
                            long millis = System.currentTimeMillis();
                            long currentTime = millis / 1000;
                            if (delayedPauseTime > currentTime) {
                                //set the image for delayed pause changing timeunit to seconds
                                imgPauseResume.setImageResource(R.drawable.timer);
                                // Several matching entries each set state 2; the last matching
                                // future time does not change the outcome.
                                isUserLevelDelayedPause = 2;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void setDelayedPause(int mins){

        // The deadline is stored in seconds. For example, mins 5 with the clock at 1,000,000 ms
        // gives (1,000,000 + 300,000) / 1000 = 1300.
        long milliseconds = TimeUnit.MINUTES.toMillis(mins);
        // Saved entries are keyed by the displayed name, which is also how showDelayedPauseIfAny
        // finds them.
        String user_name = lblUserName.getText().toString().trim();

        //change time unit to seconds
        long delayedPauseTime = (System.currentTimeMillis()+milliseconds)/1000;

        Utilities.logI("UserLevelDelayedPause(UserDetailsFragment) time set for "+mins+" mins and the milliseconds is  : "+delayedPauseTime);

        // saving user level delayed pause for a particular user only
        boolean isUserpresent = false;
        JSONArray jsonArrayUsers = new JSONArray();
        try{
            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
            Utilities.logI("jsonArrayUsers setDelayedPause : 1 "+jsonArrayUsers);
            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                //updates the time for if same exist
                if (jsonObject.getString("user_name").equals(user_name)){
                    isUserpresent = true;
                    jsonObject.put("pause_time",delayedPauseTime);
                    jsonArrayUsers.remove(i); //removing this index if same user exist
                    jsonArrayUsers.put(jsonObject); //putting the updated time with same user
                }
            }

            // A user with no entry gets a new one holding name, user_id and deadline.
            if(!isUserpresent) { //if user not present then add new with user and time
                //adding to array the time and userid and username if user not found
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_name", user_name);
                jsonObject.put("user_id", user_id);
                jsonObject.put("pause_time", delayedPauseTime);
                jsonArrayUsers.put(jsonObject);
            }

            Utilities.logI("jsonArrayUsers setDelayedPause : 2 "+jsonArrayUsers);
            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity,jsonArrayUsers.toString());

        } catch (Exception e) {
            // If the stored string does not parse, jsonArrayUsers is still the empty array, so the
            // preference is overwritten with just this user's entry.
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_name", user_name);
                jsonObject.put("user_id", user_id);
                jsonObject.put("pause_time", delayedPauseTime);
                jsonArrayUsers.put(jsonObject);
                Utilities.logI("jsonArrayUsers setDelayedPause : 3 "+jsonArrayUsers);
                ApplicationPreferences.setDelayedPauseUserLevel(thisActivity,jsonArrayUsers.toString());
            } catch (Exception exception){}
        }


        // A per-user pause replaces any device-level delayed pauses of this user's devices, so
        // entries whose user_id equals data.user_id are dropped and all others kept. With data
        // null this throws, is logged, and the stored list is unchanged.
        JSONArray jsonArrayDevices = new JSONArray();
        JSONArray jsonArrayDevicesNew = new JSONArray();
        //deleting the delayed pause of this users devices as the pause handler api will delete everything for scope as a user
        try{
            jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment : 1 "+jsonArrayDevices+"   "+jsonArrayDevices.length());
            for (int i = 0; i < jsonArrayDevices.length(); i++) {
                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                if (!jsonObject.getString("user_id").equals(data.user_id)){
                    jsonArrayDevicesNew.put(jsonObject); //putting other users devices
                }
            }
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment : 2 "+jsonArrayDevicesNew);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity,jsonArrayDevicesNew.toString());

        } catch (Exception e) {
            Utilities.logErrors("jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment : "+e.getLocalizedMessage());
        }

        //calling job service
        if (android.os.Build.VERSION.SDK_INT >= 21)
            Utilities.scheduleJob(thisActivity,"UserDetailsFragment");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void showDelayedPauseProgressAlert(String type){

        // Name shown in the user-level countdown text.
        String useranme = lblUserName.getText().toString().trim();


        try {
            // A new dialog replaces any earlier one in the field; the countdown starts from zero
            // before the stored deadline is read.
            dialog_delayed_pause = Utilities.getDialogWith3Buttons(thisActivity);
            minutes = 0;
            seconds = 0;
            textProgressAlertMsg = (TextView) dialog_delayed_pause.findViewById(R.id.lblMessage);

            // "delayed_pause_dashboard" reads the pause-for-all deadline; any other type reads
            // this user's entry.
            if(type.equals("delayed_pause_dashboard")){

                final long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                if(delayedPauseTime>0){
                    final long millis = System.currentTimeMillis();
                    final long currentTime = millis/1000;
                    if(currentTime < delayedPauseTime){
                        // On the main thread runOnUiThread runs this runnable immediately, so the
                        // countdown is computed before the text below uses it. For example,
                        // deadline 1300 and now 1000 give 300,000 ms, which is 5 minutes 0
                        // seconds.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long gettimeDuration = (delayedPauseTime*1000)-(currentTime*1000);
                                minutes = (gettimeDuration/1000)/60;
                                seconds = (gettimeDuration/1000)%60;
                            }
                        });
                    }
                }
                String sec = ""+seconds;
                // Seconds below 10 get a leading zero, so 5 minutes 7 seconds shows as "5:07".
                if (seconds < 10) {
                    sec = "0" + seconds;
                }
                textProgressAlertMsg.setText("Internet will be paused for all in "+minutes+":"+sec+" minutes.");
            }else {
                try {
                    JSONArray jsonArrayUsers;
                    jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                    for (int i = 0; i < jsonArrayUsers.length(); i++) {
                        JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                        // Unlike showDelayedPauseIfAny, this lookup matches entries by user_id.
                        // Without a matching future entry the text shows "0:00".
                        if (jsonObject.getString("user_id").equals(user_id)) {
                            long delayedPauseTime = jsonObject.getLong("pause_time");
                            if (delayedPauseTime > 0) {
                                //check the expiry of this time with current time
                                long millis = System.currentTimeMillis();
                                long currentTime = millis / 1000;
                                if (currentTime < delayedPauseTime) {
                                    long gettimeDuration = (delayedPauseTime * 1000) - (currentTime * 1000);
                                    minutes = (gettimeDuration / 1000)/60;
                                    seconds = (gettimeDuration / 1000)%60;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

                String sec = ""+seconds;
                if (seconds < 10) {
                    sec = "0" + seconds;
                }
                textProgressAlertMsg.setText(useranme+" will be paused in "+minutes+":"+sec+" minutes.");
            }

            textProgressAlertMsg.setVisibility(View.VISIBLE);
            try {
                // The timer is created once and then updates this dialog's text every second. A
                // later dialog reuses the same running timer.
                if (mTimerProgress == null) {
                    mTimerProgress = new Timer();
                    mTimerProgress.schedule(timerTaskProgressAlertUser, 1000, 1000);
                }
            } catch (Exception e) {
                Utilities.logErrors("scheduling the TimerTask in UserDetailsfragment delayedPause progress alert : "+e.getLocalizedMessage());
            }
            ((TextView)dialog_delayed_pause.findViewById(R.id.lblNow)).setText("OK");
            dialog_delayed_pause.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_delayed_pause.dismiss();
                }
            });

            ((TextView)dialog_delayed_pause.findViewById(R.id.lblIn15Minutes)).setText("Cancel Pause");
            dialog_delayed_pause.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_delayed_pause.dismiss();

                    // Cancelling a pause for all sets its stored deadline to 0, which
                    // showDelayedPauseIfAny and the timer treat as none.
                    if(type.equals("delayed_pause_dashboard")) //to delete for all Devices
                        ApplicationPreferences.setDelayedPauseDashBoard(thisActivity,0);
                    else { //to delete this user's delayed pause

                        JSONArray jsonArrayUsers = new JSONArray();
                        try {
                            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                            Utilities.logI("jsonArrayUsers cancel : 1 " + jsonArrayUsers);
                            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                                //deletes the time for if same exist
                                if (jsonObject.getString("user_id").equals(user_id)) {
                                    jsonObject.put("pause_time","");
                                    jsonArrayUsers.remove(i); //removing this index if same user exist
                                }
                            }

                            Utilities.logI("jsonArrayUsers cancel : 2 " + jsonArrayUsers);
                            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());

                        } catch (Exception e) {
                            Utilities.logI("jsonArrayUsers cancel : 3  : " + e.getLocalizedMessage());
                        }
                    }

                    // With the state cleared, the block below can draw the normal icon again from
                    // init_internet_status, the status last read from tbl_UserList.
                    isUserLevelDelayedPause = 0;
                    //show image
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (init_internet_status.equals("active")) {
                                //no display if user level pause time set and user is using dashboard
                                if(isUserLevelDelayedPause == 0){
                                    if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                        imgPauseResume.setImageResource(R.drawable.pause_grey);
                                        Utilities.blinkViewStop(imgPauseResume);
                                    } else {
                                        imgPauseResume.setImageResource(R.drawable.pause_orange);
                                        Utilities.blinkViewStop(imgPauseResume);
                                    }
                                }
                                imgPauseResume.setTag(R.id.imgPauseResume,"un-paused");
                            } else {
                                //no display if user level pause time set and user is using dashboard
                                if(isUserLevelDelayedPause == 0){
                                    if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                        imgPauseResume.setImageResource(R.drawable.play_grey);
                                        Utilities.blinkView(imgPauseResume);
                                    } else{
                                        imgPauseResume.setImageResource(R.drawable.play_orange);
                                        Utilities.blinkView(imgPauseResume);
                                    }
                                }
                                imgPauseResume.setTag(R.id.imgPauseResume,"paused");
                            }
                        }
                    });
                }
            });

            ((TextView)dialog_delayed_pause.findViewById(R.id.lblIn5Minutes)).setVisibility(View.GONE);

            dialog_delayed_pause.show();
        } catch (Exception e) {
            Utilities.logErrors("In showDelayedPauseProgressAlert UserAdapter :   type : " + type + "    error :  " + e.getLocalizedMessage());
        }
    }

    /**
     * Runs on the Timer thread once a second from the first countdown dialog until onDestroy. It
     * refreshes the dialog text and dismisses the dialog once the remaining time is 0:00. Its own
     * minutes and seconds are separate from the fragment's fields.
     */
    TimerTask timerTaskProgressAlertUser = new TimerTask() {
        long minutes =0, seconds=0;
        @Override
        public void run() {
            // State 1 follows the pause-for-all deadline. Any other state, including 0 after a
            // cancel, follows this user's entry.
            if(isUserLevelDelayedPause==1) { //for all devices delayed pause

                final long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);

                if(delayedPauseTime>0){
                    final long currentTime = System.currentTimeMillis()/1000;
                    if(currentTime < delayedPauseTime){
                        // The countdown is computed on the main thread. The text update is posted
                        // after it, so it runs after the new values are set.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long gettimeDuration = (delayedPauseTime*1000) - (currentTime*1000);
                                minutes = (gettimeDuration/1000)/60;
                                seconds = (gettimeDuration/1000)%60;
                            }
                        });
                    }
                    else { //delayed pause completed
                        // An expired deadline yields 0:00, which dismisses the dialog below.
                        minutes =0; seconds=0;
                    }
                }


                try {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(minutes==0 && seconds==0){
                                try {
                                    if(dialog_delayed_pause.isShowing())
                                        dialog_delayed_pause.dismiss();
                                }catch (Exception e){
                                }
                            }else {
                                String sec = ""+seconds;
                                if (seconds < 10) {
                                    sec = "0" + seconds;
                                }
                                textProgressAlertMsg.setText("Internet will be paused for all in "+minutes+":"+sec+" minutes.");
                            }
                        }
                    });
                }catch (Exception e){ }

            }else { //for user level delayed pause

                JSONArray jsonArrayUsers ;
                try{
                jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                for (int i = 0; i < jsonArrayUsers.length(); i++) {
                    JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);

                    // This user's entry is matched by user_id. Without one, minutes and seconds
                    // keep their previous values, so the text stays as it was.
                    if (jsonObject.getString("user_id").equals(user_id)){

                        final long delayedPauseTime = jsonObject.getLong("pause_time");
                        if(delayedPauseTime>0){
                            final long currentTime = System.currentTimeMillis() / 1000;
                            if(currentTime < delayedPauseTime){
                                // For example, deadline 1300 and now 1243 give 57,000 ms, which is
                                // 0 minutes 57 seconds, shown as "0:57".
                                long gettimeDuration = 1000*delayedPauseTime - 1000*currentTime;
                                minutes = (gettimeDuration/1000)/60;
                                seconds = (gettimeDuration/1000)%60;
                            }
                            else { //delayed pause completed
                                minutes =0; seconds=0;
                            }
                        }
                    }
                } } catch (Exception e) { }

                try {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(minutes==0 && seconds==0){
                                try {
                                    if(dialog_delayed_pause.isShowing())
                                        dialog_delayed_pause.dismiss();
                                }catch (Exception e){
                                }
                            }else {
                                String sec = ""+seconds;
                                if (seconds < 10) {
                                    sec = "0" + seconds;
                                }
                                // The name is read from the label on each tick.
                                textProgressAlertMsg.setText(lblUserName.getText().toString()+" will be paused in "+minutes+":"+sec+" minutes.");
                            }
                        }
                    });
                }catch (Exception e){ }
            }
        }
    };


    /**
     * Drops the device-level delayed pauses that belong to this user's devices. It runs on the
     * executor thread after a successful pause or resume request.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void deleteDelayedPauseforThisUsersDevices(){
        JSONArray jsonArrayDevices = new JSONArray();
        JSONArray jsonArrayDevicesNew = new JSONArray();
        //deleting the delayed pause of this users devices as the pause handler api will delete everything for scope as a user
        try{
            jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment : 11 "+jsonArrayDevices+"   "+jsonArrayDevices.length());
            for (int i = 0; i < jsonArrayDevices.length(); i++) {
                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                // Entries are kept only when their user_id differs from data.user_id. With data
                // null this throws, is logged, and the preference is left unchanged.
                if (!jsonObject.getString("user_id").equals(data.user_id)){
                    jsonArrayDevicesNew.put(jsonObject); //putting other users devices
                }
            }
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment : 12 "+jsonArrayDevicesNew);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity,jsonArrayDevicesNew.toString());

        } catch (Exception e) {
            Utilities.logErrors("jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment 11 : "+e.getLocalizedMessage());
        }
    }

    void actionPauseUser(){
        // Only with no delayed pause pending does the button offer pausing. States 1 and 2 show
        // the countdown dialog instead.
        if(isUserLevelDelayedPause == 0){
            // A pause request still in flight blocks a new one.
            if(ApplicationPreferences.getPauseRequestInProgress(thisActivity))
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.previous_pause_inprogress));
            else {
                try {
                    Dialog dialog = Utilities.getDialogWith3Buttons(thisActivity);
                    dialog.findViewById(R.id.lblNow).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // "Now" checks connectivity, then queues loading, the pause
                                    // request, UserListDbInsertTask and end-loading on one
                                    // single-thread executor so they run in that order.
                                    if (!Utilities.haveInternetOnlyCheck(thisActivity)){
                                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                                    }else {
                                try {
                                    ExecutorService exe = Executors.newSingleThreadExecutor();
                                    exe.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.startLoading(thisActivity, "Pausing Internet");
                                        }
                                    });
                                    exe.submit(new UserDetailsFragment.PauseUnPauseUserTask("pause"));
                                    exe.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                                    exe.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.endLoading(thisActivity);
                                        }
                                    });
                                    exe.shutdown();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utilities.logErrors("UserDetails actionPauseUser : " + e.getLocalizedMessage());
                                }
                            }}});
                    dialog.findViewById(R.id.lblIn5Minutes).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // "In 5 minutes" stores the deadline and switches to state 2
                                    // with the timer icon; no request is sent here.
                                    setDelayedPause(5);
                                    isUserLevelDelayedPause = 2;
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imgPauseResume.setImageResource(R.drawable.timer);
                                        }
                                    });
                                }});
                    dialog.findViewById(R.id.lblIn15Minutes).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // "In 15 minutes" does the same with a 15-minute deadline.
                                    setDelayedPause(15);
                                    isUserLevelDelayedPause = 2 ;
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imgPauseResume.setImageResource(R.drawable.timer);
                                        }
                                    });
                                }});
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if(isUserLevelDelayedPause == 1){
            showDelayedPauseProgressAlert("delayed_pause_dashboard");
        }else if(isUserLevelDelayedPause ==2){
            showDelayedPauseProgressAlert("delayed_pause_user");
        }
    }

    void actionUnPauseUser(){
        // Resuming has no delayed pause to offer. It queues loading, the un-pause request,
        // UserListDbInsertTask and end-loading, in that order.
        if(isUserLevelDelayedPause == 0){
            if (Utilities.haveInternet(thisActivity)){
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, "Resuming Internet");
                    }
                });
                exe.submit(new UserDetailsFragment.PauseUnPauseUserTask("un-pause"));
                exe.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                exe.shutdown();
            } else {
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            }
        }else if(isUserLevelDelayedPause == 1){
            showDelayedPauseProgressAlert("delayed_pause_dashboard");
        }else if(isUserLevelDelayedPause ==2){
            showDelayedPauseProgressAlert("delayed_pause_user");
        }
    }

    /**
     * Registered for the "UsersFragment.PushNotificationReceived" action. A receiver registered
     * this way runs onReceive on the main thread, so it can change views directly.
     */
    class DelayedPauseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //to cancel the other alerts
            try {if(dialog_delayed_pause.isShowing())
                    dialog_delayed_pause.dismiss(); } catch (Exception e) { }
            //showing the image for other devices
            isUserLevelDelayedPause = 0;
            // The state is reset before redrawing, so showDelayedPauseIfAny recomputes it from the
            // stored deadlines.
            showUserDetailsfromDB();
        }

    }
}
