/*
 * Asks the server to delete one unsecured-port notification by sending an HTTP DELETE for this
 * device. The request carries the request_id given to the constructor as a form parameter. The
 * auth token goes in the Authorization header, and the body media type is multipart form. The
 * response's status field is read into status. Any exception from building, sending or parsing is
 * printed and ends run.
 */
package com.fenlalin.tasks;

import android.app.Activity;

import com.fenlalin.R;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * This task is used to delete an unsecured port notification on the server
 */
public class UnsecuredPortNotificationDeleteTask implements Runnable {

    /**
     * request_id is set once by the constructor and is the only body parameter sent.
     */
    String strResponse = "", status = "", request_id = "";

    boolean cancelTask = false;
    Activity thisActivity;

    public UnsecuredPortNotificationDeleteTask(Activity thisActivity, String request_id) {
        this.thisActivity = thisActivity;
        this.request_id = request_id;
    }

    private void setCancel(boolean value) {
        cancelTask = value;
    }

    @Override
    public void run() {

        try {
            String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.unsecured_port_detection);

            ArrayList<FormDataModel> lstParams = new ArrayList<>();
            lstParams.add(new FormDataModel("request_id", request_id));

            ArrayList<FormDataModel> lstHeaders = new ArrayList<>();

            lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

            OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
            okHttpHelper.setConnectionTimeout(15);
            okHttpHelper.setWriteTimeout(15);
            okHttpHelper.setReadTimeout(15);
            // The device ID is appended to the URL after "/", as in the other tasks.
            okHttpHelper.setApiUrl(api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
            okHttpHelper.setHeaders(lstHeaders);
            okHttpHelper.setParameters(lstParams);
            // MultipartBody.FORM is the OkHttp media type for multipart/form-data.
            okHttpHelper.setMediaType(MultipartBody.FORM);
            okHttpHelper.setMethod("delete");

            strResponse = okHttpHelper.execute();

            JSONObject jsonObjResponse = new JSONObject(strResponse);

            if (jsonObjResponse.has("status")) {

                status = jsonObjResponse.getString("status");
                // This match is case-sensitive, unlike the ignore-case check in the wifi settings
                // task.
                if (status.equals("ok")) {

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
