/*
 * Saves the wifi settings passed in the fragment's arguments to the server with a form PUT.
 * Depending on the isSsidPasswordChanged argument, it then either finishes at once or runs a timed
 * restart sequence and reads the settings back with a GET before showing a done screen. From the
 * done screen the user can see the network name and password and go on to HomeActivity, return to
 * QR setup, or open the label screen through a link. The network work runs once per fragment
 * instance, guarded by an oldInstance flag that onPause writes into the arguments. It runs on
 * short-lived executors and schedulers, and views changed from those threads are updated through
 * runOnUiThread. The read-back shares two failure fields with callWifiSettingsFetchCallAfter10Secs
 * to bound its retries, while a separate background request uploads the phone's wlan0 MAC address
 * with its own retry counter.
 */
package com.fenlalin.fragments.signin_section.newsignin;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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
import com.fenlalin.activities.MainActivity;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * The fields below are read and written both on the UI thread and inside the inner Runnable
 * classes, which reach the views, flags and activity through the enclosing instance.
 */
public class SettingUpWifiNetworkFragment extends Fragment {
    /**
     * Inflated only once and kept after onDestroyView, so a view recreated after a back-stack
     * return reuses the same widgets and whatever state they were left in.
     */
    View v;
    /**
     * Captured in onCreateView and used later by the background tasks for resources, preferences
     * and runOnUiThread, so those tasks rely on this value being set before they run.
     */
    Activity thisActivity;
    DatabaseConnection dbConnect;
    Resources res;
    /**
     * JSON text of the settings to save and the router id, both read from the arguments in init;
     * the router id is handed to the save methods, while the request URLs are built from the
     * device id in ApplicationPreferences.
     */
    String wifi_settings_input = "", router_device_id = "";
    /**
     * Three-way choice read from the arguments: "true" (the default) runs the save with the timed
     * restart and read-back, "false" runs the save alone, and any other value shows the done
     * screen without calling the server.
     */
    String isSsidPasswordChanged = "true";
    /**
     * Retry state for the read-back: each failed fetch sets the flag and increments the count, and
     * callWifiSettingsFetchCallAfter10Secs only retries while the count is below 2; a successful
     * fetch clears the flag but leaves the count unchanged.
     */
    boolean isWifiGetCallFail = false;
    int intIsWifiGetCallFail = 0;

