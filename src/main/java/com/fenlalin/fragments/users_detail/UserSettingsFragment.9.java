package com.fenlalin.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.tasks.UserListDbInsertFromStringTask;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.MultipartBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserSettingsFragment extends Fragment {
  Activity thisActivity;
  DatabaseConnection dbConnect;
  Resources res;

  @BindView(R.id.txtUserName)
  EditText txtUserName;

  /**
   * These flags are held as strings and sent as-is, so they must stay "true" or "false" text.
   */
  String profile_picture="", user_name="", user_id="", safe_search="true", filter_mode="", youtube_safe_search="true", enable_browsing_history="true", is_vpn_allowed="true";
  boolean bedtime_enable=false, homeworktime_enable=false;

  /**
   * Entries may be empty strings; those are skipped when the request is built.
   */
  List<String> lstBedtimeEnabledDays= new ArrayList<>();
  List<String> lstHomeworkTimeEnabledDays= new ArrayList<>();

  @BindView(R.id.lblBedtimeStartTimer)
  TextView lblBedtimeStartTimer;
  @BindView(R.id.lblBedtimeEndTimer)
  TextView lblBedtimeEndTimer;

  @BindView(R.id.lblHomeworkTimeStartTimer)
  TextView lblHomeworkTimeStartTimer;
  @BindView(R.id.lblHomeworkTimeEndTimer)
  TextView lblHomeworkTimeEndTimer;

  /**
   * Set by the opening screen; it decides edit versus create and which dialog is shown.
   */
  String from = "";
  // sends the add-user or edit-user request, depending on where the screen was opened from
  class AddUserTask implements Runnable {
    /**
     * message and apps_list are fields because they are assigned after declaration and read inside
     * the anonymous Runnables below. Those can only capture effectively final locals.
     */
    String strResponse = "", status="", message="", api_command ="", apps_list = "";
    @Override
    public void run() {
      try {
          String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);

              // Only this exact value of from selects the edit API. Any other value, including the
              // empty default, creates a new user.
              if (from.equals("UserDetailsFragment.imgEditUser")) {
                  // check from edit or create

                  api_command = thisActivity.getResources().getString(R.string.edit_old_user_api);
                  Utilities.logI("UserSettings calling editUser API");


              } else {
                  api_command = thisActivity.getResources().getString(R.string.add_new_user_api);
                  Utilities.logI("UserSettings calling createUser API");


              }


          ArrayList<FormDataModel>lstParams = new ArrayList<>();

          JSONArray bed_arr = new JSONArray();
          for(int i=0; i<lstBedtimeEnabledDays.size(); i++)
          {
              // Blank day entries are dropped, so an empty list sends an empty enabled_days array.
              if(!lstBedtimeEnabledDays.get(i).equals(""))
                  bed_arr.put(lstBedtimeEnabledDays.get(i));
              // each day is a string in enable_days from above list
          }

          JSONObject bed_time_obj = new JSONObject();
          bed_time_obj.put("enable", bedtime_enable); //add bedtime enabled switch values
          String bed_start_time =  lblBedtimeStartTimer.getText().toString();
          String bed_end_time =  lblBedtimeEndTimer.getText().toString();
          // Both label texts go through getTimeAsTwelveAMorPM before sending; homework times below
          // get the same treatment.
          bed_start_time =getTimeAsTwelveAMorPM(bed_start_time);
          bed_end_time =getTimeAsTwelveAMorPM(bed_end_time);

          bed_time_obj.put("start_time", bed_start_time);
          bed_time_obj.put("end_time", bed_end_time);
          bed_time_obj.put("enabled_days", bed_arr);

          JSONArray home_arr = new JSONArray();
          for(int i=0; i<lstHomeworkTimeEnabledDays.size(); i++) {
              if (!lstHomeworkTimeEnabledDays.get(i).equals(""))
                  home_arr.put(lstHomeworkTimeEnabledDays.get(i));
              // each day is a string in enable_days from above list
          }
          JSONObject homeworktime_time_obj = new JSONObject();
          homeworktime_time_obj.put("enable", homeworktime_enable); //add homeworktime enabled switch values
          String home_work_start_time =  lblHomeworkTimeStartTimer.getText().toString();
          String home_work_end_time =  lblHomeworkTimeEndTimer.getText().toString();
          home_work_start_time =getTimeAsTwelveAMorPM(home_work_start_time);
          home_work_end_time =getTimeAsTwelveAMorPM(home_work_end_time);

          homeworktime_time_obj.put("start_time", home_work_start_time);
          homeworktime_time_obj.put("end_time", home_work_end_time);
          homeworktime_time_obj.put("enabled_days", home_arr);

          // The edit arms add user_id; the create arms never send it. Inside each pair the two
          // arms add the same fields, so a new field must go into all four.
          if (from.equals("UserDetailsFragment.imgEditUser"))
          {
            if (profile_picture.equals("") || (user_name.equalsIgnoreCase("family") || user_name.equals("guest"))) {
              String value = ApplicationPreferences.getDeviceID(thisActivity);
              lstParams.add(new FormDataModel("device_id", value));

              final String selectedAgeGroup = getSelectedAgeGroup();
              lstParams.add(new FormDataModel("age_profile", selectedAgeGroup));

              value = filter_mode;
              lstParams.add(new FormDataModel("filter_mode", value));

              value = user_name;
              lstParams.add(new FormDataModel("name", value));

              value = user_id;
              lstParams.add(new FormDataModel("user_id", value));

              value = profile_picture;
              lstParams.add(new FormDataModel("profile_picture", value));

              value = bed_time_obj.toString();
              lstParams.add(new FormDataModel("bed_time", value));

              value = homeworktime_time_obj.toString();
              lstParams.add(new FormDataModel("work_time", value));

              value = safe_search;
              lstParams.add(new FormDataModel("safe_search", value));

              value = youtube_safe_search;
              lstParams.add(new FormDataModel("youtube_safe_search", value));

              value = enable_browsing_history;
              lstParams.add(new FormDataModel("enable_browsing_history", value));

              value = is_vpn_allowed;
              lstParams.add(new FormDataModel("is_vpn_allowed", value));
            }
            else
            {
              String value = ApplicationPreferences.getDeviceID(thisActivity);
              lstParams.add(new FormDataModel("device_id", value));

              final String selectedAgeGroup = getSelectedAgeGroup();
              lstParams.add(new FormDataModel("age_profile", selectedAgeGroup));

              value = filter_mode;
              lstParams.add(new FormDataModel("filter_mode", value));

              value = user_name;
              lstParams.add(new FormDataModel("name", value));

              value = user_id;
              lstParams.add(new FormDataModel("user_id", value));

              value = profile_picture;
              lstParams.add(new FormDataModel("profile_picture", value));

              value = bed_time_obj.toString();
              lstParams.add(new FormDataModel("bed_time", value));

              value = homeworktime_time_obj.toString();
              lstParams.add(new FormDataModel("work_time", value));

              value = safe_search;
              lstParams.add(new FormDataModel("safe_search", value));

              value = youtube_safe_search;
              lstParams.add(new FormDataModel("youtube_safe_search", value));

              value = enable_browsing_history;
              lstParams.add(new FormDataModel("enable_browsing_history", value));

              value = is_vpn_allowed;
              lstParams.add(new FormDataModel("is_vpn_allowed", value));
            }
          }
          else {
            if (profile_picture.equals("") || (user_name.equalsIgnoreCase("family") || user_name.equals("guest"))) {
              String value = ApplicationPreferences.getDeviceID(thisActivity);
              lstParams.add(new FormDataModel("device_id", value));


              final String selectedAgeGroup = getSelectedAgeGroup();
              lstParams.add(new FormDataModel("age_profile", selectedAgeGroup));

              value = filter_mode;
              lstParams.add(new FormDataModel("filter_mode", value));

              value = user_name;
              lstParams.add(new FormDataModel("name", value));

              value = profile_picture;
              lstParams.add(new FormDataModel("profile_picture", value));

              value = bed_time_obj.toString();
              lstParams.add(new FormDataModel("bed_time", value));

              value = homeworktime_time_obj.toString();
              lstParams.add(new FormDataModel("work_time", value));

              value = safe_search;
              lstParams.add(new FormDataModel("safe_search", value));

              value = youtube_safe_search;
              lstParams.add(new FormDataModel("youtube_safe_search", value));

              value = enable_browsing_history;
              lstParams.add(new FormDataModel("enable_browsing_history", value));

              value = is_vpn_allowed;
              lstParams.add(new FormDataModel("is_vpn_allowed", value));
            }
            else {
              String value = ApplicationPreferences.getDeviceID(thisActivity);
              lstParams.add(new FormDataModel("device_id", value));

              final String selectedAgeGroup = getSelectedAgeGroup();
              lstParams.add(new FormDataModel("age_profile", selectedAgeGroup));

              value = filter_mode;
              lstParams.add(new FormDataModel("filter_mode", value));

              value = user_name;
              lstParams.add(new FormDataModel("name", value));

              value = profile_picture;
              lstParams.add(new FormDataModel("profile_picture", value));

              value = bed_time_obj.toString();
              lstParams.add(new FormDataModel("bed_time", value));

              value = homeworktime_time_obj.toString();
              lstParams.add(new FormDataModel("work_time", value));


              value = safe_search;
              lstParams.add(new FormDataModel("safe_search", value));

              value = youtube_safe_search;
              lstParams.add(new FormDataModel("youtube_safe_search", value));

              value = enable_browsing_history;
              lstParams.add(new FormDataModel("enable_browsing_history", value));

              value = is_vpn_allowed;
              lstParams.add(new FormDataModel("is_vpn_allowed", value));
            }
          }


          // Apps are sent only when the age group is neither "A" nor "U", the typed name is not
          // exactly "Guest" or "Family", and user_id is not "user_0" or "user_1". Otherwise no
          // "apps" field is sent at all and apps_list stays "".
          if (!getSelectedAgeGroup().equals("A") &&  !getSelectedAgeGroup().equals("U") && !txtUserName.getText().toString().equals("Guest") && !txtUserName.getText().toString().equals("Family") && !user_id.equals("user_0") && !user_id.equals("user_1")) {
            try {
              JSONArray jsonArrayApps = new JSONArray();
              // normalise the stored default apps list into a parsable JSON array
              String defaultapp = FenlalinApplication.getInstance().defaultAppsList.replace("\\", "").replace("[\"{", "[{").replace("}\"]", "}]").replace("\"1\"", "true").replace("\"0\"", "false").replace(",\"{\"name", ",{\"name").replace("}\",{", "},{");
              JSONArray jsonArray = new JSONArray(defaultapp);
              for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject apps_obj = jsonArray.getJSONObject(i);
                JSONObject appToSend = new JSONObject();

                appToSend.put("name", apps_obj.getString("name"));
                // The homework flag is left out for age group "T". For other groups, a missing or
                // non-boolean "homework" is skipped for that app without failing the list.
                if (!getSelectedAgeGroup().equals("T"))
                  try {
                    appToSend.put("homework", apps_obj.getBoolean("homework"));
                  } catch (Exception ex) {
                  }

                // "normal" must be present and boolean. If it is missing for any app, the whole
                // loop ends in the catch below, so a single bad entry empties the list.
                appToSend.put("normal", apps_obj.getBoolean("normal"));

                jsonArrayApps.put(appToSend);

              }
              String value = jsonArrayApps.toString();
              lstParams.add(new FormDataModel("apps", value));
              apps_list = jsonArrayApps.toString();


            } catch (Exception e) {
              Utilities.logErrors("AppsToSend Error :  " + e.getLocalizedMessage());
              String value = "";
              // After a parse failure an "apps" field is still sent, with an empty value, and
              // apps_list stays "".
              lstParams.add(new FormDataModel("apps", value));
            }
          }

          ArrayList<FormDataModel>lstHeaders = new ArrayList<>();

          String value = "application/x-www-form-urlencoded";
          lstHeaders.add(new FormDataModel("Content-Type", value));

          String value1 = ApplicationPreferences.getToken(thisActivity);
          lstHeaders.add(new FormDataModel("Authorization", value1));

          String value2 = ApplicationPreferences.getDeviceID(thisActivity);
          lstHeaders.add(new FormDataModel("device_id", value2));


          OkHttpHelper okHttpHelper=new OkHttpHelper(thisActivity);
          // The same 30 applies to connect, write and read.
          okHttpHelper.setConnectionTimeout(30);
          okHttpHelper.setWriteTimeout(30);
          okHttpHelper.setReadTimeout(30);
          okHttpHelper.setApiUrl(api_url + api_command);
          okHttpHelper.setHeaders(lstHeaders);
          okHttpHelper.setParameters(lstParams);
          okHttpHelper.setMediaType(MultipartBody.FORM);
          okHttpHelper.setMethod("post");
          strResponse = okHttpHelper.execute();

          // A response that is not JSON throws here and ends in the outer catch.
          JSONObject jsonObj = new JSONObject(strResponse);
          // A reply without "status" gets the generic add/edit failed alert, not the server
          // message.
          if (jsonObj.has("status")) {
            status = jsonObj.getString("status");
            if (jsonObj.has("message")) {
               message = jsonObj.getString("message");
            }
            Utilities.logI("UserSettings edit/createUser API message : " + message);

            // Only the exact status "ok" counts as success; any other status shows the server
            // message.
            if (status.equals("ok")) {


              // The list insert runs on its own thread. shutdown lets the submitted task finish
              // but accepts no more, and the dialog below does not wait for the insert.
              ExecutorService exe = Executors.newSingleThreadExecutor();
              exe.submit(new UserListDbInsertFromStringTask(thisActivity, dbConnect, strResponse, from ,""));
              exe.shutdown();



              // UI work is posted with runOnUiThread so it runs on the UI thread whichever thread
              // runs this task.
              thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // success

                  if (from.equals("UserDetailsFragment.imgEditUser")) {

                    Utilities.logI("UserSettings editUser API status ok");
                    // call edit user

                    SaveUserDetailsAfterEditTask(apps_list);

                    try {
                      DialogHandler appdialog = new DialogHandler();
                      appdialog.Confirm(thisActivity, "", "Changes saved", thisActivity.getResources().getString(R.string.ok), "", aprocUserEdit(), bproc());
                    } catch (Exception ex) {
                      ex.printStackTrace();
                    }

                  } else {

                    Utilities.logI("UserSettings createUser API status ok");


                    try {
                      DialogHandler appdialog = new DialogHandler();
                      appdialog.Confirm(thisActivity, "", "New user added", thisActivity.getResources().getString(R.string.ok), "", aprocUserAdd(), bproc());
                    } catch (Exception ex) {
                      ex.printStackTrace();
                    }

                  }

                }
              });
            }
            else {
              thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // failure
                  if (message.equals("device not reachable")) {
                    HomeActivity homeActivity = (HomeActivity)thisActivity;
                    homeActivity.displayOfflineFragment(thisActivity);
                  }
                  else {
                    // The message goes through checkForTokenInvalidMsg before it is shown.
                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                  }
                }
              });
            }
          }
          else {
            thisActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // failure

                if (from.equals("UserDetailsFragment.imgEditUser")) {
                  Utilities.showAlert(thisActivity, "Edit user failed. Please try again");
                }
                else
                {
                  Utilities.showAlert(thisActivity, "Add user failed. Please try again");
                }

              }
            });
          }




      } catch (Exception e) {
        e.printStackTrace();
        Utilities.logErrors("UserSettings edit/createUser API timeout : " +e.getLocalizedMessage());
        // The alert is skipped when the fragment is no longer attached to its activity.
        if (isAdded()) {
          thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // timeout
              Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
            }
          });
        }
      }

    }
  }
}
