/*
 * The settings tab builds its view once and keeps it in v, so returning from a settings screen
 * reuses the same view and the open or closed state of "My Fenlalin". onCreateView binds the
 * fields, tints the system bars and calls init, which wires one OnClick listener per row and fills
 * the version labels. OnClick sends router rows through openRouterSettingsScreen, which checks for
 * internet first, and account and info rows straight to openSettingsScreen. Log out and unpair go
 * through a confirm dialog whose yes action queues show-loading, the network task and hide-loading
 * on one background thread. Both tasks end in DeletePrefAndDb, which uses the thisActivity, res
 * and dbConnect set in onCreateView.
 */
package com.fenlalin.fragments.maintabs;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.activities.MainActivity;
import com.fenlalin.fragments.settings_details.ChangePasswordFragment;
import com.fenlalin.fragments.settings_details.CustomerSupportListFragment;
import com.fenlalin.fragments.settings_details.FenlalinDNSFragment;
import com.fenlalin.fragments.settings_details.FenlalinLANSettingsFragment;
import com.fenlalin.fragments.settings_details.FenlalinLEDFragment;
import com.fenlalin.fragments.settings_details.GiftADiscountFragment;
import com.fenlalin.fragments.settings_details.PrivacyPolicyFragment;
import com.fenlalin.fragments.settings_details.WatchVideoListFragment;
import com.fenlalin.fragments.settings_details.WifiSettingsFragment;
import com.fenlalin.fragments.signin_section.meshsetup.MeshQrCodeSetupFragment;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.ui.expandablelayout.ExpandableLinearLayout;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The settings tab. "My Fenlalin" opens to show the router id and the software and app versions.
 * Every other row opens its screen into frmRoot on the back stack, so the screen's back arrow
 * returns here. Log out and unpair ask first, call the server, then wipe the local data and open
 * MainActivity.
 */
public class SettingsFragment extends Fragment {

    @BindView(R.id.rytWifiSettings)
    RelativeLayout rytWifiSettings;
    @BindView(R.id.rytWifiBandSteering)
    RelativeLayout rytWifiBandSteering;
    @BindView(R.id.rytFenlalinLED)
    RelativeLayout rytFenlalinLED;
    @BindView(R.id.rytFenlalinDNS)
    RelativeLayout rytFenlalinDNS;
    @BindView(R.id.rytFenlalinSubnetIPAddress)
    RelativeLayout rytFenlalinSubnetIPAddress;
    @BindView(R.id.rytMalwareProtection)
    RelativeLayout rytMalwareProtection;
    @BindView(R.id.rytConnectWithRepeater)
    RelativeLayout rytConnectWithRepeater;
    @BindView(R.id.rytUnpairFenlalin)
    RelativeLayout rytUnpairFenlalin;
    @BindView(R.id.rytMyFenlalin)
    RelativeLayout rytMyFenlalin;
    @BindView(R.id.rytChangePassword)
    RelativeLayout rytChangePassword;
    @BindView(R.id.rytLogout)
    RelativeLayout rytLogout;
    @BindView(R.id.rytPrivacyPolicy)
    RelativeLayout rytPrivacyPolicy;
    /**
     * Both setMyFenlalinArrow and the rytMyFenlalin toggle read this section's isExpanded state,
     * so the arrow has no state of its own.
     */
    @BindView(R.id.elnrMyFenlalin)
    ExpandableLinearLayout elnrMyFenlalin;
    @BindView(R.id.rytFAQ)
    RelativeLayout rytFAQ;
    @BindView(R.id.rytGift)
    RelativeLayout rytGift;
    @BindView(R.id.rytContactSupport)
    RelativeLayout rytContactSupport;
    @BindView(R.id.rytWatchVideo)
    RelativeLayout rytWatchVideo;
    @BindView(R.id.lblDeviceId)
    TextView lblDeviceId;
    @BindView(R.id.lblSoftwareVersion)
    TextView lblSoftwareVersion;
    @BindView(R.id.lblAppVersion)
    TextView lblAppVersion;
    /**
     * Rotated to 0 degrees (pointing right) or 90 degrees (pointing down) by setMyFenlalinArrow.
     */
    @BindView(R.id.imgMyFenlalinRightArrow)
    ImageView imgMyFenlalinRightArrow;

