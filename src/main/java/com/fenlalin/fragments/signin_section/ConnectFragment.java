/*
 * A screen with a connect label and a logout label, both handled by one click listener that
 * switches on the view id. Connect runs a GET request, and logout asks for confirmation and then
 * sends an authorized DELETE. Each action runs on its own single-thread executor, between a
 * UI-thread step that shows a non-cancelable progress dialog and one that dismisses it. A logout
 * whose JSON status is "ok" starts a further task that empties every database table and the shared
 * preferences, cancels notifications and opens MainActivity. The inner tasks share the fragment's
 * activity, resources, database connection and dialog field.
 */
package com.fenlalin.fragments.signin_section;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.TextView;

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

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ConnectFragment extends Fragment {

    Unbinder unbinder;

    Activity thisActivity;
    Resources res;
    View v;
    DatabaseConnection dbConnect;

    TextView lblConnect;
    TextView lblLogout;

    /**
     * The progress dialog currently on screen, or null when none is shown. It is only read and
     * written inside runOnUiThread blocks, so the show and dismiss steps never race each other.
     */
    IntermediateProgressLoading loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();

        // The cast assumes the host activity is MainActivity and throws ClassCastException under
        // any other host. The database connection obtained here is the one DeletePrefAndDb later
        // empties.
        dbConnect = ((MainActivity)thisActivity).dbConnect;
        v = inflater.inflate(R.layout.fragment_connect, container, false);
        unbinder = ButterKnife.bind(this, v);
        init(v);

        // The status and navigation bar colours are applied only on API level M and above; on
        // older devices the window keeps its existing colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Both labels are looked up by id and each gets its own OnClick, which decides what to do from
     * the clicked view's id.
     */
    void init(View v) {
        lblConnect = v.findViewById(R.id.lblConnect);
        lblLogout = v.findViewById(R.id.lblLogout);

        lblConnect.setOnClickListener(new OnClick());
        lblLogout.setOnClickListener(new OnClick());
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Records in the argument bundle that this instance has been paused. When the fragment was
        // created without arguments, nothing is recorded.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The executor has one thread, so its three tasks run strictly in submit order. LogoutTask
     * blocks on the network, so the dismiss step is posted only after the request has finished.
     * shutdown lets the queued tasks complete but refuses new ones.
     */
    private void logoutAction() {
        ExecutorService exe = Executors.newSingleThreadExecutor();

        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null check stops a second dialog from stacking on one that is
                        // already showing. Making it non-cancelable keeps the back key from
                        // closing it while the request runs.
                        if (loading == null) {
                            loading = new IntermediateProgressLoading();
                            loading.setCancelable(false);
                            loading.show(thisActivity.getFragmentManager(), "IntermediateProgressLoading");
                        }
                    }
                });
            }
        });

        exe.submit(new ConnectFragment.LogoutTask());

        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting the field to null lets the next action create and show a fresh
                        // dialog.
                        if (loading != null) {
                            loading.dismiss();
                            loading = null;
                        }
                    }
                });
            }
        });

        exe.shutdown();
    }

    /**
     * Uses the same show, run, dismiss sequence as logoutAction, with ConnectTask as the blocking
     * middle step.
     */
    private void connectAction() {
        ExecutorService exe = Executors.newSingleThreadExecutor();

        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading == null) {
                            loading = new IntermediateProgressLoading();
                            loading.setCancelable(false);
                            loading.show(thisActivity.getFragmentManager(), "IntermediateProgressLoading");
                        }
                    }
                });
            }
        });

        exe.submit(new ConnectFragment.ConnectTask());

        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null) {
                            loading.dismiss();
                            loading = null;
                        }
                    }
                });
            }
        });

        exe.shutdown();
    }

    /**
     * Sends a GET to the users_connect_api_url resource with a form-encoded content type, no
     * parameters and a value of 15 for each timeout. The response is only logged and is not
     * parsed.
     */
    class ConnectTask implements Runnable {
        String strResponse = "";

        String status = "";
        String message = "";

        ConnectTask() {

        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.users_connect_api_url);

                //<editor-fold desc="Api Parameters">
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                //</editor-fold>

                //<editor-fold desc="Api Headers">
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                //</editor-fold>

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");
                strResponse = okHttpHelper.execute();

                strResponse = okHttpHelper.execute();
                Utilities.logV("okHttp Response: " + strResponse);
            } catch (final Exception e) {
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

    class LogoutTask implements Runnable {
        String strResponse = "";

        String status = "";
        String message = "";

        String token = "";
        String device_id = "";
        String mobile_device_token = "";

        LogoutTask() {

        }

        @Override
        public void run() {
            try {
                // The request URL is API_SERVER_URL with users_logout_api appended. The
                // Authorization header carries the token stored in ApplicationPreferences.
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.users_logout_api);

                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", ApplicationPreferences.getToken(thisActivity))
                        .url(new URL(api_url + api_command))
                        .delete()
                        .build();

                // execute blocks until the server replies, which is why this task must run off the
                // UI thread. body().string() reads the whole body into memory at once.
                Response response = client.newCall(request).execute();
                strResponse = response.body().string();
                Utilities.logV("okHttp Response: " + strResponse);

                // A body that is not a JSON object throws JSONException, which ends up in the
                // catch below as an API_PROBLEM toast.
                JSONObject jsonObj = new JSONObject(strResponse);

                // There are three outcomes. A status of "ok", compared case-insensitively, starts
                // the wipe. Any other status shows the server's message, which stays empty if the
                // response has no "message" key. A response with no status at all shows a fixed
                // failure text.
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");

                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }

                    if (status.equalsIgnoreCase("ok")) {
                        // The wipe runs on a separate executor, so LogoutTask returns at once. The
                        // dismiss step in logoutAction can therefore run before the tables are
                        // emptied.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new DeletePrefAndDb());
                        exe.shutdown();
                    }
                    else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(thisActivity, message);
                            }
                        });
                    }
                }
                else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, "Logout failed. Please try again later");
                        }
                    });
                }
            } catch (final Exception e) {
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

    class DeletePrefAndDb implements Runnable {
        DeletePrefAndDb() {

        }

        @Override
        public void run() {
            // The cursor is declared outside the try so that the finally block can close it even
            // when a query or delete throws.
            Cursor c = null;
            try {
                // Every table name in sqlite_master, in name order, is used as the target of a delete.
                c = dbConnect.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' order by name");

                if (c != null) {
                    // The first moveToNext positions the cursor on the first row. If there are no
                    // tables, nothing is deleted, the preferences are kept and no activity is
                    // started.
                    if (c.moveToNext()) {
                        // The loop counts with i and advances the cursor at the end of each pass.
                        // With 3 tables, i runs 0, 1 and 2 while the cursor reads rows 0, 1 and 2.
                        // The last moveToNext steps past the end just as the loop exits.
                        for (int i = 0; i < c.getCount(); i++) {
                            Utilities.logV("delete from " + c.getString(c.getColumnIndex("name")));

                            dbConnect.executeUpdate("delete from " + c.getString(c.getColumnIndex("name")));

                            // The cleanup runs only on the last table, for example i == 2 when
                            // there are 3 tables. If any earlier delete throws, the loop stops and
                            // the preferences, notifications and restart are all skipped.
                            if (i == c.getCount() - 1) {
                                Utilities.logV("delete finished");

                                //<editor-fold desc="Clear local stored Data">
                                SharedPreferences prefs = thisActivity.getSharedPreferences("key", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.clear();
                                // commit writes synchronously on this worker thread, so the
                                // preferences are already empty before MainActivity is started.
                                editor.commit();
                                //</editor-fold>

                                ApplicationPreferences.setLog(thisActivity, true);

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cancelling notifications and starting the activity touch
                                        // the UI, so they are posted to the UI thread rather than
                                        // done on the executor thread.
                                        NotificationManager notificationManager = (NotificationManager) thisActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.cancelAll();
                                        Utilities.showActivity(thisActivity, MainActivity.class);
                                    }
                                });
                            }

                            c.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    class OnClick implements View.OnClickListener {
        OnClick() {

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Connect starts at once, while logout first needs confirmation in a dialog.
                case R.id.lblConnect:
                    connectAction();
                    break;
                case R.id.lblLogout:
                    try {
                        // Yes starts logoutAction and then closes the dialog, and Cancel only
                        // closes it. An exception while building or showing the dialog is printed,
                        // and logout does not run.
                        new AlertDialog.Builder(thisActivity)
                                .setTitle(thisActivity.getResources().getString(R.string.alert_header))
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        logoutAction();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                                .setMessage(thisActivity.getResources().getString(R.string.logoutConfirmation))
                                .create()
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
