/*
 * Fetches this device's wifi settings from the server with an HTTP GET and saves the SSIDs it
 * finds in application preferences. run first builds and sends the request, and returns early if
 * that throws, so parsing only runs on a received response. The JSON must have a status of "ok"
 * (any case) and a wifi_settings object. Then each of the "things-network", "primary-network" and
 * "guest-network" entries that is present is read into a WifiObjects holder, and its ssid is
 * stored through its own preference setter.
 */
package com.fenlalin.tasks;

import android.app.Activity;

import com.fenlalin.R;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This task is used to get the wifi settings from server and store the network SSIDs in the preferences
 */
public class GetWifiSetttingsTask implements Runnable {

    /**
     * Raw response body from the request; it is parsed only after execute returns without
     * throwing.
     */
    String strResponse = "";
    /**
     * Receives the server's status field during parsing.
     */
    String status = "", message = "";

    boolean cancelTask = false;

    /**
     * Supplies the string resources for the URL and the context for preferences and the HTTP
     * helper.
     */
    Activity thisActivity;
    DatabaseConnection dbConnect;

    public GetWifiSetttingsTask(Activity thisActivity, DatabaseConnection dbConnect) {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
    }

    private void setCancel(boolean value) {
        cancelTask = value;
    }

    @Override
    public void run() {

        try {

            String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.wifi_settings_api);
            // The URL is the server base plus the command plus "/" plus the device ID, for example
            // base "B", command "C" and device "D" give "BC/D".
            String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

            ArrayList<FormDataModel> lstParams = new ArrayList<>();
            ArrayList<FormDataModel> lstHeaders = new ArrayList<>();

            lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            // The stored token is sent as the Authorization header value exactly as kept in
            // preferences.
            lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

            OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
            // The same value of 15 is used for the connect, write and read timeouts.
            okHttpHelper.setConnectionTimeout(15);
            okHttpHelper.setWriteTimeout(15);
            okHttpHelper.setReadTimeout(15);
            okHttpHelper.setApiUrl(complete_url);
            okHttpHelper.setHeaders(lstHeaders);
            okHttpHelper.setParameters(lstParams);
            okHttpHelper.setMethod("get");

            strResponse = okHttpHelper.execute();

        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips parsing, so preferences keep whatever SSIDs they held before.
            return;
        }

        try {

            JSONObject wifiObj = new JSONObject(strResponse);

            if (wifiObj.has("status")) {

                status = wifiObj.getString("status");

                // The comparison ignores case, so "OK" is accepted too, and both conditions must
                // hold before any network is read.
                if (status.equalsIgnoreCase("ok") && wifiObj.has("wifi_settings")) {

                    JSONObject subObj = wifiObj.getJSONObject("wifi_settings");

                    // Each network key is checked on its own, so a response may update one, two or
                    // all three SSIDs.
                    if (subObj.has("things-network")) {
                        JSONObject obj = subObj.getJSONObject("things-network");

                        WifiObjects thingsObj = new WifiObjects();
                        thingsObj.ssid = obj.getString("ssid");
                        thingsObj.password = obj.getString("password");
                        // getString and getBoolean throw on a missing key, which jumps to the
                        // catch below and skips any network later in this order.
                        thingsObj.broad_cast = obj.getBoolean("broad_cast");

                        // Preferences are written as each network is parsed, so SSIDs saved before
                        // a later parse error are kept.
                        ApplicationPreferences.setThingsSsid(thisActivity, thingsObj.ssid);
                    }

                    if (subObj.has("primary-network")) {
                        JSONObject obj = subObj.getJSONObject("primary-network");

                        WifiObjects primaryObj = new WifiObjects();
                        primaryObj.ssid = obj.getString("ssid");
                        primaryObj.password = obj.getString("password");
                        primaryObj.broad_cast = obj.getBoolean("broad_cast");

                        ApplicationPreferences.setPrimarySsid(thisActivity, primaryObj.ssid);
                    }

                    if (subObj.has("guest-network")) {
                        JSONObject obj = subObj.getJSONObject("guest-network");

                        WifiObjects guestObj = new WifiObjects();
                        guestObj.ssid = obj.getString("ssid");
                        guestObj.password = obj.getString("password");
                        guestObj.broad_cast = obj.getBoolean("broad_cast");

                        ApplicationPreferences.setGuestSsid(thisActivity, guestObj.ssid);
                    }
                }
            }

        } catch (Exception e) {
            // Parse errors are only printed, and run still ends normally.
            e.printStackTrace();
        }
    }

    /**
     * Holder for one network's fields, defaulting to empty strings and false when first built.
     */
    class WifiObjects {

        public String ssid = "";
        public String password = "";
        public boolean broad_cast = false;

    }
}
