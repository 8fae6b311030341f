package com.fenlalin.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.fenlalin.R;
import com.fenlalin.datamodels.users.AppOnOffBean;
import com.fenlalin.datamodels.users.UsersBean;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for editing one user's settings. Edits are written into the local tbl_OfflineCache row
 * for that user, and the app lists it builds are kept as JSON arrays of JSON strings.
 */
public class UserSettingsFragment extends Fragment {

    DatabaseConnection dbConnect;
    UsersBean data;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.lblSave)
    TextView lblSave;



    Activity thisActivity;
    String profile_picture = "";
    String user_name = "";
    String user_id = "";

    Resources res;
    @BindView(R.id.lblBedtimeStartTimer)
    TextView lblBedtimeStartTimer;
    @BindView(R.id.lblBedtimeEndTimer)
    TextView lblBedtimeEndTimer;



    @BindView(R.id.lblHomeworkTimeStartTimer)
    TextView lblHomeworkTimeStartTimer;
    @BindView(R.id.lblHomeworkTimeEndTimer)
    TextView lblHomeworkTimeEndTimer;
    String safe_search = "true";
    String enable_browsing_history = "true";
    String is_vpn_allowed = "true";
    boolean bedtime_enable = false;
    boolean homeworktime_enable = false;


    List<String> lstBedtimeEnabledDays = new ArrayList<>();
    List<String> lstHomeworkTimeEnabledDays = new ArrayList<>();

    HashSet<String> hsUserNames = new HashSet<>();



    /**
     * Converts data.apps into the published default list. allowed_age_group is cleared to "", a
     * missing homework becomes "0" and a missing icon_url becomes "". Any parse error is logged
     * and leaves defaultAppsList unchanged.
     */
    void processAppOnOffData()
    {
        try {
            String str_apps = data.apps;
            if (str_apps.length() > 0 && str_apps != null) {
                try {
                    JSONArray jsonArrayApps = new JSONArray(str_apps);
                    JSONArray jsonArrayAppsToSend = new JSONArray();
                    for (int i = 0; i < jsonArrayApps.length(); i++) {

                        JSONObject jsonObjectApps = jsonArrayApps.getJSONObject(i);

                        AppOnOffBean app = new AppOnOffBean();
                        app.user_id = data.user_id;

                        if (jsonObjectApps.has("icon_url")) {
                            app.url = jsonObjectApps.getString("icon_url");
                        } else {
                            app.url = "";
                        }
                        app.app_name = jsonObjectApps.getString("name");
                        app.normal = jsonObjectApps.getString("normal");
                        // getString throws JSONException on a missing key, so the catch is what
                        // supplies the "0" default.
                        try {
                            app.homework = jsonObjectApps.getString("homework");
                        } catch (Exception e) {
                            app.homework = "0";
                        }
                        app.ageProfile = "";


                        JSONObject jsonObjToSend = new JSONObject();
                        jsonObjToSend.put("name",jsonObjectApps.getString("name"));
                        jsonObjToSend.put("allowed_age_group","");
                        try {
                            jsonObjToSend.put("homework",jsonObjectApps.getString("homework"));
                        } catch (Exception e) {
                            jsonObjToSend.put("homework","0");
                        }
                        jsonObjToSend.put("normal",jsonObjectApps.getString("normal"));
                        if (jsonObjectApps.has("icon_url")) {
                            jsonObjToSend.put("icon_url",jsonObjectApps.getString("icon_url"));
                        } else {
                            jsonObjToSend.put("icon_url","");
                        }

                        // Entries are put as strings, not objects. Readers must parse each one
                        // with new JSONObject(getString(i)), as processStringAppOnOffData does.
                        jsonArrayAppsToSend.put(jsonObjToSend.toString());


                    }
                    FenlalinApplication.getInstance().defaultAppsList = jsonArrayAppsToSend.toString();


                } catch (Exception e) {
                    Utilities.logErrors("processAppOnOffData" + e.getLocalizedMessage());
                }
            }
        }
        catch (Exception e)
        {

        }
    }


    /**
     * One-shot background fetch. shutdown still lets the submitted task finish, and the method
     * returns before the fetch completes.
     */
    void callGetAppsListOneTime() {
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new GetAllAppsFetchTask());
        exe.shutdown();
    }

    /**
     * Builds the default list from a server response's "data" array. Every app starts with
     * homework "1" and normal "1". Each entry must have name and allowed_age_group, because
     * getString throws on a missing key. When that happens, the whole list is dropped and nothing
     * is stored.
     */
    void processAPICALLAppOnOffData(String str_apps) {
        try {
            JSONObject obj = new JSONObject(str_apps);
            if (obj.has("status")) {
                obj.getString("status");
            }

            if (!str_apps.equals(null)) {
                try {
                    JSONArray jsonArrayApps = obj.getJSONArray("data");
                    JSONArray jsonArrayAppsToSend = new JSONArray();
                    for (int i = 0; i < jsonArrayApps.length(); i++) {

                        JSONObject jsonObjectApps = jsonArrayApps.getJSONObject(i);

                        AppOnOffBean app = new AppOnOffBean();
                        app.user_id = "0";
                        app.url = jsonObjectApps.getString("icon_url");
                        app.app_name = jsonObjectApps.getString("name");

                        JSONObject jsonObjToSend = new JSONObject();

                        jsonObjToSend.put("name",jsonObjectApps.getString("name"));
                        jsonObjToSend.put("allowed_age_group",jsonObjectApps.getString("allowed_age_group"));
                        jsonObjToSend.put("homework","1");
                        jsonObjToSend.put("normal","1");
                        if (jsonObjectApps.has("icon_url")) {
                            jsonObjToSend.put("icon_url",jsonObjectApps.getString("icon_url"));
                        } else {
                            jsonObjToSend.put("icon_url","");
                        }
                        jsonArrayAppsToSend.put(jsonObjToSend.toString());


                    }
                    // getApplistByAgeGroupSelection only refetches while this stored value is
                    // empty.
                    ApplicationPreferences.setDefaultAppListRequestApi(thisActivity,jsonArrayAppsToSend.toString());


                } catch (Exception e) {
                    Utilities.logErrors("processAPICALLAppOnOffData : " + e.getLocalizedMessage());
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * With an empty cached list, this call only starts the fetch and applies no profile. A later
     * call is needed to apply ageProfile.
     */
    void getApplistByAgeGroupSelection(String ageProfile) {
        if (ApplicationPreferences.getDefaultAppListRequestApi(thisActivity).length()==0) {
            callGetAppsListOneTime();
        } else {
           processStringAppOnOffData(ageProfile);
        }

    }


    /**
     * Applies the age-profile rules to the cached default app list and publishes the result to
     * FenlalinApplication.defaultAppsList. After a rule fires, homework is always "0". isEdited is
     * read but not copied into the output entries. If any entry fails to parse, the previous list
     * is kept.
     */
    void processStringAppOnOffData(String ageProfile) {

        try {
            JSONArray jsonArrayApps = new JSONArray(ApplicationPreferences.getDefaultAppListRequestApi(thisActivity));
            JSONArray jsonArrayAppsToSend = new JSONArray();
            for (int i = 0; i < jsonArrayApps.length(); i++) {

                JSONObject jsonObjectApps = new JSONObject(jsonArrayApps.getString(i));

                AppOnOffBean app = new AppOnOffBean();
                app.user_id = "0";
                if (jsonObjectApps.has("icon_url")) {
                    app.url = jsonObjectApps.getString("icon_url");
                } else {
                    app.url = "";
                }
                app.app_name = jsonObjectApps.getString("name");
                app.normal = jsonObjectApps.getString("normal");
                try {
                    app.homework = jsonObjectApps.getString("homework");
                } catch (Exception e) {
                    app.homework = "0";
                }
                app.ageProfile = jsonObjectApps.getString("allowed_age_group");



                JSONObject jsonObjToSend = new JSONObject();
                jsonObjToSend.put("name",jsonObjectApps.getString("name"));
                try {
                    jsonObjToSend.put("homework",jsonObjectApps.getString("homework"));
                } catch (Exception e) {
                    jsonObjToSend.put("homework","0");
                }
                jsonObjToSend.put("normal",jsonObjectApps.getString("normal"));

                jsonObjToSend.put("allowed_age_group",jsonObjectApps.getString("allowed_age_group"));


                if (jsonObjectApps.has("icon_url")) {
                    jsonObjToSend.put("icon_url", jsonObjectApps.getString("icon_url"));
                } else {
                    jsonObjToSend.put("icon_url", "");
                }
                // A missing isEdited counts as not edited, so that app gets the profile defaults.
                boolean isEdited = false;
                if (jsonObjectApps.has("isEdited"))
                    isEdited = jsonObjectApps.getBoolean("isEdited");

                // Age profile defaults apply only to apps that have not been edited
                if (!isEdited) {
                    String ageGrouop = jsonObjectApps.getString("allowed_age_group");

                    // An app with an empty allowed_age_group keeps its stored normal and homework
                    // values.
                    if (ageGrouop.length()>0) {
                        // Profile "H" ignores the app's group: every app gets normal "1", except
                        // Tumblr, which gets "0".
                        if (ageProfile.equals("H"))
                        {
                            if (jsonObjectApps.getString("name").equals("Tumblr")) {
                                jsonObjToSend.put("homework", "0");
                                jsonObjToSend.put("normal", "0");
                                app.normal = "0";
                                app.homework = "0";
                            } else {
                                jsonObjToSend.put("homework", "0");
                                jsonObjToSend.put("normal", "1");
                                app.normal = "1";
                                app.homework = "0";
                            }

                        }
                        else if (ageProfile.equals("T") && ageGrouop.equals("T"))
                        {
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "1");
                            app.normal = "1";
                            app.homework = "0";

                        }
                        else if (ageProfile.equals("E") && ageGrouop.equals("T"))
                        {
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "1");
                            app.normal = "1";
                            app.homework = "0";

                        }
                        else if (ageProfile.equals("M") && ageGrouop.equals("T"))
                        {
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "1");
                            app.normal = "1";
                            app.homework = "0";

                        }
                        else if (ageProfile.equals("M") && ageGrouop.equals("A"))
                        {
                            // This branch matches every "M"/"A" app, so the final else never runs
                            // for them. Only Tumblr is changed here. Other "A" apps keep their
                            // stored values.
                            if (jsonObjectApps.getString("name").equals("Tumblr")) {
                                jsonObjToSend.put("homework", "0");
                                jsonObjToSend.put("normal", "1");
                                app.normal = "1";
                                app.homework = "0";
                            }

                        }
                        else if (ageProfile.equals("M") && ageGrouop.equals("M"))
                        {
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "1");
                            app.normal = "1";
                            app.homework = "0";

                        }
                        else
                        {
                            jsonObjToSend.put("homework", "0");
                            jsonObjToSend.put("normal", "0");
                            app.normal = "0";
                            app.homework = "0";
                        }

                    }


                }
                jsonArrayAppsToSend.put(jsonObjToSend.toString());


            }
            FenlalinApplication.getInstance().defaultAppsList = jsonArrayAppsToSend.toString();


        }
        catch (Exception e)
        {
            try {
                Utilities.logErrors("processStringAppOnOffData 2  : " +e.getLocalizedMessage());
            }catch (Exception ex)
            {}

        }
    }


    String from = "";
    String from2 = "";
    /**
     * Pops one back-stack entry when opened from UsersFragment.imgAddUser, and two in every other
     * case.
     */
    public Runnable aprocUserAdd() {
        return new Runnable() {
            @Override
            public void run() {
                if (from2.equals("UsersFragment.imgAddUser")) {
                    thisActivity.getFragmentManager().popBackStack();
                } else {
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                }
            }
        };
    }

    public Runnable aprocUserEdit() {
        return new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Opens this package's app-details settings screen. If no activity handles that intent, it
     * falls back to the general application list.
     */
    public Runnable aprocUserCameraPermission() {
        return new Runnable() {
            @Override

            public void run() {
                String packageName = thisActivity.getPackageName();
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
            }
        };
    }

    public Runnable aprocUserReadExternal() {
        return new Runnable() {
            @Override
            public void run() {
                String packageName = thisActivity.getPackageName();
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Runs only with internet, otherwise it shows an alert. The single-thread executor runs the
     * tasks strictly in submission order: show loading, delete, hide loading, then pop the back
     * stack. There is an extra pop when opened from UserDetailsFragment.imgEditUser.
     */
    public Runnable aprocUserDelete() {
        return new Runnable() {
            @Override
            public void run() {
                if (Utilities.haveInternet(thisActivity)) {
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, "Deleting");
                        }
                    });
                    exe.submit(new DeleteUserTask());
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    exe.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.getFragmentManager().popBackStack();
                            if (from.equals("UserDetailsFragment.imgEditUser")) {
                                thisActivity.getFragmentManager().popBackStack();
                            }
                        }
                    });
                    exe.shutdown();

                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
            }
        };
    }

    /**
     * Reuses the save button's click handler rather than duplicating the save logic.
     */
    public Runnable aprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                lblSave.performClick();
            }
        };
    }
    /**
     * performClick calls the listener synchronously, so the back-arrow handler already sees
     * valueChanged as false.
     */
    public Runnable bprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                valueChanged = false;
                frmBackArrow.performClick();

            }
        };
    }

    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }
    /**
     * Each step has its own guard, so a failure hiding the keyboard does not skip clearing focus.
     * disableUserName runs unguarded.
     */
    void hideKeyboardAndclearFocueonUserName() {
        try {
            Utilities.hideSoftKeyboard(thisActivity);
        } catch (Exception e) {

        }
        try {
            txtUserName.clearFocus();
        } catch (Exception e) {

        }
        disableUserName();
    }

    boolean valueChanged = false;

    /**
     * Reads the cached user-info response for this device and user, overwrites the edited fields,
     * and writes it back under the same key.
     */
    void SaveUserDetailsAfterEditTask (String apps_list) {
        String strResponse = "";
        String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
        String api_command = thisActivity.getResources().getString(R.string.get_user_info_api);
        String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
        // The user id is appended with no separator. For example, device id "abc" and user_id "7"
        // give ".../abc7". This must match the key under which the response was cached.
        String unique_id = complete_url + user_id;

        dbConnect.getWritableDatabase().beginTransaction();
        Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();

        // With no cached row, strResponse stays "". new JSONObject("") then throws JSONException,
        // which is logged, and nothing is saved.
        if (c.getCount() > 0) {
            c.moveToNext();
            strResponse = c.getString(c.getColumnIndex("data"));
        }

        try {
            JSONObject resObj = new JSONObject(strResponse);

            // Only a cached response whose status is "ok", in any letter case, is updated.
            if (resObj.has("status") && resObj.getString("status").equalsIgnoreCase("ok")) {

                JSONObject userObj = new JSONObject(strResponse).getJSONObject("data");
                JSONArray bed_arr = new JSONArray();
                int i;
                // Blank day entries are dropped from enabled_days.
                for (i = 0; i < lstBedtimeEnabledDays.size(); i++) {
                    if (!lstBedtimeEnabledDays.get(i).equals("")) {

                        bed_arr.put(lstBedtimeEnabledDays.get(i));
                    }
                }

                JSONObject bed_time_obj = new JSONObject();
                bed_time_obj.put("enable", bedtime_enable);
                String bed_start_time = lblBedtimeStartTimer.getText().toString();
                String bed_end_time = lblBedtimeEndTimer.getText().toString();
                bed_start_time = getTimeAsTwelveAMorPM(bed_start_time);
                bed_end_time = getTimeAsTwelveAMorPM(bed_end_time);

                bed_time_obj.put("start_time", bed_start_time);
                bed_time_obj.put("end_time", bed_end_time);
                bed_time_obj.put("enabled_days", bed_arr);

                JSONArray home_arr = new JSONArray();

                for (i = 0; i < lstHomeworkTimeEnabledDays.size(); i++) {
                    if (!lstHomeworkTimeEnabledDays.get(i).equals("")) {

                        home_arr.put(lstHomeworkTimeEnabledDays.get(i));
                    }
                }

                JSONObject homeworktime_time_obj = new JSONObject();
                homeworktime_time_obj.put("enable", homeworktime_enable);
                String home_work_start_time = lblHomeworkTimeStartTimer.getText().toString();
                String home_work_end_time = lblHomeworkTimeEndTimer.getText().toString();
                home_work_start_time = getTimeAsTwelveAMorPM(home_work_start_time);
                home_work_end_time = getTimeAsTwelveAMorPM(home_work_end_time);
                homeworktime_time_obj.put("start_time", home_work_start_time);
                homeworktime_time_obj.put("end_time", home_work_end_time);
                homeworktime_time_obj.put("enabled_days", home_arr);

                userObj.put("user_name", user_name);
                userObj.put("age_profile", getSelectedAgeGroup());
                userObj.put("profile_picture", profile_picture);

                userObj.put("safe_search", safe_search);
                userObj.put("is_vpn_allowed", is_vpn_allowed);
                userObj.put("enable_browsing_history", enable_browsing_history);
                // bed_time and work_time are stored as JSON strings, not nested objects.
                userObj.put("bed_time", bed_time_obj.toString());
                userObj.put("work_time", homeworktime_time_obj.toString());
                // An empty apps_list leaves the cached apps value untouched.
                if (apps_list.length()>0) {
                    userObj.put("apps", apps_list);
                }
                JSONObject jsonObjectnew = new JSONObject();
                jsonObjectnew.put("status", "ok");
                jsonObjectnew.put("data", userObj);
                ContentValues values = new ContentValues();
                values.put("unique_id", unique_id);
                values.put("data", jsonObjectnew.toString());
                values.put("insert_time", String.valueOf(System.currentTimeMillis()));

                try {
                    dbConnect.getWritableDatabase().beginTransaction();
                    // With CONFLICT_REPLACE, a row that violates a unique constraint replaces the
                    // existing row instead of failing.
                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

        }catch (JSONException e) {
            Utilities.logErrors("SaveUserDetailsAfterEditTask : " + e.getLocalizedMessage());
        }
    }


    /**
     * Rebuilds hsUserNames from tbl_UserList. The set is cleared first so removed users disappear,
     * and duplicate names collapse to one entry. An exception after the clear leaves the set
     * partly filled.
     */
    void GetUserList()
    {
        try {

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            hsUserNames.clear();
            if (c.getCount()>0)
            {
                for (int i=0;i<c.getCount();i++)
                {
                    // This local variable shadows the data field, so the field is not changed
                    // here.
                    UsersBean data = null;
                    c.moveToNext();
                    data = new UsersBean();
                    data.user_name = c.getString(c.getColumnIndex("user_name"));
                    hsUserNames.add(data.user_name);

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
