/*
 * Reads the stored mesh QR code, runs a Bluetooth LE scan for a fixed time, and shows one of three
 * panel states: searching, error or a signal reading. findMeshNode starts the scan and posts
 * scanTimeOut. The scan callback overwrites meshNode with each matching advertisement, and
 * scanTimeOut stops the scan and renders whatever reading is left. isMeshNode filters scan results
 * against the QR code, and signalStrength turns the RSSI into a 0-100 value that showSignal
 * buckets into weak, fair or good. mac_id is filled in by init and signal_strength by showSignal,
 * and Done hands both on.
 */
package com.fenlalin.fragments.signin_section.meshsetup;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.activities.ParentActivity;
import com.fenlalin.datamodels.generic.OurBluetoothDevice;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;

/**
 * Finds the mesh node of the scanned mesh QR code over Bluetooth and shows its signal strength.
 * Done passes the strength and the node's mac id to SetupFenlalinMeshNodeFragment. The screen can
 * be hosted by MainActivity or HomeActivity, so it runs its own scan.
 */
public class MeshPairingFenlalinWithThisAppFragment extends Fragment {

    /**
     * Views bound by ButterKnife in onCreateView; they point at real views only after
     * ButterKnife.bind has run on v.
     */
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.rytError)
    RelativeLayout rytError;
    @BindView(R.id.frmLoading)
    FrameLayout frmLoading;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblScanAgain)
    TextView lblScanAgain;
    @BindView(R.id.lblGoToDashBoard)
    TextView lblGoToDashBoard;
    @BindView(R.id.lblBack)
    TextView lblBack;
    @BindView(R.id.lblError)
    TextView lblError;
    @BindView(R.id.lnrSignal)
    LinearLayout lnrSignal;
    @BindView(R.id.imgSignalStatus)
    ImageView imgSignalStatus;
    @BindView(R.id.lblCheckSignalStrength)
    TextView lblCheckSignalStrength;
    @BindView(R.id.lblDone)
    TextView lblDone;
    @BindView(R.id.lblConnectingStatus)
    TextView lblConnectingStatus;
    @BindView(R.id.lblConnectingFenlalinMeshNode)
    TextView lblConnectingFenlalinMeshNode;
    @BindView(R.id.lblJoiningTheNetwork)
    TextView lblJoiningTheNetwork;
    @BindView(R.id.lblTxtSignal)
    TextView lblTxtSignal;
    @BindView(R.id.lblSignalStrengthMsg)
    TextView lblSignalStrengthMsg;

    /**
     * Scan length in milliseconds, as in MainActivity.
     */
    public long SCAN_TIME_OUT = 5000;

    /**
     * Host activity, captured in onCreateView and used for resources, preferences, the window and
     * the back stack.
     */
    Activity thisActivity;
    DatabaseConnection dbConnect;
    Resources res;
    /**
     * The inflated layout, kept across onCreateView calls so a fragment returning from the back
     * stack reuses the same view with its panels as they were left.
     */
    View v;
    Unbinder unbinder;

    /**
     * Both are set on each findMeshNode call that gets past the Bluetooth check; stopScan needs
     * both to end the scan that was started.
     */
    BluetoothAdapter mBluetoothAdapter;
    BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * The latest scan reading of the mesh node; null until it is seen.
     */
    OurBluetoothDevice meshNode;
    /**
     * Strength as text, written by showSignal; it stays empty until a node has been read.
     */
    String signal_strength = "";
    /**
     * First ';' field of the mesh QR code, set in init; it stays empty when the code holds no ';'.
     */
    String mac_id = "";

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment, and scanTimeOut runs there.
     */
    Handler mHandler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // Throws ClassCastException if the host activity is not a ParentActivity.
        dbConnect = ((ParentActivity) thisActivity).dbConnect;

        // Inflates only on first creation; later calls reuse v, so the view keeps the state last
        // set by the show methods.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_mesh_pairing_fenlalin_with_this_app, container, false);
        }
        // Binding on every call points the @BindView fields at the views inside v.
        unbinder = ButterKnife.bind(this, v);

        // Status and navigation bar colors are changed only on API 23 and later; older devices
        // keep the host's bar colors.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);
        return v;
    }

    /**
     * Wires every button to a shared OnClick, makes the root view take key events, reads mac_id,
     * and starts a scan unless a result is already on screen.
     */
    void init(View v) {
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblScanAgain.setOnClickListener(new OnClick());
        lblGoToDashBoard.setOnClickListener(new OnClick());
        lblBack.setOnClickListener(new OnClick());
        lblCheckSignalStrength.setOnClickListener(new OnClick());
        lblDone.setOnClickListener(new OnClick());

        // The root view must hold focus for the key listener below to receive the Back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the press is acted on, not the release, so one Back press pops once;
                // returning true consumes it so the activity's own Back handling does not also
                // run.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        // The node's mac id is the mesh QR code's first ';' field, as the router's is in its code.
        String meshQrCode = ApplicationPreferences.getMeshQrCode(thisActivity);
        // Example: a code "aabbccddeef3;xyz" gives mac_id "aabbccddeef3", with no character
        // dropped, unlike the comparison in isMeshNode.
        if (meshQrCode.contains(";")) {
            mac_id = meshQrCode.split(";")[0];
        }

        // A view kept from an earlier visit keeps its result.
        if (lblDone.getVisibility() != View.VISIBLE) {
            findMeshNode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast is guarded by instanceof because the screen can also sit in a host other than
        // HomeActivity.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending timeout keeps scanTimeOut from running after destroy, and stopScan
        // ends the radio scan, which would otherwise keep delivering results to leScanCallback.
        mHandler.removeCallbacks(scanTimeOut);
        stopScan();
    }

    /**
     * The rule MainActivity.chooseBestDevice applies to the router, with the mesh QR code: the
     * device's name starts with "Fenlalin", and its address without ":" in lower case matches the
     * code's first ';' field, the last character of each ignored. Example: "AA:BB:CC:DD:EE:F1"
     * matches "aabbccddeef3;...".
     */
    static boolean isMeshNode(String meshQrCode, String address, String name) {
        // A null argument, a code without ';', an address without ':' or a name not starting with
        // Fenlalin rejects the device before any string is split.
        if (meshQrCode == null || !meshQrCode.contains(";") || address == null || !address.contains(":")
                || name == null || !name.startsWith("Fenlalin")) {
            return false;
        }
        String macId = meshQrCode.split(";")[0];
        // Only the address is lower-cased; the QR field is compared as stored, so it matches only
        // if it is already lower case.
        String btMac = address.replace(":", "").toLowerCase();
        // A code that starts with ';' has an empty first field and is rejected here, because
        // substring(0, -1) would throw.
        if (macId.length() == 0) {
            return false;
        }
        return macId.substring(0, macId.length() - 1).equals(btMac.substring(0, btMac.length() - 1));
    }

    /**
     * Maps a scan RSSI in dBm onto the 0-100 scale SetupFenlalinMeshNodeFragment reads: below 20
     * weak, 20 to 30 fair, above 30 good. Example: -75 dBm gives 25.
     */
    static int signalStrength(int rssi) {
        // Clamps 100 + rssi to the range 0 to 100. Examples: -85 gives 15 (weak), -70 gives 30
        // (fair), -69 gives 31 (good), -120 gives 0, and an rssi of 5 gives 100.
        return Math.max(0, Math.min(100, 100 + rssi));
    }

    /**
     * showSearching, showError and showSignal each set all five panels, so afterwards exactly one
     * of loading, error or signal is showing.
     */
    void showSearching() {
        frmLoading.setVisibility(View.VISIBLE);
        rytError.setVisibility(View.GONE);
        lnrSignal.setVisibility(View.GONE);
        lblCheckSignalStrength.setVisibility(View.GONE);
        lblDone.setVisibility(View.GONE);
    }

    /**
     * Done is hidden here, so it can be pressed only after showSignal has run.
     */
    void showError(String message) {
        frmLoading.setVisibility(View.GONE);
        lnrSignal.setVisibility(View.GONE);
        lblCheckSignalStrength.setVisibility(View.GONE);
        lblDone.setVisibility(View.GONE);
        lblError.setText(message);
        rytError.setVisibility(View.VISIBLE);
    }

    void showSignal(OurBluetoothDevice node) {
        int strength = signalStrength(node.rssi);
        // Stored as text for the bundle that Done builds.
        signal_strength = "" + strength;
        Utilities.logI("Mesh node " + node.device.getAddress() + " rssi " + node.rssi + " signal strength " + signal_strength);
        // Boundaries: 19 is weak, 20 and 30 are fair, 31 is good.
        if (strength < 20) {
            imgSignalStatus.setImageResource(R.drawable.red_signal);
            lblTxtSignal.setText(res.getString(R.string.mesh_signal_weak));
            lblSignalStrengthMsg.setText(res.getString(R.string.mesh_signal_weak_msg));
        } else if (strength <= 30) {
            imgSignalStatus.setImageResource(R.drawable.yellow_signal);
            lblTxtSignal.setText(res.getString(R.string.mesh_signal_fair));
            lblSignalStrengthMsg.setText(res.getString(R.string.mesh_signal_fair_msg));
        } else {
            imgSignalStatus.setImageResource(R.drawable.green_signal);
            lblTxtSignal.setText(res.getString(R.string.mesh_signal_good));
            lblSignalStrengthMsg.setText(res.getString(R.string.mesh_signal_good_msg));
        }
        frmLoading.setVisibility(View.GONE);
        rytError.setVisibility(View.GONE);
        lnrSignal.setVisibility(View.VISIBLE);
        lblCheckSignalStrength.setVisibility(View.VISIBLE);
        lblDone.setVisibility(View.VISIBLE);
    }

    /**
     * Scans for SCAN_TIME_OUT ms and keeps the latest reading of the node; scanTimeOut then shows
     * its signal or that it was not found.
     */
    void findMeshNode() {
        showSearching();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or with Bluetooth off, the error shows at once and neither a scan nor a
        // timeout is started.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            showError(res.getString(R.string.mesh_bluetooth_off));
            return;
        }
        // Read once and captured by the callback, so a code stored during the scan is not used
        // until the next scan.
        final String meshQrCode = ApplicationPreferences.getMeshQrCode(thisActivity);
        // Cleared so that a reading from an earlier scan cannot count as found in this one.
        meshNode = null;
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                // Each matching advertisement replaces meshNode, so the reading shown is the last
                // one received before the timeout, not the strongest.
                if (isMeshNode(meshQrCode, bluetoothDevice.getAddress(), bluetoothDevice.getName())) {
                    OurBluetoothDevice ourBluetoothDevice = new OurBluetoothDevice();
                    ourBluetoothDevice.device = bluetoothDevice;
                    ourBluetoothDevice.rssi = rssi;
                    meshNode = ourBluetoothDevice;
                }
            }
        };
        mBluetoothAdapter.startLeScan(leScanCallback);
        // The scan ends only through scanTimeOut or onDestroy; startLeScan itself sets no time
        // limit.
        mHandler.postDelayed(scanTimeOut, SCAN_TIME_OUT);
    }

    void stopScan() {
        try {
            // Both are null if findMeshNode never got past the Bluetooth check, and then there is
            // nothing to stop.
            if (mBluetoothAdapter != null && leScanCallback != null) {
                mBluetoothAdapter.stopLeScan(leScanCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Runnable scanTimeOut = new Runnable() {
        @Override
        public void run() {
            // The scan is stopped before the isAdded check, so it ends even when the fragment has
            // left its activity.
            stopScan();
            // Once the fragment is detached, its views must not be updated.
            if (!isAdded()) {
                return;
            }
            if (meshNode == null) {
                showError(res.getString(R.string.mesh_node_not_found));
            } else {
                showSignal(meshNode);
            }
        }
    };

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The back arrow, the Back text and the hardware Back key all pop one entry off
                // the activity's back stack.
                case R.id.frmBackArrow:
                case R.id.lblBack:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblScanAgain:
                case R.id.lblCheckSignalStrength:
                    // Restarts the scan; showSearching hides the old reading first.
                    findMeshNode();
                    break;
                case R.id.lblGoToDashBoard:
                    Utilities.showActivity(thisActivity, HomeActivity.class);
                    break;
                case R.id.lblDone:
                    // Both values travel as strings: signal_strength is the 0-100 figure from
                    // signalStrength, and mac_id is the untrimmed QR field.
                    Bundle b = new Bundle();
                    b.putString("signal_strength", signal_strength);
                    b.putString("mac_id", mac_id);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    SetupFenlalinMeshNodeFragment fragment = new SetupFenlalinMeshNodeFragment();
                    fragment.setArguments(b);
                    transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
                            R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    transaction.replace(R.id.frmRoot, fragment, "SetupFenlalinMeshNodeFragment");
                    // Adding to the back stack keeps this fragment instance, so Back from the
                    // setup step returns to this screen with its kept view.
                    transaction.addToBackStack("SetupFenlalinMeshNodeFragment");
                    transaction.commit();
                    break;
                default:
                    break;
            }
        }
    }
}
