/*
 * Runs the first step of mesh setup. When the user taps the scan label, the screen works through a
 * chain of readiness checks and then launches a QR scanner; the scanned text opens the next
 * pairing screen. Each check either passes straight to the next method or asks the system and
 * resumes in onRequestPermissionsResult or onActivityResult, matched by the request-code
 * constants. The scanner is a separate activity started through qrScan, which is set up in init,
 * so init must run before loadDecodeFragment. The scan result returns through onActivityResult and
 * is handed on by openAccountActivatedFragment, which replaces this fragment in frmRoot.
 */
package com.fenlalin.fragments.signin_section.meshsetup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.utils.CustomScannerActivity;
import com.fenlalin.utils.Utilities;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Checks camera permission, then location permission, then that a location provider is on, then
 * Bluetooth. Only then does it open the scanner. The scanned text goes to
 * PluginYourNextFenlalinFragment.
 */
public class MeshQrCodeSetupFragment extends Fragment implements ZXingScannerView.ResultHandler{

    /**
     * Captured in onCreateView and used by every later step for resources, services, dialogs and
     * settings intents.
     */
    Activity thisActivity;
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.imgQrCode)
    ImageView imgQrCode;
    @BindView(R.id.lblScanCode)
    TextView lblScanCode;
    @BindView(R.id.lblScanAccountCode)
    TextView lblScanAccountCode;
    /**
     * Declared for the ResultHandler path. It is never assigned in the code below.
     */
    private ZXingScannerView mScannerView;
    private IntentIntegrator qrScan;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated once and reused when the
     * fragment is shown again.
     */
    View v;
    @BindView(R.id.lblLocateCode)
    TextView lblLocateCode;
    /**
     * CAMERA_PERMISSION and LOCATION_ON are matched in onRequestPermissionsResult.
     * REQUEST_ENABLE_BT is matched in onActivityResult, which is a separate callback.
     */
    public static final int CAMERA_PERMISSION = 1001;
    public static final int LOCATION_ON = 1002;
    Resources res;
    public static final int REQUEST_ENABLE_BT = 1001;
    Unbinder unbinder;
    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             final Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The binding still runs on every call, even when v is reused.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_qr_code1, container, false);
        }
        unbinder=ButterKnife.bind(this,v);
        // The bar colours are only set on API 23 and above. Older devices keep the theme's
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            // change the system bar colors
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the home screen's bottom bar every time this screen resumes.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
        // Shows again the placeholder image and hint that loadDecodeFragment hid, so they are
        // visible when the user returns from the scanner.
        imgQrCode.setVisibility(View.VISIBLE);
        lblLocateCode.setVisibility(View.VISIBLE);
        startQrScan();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    void startQrScan() {

    }

    @Override
    public void handleResult(Result rawResult) {
        Utilities.logI(rawResult.getText());
        Utilities.logI(rawResult.getBarcodeFormat().toString());
        openAccountActivatedFragment(rawResult.getText());
    }
    /**
     * Puts the code in the arguments under the key "qrcode" and replaces the content of frmRoot.
     * Because the transaction is on the back stack under the same tag, pressing back brings this
     * screen back, using the third and fourth animations.
     */
    void openAccountActivatedFragment(String qrcode){
        Bundle b = new Bundle();
        b.putString("qrcode", qrcode);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        PluginYourNextFenlalinFragment devicePairingFragment = new PluginYourNextFenlalinFragment();
        devicePairingFragment.setArguments(b);
        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
        fragmentTransaction.replace(R.id.frmRoot, devicePairingFragment, "PluginYourNextFenlalinFragment");
        fragmentTransaction.addToBackStack("PluginYourNextFenlalinFragment");
        fragmentTransaction.commit();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    void init(View v) {
        // Each view gets its own listener, which dispatches on the view id.
        lblScanCode.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());

        // The root needs focus in touch mode, or its key listener would never receive the back
        // key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of BACK is consumed and sent to the back arrow, so hardware
                // back and the on-screen arrow both pop the back stack. The key-up and all other
                // keys are passed on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            frmBackArrow.performClick();

                            return true;
                        default:
                            return false;
                    }
                }
                return false;
            }
        });

        lblLocateCode.setText(thisActivity.getResources().getString(R.string.locate_your_account_activation_code_inside_the_package_repeater));
        //Initialise zxing scanner
        qrScan = IntentIntegrator.forFragment(this).setOrientationLocked(false).setCaptureActivity(CustomScannerActivity.class);

    }


    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // A view id with no case here, such as frmHelp, does nothing when clicked.
            switch (v.getId()) {
                case R.id.lblScanCode:
                    if (ContextCompat.checkSelfPermission(thisActivity,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Below API 23 no request is made, so a camera grant that is still missing
                        // just returns without starting the chain.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            // No explanation needed, we can request the permission.

                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    CAMERA_PERMISSION);
                        }
                        return;
                    }
                    qrCodeScannerFragment();
                    break;
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;

            }
        }
    }

    void qrCodeScannerFragment() {
        initializeGPS();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    qrCodeScannerFragment();
                    // permission was granted.

                } else {
                    // The dialog cannot be dismissed. OK opens this app's details page in system
                    // settings, or the list of all apps if no activity handles that page.
                    new AlertDialog.Builder(thisActivity).
                            setTitle(thisActivity.getResources().getString(R.string.alert_header)).setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    final String packageName = thisActivity.getPackageName();
                                    final Intent intent;
                                    try {
                                        intent = new Intent(
                                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:"
                                                + packageName));
                                        startActivity(intent);
                                    } catch (final ActivityNotFoundException ignored) {
                                        final Intent intent1 = new Intent(
                                                android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                        startActivity(intent1);
                                    }
                                }
                            }).setMessage(thisActivity.getResources().getString(R.string.cameraNotEnabled))
                            .create().show();
                }
                return;
            }

            // The location answer continues the chain at the provider check.
            case LOCATION_ON: {
                checkGpsEnabled();
                break;
            }
        }
    }

    public void initializeGPS() {
        // Only coarse location is checked and requested.
        if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // No explanation needed, we can request the permission.
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_ON);
            }
        } else {
            checkGpsEnabled();
        }
    }

    public void checkGpsEnabled() {
        LocationManager lm = (LocationManager) thisActivity
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider is queried on its own, and an exception leaves that flag false. For
        // example, with GPS off and network location on, network_enabled is true and the Bluetooth
        // branch runs.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = lm
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // With both providers off the chain stops at this dialog. Neither button resumes it, so
        // the user has to tap scan again after changing the setting.
        if (!gps_enabled && !network_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity);
            dialog.setMessage("Gps is disabled. Since Android 6.0 we need gps is to be enabled to search BLE devices.");
            dialog.setPositiveButton("Enable GPS",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface,
                                            int paramInt) {
                            Intent myIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            thisActivity.startActivity(myIntent);
                        }
                    });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface,
                                    int paramInt) {

                }
            });
            dialog.show();
        } else {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null default adapter means the device has no Bluetooth, so only an alert is shown.
            if (mBluetoothAdapter == null) {
                thisActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, "Your device doesn't support bluetooth");
                    }
                });
            } else if (!mBluetoothAdapter.isEnabled()) {
                // Asks the system to turn on Bluetooth. The answer arrives in onActivityResult
                // under REQUEST_ENABLE_BT.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                loadDecodeFragment();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                loadDecodeFragment();
            }
            return;
        } else {
            // Every other request code is treated as a return from the scanner activity.
            Utilities.logI("QRCode screen onActivityResult : " + resultCode);
            // Backing out of the scanner also leaves this screen, through the back arrow.
            if (resultCode == Activity.RESULT_CANCELED) {
                Utilities.logI("QRCode screen onActivityResult : 0");
                frmBackArrow.performClick();
            } else {
                Utilities.logI("qrcode scan");
                // parseActivityResult returns null when the request code is not the scanner's own,
                // so that case falls through to the super call.
                final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                if (result != null) {
                    // Contents are null when the scanner closed with a result but no barcode. The
                    // screen then stays where it is.
                    if (result.getContents() == null) {
                        Utilities.logI("Qrcode scan : null");
                    } else {
                        Utilities.logI("Qrcode : " + result.getContents());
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
     * Hides the placeholders before the scanner covers the screen, turns off the beep and starts
     * the scanner activity. qrScan must already be set by init.
     */
    void loadDecodeFragment() {
        imgQrCode.setVisibility(View.INVISIBLE);
        lblLocateCode.setVisibility(View.INVISIBLE);
        qrScan.setBeepEnabled(false);
        qrScan.initiateScan();
    }
}