    Unbinder unbinder;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblSubtitle)
    TextView lblSubtitle;
    @BindView(R.id.frmLoading)
    FrameLayout frmLoading;
    @BindView(R.id.gimgSuccessAnime)
    ImageView gimgSuccessAnime;
    @BindView(R.id.lblDoneWithMySetup)
    TextView lblDoneWithMySetup;
    @BindView(R.id.lblContinueMesh)
    TextView lblContinueMesh;
    @BindView(R.id.lblError)
    TextView lblError;
    @BindView(R.id.lblTryagain)
    TextView lblTryagain;
    @BindView(R.id.lblOK)
    TextView lblOK;
    @BindView(R.id.lblError2)
    TextView lblError2;

    /**
     * Runs on every view creation, including a return from the back stack; the one-time network
     * work is gated inside init, not here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();

        // The cast requires the host activity to be MainActivity; its shared database helper is
        // where the fetch task caches the settings response.
        dbConnect = ((MainActivity) thisActivity).dbConnect;

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_setting_up_wifi_network, container, false);
        }

        // Binding runs on each onCreateView, so the annotated view fields are pointed at the
        // cached view every time it is shown again.
        unbinder = ButterKnife.bind(this, v);

        // Status and navigation bar colours are only changed on API 23 and above; older versions
        // keep the activity's own bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reads the arguments and, on the first creation only, starts the chosen save path and the MAC
     * upload. After that, on every creation, it wires the back arrow, the back-key listener, the
     * clickable continue-mesh text and the two buttons.
     */
    void init(View v) {
        if (getArguments() != null) {
            if (getArguments().containsKey("wifi_settings_input"))
                wifi_settings_input = getArguments().getString("wifi_settings_input");

            if (getArguments().containsKey("router_device_id"))
                router_device_id = getArguments().getString("router_device_id");

            try {
                if (getArguments().containsKey("isSsidPasswordChanged")) {
                    isSsidPasswordChanged = getArguments().getString("isSsidPasswordChanged");
                    Utilities.logI("isSsidPasswordChanged 4 : " + isSsidPasswordChanged);
                }
            } catch (Exception e) {
            }

            // onPause writes oldInstance into these same arguments, so coming back to this
            // instance (for example after the link span's back-stack transaction) skips the save
            // and the MAC upload instead of repeating them.
            if (!getArguments().containsKey("oldInstance")) {
                Utilities.logI("isSsidPasswordChanged 5 : " + isSsidPasswordChanged);

                // With no isSsidPasswordChanged argument at all, the default "true" selects the
                // 45-second path.
                if (isSsidPasswordChanged.equals("true")) {
                    saveWifiSettingsWith45SecsLoading(router_device_id, wifi_settings_input);
                } else {
                    if (isSsidPasswordChanged.equals("false")) {
                        saveWifiSettings(router_device_id, wifi_settings_input);
                    } else {
                        // Any other value, an empty string included, goes straight to the done
                        // screen and sends nothing to the server.
                        frmLoading.setVisibility(View.GONE);
                        lblSubtitle.setText("WiFi setup done");
                        gimgSuccessAnime.setVisibility(View.VISIBLE);
                        lblDoneWithMySetup.setVisibility(View.VISIBLE);
                        lblContinueMesh.setVisibility(View.VISIBLE);

                        // Only the done button needs a listener here; the continue-mesh label
                        // reacts through the clickable span set up further down.
                        lblDoneWithMySetup.setOnClickListener(new OnClick());
                    }
                }


                // getMacAddr returns "" when wlan0 reports no hardware address and a fixed
                // fallback string when wlan0 is missing or lookup fails; both cases are filtered
                // out below, so the upload only starts for any other reading.
                admin_mac = getMacAddr();

                Utilities.logI("Android local API getMacAddr -> " + getMacAddr());

                if (admin_mac.length() > 0) {
                    if (!admin_mac.equals("02:00:00:00:00:00")) {
                        // SetAdminMac gets its own single-use executor; shutdown lets the
                        // submitted task finish and then releases the thread.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new SetAdminMac());
                        exe.shutdown();
                    }
                }
            }
        }

        frmBackArrow.setOnClickListener(new OnClick());

        // The root view must be focusable in touch mode and hold focus, or it would not receive
        // the key events the listener below consumes.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // Swallow the back key on this screen
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN event of KEYCODE_BACK is consumed; the matching up event
                // and every other key return false and pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Tapping the continue-mesh text replaces frmRoot with LabelMainFenlalinFragment and
        // records the transaction on the back stack, so back returns to this fragment; the
        // oldInstance flag set in onPause then keeps init from re-running the save.
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View textView) {
                FragmentTransaction fr = getFragmentManager().beginTransaction();
                Bundle b = new Bundle();
                FragmentTransaction transaction1 = getFragmentManager().beginTransaction();

                Utilities.logI("Pairing setup done screen clicked on Setup new Meshnode button");

                LabelMainFenlalinFragment labelMainFenlalinFragment = new LabelMainFenlalinFragment();
                labelMainFenlalinFragment.setArguments(b);
                transaction1.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                transaction1.replace(R.id.frmRoot, labelMainFenlalinFragment, "LabelMainFenlalinFragment");
                transaction1.addToBackStack("LabelMainFenlalinFragment");
                transaction1.commit();
            }

            // Draws the link underlined and in the link-blue colour instead of the TextView's
            // default link colour.
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // set to false to remove underline
                ds.setColor(Utilities.getColor(thisActivity, R.color.fenlalin_link_blue1));
            }
        };

        // The span is built from whatever text the layout gave the label, so changing that string
        // changes the clickable text without touching this code.
        String str = lblContinueMesh.getText().toString().trim();

        SpannableStringBuilder builder = new SpannableStringBuilder();


        SpannableString privacy = new SpannableString(str);
        privacy.setSpan(clickableSpan, 0, str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(privacy);


        lblContinueMesh.setText(builder, TextView.BufferType.SPANNABLE);
        // This highlight is replaced by the transparent one set right after it, so a tap on the
        // link shows no highlight.
        lblContinueMesh.setHighlightColor(Utilities.getColor(thisActivity, R.color.fenlalin_link_blue1));
        // LinkMovementMethod is what routes touches on the TextView to the ClickableSpan; without
        // it the span would draw but never receive clicks.
        lblContinueMesh.setMovementMethod(LinkMovementMethod.getInstance());

        // Other colors can be shown here
        lblContinueMesh.setHighlightColor(Utilities.getColor(thisActivity, R.color.transparent));

        lblTryagain.setOnClickListener(new OnClick());
        lblOK.setOnClickListener(new OnClick());
    }

    /**
     * Marks the arguments so the next init on this instance skips the one-time network work; the
     * flag lives in the arguments Bundle, which stays with the fragment when its view is
     * recreated.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getArguments() != null)
            getArguments().putBoolean("oldInstance", true);
    }

    /**
     * Used when isSsidPasswordChanged is "false". Both tasks share one single-thread executor, so
     * the loading state is posted to the UI thread before the PUT starts, and any result screen
     * the write task posts afterwards is queued behind it.
     */
    void saveWifiSettings(String router_device_id, String wifi_settings) {
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblDoneWithMySetup.setVisibility(View.GONE);
                        lblContinueMesh.setVisibility(View.GONE);
                        frmLoading.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        exe.submit(new WriteWifiSettingsTask(wifi_settings));
        // shutdown only refuses new submissions; the two queued tasks still run, in submission
        // order.
        exe.shutdown();
    }

    /**
     * Used when isSsidPasswordChanged is "true". Timeline from the call: at 0 the subtitle reads
     * "Saving WiFi Settings", the loading frame appears and the PUT is sent; at 15 s and again at
     * 40 s the subtitle changes to "Restarting WiFi"; at 45 s the settings are fetched back. That
     * fetch and its retries decide when the done screen appears, because the write task only shows
     * it on the "false" path.
     */
    void saveWifiSettingsWith45SecsLoading(String router_device_id, String wifi_settings) {
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblSubtitle.setText("Saving WiFi Settings");
                    }
                });
            }
        });

        // Queued after the subtitle post on the same single thread, so the subtitle change, the
        // loading state and then the PUT start in that order.
        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblDoneWithMySetup.setVisibility(View.GONE);
                        lblContinueMesh.setVisibility(View.GONE);
                        frmLoading.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // shutdown lets the three queued tasks finish. The timers below start counting from now
        // and do not depend on the PUT result, so they still run after the write has failed and
        // shown its alert.
        exe.submit(new WriteWifiSettingsTask(wifi_settings));
        exe.shutdown();

        // Each timed step uses its own one-thread scheduler. The repeating task first fires at the
        // given delay, and a one-shot scheduled for the same delay cancels it and shuts the
        // scheduler down, so the step does not repeat after that mark.
        final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> beepHandler = scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblSubtitle.setText("Restarting WiFi");
                        Log.i("Wifi Start ", "1");
                    }
                });
            }
        }, 15000, 15000, TimeUnit.MILLISECONDS);

        scheduler.schedule(new Runnable() {
            public void run() {
                beepHandler.cancel(true);
                scheduler.shutdown();
            }
        }, 15000, TimeUnit.MILLISECONDS);


        // Second marker at 40 s with the same cancel-at-the-mark pattern; it sets the same
        // subtitle text as the 15 s step.
        final ScheduledExecutorService schedulerTwo = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> beepHandlerTwo = schedulerTwo.scheduleAtFixedRate(new Runnable() {
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("Wifi Start ", "2");
                        lblSubtitle.setText("Restarting WiFi");
                    }
                });
            }
        }, 40000, 40000, TimeUnit.MILLISECONDS);

        schedulerTwo.schedule(new Runnable() {
            public void run() {
                beepHandlerTwo.cancel(true);
                schedulerTwo.shutdown();
            }
        }, 40000, TimeUnit.MILLISECONDS);

        // At 45 s the read-back is handed to a fresh executor, so a slow GET does not tie up this
        // scheduler's thread before the cancel and shutdown run.
        final ScheduledExecutorService schedulerThree = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> beepHandlerThree = schedulerThree.scheduleAtFixedRate(new Runnable() {
            public void run() {
                Log.i("Wifi Start ", "3");

                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new WifiSettingsFetchTask2());
                exe.shutdown();
            }
        }, 45000, 45000, TimeUnit.MILLISECONDS);

        schedulerThree.schedule(new Runnable() {
            public void run() {
                beepHandlerThree.cancel(true);
                schedulerThree.shutdown();
            }
        }, 45000, TimeUnit.MILLISECONDS);
    }

    /**
     * Called by the fetch task after each failure. While the flag is set and fewer than 2 failures
     * are counted, it shows a progress dialog and queues one more fetch 10 s later; otherwise it
     * closes the dialog and shows the done screen. Example: the 45 s fetch fails (count 1), so a
     * retry runs 10 s later; if that fails too (count 2), the else branch ends the wait, giving at
     * most two fetches per save.
     */
    void callWifiSettingsFetchCallAfter10Secs(final String message) {
        if (isWifiGetCallFail && intIsWifiGetCallFail < 2) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, "Fetching WiFi Settings\nPlease wait");
                }
            });

            final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
            // The fetch is submitted on its own executor once the 10-second delay has passed.
            final ScheduledFuture<?> beepHandler = scheduler.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    exe.submit(new WifiSettingsFetchTask2());
                    exe.shutdown();
                }
            }, 10000, 10000, TimeUnit.MILLISECONDS);

            // Cancels the repeating fetch and shuts its scheduler down at the same 10 s mark, so
            // the fetch does not keep repeating every 10 s.
            scheduler.schedule(new Runnable() {
                public void run() {
                    beepHandler.cancel(true);
                    scheduler.shutdown();
                }
            }, 10000, TimeUnit.MILLISECONDS);
        } else {
            // Once the count reaches 2, the done screen is shown without any error message even
            // though the read-back did not succeed.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);

                    frmLoading.setVisibility(View.GONE);
                    lblSubtitle.setText("WiFi setup done");
                    gimgSuccessAnime.setVisibility(View.VISIBLE);
                    lblDoneWithMySetup.setVisibility(View.VISIBLE);
                    lblContinueMesh.setVisibility(View.VISIBLE);

                    lblDoneWithMySetup.setOnClickListener(new OnClick());
                }
            });
        }
    }

    /**
     * The Activity parameter shadows the field of the same name. A failed save still ends on the
     * done screen, with the message shown on top in an alert. Callers already on the UI thread get
     * the update at once, because runOnUiThread runs the action immediately when called from that
     * thread.
     */
    void showError(final Activity thisActivity, final String message) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frmLoading.setVisibility(View.GONE);
                lblSubtitle.setText("WiFi setup done");
                gimgSuccessAnime.setVisibility(View.VISIBLE);
                lblDoneWithMySetup.setVisibility(View.VISIBLE);
                lblContinueMesh.setVisibility(View.VISIBLE);
                lblDoneWithMySetup.setOnClickListener(new OnClick());

                Utilities.showAlert(thisActivity, message);
            }
        });

    }

    /*WriteWifiSettings*/
    class WriteWifiSettingsTask implements Runnable {
        /**
         * Sends the settings JSON as a form PUT to the wifi settings endpoint for the stored
         * device id, marked with pairing_in_progress=1, and reads a status from the reply. A
         * status of "ok" shows the done screen only on the "false" path. Any other status, a reply
         * without a status, or any exception (network, timeout, unparsable body) goes to
         * showError.
         */
        String strResponse = "";
        String status = "", message = "";

        String token = "", device_id = "", mobile_device_token = "", wifi_settings = "";

        public WriteWifiSettingsTask(String wifi_settings) {
            this.wifi_settings = wifi_settings;
        }

        @Override
        public void run() {
            try {
                // The URL is the server base plus the wifi settings command, a "/" and the device
                // id; the fetch task builds the same URL, so the read-back targets the resource
                // just written.
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.wifi_settings_api);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                lstParams.add(new FormDataModel("wifi_settings", wifi_settings));
                lstParams.add(new FormDataModel("pairing_in_progress", "1"));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Each timeout is set to 15. The 45 s schedule in
                // saveWifiSettingsWith45SecsLoading does not wait for this request to finish.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();

                // A body that is not JSON throws here and falls into the catch, which shows the
                // request-timed-out text whatever the actual cause was.
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }

                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On the "true" path the done screen is left to the read-back at
                                // 45 s, so an ok status here changes nothing on screen.
                                if (isSsidPasswordChanged.equals("false")) {
                                    frmLoading.setVisibility(View.GONE);
                                    lblSubtitle.setText("WiFi setup done");
                                    gimgSuccessAnime.setVisibility(View.VISIBLE);
                                    lblDoneWithMySetup.setVisibility(View.VISIBLE);
                                    lblContinueMesh.setVisibility(View.VISIBLE);

                                    lblDoneWithMySetup.setOnClickListener(new OnClick());
                                }
                            }
                        });
                    } else {
                        // showError wraps its work in runOnUiThread again; that nested post runs
                        // immediately because this block is already on the UI thread.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError(thisActivity, message);
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(thisActivity, "Status not found.");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /*WifiSettingsFetch2*/
    class WifiSettingsFetchTask2 implements Runnable {
        /**
         * Reads the wifi settings back with a GET on the same URL, caches the raw body, and
         * reports the outcome through the shared failure fields. A JSON body with status "ok"
         * closes the progress dialog and shows the done screen. Any other status, an unparsable
         * body or an exception counts as a failure and is handed to
         * callWifiSettingsFetchCallAfter10Secs. A JSON body with no status key is cached but
         * changes neither the screen nor the counters.
         */
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.wifi_settings_api);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();

                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");

                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();

                    try {
                        // Parsing comes before caching, so only JSON replies are written to the
                        // cache; a parse failure skips both the cache write and the status check.
                        JSONObject wifiObj = new JSONObject(strResponse);

                        // The row is keyed by the API command name and holds the raw body and a
                        // millisecond timestamp string. CONFLICT_REPLACE replaces a row that
                        // clashes on a unique column instead of failing the insert.
                        ContentValues values = new ContentValues();
                        values.put("unique_id", api_command); // Api Name
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));

                        // A cache write error is printed and ignored, so it never counts as a
                        // fetch failure.
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (wifiObj.has("status")) {
                            if (wifiObj.getString("status").equals("ok")) {
                                isWifiGetCallFail = false;

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.endLoading(thisActivity);

                                        lblSubtitle.setText("WiFi setup done");

                                        frmLoading.setVisibility(View.GONE);
                                        gimgSuccessAnime.setVisibility(View.VISIBLE);
                                        lblDoneWithMySetup.setVisibility(View.VISIBLE);
                                        lblContinueMesh.setVisibility(View.VISIBLE);

                                        lblDoneWithMySetup.setOnClickListener(new OnClick());
                                    }
                                });
                            } else {
                                // The counter is raised and the flag set before
                                // callWifiSettingsFetchCallAfter10Secs reads both to decide
                                // whether to retry.
                                ++intIsWifiGetCallFail;
                                isWifiGetCallFail = true;

                                String message = "Error while fetching the Wifi Settings";
                                if (wifiObj.has("message"))
                                    message = wifiObj.getString("message");

                                callWifiSettingsFetchCallAfter10Secs(message);
                            }
                        }
                    } catch (Exception e) {
                        // An unparsable body, or a JSON error while reading the status or message,
                        // counts as a failure and carries the generic error text.
                        ++intIsWifiGetCallFail;
                        isWifiGetCallFail = true;

                        callWifiSettingsFetchCallAfter10Secs("Error while fetching the Wifi Settings");
                    }
                }
            } catch (Exception e) {
                // Failures before or during the request itself (resources, preferences, network,
                // timeout) land here and are counted the same way.
                ++intIsWifiGetCallFail;
                e.printStackTrace();

                isWifiGetCallFail = true;

                callWifiSettingsFetchCallAfter10Secs("Error while fetching the Wifi Settings");
            }
        }
    }

    /**
     * A single listener class dispatched by view id; ids with no case in the switch fall through
     * and nothing happens.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Replaces the success state with the connection instructions: it hides the
                // success views and the subtitle, puts the ConnectWithFenlalin text in lblError,
                // fills lblError2 with the network names and password, then shows OK.
                case R.id.lblDoneWithMySetup:
                    Utilities.logI("Pairing setup done screen clicked on DoneWithMySetup");

                    lblDoneWithMySetup.setVisibility(View.GONE);
                    frmLoading.setVisibility(View.GONE);
                    lblError.setVisibility(View.VISIBLE);
                    gimgSuccessAnime.setVisibility(View.GONE);
                    lblContinueMesh.setVisibility(View.GONE);
                    lblSubtitle.setVisibility(View.GONE);

                    Utilities.logI("Pairing setup done screen clicked on DoneWithMySetup and showing : " + thisActivity.getResources().getString(R.string.ConnectWithFenlalin));

                    lblError.setText(thisActivity.getResources().getString(R.string.ConnectWithFenlalin));
                    alterTextSSIDPasswords();
                    lblOK.setVisibility(View.VISIBLE);

                    break;
                // Replaces this screen with QR setup without adding it to the back stack, so
                // pressing back there does not return here.
                case R.id.lblTryagain:
                    Bundle b = new Bundle();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    QrCodeSetupFragment qrCodeSetupFragment = new QrCodeSetupFragment();
                    qrCodeSetupFragment.setArguments(b);
                    transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    transaction.replace(R.id.frmRoot, qrCodeSetupFragment, "QrCodeSetupFragment");
                    transaction.commit();

                    break;
                // Leaves the setup flow by opening HomeActivity through Utilities.showActivity.
                case R.id.lblOK:
                    Utilities.logI("Pairing setup done screen clicked on OK button and Navigating to Dashboard");
                    Utilities.showActivity(thisActivity, HomeActivity.class);

                    break;
            }
        }
    }

    /*Api Set Admin Mac*/
    String admin_mac = "";

    /**
     * Sends admin_mac in a form PUT to the set-admin endpoint, with each timeout set to 40. An
     * "ok" status sets the admin-API preference to false; any other status, a reply without a
     * status, or an exception goes to RetrySetAdminMAC. Unlike the wifi URL, this one appends the
     * device id straight after the command string, with no "/" added in this code. The guard skips
     * an empty address and the literal text "null".
     */
    class SetAdminMac implements Runnable {
        String strResponse = "";
        String status = "";

        @Override
        public void run() {
            if (admin_mac.length() != 0 && !admin_mac.equals(null) && !admin_mac.equals("null")) {
                try {
                    String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                    String api_command = thisActivity.getResources().getString(R.string.set_admin_api_url) + ApplicationPreferences.getDeviceID(thisActivity);
                    ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                    lstParams.add(new FormDataModel("mac", admin_mac));
                    ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                    lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                    lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                    OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                    okHttpHelper.setConnectionTimeout(40);
                    okHttpHelper.setWriteTimeout(40);
                    okHttpHelper.setReadTimeout(40);
                    okHttpHelper.setApiUrl(api_url + api_command);
                    okHttpHelper.setHeaders(lstHeaders);
                    okHttpHelper.setParameters(lstParams);
                    okHttpHelper.setMediaType(MultipartBody.FORM);
                    okHttpHelper.setMethod("put");
                    strResponse = okHttpHelper.execute();

                    JSONObject jsonObj = new JSONObject(strResponse);
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");
                        if (status.equals("ok")) {
                            // The preference is only changed on success, so it keeps its previous
                            // value after the last failed attempt.
                            ApplicationPreferences.setAdminApi(thisActivity, false);
                        } else {
                            RetrySetAdminMAC();
                        }
                    } else {
                        RetrySetAdminMAC();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RetrySetAdminMAC();
                }
            }
        }
    }

    /**
     * Counts retries of the MAC upload across SetAdminMac runs and is set back to 0 once the limit
     * is reached.
     */
    int setAdminMACFail = 0;

    /**
     * Allows two retries after the first attempt. Failures one and two raise the count to 1 and 2
     * and resubmit; failure three finds it at 2, resets it and stops, making three attempts in
     * all. Each retry is submitted right away, with no delay between attempts.
     */
    void RetrySetAdminMAC() {
        if (setAdminMACFail < 2) {
            setAdminMACFail++;
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new SetAdminMac());
            exe.shutdown();
        } else {
            setAdminMACFail = 0;
        }
    }

    /**
     * Looks only at the interface named wlan0 (case-insensitive) and formats its hardware address
     * as colon-separated upper-case hex pairs; Formatter prints a negative byte as its unsigned
     * value, so -1 becomes FF. Example: bytes 0x0A, 0x1B, 0xFF give "0A:1B:FF" once the trailing
     * colon is removed. Returns "" when wlan0 reports no address, and the fixed fallback string
     * when there is no wlan0 or enumeration throws.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                // Removes the colon added after the last pair; the length check covers an empty
                // address array, which comes back as "".
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Parses wifi_settings_input and writes the primary network name, an optional 5 GHz name and
     * the password into lblError2, each with a grey label and a blue value. A "primary-2.4" object
     * wins over "primary-network" when both exist. The primary ssid and password are required: if
     * either is missing, or the JSON does not parse, the outer catch leaves lblError2 as it was.
     */
    private void alterTextSSIDPasswords() {
        try {
            String primary_ssid = "", primary_password = "";
            String primary5GHz = "";

            JSONObject wifiSettings = new JSONObject(wifi_settings_input);

            JSONObject primaryNetwork = new JSONObject();
            JSONObject primaryNetwork5GHz = new JSONObject();

            if (wifiSettings.has("primary-network")) {
                primaryNetwork = wifiSettings.getJSONObject("primary-network");
            }

            if (wifiSettings.has("primary-2.4")) {
                primaryNetwork = wifiSettings.getJSONObject("primary-2.4");
            }

            // A "primary-5.0" entry that is not an object is logged and ignored, leaving the empty
            // default object in place.
            try {
                if (wifiSettings.has("primary-5.0")) {
                    primaryNetwork5GHz = wifiSettings.getJSONObject("primary-5.0");
                }
            } catch (Exception e) {
                Utilities.logErrors("while fetching the 5Ghz ssid name (1). Please connect this device to Fenlalin network screen : " + e.getLocalizedMessage());
            }

            primary_ssid = primaryNetwork.getString("ssid");
            primary_password = primaryNetwork.getString("password");

            // With no 5 GHz object, the empty default JSONObject throws here, so primary5GHz stays
            // "" and no 5 GHz line is added later.
            try {
                primary5GHz = primaryNetwork5GHz.getString("ssid");
            } catch (Exception e) {
                Utilities.logErrors("while fetching the 5Ghz ssid name (2). Please connect this device to Fenlalin network screen : " + e.getLocalizedMessage());
            }

            String text1, text2, text3, text4, total_text12, total_text34;
            String text1_5GHz, text2_5GHz;
            Typeface font_avenir_next_regular = Utilities.getTypeFace(thisActivity, "fonts/avenir_next_regular.ttf");
            SpannableStringBuilder builder = null;


            /* Alter the TextView - Begins */
            builder = new SpannableStringBuilder();

            // Example with ssid "Home": total_text12 is "\n\nSSID :  Home", 14 characters long.
            // The label part is its first 10 characters (two newlines, "SSID", a space, a colon
            // and two spaces) and is coloured grey; characters 10 to 14 are coloured blue.
            text1 = "\n\nSSID :  ";
            text2 = primary_ssid;

            text1_5GHz = "\nSSID :  ";
            text2_5GHz = primary5GHz;

            text3 = "\nPassword :  ";
            text4 = primary_password;

            total_text12 = text1 + text2;
            total_text34 = text3 + text4;

            int black = Utilities.getColor(thisActivity, R.color.fenlalin_grey);
            int fenlalin_blue = Utilities.getColor(thisActivity, R.color.fenlalin_link_blue);

            SpannableString as_spannable = new SpannableString(total_text12);
            as_spannable.setSpan(new Utilities.CustomTypefaceSpan("", font_avenir_next_regular), 0, total_text12.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            as_spannable.setSpan(new ForegroundColorSpan(black), 0, text1.length(), 0);
            as_spannable.setSpan(new ForegroundColorSpan(fenlalin_blue), text1.length(), total_text12.length(), 0);

            SpannableString as_spannable2 = new SpannableString(total_text34);
            as_spannable2.setSpan(new Utilities.CustomTypefaceSpan("", font_avenir_next_regular), 0, total_text34.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            as_spannable2.setSpan(new ForegroundColorSpan(black), 0, text3.length(), 0);
            as_spannable2.setSpan(new ForegroundColorSpan(fenlalin_blue), text3.length(), total_text34.length(), 0);

            // Order in the builder: primary ssid, then the 5 GHz ssid if present, then the
            // password, with each part starting with its own newline.
            builder.append(as_spannable);

            /* Add the 5Ghz ssid if available*/
            try {
                if (primary5GHz.length() > 0) {
                    String total_text = text1_5GHz + text2_5GHz;
                    SpannableString as_spannable5GHz = new SpannableString(total_text);
                    as_spannable5GHz.setSpan(new Utilities.CustomTypefaceSpan("", font_avenir_next_regular), 0, total_text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    as_spannable5GHz.setSpan(new ForegroundColorSpan(black), 0, text1_5GHz.length(), 0);
                    as_spannable5GHz.setSpan(new ForegroundColorSpan(fenlalin_blue), text1_5GHz.length(), total_text.length(), 0);

                    builder.append(as_spannable5GHz);
                }
            } catch (Exception e) {
                Utilities.logErrors("while adding the 5Ghz ssid name in screen. Please connect this device to Fenlalin network screen : " + e.getLocalizedMessage());
            }

            builder.append(as_spannable2);

            lblError2.setText(builder, TextView.BufferType.SPANNABLE);
            // With three lines instead of two, the text size is set to 17, which
            // TextView.setTextSize(float) reads as scaled pixels; otherwise the layout's size is
            // kept.
            if (primary5GHz.length() > 0) {
                lblError2.setTextSize(17);
            }
            lblError2.setMovementMethod(LinkMovementMethod.getInstance());
            // Other colors can be shown here
            lblError2.setHighlightColor(Utilities.getColor(thisActivity, R.color.transparent));
            // Made visible only after the text is set, so this method never makes it visible when
            // parsing fails above.
            lblError2.setVisibility(View.VISIBLE);

            /* Alter the TextView - Ends */
        } catch (Exception e) {
        }
    }
}
