/*
 * Downloads the device's network data from the app's API server and caches the raw JSON reply in
 * tbl_OfflineCache, keyed by the full request URL. run() builds an authenticated GET from resource
 * strings and the stored device id and executes it on the calling thread. Only a reply whose
 * status is "ok" is written, together with the current time in milliseconds. Exceptions from the
 * request, the parsing or the database are printed and not rethrown.
 */
package com.fenlalin.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenlalin.R;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class GetNetworkOfflineDataInsertTask implements Runnable {

	Activity thisActivity;
	String strResponse = "";
	String status = "";
	String message = "";
	String api_command = "";
	String mode = "";
	boolean cancelTask = false;
	DatabaseConnection dbConnect;
	public GetNetworkOfflineDataInsertTask(Activity thisActivity,
			DatabaseConnection dbConnect) {
		this.thisActivity = thisActivity;
		this.dbConnect = dbConnect;
	}
	private void setCancel(boolean cancelTask) {
		this.cancelTask = cancelTask;
	}
	@Override
	public void run() {
		try {
			// Getting the url for the requests from the resources file
			String api_url = thisActivity.getResources().getString(
					R.string.API_SERVER_URL);
			// Getting the command for the request from the resources file
			api_command = thisActivity.getResources().getString(
					R.string.network_data_api);
			// The full URL, including the device id, is also used below as the unique_id cache
			// key, so the cached entry is tied to both the endpoint and the device.
			String complete_url = api_url + api_command + "/"
					+ ApplicationPreferences.getDeviceID(thisActivity);
			// Initializing the GET parameters
			ArrayList<FormDataModel> lstParams = new ArrayList<>();

			// Initializing the headers
			ArrayList<FormDataModel> lstHeaders = new ArrayList<>();

			// Setting the headers
			lstHeaders.add(new FormDataModel("Content-Type",
					"application/x-www-form-urlencoded"));
			lstHeaders.add(new FormDataModel("Authorization",
					ApplicationPreferences.getToken(thisActivity)));

			// Initialization of the OkHttpHelper
			OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
			// Setting the Timeout values
			okHttpHelper.setConnectionTimeout(15);
			okHttpHelper.setWriteTimeout(15);
			okHttpHelper.setReadTimeout(15);

			// Setting the API url
			okHttpHelper.setApiUrl(complete_url);

			// Adding the Headers
			okHttpHelper.setHeaders(lstHeaders);

			// Adding the GET parameters
			okHttpHelper.setParameters(lstParams);
			okHttpHelper.setMediaType(MultipartBody.FORM);
			okHttpHelper.setMethod("get");

			// Executing the request and getting the response
			if (!cancelTask) {
				strResponse = okHttpHelper.execute();
				JSONObject jsonObj = new JSONObject(strResponse);

				if (jsonObj.has("status")) {

					status = jsonObj.getString("status");


					if (jsonObj.has("message")) {

						message = jsonObj.getString("message");

					}


					// Checking the status
					if (status.equals("ok")) {

						ContentValues values = new ContentValues();
						// The whole response body is stored unparsed, so readers of the cache must
						// parse the same JSON shape themselves. insert_time records when the entry
						// was written.
						values.put("unique_id", complete_url);
						values.put("data", strResponse);
						values.put("insert_time",
								String.valueOf(System.currentTimeMillis()));

						try {

							dbConnect.getWritableDatabase()
									.beginTransaction();

							// CONFLICT_REPLACE replaces any existing row that conflicts on a
							// unique column of the table. If unique_id is such a column, each URL
							// keeps only its latest response.
							dbConnect.getWritableDatabase().insertWithOnConflict(
									"tbl_OfflineCache", null, values,
									SQLiteDatabase.CONFLICT_REPLACE);

							dbConnect.getWritableDatabase()
									.setTransactionSuccessful();
						} catch (Exception dbExc) {
							dbExc.printStackTrace();
						} finally {
							dbConnect.getWritableDatabase().endTransaction();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
