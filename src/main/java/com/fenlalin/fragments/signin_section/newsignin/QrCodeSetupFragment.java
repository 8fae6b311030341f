/*
 * Runs the QR-code step of the new sign-in flow and chains several checks before any scan starts.
 * The flow is: scan button, internet check, camera permission, coarse-location permission,
 * location provider check, Bluetooth availability and enable, MainActivity.newConnectAction, then
 * an IntentIntegrator scan. onActivityResult and onRequestPermissionsResult pick the chain up
 * again after each system prompt. A scanned code opens AccountActivatedFragment with the text
 * under "qrcode". The back arrow offers logout instead. The logout path sends a DELETE request on
 * a background executor and on success wipes every table and the "key" preferences before
 * reopening MainActivity.
 */
package com.fenlalin.fragments.signin_section.newsignin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fenlalin.R;
import com.fenlalin.activities.MainActivity;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.CustomScannerActivity;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class QrCodeSetupFragment extends Fragment implements ZXingScannerView.ResultHandler {

    BluetoothAdapter mBluetoothAdapter;

    /**
     * Request code for the Bluetooth enable prompt, checked in onActivityResult.
     */
    public static final int REQUEST_ENABLE_BT = 1001;

    /**
     * Request code for the camera permission prompt, checked in onRequestPermissionsResult.
     */
    public static final int CAMERA_PERMISSION = 1001;

    /**
     * Request code for the coarse-location permission prompt.
     */
    public static final int LOCATION_ON = 1002;

    View v;

    DatabaseConnection dbConnect;

    Activity thisActivity;

    /**
     * Time of the last logout confirmation, starting at 0, passed to Utilities.canEnableBackPress
     * to decide whether the arrow may open the dialog again.
     */
    long logout_pressed_time = 0;

    Resources res;

    /**
     * Scanner launcher built in init; loadDecodeFragment starts scans through it, and the result
     * returns to this fragment's onActivityResult.
     */
    private IntentIntegrator qrScan;

    @BindView(R.id.lblScanCode) TextView lblScanCode;

    @BindView(R.id.lblLocateCode) TextView lblLocateCode;

    @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;

    @BindView(R.id.frmHelp) FrameLayout frmHelp;

    @BindView(R.id.imgQrCode) ImageView imgQrCode;

    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater,
                              @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        res = thisActivity.getResources();

        // The host must be MainActivity, because dbConnect is read from it here and
        // newConnectAction is called on it later.
        dbConnect = ((MainActivity) thisActivity).dbConnect;
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_qr_code1, container, false);
        }

        unbinder = ButterKnife.bind(this, v);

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
    public void onResume () {
        super.onResume();

        // Shows the placeholder image and hint again each time the fragment resumes, including on
        // return from the scanner, because loadDecodeFragment hides them.
        imgQrCode.setVisibility(View.VISIBLE);
        lblLocateCode.setVisibility(View.VISIBLE);

        startQrScan();

    }

    @Override
    public void onPause () {
        super.onPause();
    }

    /**
     * Callback from a ZXingScannerView; it sends the decoded text straight to the next screen,
     * just like an IntentIntegrator result does.
     */
    @Override
    public void handleResult (Result rawResult) {
        Utilities.logI(rawResult.getText());
        Utilities.logI(rawResult.getBarcodeFormat().toString());
        openAccountActivatedFragment(rawResult.getText());

    }

    void startQrScan () {

    }

    void openAccountActivatedFragment (String qrCode) {

        Bundle b = new Bundle();
        // The next screen reads the scanned text under the "qrcode" key.
        b.putString("qrcode", qrCode);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        AccountActivatedFragment accountActivatedFragment = new AccountActivatedFragment();
        accountActivatedFragment.setArguments(b);

        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
                R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
        transaction.replace(R.id.frmRoot, accountActivatedFragment,
                "AccountActivatedFragment");
        // Added to the back stack so Back from the next screen returns to this fragment.
        transaction.addToBackStack("AccountActivatedFragment");
        transaction.commit();

    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();

    }

    void init (View v) {

        lblScanCode.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());

        v.setFocusableInTouchMode(true);
        v.requestFocus();

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean flag = false;

                // Back is consumed on ACTION_DOWN with no action, so the hardware key cannot leave
                // this screen; only the on-screen arrow does something.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (keyCode) {

                        case KeyEvent.KEYCODE_BACK:
                            flag = true;
                            break;

                        default:
                            break;
                    }
                }
                return flag;
            }
        });

        // Registering with forFragment sends scan results to this fragment's onActivityResult
        // rather than the activity's, and the custom capture activity supplies the scanner UI.
        qrScan = IntentIntegrator.forFragment(this).setOrientationLocked(false).setCaptureActivity(CustomScannerActivity.class);
        Utilities.logI("QrCode screen opened");

    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.lblScanCode:
                    // Scanning needs a connection; without one, the scan step stops at an alert.
                    boolean internet = Utilities.haveInternet(thisActivity);
                    if (internet) {
                        if (ContextCompat.checkSelfPermission(
                                thisActivity,
                                Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED) {
                            // Runtime permission prompts exist only from Android 6.0 on, so this
                            // branch runs only there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(
                                        new String[]{Manifest.permission.CAMERA},
                                        CAMERA_PERMISSION
                                );
                            }
                        } else {
                            qrCodeScannerFragment();
                        }
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }

                    break;

                case R.id.frmBackArrow:
                    // The confirm dialog opens only when canEnableBackPress allows it for the
                    // stored time; the time is updated only after a dialog is shown online.
                    boolean canPress = Utilities.canEnableBackPress(logout_pressed_time, System.currentTimeMillis());
                    if (canPress) {
                        boolean isInternet = Utilities.haveInternet(thisActivity);
                        if (isInternet) {
                            try {
                                DialogHandler appdialog = new DialogHandler();
                                // Yes runs logoutAction through aprocLogout; Cancel gets bproc's
                                // runnable, which has an empty body.
                                appdialog.Confirm(
                                        thisActivity,
                                        "",
                                        thisActivity.getResources().getString(R.string.logoutConfirmation),
                                        thisActivity.getResources().getString(R.string.yes),
                                        "Cancel",
                                        aprocLogout(),
                                        bproc()
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            logout_pressed_time = System.currentTimeMillis();
                        } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        }
                    }

                    break;

                case R.id.frmHelp:
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The camera permission is in place at this point; the next gate is location.
     */
    void qrCodeScannerFragment () {

        initializeGPS();

    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    qrCodeScannerFragment();
                } else {
                    new android.app.AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.alert_header))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton
                                ) {
                                    String packageName = thisActivity.getPackageName();
                                    Intent intent = null;
                                    try {
                                        // Tries this app's detail page first; if no activity
                                        // handles that, it falls back to the general application
                                        // list.
                                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + packageName));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                        startActivity(intent);
                                    }

                                }
                            })
                            .setMessage(thisActivity.getResources().getString(R.string.cameraNotEnabled))
                            .create().show();
                }

                return;
            }

            case LOCATION_ON : {

                // Goes on to the provider check whatever grantResults holds, so a denied location
                // permission still reaches checkGpsEnabled.
                checkGpsEnabled();
                break;
            }
        }
    }

    private void logoutAction () {

        // A single-thread executor runs the three tasks in submission order, so the loader starts,
        // the blocking logout request finishes, and only then does the loader end.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new Runnable() {
            public void run() {
                MessageProgress.startLoading(thisActivity, "Loading");
            }
        });
        exe.submit(new LogoutTask());
        exe.submit(new Runnable() {
            public void run() {
                MessageProgress.endLoading(thisActivity);
            }
        });
        // shutdown lets the queued tasks finish and accepts no new ones.
        exe.shutdown();

    }

    public Runnable aprocLogout () {

        return new Runnable() {
            @Override
            public void run() {
                logoutAction();
            }
        };
    }

    public Runnable bproc () {

        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Deletes the rows of every table listed in sqlite_master, then clears the "key" preferences,
     * sets the log flag and reopens MainActivity on the UI thread.
     */
    class DeletePrefAndDb implements Runnable {

        @Override
        public void run () {

            try {
                Cursor c = dbConnect.executeQuery("SELECT name FROM sqlite_master order by name");
                // The first moveToNext puts the cursor on row 0; an empty result skips the loop,
                // so nothing is cleared and no restart happens.
                if (c != null && c.moveToNext()) {
                    for (int i = 0; i < c.getCount(); i++) {
                        try {
                            // A failed delete on one table is swallowed, so the loop still reaches
                            // the cleanup on the last row.
                            dbConnect.executeUpdate("delete from " + c.getString(c.getColumnIndex("name")));
                        } catch (Exception e) {

                        }
                        // The cleanup runs once, on the last row. For example, with three tables
                        // it runs when i is 2, after the third delete.
                        if (i == (c.getCount() - 1)) {
                            Utilities.logV("delete finished");
                            SharedPreferences prefs = thisActivity.getSharedPreferences("key", thisActivity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.clear();
                            editor.commit();
                            ApplicationPreferences.setLog(thisActivity, true);
                            // Notification and activity calls are posted to the UI thread because
                            // this runnable runs on an executor thread.
                            thisActivity.runOnUiThread(new Runnable() {
                                public void run() {

                                    NotificationManager notificationManager = (NotificationManager) thisActivity.getSystemService(thisActivity.NOTIFICATION_SERVICE);
                                    notificationManager.cancelAll();
                                    Utilities.showActivity(thisActivity, MainActivity.class);
                                }
                            });

                        }
                        // Moves to the next row for the next loop pass; the loop count comes from
                        // getCount, not from this call's return value.
                        c.moveToNext();

                    }
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class LogoutTask implements Runnable {

        String strResponse = "";

        String status = "";

        String message = "";

        String token = "";

        String device_id = "";

        String mobile_device_token = "";

        @Override
        public void run () {

            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.users_logout_api);

                OkHttpClient client = new OkHttpClient();

                // Sends a DELETE to the server URL plus the logout command, using the stored token
                // as the Authorization header.
                Request request = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", ApplicationPreferences.getToken(thisActivity))
                        .url(new URL(api_url + api_command))
                        .delete()
                        .build();
                // execute blocks this executor thread until the response arrives, which is why the
                // loader-ending task queued after it waits.
                Response response = client.newCall(request).execute();
                strResponse = response.body().string();
                Utilities.logV("okHttp Response: " + strResponse);
                JSONObject jsonObj = new JSONObject(strResponse);
                // A reply without "status" counts as a failure and shows a toast; a reply with a
                // status other than "ok" (case ignored) shows the server message after
                // checkForTokenInvalidMsg.
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");

                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }

                    if (status.equalsIgnoreCase("ok")) {

                        // The wipe runs on its own executor, so logoutAction's loader can end
                        // before the tables and preferences are cleared.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new DeletePrefAndDb());
                        exe.shutdown();


                    } else {

                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }

                } else {

                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {

                            Utilities.showToast(thisActivity, "Logout failed. Please try again later");
                        }
                    });
                }

            } catch (Exception e) {
                // Any exception, including network errors and JSON that cannot be parsed, ends in
                // the timed-out alert.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    public void initializeGPS () {

        // Coarse location is requested here because, as the dialog below says, searching for BLE
        // devices needs location.
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(this.thisActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_ON);
            }
            // Returns so that the chain resumes only from onRequestPermissionsResult with
            // LOCATION_ON.
            return;
        }
        checkGpsEnabled();
    }

    public void checkGpsEnabled () {

        final LocationManager manager = (LocationManager) thisActivity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // An exception from either provider query leaves that flag false, so the query counts as
        // disabled.
        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The chain needs only one of the two providers: either GPS or network location lets it
        // continue to Bluetooth.
        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity);
            dialog.setMessage("Gps is disabled. Since Android 6.0 we need gps is to be enabled to search BLE devices.");
            dialog.setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    thisActivity.startActivity(myIntent);
                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                }
            });
            dialog.show();
        } else {
            newConnectAction();
        }
    }

    public void newConnectAction () {

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, so the flow stops with an
        // alert.
        if (mBluetoothAdapter == null) {
            thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showAlert(thisActivity, "Your device doesn't support bluetooth");
                }
            });
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer arrives in onActivityResult under REQUEST_ENABLE_BT, which then
            // runs the same two calls as the else branch.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return;
        } else {
            MainActivity mainActivity = (MainActivity) thisActivity;
            mainActivity.newConnectAction();
            loadDecodeFragment();
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // If the user refuses to turn on Bluetooth, the flow simply stops on this screen.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                MainActivity mainActivity = (MainActivity) thisActivity;
                mainActivity.newConnectAction();
                loadDecodeFragment();
            }
        } else {
            Utilities.logI("QRCode screen onActivityResult : " + resultCode);
            // A cancelled scan is treated like the back arrow, which leads into the logout
            // confirmation.
            if (resultCode == Activity.RESULT_CANCELED) {
                frmBackArrow.performClick();
            } else {
                Utilities.logI("QrCode screen started QR code result received");
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    // A scan that returns without contents is only logged, and the user stays on
                    // this screen.
                    if (result.getContents() == null) {
                        Utilities.logI("Qrcode scan : null");
                    } else {
                        Utilities.logI("Qrcode results : " + result.getContents());
                        Utilities.logI("Qrcode imagepath : " + result.getBarcodeImagePath());
                        openAccountActivatedFragment(result.getContents());
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

    }

    /**
     * Hides the placeholder image and hint while the external scanner runs; onResume shows them
     * again.
     */
    void loadDecodeFragment () {

        imgQrCode.setVisibility(View.INVISIBLE);
        lblLocateCode.setVisibility(View.INVISIBLE);

        // The scanner runs without its beep.
        qrScan.setBeepEnabled(false);
        qrScan.initiateScan();
        Utilities.logI("QrCode screen started QR code scanning");
    }

}
