/*
 * Fetches the full device list for this device from the app's API server and replaces every row of
 * the local tbl_DevicesList table with it. run() first builds a GET request from resource strings
 * and stored preferences, then executes it synchronously on the calling thread. A successful "ok"
 * response with data.devices clears the table and re-inserts each device inside one database
 * transaction. The ApplicationPreferences devices-list flag is cleared at the start and set to
 * true again once a response arrives or an exception is caught. Errors are logged and never reach
 * the caller.
 */
package com.fenlalin.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenlalin.R;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicesListDbInsertTask implements Runnable {

	Activity thisActivity;
	String strResponse = "";

	DatabaseConnection dbConnect;
	String status = "";
	/**
	 * Checked before each row of the insert loop; once true, the remaining rows are skipped and
	 * the transaction is ended without being marked successful.
	 */
	boolean cancelTask = false;

	public DevicesListDbInsertTask(Activity thisActivity,
			DatabaseConnection dbConnect) {
		this.thisActivity = thisActivity;
		this.dbConnect = dbConnect;
	}

	private void setCancel(boolean cancelTask) {
		this.cancelTask = cancelTask;
	}

	@Override
	public void run() {

		// Initialization resources
		ArrayList<FormDataModel> lstParams = null;
		ArrayList<FormDataModel> lstHeaders = null;
		OkHttpHelper okHttpHelper = null;
		JSONObject jsonObjResponse = null;

		try {

			// This flag is false only while the request is in flight. It is set back to true right
			// after execute() returns, or in the catch block if anything fails before that point.
			ApplicationPreferences.setDevicesListDbInsertTask(thisActivity,
					false);

			// Getting the url for the requests from the resources file
			String api_url = thisActivity.getResources().getString(
					R.string.API_SERVER_URL);

			// Getting the command for the request from the resources file
			String api_command = thisActivity.getResources().getString(
					R.string.get_all_devices_list);

			// Initializing the GET parameters
			lstParams = new ArrayList<FormDataModel>();

			// Initializing the headers
			lstHeaders = new ArrayList<FormDataModel>();

			// Setting the headers
			lstHeaders.add(new FormDataModel("Content-Type",
					"application/x-www-form-urlencoded"));
			lstHeaders.add(new FormDataModel("Authorization",
					ApplicationPreferences.getToken(thisActivity)));
			lstHeaders.add(new FormDataModel("app_version", Utilities
					.getAppVersion(thisActivity)));
			lstHeaders.add(new FormDataModel("device_type", "android"));
			lstHeaders.add(new FormDataModel("device_id",
					ApplicationPreferences.getDeviceID(thisActivity)));

			// Initialization of the OkHttpHelper
			okHttpHelper = new OkHttpHelper(thisActivity);

			// Setting the Timeout values
			okHttpHelper.setConnectionTimeout(15);
			okHttpHelper.setWriteTimeout(15);
			okHttpHelper.setReadTimeout(15);

			// Setting the API url
			okHttpHelper.setApiUrl(api_url + api_command + "/"
					+ ApplicationPreferences.getDeviceID(thisActivity));

			// Adding the Headers
			okHttpHelper.setHeaders(lstHeaders);

			// Adding the GET parameters
			okHttpHelper.setParameters(lstParams);

			// Setting the connection method: 'GET'
			okHttpHelper.setMethod("get");

			// Executing the request and getting the response
			strResponse = okHttpHelper.execute();
			ApplicationPreferences
					.setDevicesListDbInsertTask(thisActivity, true);
			jsonObjResponse = new JSONObject(strResponse);

			if (jsonObjResponse.has("status")) {

				status = jsonObjResponse.getString("status");

				if (status.equals("ok")) {

					ContentValues values;
					JSONObject jsonObj = jsonObjResponse.getJSONObject("data");

					if (jsonObj.has("devices")) {
						JSONArray usersArr = jsonObj.getJSONArray("devices");

						// Deleting the devices list from SQLite db
						dbConnect.getWritableDatabase().beginTransaction();
						dbConnect.getWritableDatabase().execSQL(
								"delete from tbl_DevicesList");

						for (int i = 0; i < usersArr.length(); i++) {

							if (cancelTask)
								break;

							// A new ContentValues is built for each device. Keys missing from the
							// JSON object are left out, so those columns get the table's default
							// instead of failing the insert.
							values = new ContentValues();
							JSONObject userObj = usersArr.getJSONObject(i);

							if (userObj.has("user_id")) {
								values.put("user_id",
										userObj.getString("user_id"));
							}

							if (userObj.has("device_id")) {
								values.put("device_id",
										userObj.getString("device_id"));
							}

							if (userObj.has("device_name")) {
								values.put("device_name",
										userObj.getString("device_name"));
							}

							if (userObj.has("device_type")) {
								values.put("device_type",
										userObj.getString("device_type"));
							}

							if (userObj.has("manufacturer")) {
								values.put("manufacturer",
										userObj.getString("manufacturer"));
							}

							if (userObj.has("ip_address")) {
								values.put("ip_address",
										userObj.getString("ip_address"));
							}

							if (userObj.has("last_seen")) {
								values.put("last_seen",
										userObj.getString("last_seen"));
							}

							if (userObj.has("internet_status")) {
								values.put("internet_status",
										userObj.getString("internet_status"));
							}
							if (userObj.has("category")) {
								values.put("category",
										userObj.getString("category"));
							}
							if (userObj.has("intrusion_monitoring")) {
								values.put("intrusion_monitoring",
										userObj.getString("intrusion_monitoring"));
							}

							// With CONFLICT_REPLACE, a row that breaks a unique constraint of the
							// table replaces the existing row. For example, two array entries with
							// the same key leave only the later one.
							dbConnect
									.getWritableDatabase()
									.insertWithOnConflict(
											"tbl_DevicesList",
											null,
											values,
											SQLiteDatabase.CONFLICT_REPLACE);
						}

						// Only an uncancelled loop commits. Ending without
						// setTransactionSuccessful discards both the delete and the rows inserted
						// before the cancel.
						if (!cancelTask) {
							dbConnect.getWritableDatabase()
									.setTransactionSuccessful();
							dbConnect.getWritableDatabase().endTransaction();
						} else
							dbConnect.getWritableDatabase().endTransaction();
					}
				}
			}

		}

		catch (Exception e) {
			ApplicationPreferences.setDevicesListDbInsertTask(thisActivity,
					true);
			e.printStackTrace();
			Utilities.logErrors(" DevicesListDbInsertTask : "
					+ e.getLocalizedMessage());
		}

		finally {

			// Ends a transaction still open after an exception, which rolls it back. On paths that
			// already ended the transaction, this call fails and the exception is ignored.
			try {
				dbConnect.getWritableDatabase().endTransaction();
			} catch (Exception dbTExc) {
			}
		}
	}
}