    /**
     * Set on every onCreateView; the background tasks use it for resources, preferences and
     * runOnUiThread, so they rely on a view having been created first.
     */
    Activity thisActivity;
    Resources res;
    /**
     * The root view survives replace and pop because the fragment instance stays on the back
     * stack, and onCreateView returns it instead of inflating again.
     */
    View v;
    /**
     * Taken from HomeActivity; DeletePrefAndDb uses it to list and empty the tables.
     */
    DatabaseConnection dbConnect;
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Re-read on each onCreateView, so tasks started after the view is recreated use the
        // current activity.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host must be HomeActivity; the wipe on log out and unpair uses its database.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // The first pass inflates; every later pass reuses the same view and its child state.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_settings, container, false);
        } else if (v.getParent() != null) {
            // A settings screen that goes back before its opening animation ends finds the kept
            // view still leaving its old parent.
            ((ViewGroup) v.getParent()).endViewTransition(v);
        }
        // Binding is repeated on every pass, so the fields point at the children of the kept view
        // even when that view was not inflated this time.
        unbinder = ButterKnife.bind(this, v);

        // The bar colours are set only on API 23 and above; older devices keep the colours from
        // the theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // init runs on every pass, so the listeners and the version labels are set again each time
        // the tab comes back.
        init(v);
        return v;
    }

    /**
     * The settings screens hide the bottom bar; it comes back when their pop returns here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Unlike the cast in onCreateView, this instanceof check lets onResume do nothing under
        // another host.
        if (thisActivity instanceof HomeActivity)
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // v is not cleared here, and that is what lets the next onCreateView reuse it.
        super.onDestroyView();
    }

    /**
     * rytFAQ and rytMalwareProtection get no listener: no screen of this app belongs to them.
     */
    void init(View v) {
        // Each row gets its own OnClick instance; OnClick has no state and picks its action from
        // the clicked view's id.
        rytMyFenlalin.setOnClickListener(new OnClick());
        rytWifiSettings.setOnClickListener(new OnClick());
        rytWifiBandSteering.setOnClickListener(new OnClick());
        rytFenlalinLED.setOnClickListener(new OnClick());
        rytFenlalinDNS.setOnClickListener(new OnClick());
        rytFenlalinSubnetIPAddress.setOnClickListener(new OnClick());
        rytConnectWithRepeater.setOnClickListener(new OnClick());
        rytUnpairFenlalin.setOnClickListener(new OnClick());
        rytChangePassword.setOnClickListener(new OnClick());
        rytLogout.setOnClickListener(new OnClick());
        rytPrivacyPolicy.setOnClickListener(new OnClick());
        rytGift.setOnClickListener(new OnClick());
        rytContactSupport.setOnClickListener(new OnClick());
        rytWatchVideo.setOnClickListener(new OnClick());

        // The router id and the software version come from the stored preferences at the time init
        // runs, not from the router.
        lblDeviceId.setText(ApplicationPreferences.getDeviceID(thisActivity));
        lblSoftwareVersion.setText(ApplicationPreferences.getSoftwareVersion(thisActivity));
        // The app version is read from this app's own package info; on NameNotFoundException the
        // label keeps the text it already had.
        try {
            PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
            lblAppVersion.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A view kept from an earlier pass keeps its section state; the arrow follows it.
        setMyFenlalinArrow();
    }

    /**
     * The arrow points right while "My Fenlalin" is closed and down while it is open.
     */
    void setMyFenlalinArrow() {
        // For example, an open section gives a rotation of 90, so the right-pointing arrow points
        // down; a closed one resets it to 0.
        if (elnrMyFenlalin.isExpanded()) {
            imgMyFenlalinRightArrow.setRotation(90);
        } else {
            imgMyFenlalinRightArrow.setRotation(0);
        }
    }

    /**
     * Replaces the tab with the settings screen and puts it on the back stack under its tag. The
     * screens read their arguments, so each gets a bundle, empty at first.
     */
    void openSettingsScreen(Fragment fragment, String tag) {
        Bundle args = new Bundle();
        fragment.setArguments(args);
        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
        // The order is enter, exit, popEnter, popExit: the new screen scales in while this tab
        // fades out, and on back this tab fades in while the screen scales out.
        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
        // replace removes this tab's view from frmRoot but keeps the fragment on the back stack,
        // which is why onCreateView later finds v already set.
        transaction.replace(R.id.frmRoot, fragment, tag);
        // The back-stack entry is named with the same tag as the fragment, so popping by that name
        // returns here.
        transaction.addToBackStack(tag);
        // commit only schedules the transaction for the main thread's next pass, and it throws if
        // it is called after the activity has saved its state.
        transaction.commit();
    }

    /**
     * The router screens work on the router through the server, so they open only when online.
     */
    void openRouterSettingsScreen(Fragment fragment, String tag) {
        // Connectivity is checked only at tap time; the screen itself then has to deal with a
        // connection lost later.
        if (Utilities.haveInternet(thisActivity)) {
            openSettingsScreen(fragment, tag);
        } else {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
        }
    }

    /**
     * The runnable is handed to DialogHandler as the yes action; none of the work starts until the
     * user confirms.
     */
    public Runnable aprocLogout() {
        return new Runnable() {
            @Override
            public void run() {
                // One thread runs show loading, the request and hide loading in that order.
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new Runnable() {
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // The loading dialog is posted to the UI thread, since this
                                // runnable runs on the executor thread.
                                MessageProgress.startLoading(thisActivity, "Logging out");
                            }
                        });
                    }
                });
                // LogoutTask blocks this single thread during the network call, so the end-loading
                // task cannot run until it returns.
                exe.submit(new LogoutTask());
                exe.submit(new Runnable() {
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // This is posted after LogoutTask returns, so on the UI queue it
                                // comes after any alert, toast or MainActivity start that the task
                                // posted.
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                    }
                });
                // shutdown lets the three queued tasks finish, then lets the thread end; it does
                // not interrupt them.
                exe.shutdown();
            }
        };
    }

    /**
     * Builds the same three-step sequence as aprocLogout, with UnpairTask in the middle.
     */
    public Runnable aprocUnpair() {
        return new Runnable() {
            @Override
            public void run() {
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new Runnable() {
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                MessageProgress.startLoading(thisActivity, "Unpairing");
                            }
                        });
                    }
                });
                // UnpairTask always finishes by wiping the data, so hide-loading follows the post
                // that starts MainActivity.
                exe.submit(new UnpairTask());
                exe.submit(new Runnable() {
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                    }
                });
                exe.shutdown();
            }
        };
    }

    /**
     * This is the cancel action for both confirm dialogs, and its run does nothing.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Sends DELETE to API_SERVER_URL + users_logout_api with the stored token as Authorization.
     * It has no body, which OkHttpHelper cannot send, so the request is built here. Status "ok"
     * (any case) wipes local data; another status shows the server message.
     */
    class LogoutTask implements Runnable {
        /**
         * message stays "" when the reply has no "message" key, and that empty text goes on to
         * checkForTokenInvalidMsg.
         */
        String strResponse = "", status = "", message = "";

        @Override
        public void run() {
            try {
                // Resources are read through thisActivity from the background thread, so the
                // fragment must have been created for this to work.
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.users_logout_api);

                // A new OkHttpClient per logout uses OkHttp's default timeouts, not the 30 that
                // UnpairTask sets through OkHttpHelper.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", ApplicationPreferences.getToken(thisActivity))
                        .url(new URL(api_url + api_command))
                        .delete()
                        .build();
                // execute blocks until the reply arrives and throws IOException on a network
                // failure, which leads to the timed-out alert below.
                Response response = client.newCall(request).execute();
                // The body is read whatever the HTTP status is, so an error page is still parsed
                // as JSON here.
                strResponse = response.body().string();
                Utilities.logV("okHttp Response: " + strResponse);
                // A reply that is not JSON throws JSONException, and the catch below shows it as a
                // timed-out request.
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    // For example, "OK" or "ok" both count as success; "error" shows the server's
                    // message instead.
                    if (status.equalsIgnoreCase("ok")) {
                        // The wipe is called with run() on this thread rather than submitted, so
                        // it finishes before the executor moves on to hide-loading.
                        new DeletePrefAndDb(false).run();
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A JSON reply without a "status" key gets a toast, not an alert.
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utilities.showToast(thisActivity, "Logout failed. Please try again later");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Every Exception here, including a malformed reply, shows the same timed-out
                // alert, and local data is kept.
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * PUTs the router id with action un_pair. The router is unpaired on this phone whatever the
     * reply, so every outcome wipes local data.
     */
    class UnpairTask implements Runnable {
        String strResponse = "", status = "";

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.users_unpair_api);

                // The form sends the stored router id and the action, with the method set to put
                // below.
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                lstParams.add(new FormDataModel("action", "un_pair"));

                // The router id goes both as a form field and as a device_id header, next to the
                // token, the app version and the platform.
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                lstHeaders.add(new FormDataModel("device_type", "android"));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                // The same value of 30 is passed for the connect, write and read timeouts of this
                // request.
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                // The reply text is parsed below; an empty or non-JSON reply throws into the
                // catch, which only logs it.
                strResponse = okHttpHelper.execute();
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                }
                // The status is only logged; no branch reads it.
                Utilities.logI("SettingsFragment unpair status : " + status);
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("SettingsFragment UnpairTask : " + e.getLocalizedMessage());
            }
            // This sits outside the try, so the wipe runs whether the request succeeded, failed or
            // threw an Exception.
            new DeletePrefAndDb(true).run();
        }
    }

    /**
     * Empties every table and the "key" preferences, keeps the log flag (and, after an unpair, the
     * unpair time), then clears the notifications and opens MainActivity.
     */
    class DeletePrefAndDb implements Runnable {
        /**
         * True only for unpair; it decides whether the unpair time is saved after the preferences
         * are cleared.
         */
        boolean isUnpair = false;

        DeletePrefAndDb(boolean isUnpair) {
            this.isUnpair = isUnpair;
        }

        @Override
        public void run() {
            Cursor c = null;
            try {
                // sqlite_master also lists indexes; a delete on those fails and is skipped.
                c = dbConnect.executeQuery("SELECT name FROM sqlite_master order by name");
                // The first moveToNext moves to row 0, and an empty result skips the loop; for
                // example, with 3 names rows 0, 1 and 2 are deleted, and the last moveToNext only
                // steps past the end.
                if (c != null && c.moveToNext()) {
                    for (int i = 0; i < c.getCount(); i++) {
                        try {
                            dbConnect.executeUpdate("delete from " + c.getString(c.getColumnIndex("name")));
                        } catch (Exception e) {

                        }
                        c.moveToNext();
                    }
                }
                Utilities.logV("delete finished");
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("SettingsFragment DeletePrefAndDb : " + e.getLocalizedMessage());
            } finally {
                // The cursor is closed in finally, so it is released even if the query loop
                // throws.
                if (c != null) c.close();
            }

            try {
                // Every entry in the "key" file is removed; the values written after the commit
                // are the only ones put back.
                SharedPreferences prefs = thisActivity.getSharedPreferences("key", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                // commit writes synchronously, so the clear is finished before setLog and the
                // calls after it write their values.
                editor.commit();
                ApplicationPreferences.setLog(thisActivity, true);
                if (isUnpair) {
                    // Saved as epoch milliseconds in text, for example "1700000000000", and only
                    // after an unpair.
                    ApplicationPreferences.setLasUnpairTime(thisActivity, String.valueOf(System.currentTimeMillis()));
                }
                // The router id is written as "" after the clear, so it reads as empty rather than
                // missing.
                ApplicationPreferences.setDeviceID(thisActivity, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This part is posted to the UI thread, because the wipe above runs on the executor
            // thread.
            thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    NotificationManager notificationManager = (NotificationManager) thisActivity.getSystemService(Activity.NOTIFICATION_SERVICE);
                    // cancelAll removes every notification this app has posted, so none of them
                    // remain after log out or unpair.
                    notificationManager.cancelAll();
                    Utilities.showActivity(thisActivity, MainActivity.class);
                }
            });
        }
    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The arrow is set after the toggle, so it follows the state the section reports
                // once expand or collapse has been called.
                case R.id.rytMyFenlalin:
                    if (elnrMyFenlalin.isExpanded()) {
                        elnrMyFenlalin.collapse();
                    } else {
                        elnrMyFenlalin.expand();
                    }
                    setMyFenlalinArrow();
                    break;

                // Band steering is set on the Wi-Fi screen.
                case R.id.rytWifiSettings:
                case R.id.rytWifiBandSteering:
                    openRouterSettingsScreen(new WifiSettingsFragment(), "WifiSettingsFragment");
                    break;

                case R.id.rytFenlalinLED:
                    openRouterSettingsScreen(new FenlalinLEDFragment(), "FenlalinLEDFragment");
                    break;

                case R.id.rytFenlalinDNS:
                    openRouterSettingsScreen(new FenlalinDNSFragment(), "FenlalinDNSFragment");
                    break;

                case R.id.rytFenlalinSubnetIPAddress:
                    openRouterSettingsScreen(new FenlalinLANSettingsFragment(), "FenlalinLANSettingsFragment");
                    break;

                // The mesh flow from its QR scan on: MeshQrCodeSetupFragment and the screens after
                // it run in HomeActivity (the label screen before it needs MainActivity).
                case R.id.rytConnectWithRepeater:
                    openRouterSettingsScreen(new MeshQrCodeSetupFragment(), "MeshQrCodeSetupFragment");
                    break;

                // The account and info screens open without the internet check that the router
                // screens use.
                case R.id.rytChangePassword:
                    openSettingsScreen(new ChangePasswordFragment(), "ChangePasswordFragment");
                    break;

                case R.id.rytContactSupport:
                    openSettingsScreen(new CustomerSupportListFragment(), "CustomerSupportListFragment");
                    break;

                case R.id.rytGift:
                    openSettingsScreen(new GiftADiscountFragment(), "GiftADiscountFragment");
                    break;

                case R.id.rytWatchVideo:
                    openSettingsScreen(new WatchVideoListFragment(), "WatchVideoListFragment");
                    break;

                case R.id.rytPrivacyPolicy:
                    openSettingsScreen(new PrivacyPolicyFragment(), "PrivacyPolicyFragment");
                    break;

                case R.id.rytLogout:
                    // Internet is checked before the dialog, so the confirm never appears offline;
                    // yes then runs the aprocLogout sequence.
                    if (Utilities.haveInternet(thisActivity)) {
                        DialogHandler appdialog = new DialogHandler();
                        appdialog.Confirm(thisActivity, "", res.getString(R.string.logoutConfirmation), res.getString(R.string.yes), res.getString(R.string.cancel), aprocLogout(), bproc());
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;

                case R.id.rytUnpairFenlalin:
                    // Unpair is checked for internet the same way, although UnpairTask wipes the
                    // local data even when the request fails.
                    if (Utilities.haveInternet(thisActivity)) {
                        DialogHandler appdialog = new DialogHandler();
                        appdialog.Confirm(thisActivity, "", res.getString(R.string.settings_unpair_confirmation), res.getString(R.string.yes), res.getString(R.string.cancel), aprocUnpair(), bproc());
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;

                // Rows with no case here, such as the two left without a listener, are ignored.
                default:
                    break;
            }
        }
    }
}
