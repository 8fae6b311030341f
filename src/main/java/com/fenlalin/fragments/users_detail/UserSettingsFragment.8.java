package com.fenlalin.fragments.users_detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import com.fenlalin.R;
import com.fenlalin.datamodels.users.UsersBean;
import com.fenlalin.tasks.UserListDbInsertFromStringTask;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.MultipartBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsFragment extends Fragment {
    Activity thisActivity;
    DatabaseConnection dbConnect;
    Resources res;
    UsersBean data;

    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.imgEdit)
    ImageView imgEdit;

    boolean isBedTimeStartEmpty = false;
    boolean isBedTimeEndEmpty = false;

    boolean isHomeWorkTimeStartEmpty = false;
    boolean isHomeWorkTimeEndEmpty = false;
    String profile_picture = "";
    String user_name = "";
    String user_id = "";
    String age_profile = "";
    String safe_search = "true";
    String filter_mode = "";
    String youtube_safe_search = "true";
    String enable_browsing_history = "true";
    String is_vpn_allowed = "true";
    String bedtime_start_time = "0";
    String homeworktime_start_time = "0";
    String bedtime_end_time = "0";
    String homeworktime_end_time = "0";
    List<String> lstBedtimeEnabledDays = new ArrayList<>();
    List<String> lstHomeworkTimeEnabledDays = new ArrayList<>();
    HashSet<String> hsUserNames = new HashSet<>();
    boolean valueChanged = false;

    /**
     * Fields are copied only when the status is "ok", matched case-insensitively. Keys missing
     * from "data" leave the new bean's defaults.
     */
    void processUserDetailsJson(String strResponse, boolean offline) {
        try {
            // data is replaced before parsing, so a non-ok or malformed response still leaves a
            // fresh, unfilled bean here.
            data = new UsersBean();
            JSONObject resObj = new JSONObject(strResponse);
            if (resObj.has("status") && resObj.getString("status").equalsIgnoreCase("ok")) {
                JSONObject userObj = new JSONObject(strResponse).getJSONObject("data");
                if (userObj.has("user_id")) data.user_id = userObj.getString("user_id");
                if (userObj.has("user_name")) {
                    data.user_name = userObj.getString("user_name");
                    // Names collect across calls; this method never clears hsUserNames.
                    hsUserNames.add(data.user_name);
                }
                if (userObj.has("number_of_devices"))
                    data.number_of_devices = userObj.getString("number_of_devices");
                if (userObj.has("active_hours"))
                    data.active_hours = userObj.getString("active_hours");
                if (userObj.has("age_profile")) data.age_profile = userObj.getString("age_profile");
                if (userObj.has("filter_mode")) data.filter_mode = userObj.getString("filter_mode");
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
                if (userObj.has("bed_time")) data.bed_time = userObj.getString("bed_time");
                if (userObj.has("work_time")) data.work_time = userObj.getString("work_time");
                if (userObj.has("devices")) data.devices = userObj.getString("devices");
                try {
                    if (userObj.has("apps")) {
                        data.apps = userObj.getString("apps");
                        // Called from a background fetch task, so the apps display update is
                        // posted to the UI thread.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processAppOnOffData();

                            }
                        });
                    }

                } catch (Exception ex) {
                    Utilities.logErrors("UserSettings  : loadAppsAfterAPi call : " + ex.getLocalizedMessage());
                }


            }
        } catch (JSONException e) {
            Utilities.logErrors("UserSettings processUserDetailsJson : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Maps the noon and midnight labels (localized or uppercase English) to 12-hour strings, e.g.
     * "NOON" becomes "12:00 PM". Any other value is returned unchanged.
     */
    String getTimeAsTwelveAMorPM(String time) {
        String start_time = time;
        if (start_time.equals(thisActivity.getResources().getString(R.string.midnight)) || start_time.equals("MIDNIGHT")) {
            start_time = "12:00 AM";
        } else if (start_time.equals(thisActivity.getResources().getString(R.string.noon)) || start_time.equals("NOON")) {
            start_time = "12:00 PM";
        }

        return start_time;
    }

    /**
     * Reads "enabled_days" from the bed_time JSON in the "data" argument. For example ["M","Tu"]
     * becomes "M,Tu" after the brackets and quotes are stripped, then [M, Tu]. Blank pieces are
     * dropped, but kept pieces are not trimmed.
     */
    void getBedTimeDaysFromArguments() {
        try {
            UsersBean dataBedTime = (UsersBean) getArguments().getSerializable("data");
            try {
                JSONObject bedTimeObj = new JSONObject(dataBedTime.bed_time);
                if (bedTimeObj.has("enabled_days")) {
                    String arr[] = bedTimeObj.getString("enabled_days").
                            toString().replace("[", "").replace("]", "").replace("\"", "").split(",");
                    // The list is cleared only when the key exists. If bed_time has no
                    // "enabled_days", earlier entries stay.
                    lstBedtimeEnabledDays.clear();
                    for (int i = 0; i < arr.length; i++) {
                        if (!arr[i].trim().equals(""))
                            lstBedtimeEnabledDays.add(arr[i]);
                    }
                }
            } catch (Exception ignored) {
            }
            // If parsing fails or yields nothing, default to M, Tu, W, Th and Su.
            if (lstBedtimeEnabledDays.size() <= 0) {
                lstBedtimeEnabledDays.addAll(Arrays.asList("M", "Tu", "W", "Th", "Su"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void getHomeworkTimeDaysFromArguments() {
        try {
            UsersBean dataBedTime = (UsersBean) getArguments().getSerializable("data");
            try {

                JSONObject homeworkTimeObj = new JSONObject(dataBedTime.work_time);
                if (homeworkTimeObj.has("enabled_days")) {
                    lstHomeworkTimeEnabledDays.clear();
                    String arr[] = homeworkTimeObj.getString("enabled_days").
                            toString().replace("[", "").replace("]", "").replace("\"", "").split(",");
                    for (int i = 0; i < arr.length; i++) {
                        if (!arr[i].trim().equals(""))
                            lstHomeworkTimeEnabledDays.add(arr[i]);
                    }
                }
            } catch (Exception ignored) {
            }
            // Homework defaults to M through Th, unlike the bedtime default.
            if (lstHomeworkTimeEnabledDays.size() <= 0) {
                lstHomeworkTimeEnabledDays.addAll(Arrays.asList("M", "Tu", "W", "Th"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pass true to rename this user's delayed-pause entry, false to drop it. Device-level entries
     * for user_id are removed in both cases. JSONArray.remove needs API 19, hence the KITKAT
     * target.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void deleteOREditDelayedPauseforThisUser(boolean isEdit) {
        JSONArray jsonArrayUsers = new JSONArray();
        try {
            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
            Utilities.logI("jsonArrayUsers UserSettingsFragment Delete : 1 " + jsonArrayUsers);
            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                if (jsonObject.getString("user_id").equals(user_id)) {
                    if (isEdit) {
                        jsonObject.put("user_name", user_name);
                        // The edited entry is put back at the end of the array, so its position
                        // changes.
                        jsonArrayUsers.remove(i);
                        jsonArrayUsers.put(jsonObject);
                    } else {
                        jsonObject.put("pause_time", "");
                        jsonArrayUsers.remove(i);
                    }
                }
            }
            Utilities.logI("jsonArrayUsers UserSettingsFragment Delete  : 2 " + jsonArrayUsers);
            // The array is written back even when no entry matched user_id.
            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());

        } catch (Exception ex) {
            Utilities.logI("jsonArrayUsers UserSettingsFragment Delete  : 3 Error : " + ex.getLocalizedMessage());
        }
        // Device-level cleanup sits in its own try block, so a failure in the user-level step
        // above does not stop it.
        JSONArray jsonArrayDevices = new JSONArray();
        try {
            jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment : 1 " + jsonArrayDevices);
            for (int i = 0; i < jsonArrayDevices.length(); i++) {
                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                if (jsonObject.getString("user_id").equals(user_id)) {
                    jsonArrayDevices.remove(i);
                }
            }
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment: 2 " + jsonArrayDevices);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevices.toString());
        } catch (Exception ex) {

        }

    }

    void disableUserName() {
        String currentName = txtUserName.getText().toString();
        // The Guest and Family names, and the ids user_0 and user_1, get no edit icon. Only the
        // else branch disables the text field; the first branch leaves its enabled state as it is.
        if (currentName.equals("Guest") || currentName.equals("Family") || user_id.equals("user_0") || user_id.equals("user_1")) {
            imgEdit.setVisibility(View.INVISIBLE);
        } else {
            imgEdit.setVisibility(View.VISIBLE);
            txtUserName.setEnabled(false);
        }
    }

    /**
     * Loads the full app list off the UI thread. Status must equal "ok" exactly here, unlike the
     * case-insensitive check in processUserDetailsJson.
     */
    class GetAllAppsFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {

                String api_url = thisActivity.getResources().
                        getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().
                        getString(R.string.app_list_get_full_list);
                String complete_url = api_url + api_command;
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

                // The cancel flag is checked once, before the request. Setting it after execute()
                // has started has no effect.
                if (cancelTask) {
                } else {
                    strResponse = okHttpHelper.execute();
                    JSONObject obj = new JSONObject(strResponse);
                    if (obj.has("status")) {
                        status = obj.getString("status");
                    }
                    if (status.equals("ok")) {
                        processAPICALLAppOnOffData(strResponse);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("UserSettingsFragment GetAllAppsFetchTask : " + e.getLocalizedMessage());
            }

        }
    }


    /**
     * Fetches this user's details off the UI thread and caches the raw response for offline use.
     * Exceptions are swallowed, so a failed fetch leaves the screen unchanged.
     */
    class UserDetailsFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().
                        getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().
                        getString(R.string.get_user_info_api);
                // The device id is a path segment. user_id goes as a parameter.
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // Cache key for tbl_OfflineCache is the full URL plus user_id, giving one row per
                // device and user. CONFLICT_REPLACE overwrites the previous response under that
                // key.
                String unique_id = complete_url + user_id;
                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                lstParams.add(new FormDataModel("user_id", user_id));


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
                if (cancelTask) {
                } else {
                    strResponse = okHttpHelper.execute();
                    JSONObject obj = new JSONObject(strResponse);
                    if (obj.has("status")) {
                        status = obj.getString("status");
                    }
                    if (status.equals("ok")) {
                        // The response is applied to the screen before caching, so a failed cache
                        // write below does not undo what was already loaded.
                        processUserDetailsJson(strResponse, false);
                        ContentValues values = new ContentValues();
                        values.put("unique_id", unique_id);
                        values.put("data", strResponse);
                        // insert_time is stored in epoch milliseconds as a string.
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
            } catch (Exception ex) {

            }

        }
    }

    /**
     * Receives the keyboard-closed broadcast and reapplies the user-name edit state.
     */
    class KeyBoardCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Recevied Ketboard closed event in UserSettings screen");
            disableUserName();
        }
    }

    /**
     * The "from" extra says which picker sent the broadcast. Any match marks the screen changed
     * and enables save, even when no times are included.
     */
    class ClockListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null && intent.getExtras().containsKey("from")) {
                if (intent.getExtras().getString("from").equals("UserSettingsFragment.vwBedTimeDisabler")) {
                    valueChanged = true;
                    enableSaveButton();
                    // Bedtime times are applied only when both start_time and end_time are
                    // present.
                    if ((intent.getExtras().containsKey("start_time")) && (intent.getExtras().containsKey("end_time"))) {
                        bedtime_start_time = intent.getExtras().getString("start_time");
                        bedtime_end_time = intent.getExtras().getString("end_time");
                        isBedTimeStartEmpty = false;
                        isBedTimeEndEmpty = false;
                        correctBedtimeTo24Hours(bedtime_start_time, bedtime_end_time);
                    }
                } else if (intent.getExtras().getString("from").equals("UserSettingsFragment.vwHomeworkTimeDisabler")) {
                    valueChanged = true;
                    enableSaveButton();
                    // Homework times check only start_time. end_time is read regardless of whether
                    // it is present.
                    if ((intent.getExtras().containsKey("start_time"))) {
                        homeworktime_start_time = intent.getExtras().getString("start_time");
                        homeworktime_end_time = intent.getExtras().getString("end_time");
                        isHomeWorkTimeStartEmpty = false;
                        isHomeWorkTimeEndEmpty = false;
                        correctHomeworkTimeTo24Hours(homeworktime_start_time, homeworktime_end_time);
                    }
                }
            }
        }
    }

    /**
     * Deletes this user with a multipart form POST. The device id is sent both as a parameter and
     * as a header.
     */
    class DeleteUserTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().
                        getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().
                        getString(R.string.delete_old_user_api);


                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                lstParams.add(new FormDataModel("user_id", user_id));


                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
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

                JSONObject jsonObj = new JSONObject(strResponse);
                // A response without "status" counts as failure and shows the generic message.
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");

                    // If the server gives no message, an empty alert is shown on a non-ok status.
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    if (status.equals("ok")) {


                        // Delayed-pause entries are cleared before the local user list is updated.
                        deleteOREditDelayedPauseforThisUser(false);
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new UserListDbInsertFromStringTask(thisActivity, dbConnect, strResponse, "delete", user_id));
                        // shutdown() still lets the submitted delete task run and only refuses new
                        // tasks.
                        exe.shutdown();
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, "User deleted successfully");

                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);

                            }
                        });
                    }

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, "Delete user failed. Please try again");

                        }
                    });
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception, including a non-JSON body, shows the timeout alert, but only
                // while the fragment is attached.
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

}
