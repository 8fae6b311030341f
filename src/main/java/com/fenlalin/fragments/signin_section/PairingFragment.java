/*
 * Tapping the pair label while online runs three tasks in order on a fresh single-thread executor:
 * show a non-cancelable progress dialog, run PairTask, then dismiss the dialog. PairTask sends a
 * PUT form request with the device_id and temp_key that init read from the fragment arguments, the
 * stored push and auth tokens and the app version, and then parses the JSON reply. On status "ok"
 * it saves the device id and replaces frmRoot with the ready screen. It also schedules a JSON
 * write to each matching characteristic on MainActivity's mGatt, which setValue splits into
 * 20-character chunks. Every other outcome ends in a toast.
 */
package com.fenlalin.fragments.signin_section;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.MainActivity;
import com.fenlalin.ui.progress.IntermediateProgressLoading;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * Sends the pairing request for a device. On an "ok" reply it saves the device id, switches to
 * FenlalinReadyFragment and writes {"pair":"DONE"} to each matching GATT characteristic.
 */
public class PairingFragment extends Fragment {

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.lblPair)
    TextView lblPair;

    /**
     * Kept across onCreateView calls, so the layout is inflated only the first time and later
     * calls rebind the same view.
     */
    View v;
    Resources res;
    Activity thisActivity;
    Unbinder unbinder;
    IntermediateProgressLoading loading;
    DatabaseConnection dbConnect;

    /**
     * Each stays "" unless init finds the matching key in the arguments; of these, only device_id
     * and temp_key go into the pairing request.
     */
    String temp_key = "";
    String device_id = "";
    String things_network = "";
    String primary_network = "";
    String guest_network = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();

        // The host must be MainActivity or this cast throws ClassCastException; the same cast is
        // repeated later to reach its mGatt.
        dbConnect = ((MainActivity) thisActivity).dbConnect;
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_pairing, container, false);
        }
        // Binding must follow inflation because it looks up frmBackArrow and lblPair inside v, and
        // init then attaches listeners to those views.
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
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each argument key is checked on its own, so a bundle holding only device_id leaves the other
     * four fields at "". This must run after binding because it uses the bound views.
     */
    void init(View v) {
        if (getArguments() != null) {
            if (getArguments().containsKey("temp_key")) {
                temp_key = getArguments().getString("temp_key");
            }
            if (getArguments().containsKey("device_id")) {
                device_id = getArguments().getString("device_id");
            }
            if (getArguments().containsKey("things_network")) {
                things_network = getArguments().getString("things_network");
            }
            if (getArguments().containsKey("primary_network")) {
                primary_network = getArguments().getString("primary_network");
            }
            if (getArguments().containsKey("guest_network")) {
                guest_network = getArguments().getString("guest_network");
            }
        }
        frmBackArrow.setOnClickListener(new OnClick());
        lblPair.setOnClickListener(new OnClick());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A single-thread executor runs tasks one at a time in submission order. The dismiss task
     * therefore runs only after PairTask.run has finished, whether it returned or threw, because
     * submit captures the throwable in its Future. The loading null check keeps a second dialog
     * from opening while one is already showing.
     */
    private void pairAction() {
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        if (loading == null) {
                            loading = new IntermediateProgressLoading();
                            loading.setCancelable(false);
                            loading.show(thisActivity.getFragmentManager(), "IntermediateProgressLoading");
                        }
                    }
                });

        exe.submit(new PairTask());

        exe.submit(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.dismiss();
                    loading = null;
                }
            }
        });
        // shutdown refuses new submissions but lets the three queued tasks run, and the worker
        // thread ends after the last one.
        exe.shutdown();
    }

    /**
     * status and message are fields rather than locals, so the anonymous toast runnables posted to
     * the UI thread can read them; strResponse holds the raw reply.
     */
    class PairTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";

        @Override
        public void run() {

            try {
                // The endpoint is the two string resources joined directly, so any separator
                // between them must be part of one of the resources.
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.users_pairing_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id", device_id));
                lstParams.add(new FormDataModel("mobile_device_id", "abcd"));
                lstParams.add(new FormDataModel("phone_number", "1234"));
                lstParams.add(new FormDataModel("temp_key", temp_key));
                lstParams.add(new FormDataModel("mobile_token", ApplicationPreferences.getFCMDeviceToken(thisActivity)));
                lstParams.add(new FormDataModel("mobile_device_type", "android"));

                // If the package lookup fails, the request still goes out with an empty
                // app_version.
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
                // execute hands back the reply as a string, so this call waits on the executor's
                // thread; any exception it throws lands in the catch below.
                strResponse = okHttpHelper.execute();

                // A reply that is not a JSON object, such as an empty string, makes this throw
                // JSONException and ends in the API_PROBLEM toast.
                JSONObject jsonObj = new JSONObject(strResponse);
                // There are three outcomes. A reply with no status key gives the fixed failure
                // toast. A status of exactly "ok" proceeds; the comparison is case-sensitive, so
                // "OK" fails. Any other status shows the server's message, which stays "" when the
                // reply has no message key.
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    if (status.equals("ok")) {

                        ApplicationPreferences.setDeviceID(thisActivity, device_id);

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        FenlalinReadyFragment fenlalinReadyFragment = new FenlalinReadyFragment();
                        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, 0, 0);
                        transaction.replace(R.id.frmRoot, fenlalinReadyFragment, "FenlalinReadyFragment");
                        // commitAllowingStateLoss commits even after the activity has saved its
                        // state, and in that case the transaction can be lost when the activity is
                        // restored.
                        transaction.commitAllowingStateLoss();

                        // If mGatt is null here, the NullPointerException is caught below and the
                        // API_PROBLEM toast shows, even though the device id is already saved and
                        // the screen switch already committed.
                        for (BluetoothGattService ser : ((MainActivity) thisActivity).mGatt.getServices()) {
                            for (BluetoothGattCharacteristic characteristic : ser.getCharacteristics()) {

                                // UUID.toString yields lowercase hex, so the prefix is matched
                                // against the lowercase form; every matching characteristic in
                                // every service gets its own write.
                                if (characteristic.getUuid().toString().startsWith("8b00ace7")) {

                                    // The no-argument Handler binds to the current thread's
                                    // Looper, which is why it is created on the UI thread; each
                                    // write then starts 2000 ms after its post.
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    HashMap<String, String> hmString = new HashMap<>();
                                                    hmString.put("pair", "DONE");

                                                    // formJson turns the single pair entry into a
                                                    // 15-character JSON string, so setValue sends it as
                                                    // one chunk.
                                                    String value = formJson(hmString);
                                                    setValue(characteristic, value);
                                                }
                                            }, 2000);
                                        }
                                    });
                                }
                            }
                        }

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(thisActivity, message);
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, "Pairing failed. Please try again later");
                        }
                    });
                }

            } catch (Exception e) {
                // Network, JSON and cast failures are all caught here, so the user sees the same
                // API_PROBLEM toast for each of them.
                e.printStackTrace();

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.API_PROBLEM));
                    }
                });
            }
        }
    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.lblPair:

                    // An offline tap shows an alert and starts no executor, so no progress dialog
                    // appears.
                    if (Utilities.haveInternet(thisActivity)) {
                        pairAction();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }
                    break;
            }
        }
    }

    void dissConnectGatt() {

        if (((MainActivity) thisActivity).mGatt != null) {
            ((MainActivity) thisActivity).mGatt.disconnect();
            ((MainActivity) thisActivity).mGatt.close();
            ((MainActivity) thisActivity).mGatt = null;
        }
    }

    /**
     * Key order in the output follows HashMap iteration, not insertion order. If a put throws, the
     * return in finally hands back "", and setValue rejects that with its empty-value toast.
     */
    String formJson(HashMap<String, String> hmStrings) {

        String value = "";

        try {

            JSONObject obj = new JSONObject();

            for (String key : hmStrings.keySet()) {

                obj.put(key, hmStrings.get(key));

            }

            value = obj.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return value;
        }

    }

    /**
     * Cuts text into consecutive pieces of at most size characters; for example, "abcdefghij" with
     * size 4 gives "abcd", "efgh", "ij". Empty text gives an empty list, and size must be
     * positive.
     */
    List<String> splitStringBySize(final String text, final int size) {
        final List<String> strings = new ArrayList<>();

        int index = 0;
        while (index < text.length()) {
            strings.add(text.substring(index, Math.min(index + size, text.length())));
            index += size;
        }

        return strings;
    }

    /**
     * Rejects "" with a toast. Otherwise it writes the chunks on a new thread so the sleeps do not
     * block the caller, which here is the UI thread.
     */
    void setValue(final BluetoothGattCharacteristic characteristic, String value) {

        if (value.equalsIgnoreCase("")) {
            Toast.makeText(thisActivity, "value must not be empty", Toast.LENGTH_SHORT).show();
        } else {
            // The value is written in chunks of 20 characters, 200 ms apart
            final List<String> lstStrings = splitStringBySize(value, 20);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String send_value : lstStrings) {
                        try {
                            // The pause comes before every write, including the first, so three
                            // chunks take about 600 ms in total; an interrupt is only logged and
                            // the write still happens.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The same characteristic object is reused: each chunk's bytes, in the
                        // platform default charset, replace the previous value before the write.
                        characteristic.setValue(send_value.getBytes());
                        // A false result means the write could not be started; it is only logged,
                        // and the loop moves on to the next chunk.
                        if (!((MainActivity) thisActivity).mGatt.writeCharacteristic(characteristic)) {
                            Utilities.print("Failed to write characteristic");
                        } else {
                            Utilities.print("Characteristic written successfully");
                        }
                    }
                }
            }).start();

        }
    }
}
