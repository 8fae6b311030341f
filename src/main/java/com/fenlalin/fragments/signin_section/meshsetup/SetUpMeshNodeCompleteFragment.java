/*
 * Runs the last screen of a mesh-node setup. Creating the view reads the location and mac_id
 * arguments and sends a PUT to the repeater-settings API on a background executor while a success
 * GIF plays. Each outcome is posted back to the UI thread: "ok" reveals the done controls;
 * "request timeout" or any exception goes through RetyrAndShowOffline, which resends up to twice
 * before showing a timeout alert; other errors open a dialog whose OK pops the back stack. The
 * disconnected counter is shared across those retries. The done button counts rows in tbl_UserList
 * to choose between opening HomeActivity and showing a message.
 */
package com.fenlalin.fragments.signin_section.meshsetup;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.database.Cursor;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.activities.ParentActivity;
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

import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SetUpMeshNodeCompleteFragment extends Fragment {

    /* Variables */
    Activity thisActivity;
    /**
     * Taken from the hosting ParentActivity in onCreateView and used only by the done click to
     * count stored users.
     */
    DatabaseConnection dbConnect;
    Resources res;
    View v;
    String wifi_settings_input = "";

    /**
     * Retry count for failed requests. Starting at 0, the first failure resends (1), the second
     * resends (2), and the third resets it to 0 and shows the timeout alert.
     */
    int disconnected = 0;
    Unbinder unbinder;
    /* Variables */

    String location = "";
    /**
     * Passed to the request as router_device_id and appended to the URL path; stays empty when the
     * argument is missing.
     */
    String mac_id = "";

    /* XMl_Views */
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    /**
     * Loading overlay shown while the request runs and hidden again by every outcome that restores
     * the done controls.
     */
    @BindView(R.id.frmLoading)
    FrameLayout frmLoading;

    @BindView(R.id.lnrDone)
    LinearLayout lnrDone;


    @BindView(R.id.lblDoneWithMySetup)
    TextView lblDoneWithMySetup;


    @BindView(R.id.lblSubtitle)
    TextView lblSubtitle;

    @BindView(R.id.lblTitle)
    TextView lblTitle;

    /**
     * The layout must give this view a GifDrawable, since init casts its drawable to attach the
     * completion listener.
     */
    @BindView(R.id.gimgSuccessAnime)
    GifImageView gimgSuccessAnime;

    @BindView(R.id.lblMsg)
    TextView lblMsg;


    /* XMl_Views */


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host must be a ParentActivity, otherwise this cast throws before any view is built.
        ParentActivity parentActivity = (ParentActivity) thisActivity;
        dbConnect = parentActivity.dbConnect;
        // The view is kept in a field, so the layout is inflated once per fragment instance;
        // binding still runs on every call because the binder is recreated.
        if (v == null) {
            /* View v here is the main view of the Fragment. */
            v = inflater.inflate(R.layout.fragment_setup_mesh_node_complete, container, false);
        }
        unbinder = ButterKnife.bind(this,v);
        // On API 23 and above the status bar is drawn white and the navigation bar translucent
        // black.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // init must follow bind because it uses the bound views and also starts the request.
        init(v);
        return v;
    }

    /**
     * Missing keys leave the fields as empty strings; the request is still sent then, but only
     * when an arguments bundle exists at all.
     */
    void getArgs() {
        if (getArguments() != null) {
            if (getArguments().containsKey("location")) {
                location = getArguments().getString("location");
            }
            if (getArguments().containsKey("mac_id")) {
                mac_id = getArguments().getString("mac_id");
            }
            saveWifiSettings(mac_id, location);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Arguments are read first, so the request starts before the listeners and the GIF callback
     * are set up.
     */
    void init(View v) {
        getArgs();
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        /* Hides the back button. */
        frmBackArrow.setVisibility(View.INVISIBLE);

        /* Initializes the GifImageView and callback listener so that once the animation
         * completes to show the "Done with my setup" button.
         */
        gimgSuccessAnime.setVisibility(View.VISIBLE);
        ((GifDrawable) gimgSuccessAnime.getDrawable()).addAnimationListener(new AnimationListener() {
            // Stops the GIF and reveals the done button after the animation ends, whatever state
            // the request is in at that moment.
            @Override
            public void onAnimationCompleted(int loopNumber) {
                ((GifDrawable) gimgSuccessAnime.getDrawable()).stop();
                lblDoneWithMySetup.setVisibility(View.VISIBLE);
                lblDoneWithMySetup.setOnClickListener(new OnClick());
            }
        });
        // The view must hold focus for the key listener below to receive the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            /* Consumes the back key so this screen cannot be left with it. */
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                // Every other key and action passes through unhandled.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When hosted by HomeActivity, its bottom bar is hidden on every resume so it stays hidden
        // on this screen.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends the request only when Utilities.haveInternet reports a connection; otherwise it shows
     * a dialog instead.
     */
    void saveWifiSettings(String router_device_id, String location) {
        ExecutorService exe;
        // Checking whether internet is connected or not.
        if (!Utilities.haveInternet(thisActivity)) {
            try {
                DialogHandler appdialog = new DialogHandler();
                // The OK action comes from aprocRetry, which calls this method again and so
                // re-checks the connection; the second action does nothing.
                appdialog.Confirm(thisActivity,
                        "",
                        "" + res.getString(R.string.no_strong_internet),
                        thisActivity.getResources().getString(R.string.ok),
                        "", aprocRetry(router_device_id, location), bproc());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // A single-thread executor runs the tasks in submission order, so the loading state is
            // posted to the UI thread before the request starts. shutdown still lets both queued
            // tasks finish.
            exe = Executors.newSingleThreadExecutor();
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lnrDone.setVisibility(View.GONE);
                            lblDoneWithMySetup.setVisibility(View.GONE);
                            lblSubtitle.setVisibility(View.GONE);
                            frmLoading.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

            // The task runs on the executor thread, so each of its UI changes is posted through
            // runOnUiThread.
            exe.submit(new WriteRepeaterLocationTask(router_device_id, location));
            exe.shutdown();
        }
    }


    /**
     * Captures the device id and location so the retry dialog can re-run saveWifiSettings with the
     * same values.
     */
    public Runnable aprocRetry(String router_device_id, String location) {
        Runnable aproc = new Runnable() {
            public void run() {
                saveWifiSettings(router_device_id, location);
            }
        };
        return aproc;
    }

    /**
     * Called from the worker thread inside WriteRepeaterLocationTask.run after a timeout message
     * or an exception. Each retry restores the done controls and resubmits the request on a new
     * single-thread executor.
     */
    void RetyrAndShowOffline(String router_device_id, String location) {
        if (disconnected < 2) {
            disconnected++;

            ExecutorService exe;
            exe = Executors.newSingleThreadExecutor();
            exe.submit(new Runnable() {
                @Override
                public void run() {

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            lnrDone.setVisibility(View.VISIBLE);
                            lblDoneWithMySetup.setVisibility(View.VISIBLE);
                            lblSubtitle.setVisibility(View.VISIBLE);
                            frmLoading.setVisibility(View.GONE);
                            lblDoneWithMySetup.setOnClickListener(new OnClick());
                        }
                    });
                }
            });
            // Queued behind the UI runnable on the same executor, so the controls are updated
            // before the resend begins.
            exe.submit(new WriteRepeaterLocationTask(router_device_id, location));
            exe.shutdown();
        } else {
            // Reset here so that a later failed request again gets two resends before the alert.
            disconnected = 0;
            // The UI updates and the alert are posted only while the fragment is still added to an
            // activity.
            if (this.isAdded()) {

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lnrDone.setVisibility(View.VISIBLE);
                        lblDoneWithMySetup.setVisibility(View.VISIBLE);
                        lblSubtitle.setVisibility(View.VISIBLE);
                        frmLoading.setVisibility(View.GONE);
                        lblDoneWithMySetup.setOnClickListener(new OnClick());
                    }
                });

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the static Utilities.showAlert, not this class's showAlert, so this
                        // alert is not tied to aproc popping the back stack.
                        Utilities.showAlert(thisActivity, "Request time out. Please try again");

                    }
                });
            }
        }
    }

    /**
     * Opens a dialog with no title and an empty second label; its OK runs aproc and returns to the
     * previous screen. Any exception while building the dialog is only printed.
     */
    public void showAlert(Activity thisActivity, String alertMsg) {
        try {
            DialogHandler appdialog = new DialogHandler();
            appdialog.Confirm(thisActivity,
                    "",
                    "" + alertMsg,
                    thisActivity.getResources().getString(R.string.ok),
                    "", aproc(), bproc());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * OK action for showAlert: pops the fragment back stack.
     */
    public Runnable aproc() {
        Runnable aproc = new Runnable() {
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
        return aproc;
    }

    /**
     * No-op second action shared by both dialogs.
     */
    public Runnable bproc() {
        Runnable bproc = new Runnable() {
            public void run() {

            }
        };
        return bproc;
    }

    /**
     * Sends the repeater settings as a form PUT to API_SERVER_URL + repeater_settings + "/" +
     * router_device_id; for an id "node1" the path ends in "/node1".
     */
    class WriteRepeaterLocationTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String mobile_device_token = "";
        String router_device_id = "";
        String location = "";

        public WriteRepeaterLocationTask(String router_device_id, String location) {
            this.router_device_id = router_device_id;
            this.location = location;
        }

        @Override
        public void run() {
            try {

                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.repeater_settings);
                String complete_url = api_url + api_command + "/" + router_device_id;

                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                // primary_router_id is the device id stored in ApplicationPreferences, sent
                // together with the location and is_repeater set to "true".
                lstParams.add(new FormDataModel("primary_router_id", ApplicationPreferences.getDeviceID(thisActivity)));
                lstParams.add(new FormDataModel("location", location));
                lstParams.add(new FormDataModel("is_repeater", "true"));


                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The Authorization header carries the token stored in ApplicationPreferences.
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Connection, write and read timeouts are each set to 15 on the helper.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                // A failed call or a response that is not JSON throws into the catch below, which
                // takes the retry path.
                strResponse = okHttpHelper.execute();
                JSONObject jsonObj = new JSONObject(strResponse);
                // A response without "status" shows the "Status not found." alert.
                if (jsonObj.has("status")) {

                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }

                    // Only the exact status "ok" counts as success; it hides the loading overlay
                    // and shows the done controls.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                lnrDone.setVisibility(View.VISIBLE);
                                lblDoneWithMySetup.setVisibility(View.VISIBLE);
                                lblSubtitle.setVisibility(View.VISIBLE);
                                frmLoading.setVisibility(View.GONE);
                                lblDoneWithMySetup.setOnClickListener(new OnClick());
                            }
                        });
                    } else {
                        // getString throws when "message" is missing, so a non-ok response without
                        // a message also ends in the catch and the retry path.
                        final String message = jsonObj.getString("message");
                        // "device not reachable" is shown as-is, and the dialog's OK pops the back
                        // stack.
                        if (jsonObj.getString("message").equals("device not reachable")) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAlert(thisActivity, message);
                                }
                            });
                        } else if (jsonObj.getString("message").equals("request timeout")) {
                            // "request timeout" goes straight to the retry logic, still on this
                            // worker thread.
                            RetyrAndShowOffline(router_device_id, location);
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any other message goes through
                                    // Utilities.checkForTokenInvalidMsg before it is shown.
                                    showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(thisActivity, "Status not found.");
                        }
                    });
                }
            } catch (Exception e) {
                // Network and JSON failures of every kind are handled like a timeout: they resend
                // up to twice, then show the alert.
                e.printStackTrace();
                RetyrAndShowOffline(router_device_id, location);
            }
        }
    }

    /* Click Listener */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblDoneWithMySetup:
                    // Once the label has been changed to ok below, the next click opens
                    // HomeActivity without querying again.
                    if (lblDoneWithMySetup.getText().toString().equals(thisActivity.getResources().getString(R.string.ok))) {
                        Utilities.showActivity(thisActivity, HomeActivity.class);
                    } else {
                        dbConnect.getWritableDatabase().beginTransaction();
                        // Counts rows in tbl_UserList. With at least one user, HomeActivity opens.
                        // Otherwise the ConnectWithFenlalin message is shown and the button is
                        // relabelled to ok, so the next click opens HomeActivity.
                        Cursor c = dbConnect.getWritableDatabase().rawQuery("select count() from tbl_UserList", null);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                        // count() returns exactly one row whose column is named "count()", so one
                        // moveToNext reaches the value read below.
                        c.moveToNext();
                        if (c.getInt(c.getColumnIndex("count()")) > 0) {
                            Utilities.showActivity(thisActivity, HomeActivity.class);
                        } else {
                            // With no users, the done and loading views are hidden and lblMsg
                            // shows the ConnectWithFenlalin text in their place.
                            lblSubtitle.setVisibility(View.GONE);
                            lnrDone.setVisibility(View.GONE);
                            frmLoading.setVisibility(View.GONE);
                            lblMsg.setVisibility(View.VISIBLE);
                            lblDoneWithMySetup.setText(thisActivity.getResources().getString(R.string.ok));
                            lblMsg.setText(thisActivity.getResources().getString(R.string.ConnectWithFenlalin));
                        }
                        // The cursor is closed on both branches after the count has been read.
                        c.close();
                    }
                    break;
            }
        }
    }
}
