/*
 * Runs the pairing screen as a small state machine over one view. showPairing, showPaired and
 * showFailed each set every status widget, and a visible lblOK marks success. Work crosses threads
 * in order: init or Try again calls pairAction on the main thread. A single-thread executor waits
 * out MainActivity's scan and picks the router, then the main thread starts the GATT connection.
 * mHandler receives the router's reply, and a second executor runs PairTask's blocking API call
 * and posts the outcome back with runOnUiThread.
 */
package com.fenlalin.fragments.signin_section.newsignin;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.fenlalin.R;
import com.fenlalin.activities.MainActivity;
import com.fenlalin.datamodels.generic.OurBluetoothDevice;
import com.fenlalin.fragments.settings_details.CustomerSupportFragment;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Pairs the router with this app over Bluetooth. MainActivity scans, chooseBestDevice picks the
 * router whose address is in the scanned code, and MainActivity's GATT connection asks it for its
 * device id and temporary key. Those go to the pairing API; on "ok" the device id is stored, the
 * router is told {"pair":"DONE"} and OK leads to SetupWifiNetworkFragment.
 */
public class PairingFenlalinWithThisAppFragment extends Fragment {

    /**
     * ButterKnife rebinds these widgets on every onCreateView; all three show methods write to
     * them.
     */
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblSubTitle)
    TextView lblSubTitle;
    @BindView(R.id.lblSubTitleMessage)
    TextView lblSubTitleMessage;
    @BindView(R.id.lblTryagain)
    TextView lblTryagain;
    @BindView(R.id.lblContactCustomerSupport)
    TextView lblContactCustomerSupport;
    @BindView(R.id.lnrLoading)
    LinearLayout lnrLoading;
    @BindView(R.id.gimgSuccessAnime)
    ImageView gimgSuccessAnime;
    @BindView(R.id.gimgLoading)
    GifImageView gimgLoading;
    @BindView(R.id.lblOK)
    TextView lblOK;

    /**
     * Kept across onCreateView calls, so a return from the back stack shows the last state
     * (paired, failed or loading) instead of a fresh layout.
     */
    View v;
    Resources res;
    Activity thisActivity;
    Unbinder unbinder;
    DatabaseConnection dbConnect;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity: the casts here, in pairAction and in PairTask throw
        // ClassCastException otherwise.
        thisActivity = getActivity();
        res = thisActivity.getResources();

        dbConnect = ((MainActivity) thisActivity).dbConnect;
        // The view is inflated once per instance and reused on return from the back stack.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_pairing_fenlalin_with_this_app, container, false);
        }
        // Rebinding on the reused view points the fields at the same widgets again.
        unbinder = ButterKnife.bind(this, v);

        // These are window-wide settings (white status bar, black_trans1 navigation bar), so they
        // stay in effect on later screens until something changes them.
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

    void init(View v) {
        // Each target gets its own OnClick, and OnClick dispatches on the view id, so Help falls
        // through to the default branch.
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblTryagain.setOnClickListener(new OnClick());
        lblContactCustomerSupport.setOnClickListener(new OnClick());
        lblOK.setOnClickListener(new OnClick());

        // The root view must hold focus, or the key listener below never sees Back.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back goes through the arrow's handler, so the key and the arrow both pop
                        // the back stack once per press.
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        // Pairing starts as the screen opens, unless it already succeeded in this instance.
        if (lblOK.getVisibility() != View.VISIBLE) {
            pairAction();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Hides Try again and Contact support while an attempt runs, so pairAction cannot be started a
     * second time from the failed controls.
     */
    void showPairing() {
        lblSubTitle.setText(res.getString(R.string.signin_pairing_title));
        lblSubTitleMessage.setText(res.getString(R.string.signin_pairing_message));
        lnrLoading.setVisibility(View.VISIBLE);
        gimgSuccessAnime.setVisibility(View.GONE);
        lblOK.setVisibility(View.GONE);
        lblTryagain.setVisibility(View.GONE);
        lblContactCustomerSupport.setVisibility(View.GONE);
    }

    void showPaired() {
        lblSubTitle.setText(res.getString(R.string.signin_paired_title));
        lblSubTitleMessage.setText(res.getString(R.string.signin_paired_message));
        lnrLoading.setVisibility(View.GONE);
        gimgSuccessAnime.setVisibility(View.VISIBLE);
        lblOK.setVisibility(View.VISIBLE);
        lblTryagain.setVisibility(View.GONE);
        lblContactCustomerSupport.setVisibility(View.GONE);
    }

    /**
     * The message becomes the subtitle and is later copied into the support request, so it should
     * be text a user can read.
     */
    void showFailed(String message) {
        lblSubTitle.setText(res.getString(R.string.signin_pairing_failed_title));
        lblSubTitleMessage.setText(message);
        lnrLoading.setVisibility(View.GONE);
        gimgSuccessAnime.setVisibility(View.GONE);
        lblOK.setVisibility(View.GONE);
        lblTryagain.setVisibility(View.VISIBLE);
        lblContactCustomerSupport.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a new scan on MainActivity and, on a worker thread, waits for it to end before
     * choosing the router, so the router's own light-up moment is inside the scan.
     */
    void pairAction() {
        // The loading state is shown before the scan starts, so the user sees progress during the
        // whole wait below.
        showPairing();
        final MainActivity mainActivity = (MainActivity) thisActivity;
        mainActivity.newConnectAction();
        // Each call builds its own executor; shutdown after submit lets the thread end once the
        // task finishes and does not cancel it.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new Runnable() {
            @Override
            public void run() {
                // newConnectAction waits 1000 ms and INITIAL_SCAN_BREAK before scanning for
                // SCAN_TIME_OUT; one more second lets the scan stop.
                try {
                    // For example, if INITIAL_SCAN_BREAK were 2000 and SCAN_TIME_OUT 10000, the
                    // thread sleeps 14000 ms. An interrupt skips the rest of the wait and goes
                    // straight to choosing a device.
                    Thread.sleep(1000 + mainActivity.INITIAL_SCAN_BREAK + mainActivity.SCAN_TIME_OUT + 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs on the worker thread and reads the static list the scan filled; a null
                // result means no scanned router matched.
                final OurBluetoothDevice ourBluetoothDevice = MainActivity.chooseBestDevice(thisActivity, MainActivity.lstDeviceBean);
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been removed during the long wait; without this
                        // check the res lookups and view updates below would run on a detached
                        // fragment.
                        if (!isAdded()) {
                            return;
                        }
                        if (ourBluetoothDevice == null) {
                            Utilities.logI("Pairing screen : Fenlalin not found in the scan");
                            showFailed(res.getString(R.string.signin_pairing_not_found));
                        } else {
                            Utilities.logI("Pairing screen : connecting to " + ourBluetoothDevice.device.getAddress());
                            // mHandler gets message 1001 or 1002 from the connection; its
                            // no-argument Handler is tied to the Looper of the thread that built
                            // this fragment.
                            mainActivity.connectGatt(ourBluetoothDevice.device, mHandler);
                        }
                    }
                });
            }
        });
        // Only stops the executor taking new work; the submitted wait still runs to the end.
        exe.shutdown();
    }

    /**
     * Answers from MainActivity's GATT connection: 1001 carries the router's details under
     * "data", 1002 tells that the connection failed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the user has left the screen is dropped.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 1001:
                    try {
                        // A non-Bundle obj, a missing "data" key, bad JSON or a missing device_id
                        // or temp_key all throw here and end in the lost-connection message.
                        JSONObject jsonObj = new JSONObject(((Bundle) msg.obj).getString("data"));
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        // The API call blocks, so it runs on its own executor instead of the main
                        // thread that delivers this message.
                        exe.submit(new PairTask(jsonObj.getString("device_id"), jsonObj.getString("temp_key")));
                        exe.shutdown();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showFailed(res.getString(R.string.signin_pairing_lost));
                    }
                    break;
                // Any other message code matches no case and is ignored.
                case 1002:
                    showFailed(res.getString(R.string.signin_pairing_lost));
                    break;
            }
        }
    };

    /**
     * Sends the router's details to the pairing API as PairingFragment does. Status "ok" stores
     * the device id and tells the router pairing is done.
     */
    class PairTask implements Runnable {

        /**
         * status and message stay "" until the reply is parsed; an empty message is what
         * showFailed receives when the server sends none.
         */
        String strResponse = "";
        String status = "";
        String message = "";
        String device_id = "";
        String temp_key = "";

        PairTask(String device_id, String temp_key) {
            this.device_id = device_id;
            this.temp_key = temp_key;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.users_pairing_api);

                // Form fields for the pairing request; device_id and temp_key are the values the
                // router sent over GATT.
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id", device_id));
                lstParams.add(new FormDataModel("mobile_device_id", "abcd"));
                lstParams.add(new FormDataModel("phone_number", "1234"));
                lstParams.add(new FormDataModel("temp_key", temp_key));
                lstParams.add(new FormDataModel("mobile_token", ApplicationPreferences.getFCMDeviceToken(thisActivity)));
                lstParams.add(new FormDataModel("mobile_device_type", "android"));

                // If the package lookup fails, app_version is sent as an empty string.
                String app_version = "";
                try {
                    PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
                    app_version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                lstParams.add(new FormDataModel("app_version", app_version));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The stored sign-in token is the Authorization header.
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                // Returns the response body as a string, so the worker thread waits here until the
                // request ends or a timeout hits.
                strResponse = okHttpHelper.execute();

                // A null or non-JSON body throws and lands in the catch below, which shows the
                // timed-out text.
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    // Only the exact string "ok" counts as success; any other status, including a
                    // different case, is a failure.
                    if (status.equals("ok")) {
                        // The device id is saved, then the router is sent {"pair":"DONE"}, and
                        // only after that does the screen switch to paired. If either step throws,
                        // the catch shows the timed-out text.
                        ApplicationPreferences.setDeviceID(thisActivity, device_id);
                        ((MainActivity) thisActivity).writePairValue(new JSONObject().put("pair", "DONE").toString());
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPaired();
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server's message goes through checkForTokenInvalidMsg before
                                // it is shown.
                                showFailed(Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A JSON reply without "status" gets this fixed text.
                            showFailed("Pairing failed. Please try again later");
                        }
                    });
                }
            } catch (Exception e) {
                // Timeouts, network errors, parse errors and errors in the success steps all end
                // here with the same message.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFailed(res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * One listener class serves every clickable view and picks the action from the clicked view's
     * id.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.frmBackArrow:
                    // When WaitForFenlalinToPowerupFragment pushed this screen, popping returns to
                    // it.
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.lblTryagain:
                    // Without internet an alert is shown and the screen stays in its failed state.
                    if (Utilities.haveInternet(thisActivity)) {
                        pairAction();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;

                case R.id.lblContactCustomerSupport:
                    // The failure text travels to the support form as the request's message.
                    Bundle bSupport = new Bundle();
                    // The support form's type is always the pairing-failed title, whatever the
                    // actual failure text was.
                    bSupport.putString("type", res.getString(R.string.signin_pairing_failed_title));
                    bSupport.putString("message", lblSubTitleMessage.getText().toString());
                    FragmentTransaction transactionSupport = thisActivity.getFragmentManager().beginTransaction();
                    CustomerSupportFragment customerSupportFragment = new CustomerSupportFragment();
                    customerSupportFragment.setArguments(bSupport);
                    transactionSupport.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    // The support screen is on the back stack. On return, onCreateView and init
                    // run again, and because lblOK is still hidden, a new pairing attempt starts
                    // at once.
                    transactionSupport.replace(R.id.frmRoot, customerSupportFragment, "CustomerSupportFragment");
                    transactionSupport.addToBackStack("CustomerSupportFragment");
                    transactionSupport.commit();
                    break;

                case R.id.lblOK:
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    SetupWifiNetworkFragment setupWifiNetworkFragment = new SetupWifiNetworkFragment();
                    // The next screen gets an empty Bundle as its arguments.
                    setupWifiNetworkFragment.setArguments(new Bundle());
                    transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
                            R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    // On return from the Wi-Fi step, lblOK is still visible in the kept view, so
                    // init does not pair again.
                    transaction.replace(R.id.frmRoot, setupWifiNetworkFragment, "SetupWifiNetworkFragment");
                    transaction.addToBackStack("SetupWifiNetworkFragment");
                    transaction.commit();
                    break;

                default:
                    break;
            }
        }
    }
}
