/*
 * Reverse-geocodes a Location into a "city@@state@@country" string by calling the public Google
 * Maps geocoding web service over HttpURLConnection. call() runs entirely on the thread that
 * invokes it and lowers that thread's priority to background. It reads the whole response body,
 * parses it as JSON and scans the address components of the first result only. Any failure,
 * including a non-200 response, malformed JSON or a missing field, is caught and produces an empty
 * string. The connection is always disconnected in the finally block.
 */
package com.fenlalin.tasks;

import android.app.Activity;
import android.content.res.Resources;
import android.location.Location;
import android.os.Process;
import android.util.Log;

import com.fenlalin.ui.progress.IntermediateProgressLoading;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAddressTask implements Callable<String> {
    Activity thisActivity;
    Location location;
    IntermediateProgressLoading loading = null;
    boolean flag_lat_long = false;
    boolean flag_locationname = false;
    Resources res;

    public GetAddressTask(Activity thisActivity, Location location) {
        this.thisActivity = thisActivity;
        this.location = location;
        res = thisActivity.getResources();
    }

    @Override
    public String call() throws Exception {
        String strResponse = "";
        // Process.setThreadPriority applies to the current thread, so every task later run on the
        // same pooled thread keeps this lowered priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String status = "";
        String strCity = "";
        String strState = "";
        String strCountry = "";
        String strLatitude = "";
        String strLongitude = "";
        String strAddressComponents = "";
        HttpURLConnection connection = null;

        try {

            strLatitude = String.valueOf(location.getLatitude());
            strLongitude = String.valueOf(location.getLongitude());

            Log.v("", "strLatitude-->> " + strLatitude);
            Log.v("", "strLongitude-->> " + strLongitude);

            String api_command = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
                    + strLatitude + "," + strLongitude + "&sensor=true";

            URL requestUrl = new URL(api_command);
            connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            int responseCode = connection.getResponseCode();

            // For any other response code strResponse stays empty, so the JSONObject parse below
            // throws and the method returns "" through the catch block.
            if (responseCode == 200) {
                InputStream is = new BufferedInputStream(connection.getInputStream());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int bytesRead = -1;

                try {
                    // Copies the stream in 4096-byte chunks until read() returns -1 at end of
                    // stream; the finally block closes the stream even if a read fails.
                    while ((bytesRead = is.read(buffer)) != -1) {
                        bytes.write(buffer, 0, bytesRead);
                    }
                } finally {
                    is.close();
                }

                // The bytes are decoded with the platform default charset.
                strResponse = new String(bytes.toByteArray());
            }

            JSONObject JsonResponse = new JSONObject(strResponse);

            if (JsonResponse.has("status")) {

                status = JsonResponse.getString("status");
            }

            // The geocoder reports success as upper-case "OK", unlike the "ok" checked by the
            // app's own API tasks. Any other status, such as ZERO_RESULTS, skips parsing and
            // leaves the result empty.
            if (status.equals("OK")) {
                JSONArray resultsArray = JsonResponse.getJSONArray("results");
                // Only the first result is used. An empty results array makes getJSONObject(0)
                // throw, which also yields "".
                JSONObject resultObj = resultsArray.getJSONObject(0);
                if (resultObj.has("formatted_address")) {
                    String formatted_address = resultObj.getString("formatted_address");
                    Log.v("", "formatted_address-->> " + formatted_address);
                }


                // This read is unconditional, so a first result without formatted_address throws
                // and the whole result is lost, even though the check above tests for the key.
                String formatted_address = resultObj.getString("formatted_address");

                if (resultObj.has("address_components")) {
                    JSONArray addressArray = resultObj.getJSONArray("address_components");
                    for (int i = 0; i < addressArray.length(); i++) {
                        JSONObject addressObj = addressArray.getJSONObject(i);
                        if (addressObj.has("types")) {
                            JSONArray resultTypesArray = addressObj.getJSONArray("types");
                            JSONArray typesArray = addressObj.getJSONArray("types");
                            // Only the first entry of each component's types array is compared, so
                            // a component whose matching type is not listed first is ignored.
                            String strTypes = typesArray.get(0).toString();
                            if (strTypes.equalsIgnoreCase("locality")) {
                                if (addressObj.has("long_name")) {
                                    strCity = addressObj.getString("long_name");
                                }
                            }

                            if (strTypes
                                    .equalsIgnoreCase("administrative_area_level_1")) {
                                if (addressObj.has("long_name")) {
                                    strState = addressObj.getString("long_name");
                                }
                            }
                            if (strTypes.equalsIgnoreCase("country")) {
                                if (addressObj.has("long_name")) {
                                    strCountry = addressObj.getString("long_name");
                                }
                            }
                        }
                    }

                    // A component type that is never found leaves its segment empty. For example,
                    // no locality with state "Ontario" and country "Canada" gives
                    // "@@Ontario@@Canada".
                    strAddressComponents = strCity + "@@" + strState + "@@" + strCountry;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return strAddressComponents;
    }
}
