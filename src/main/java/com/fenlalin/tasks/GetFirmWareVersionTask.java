package com.fenlalin.tasks;

import android.content.Context;

import com.fenlalin.R;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetches the firmware version reported for this device and stores it in preferences.
 */
public class GetFirmWareVersionTask implements Runnable {

	Context thisActivity;

	String strResponse = "";
	boolean cancelTask = false;

	public GetFirmWareVersionTask(Context thisActivity) {
		this.thisActivity = thisActivity;
	}

	private void setCancel(boolean cancelTask) {
		this.cancelTask = cancelTask;
	}

	@Override
	public void run() {

		try {

			if (Utilities.haveInternetOnlyCheck(thisActivity)) {

				// Getting the url for the requests from the resources file
				String api_url = thisActivity.getResources().getString(
						R.string.API_SERVER_URL);

				// Building the command for the request
				String api_command = "get-device-version"
						+ "/" + ApplicationPreferences.getDeviceID(thisActivity);

				// Initializing the GET parameters
				ArrayList<FormDataModel> lstParams = new ArrayList<>();

				// Initializing the headers
				ArrayList<FormDataModel> lstHeaders = new ArrayList<>();

				// Setting the headers
				lstHeaders.add(new FormDataModel("Content-Type",
						"application/x-www-form-urlencoded"));
				lstHeaders.add(new FormDataModel("Authorization",
						ApplicationPreferences.getToken(thisActivity)));
				lstHeaders.add(new FormDataModel("device_id",
						ApplicationPreferences.getDeviceID(thisActivity)));

				// Initialization of the OkHttpHelper
				OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(
						thisActivity);

				// Setting the Timeout values
				okHttpHelper.setConnectionTimeout(15);
				okHttpHelper.setWriteTimeout(15);
				okHttpHelper.setReadTimeout(15);

				// Setting the API url
				okHttpHelper.setApiUrl(api_url + api_command);

				// Adding the Headers
				okHttpHelper.setHeaders(lstHeaders);

				// Adding the GET parameters
				okHttpHelper.setParameters(lstParams);

				// Setting the connection method: 'GET'
				okHttpHelper.setMethod("get");

				// Executing the request and getting the response
				strResponse = okHttpHelper.execute();

				String status = "";
				JSONObject obj = new JSONObject(strResponse);
				if (obj.has("status")) {
					status = obj.getString("status");
				}

				// The stored version changes only on an "ok" status with a data object; otherwise
				// the previous value is kept.
				if (status.equals("ok")) {
					if (obj.has("data")) {
						JSONObject dashboardObj = obj.getJSONObject("data");

						// getString throws if "version" is absent, which leaves the preference
						// unchanged and logs the error.
						ApplicationPreferences.setSoftwareVersion(thisActivity,
								dashboardObj.getString("version"));
						Utilities.logI("GetFirmwareResponse version is : "
								+ dashboardObj.getString("version"));
					}
				}
			}
		} catch (Exception e) {
			Utilities.logErrors("GetFirmwareVersionTask : "
					+ e.getLocalizedMessage());
		}

	}

}
