/*
 * Polls the server for this device's firmware update state and records the outcome in the local
 * tbl_OfflineCache table and the update-now preference. run() does nothing without internet
 * access. Otherwise it sends an authenticated GET and parses the JSON reply. On status "ok" the
 * two data flags choose a localized status text, or an empty one, and set the preference to 1 or
 * 0. On any other status, a message mentioning "download" or "upgrade" is cached as is. Each cache
 * write uses its own transaction, and every exception is logged rather than thrown.
 */
package com.fenlalin.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenlalin.R;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetFirmWareUpdateStatusTask implements Runnable {

	Context thisActivity;
	DatabaseConnection dbConnect;
	String strResponse = "";
	boolean cancelTask = false;

	public GetFirmWareUpdateStatusTask(Context thisActivity,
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
			// Without connectivity the method returns at once and neither the cache nor the
			// preference is touched.
			if (Utilities.haveInternetOnlyCheck(thisActivity)) {
				// Getting the url for the requests from the resources file
				String api_url = thisActivity.getResources().getString(
						R.string.API_SERVER_URL);

				// Getting the command for the request from the resources file
				String api_command = thisActivity.getResources().getString(
						R.string.fw_update_force)
						+ ApplicationPreferences.getDeviceID(thisActivity);

				// Initializing the GET parameters
				ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
				// Initializing the headers
				ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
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
				String message = "";
				JSONObject obj = new JSONObject(strResponse);
				if (obj.has("status")) {
					status = obj.getString("status");
				}
				if (obj.has("message")) {
					message = obj.getString("message");
				}
				// Only the exact lower-case "ok" counts as success. A missing status leaves status
				// empty, so the reply falls into the message branch below.
				if (status.equals("ok")) {
					if (obj.has("data")) {
						JSONObject data = obj.getJSONObject("data");
						// getBoolean throws if either key is missing or not a boolean. The outer
						// catch then logs the error, and nothing is cached or stored in the
						// preference.
						boolean upgrade_is_progress = data
								.getBoolean("upgrade_is_progress");
						boolean fw_download_in_progress = data
								.getBoolean("fw_download_in_progress");

						ContentValues values = new ContentValues();
						// The cache key is api_command, which is the resource command with the
						// device id appended without a separator. It is not the full URL, so every
						// write for this device targets the same unique_id.
						values.put("unique_id", api_command);

						// upgrade_is_progress is checked first. For example, true/true stores the
						// fw_update_download_in_progress text, and false/true stores
						// fw_update_update_in_progress.
						if (upgrade_is_progress) {
							ApplicationPreferences.setUpdateNowTime(
									thisActivity, 1);
							values.put(
									"data",
									thisActivity
											.getResources()
											.getString(
													R.string.fw_update_download_in_progress));
							values.put("insert_time",
									String.valueOf(System.currentTimeMillis()));
						} else if (fw_download_in_progress) {
							ApplicationPreferences.setUpdateNowTime(
									thisActivity, 1);

							values.put(
									"data",
									thisActivity
											.getResources()
											.getString(
													R.string.fw_update_update_in_progress));
							values.put("insert_time",
									String.valueOf(System.currentTimeMillis()));
						} else if (!upgrade_is_progress
								&& !fw_download_in_progress) {
							// Both flags false: the preference is reset to 0 and an empty data
							// string is cached, replacing any earlier in-progress text under the
							// same key.
							ApplicationPreferences.setUpdateNowTime(
									thisActivity, 0);
							values.put("data", "");
							values.put("insert_time",
									String.valueOf(System.currentTimeMillis()));
						}

						Utilities.logI("upgrade_is_progress : "
								+ upgrade_is_progress + " fw_download_in_progress : "
								+ fw_download_in_progress);

						// If the insert throws, the transaction is never marked successful, so
						// endTransaction in the finally block rolls it back. The error is only
						// printed.
						try {

							dbConnect.getWritableDatabase()
									.beginTransaction();

							dbConnect
									.getWritableDatabase()
									.insertWithOnConflict(
											"tbl_OfflineCache",
											null,
											values,
											SQLiteDatabase.CONFLICT_REPLACE);

							dbConnect.getWritableDatabase()
									.setTransactionSuccessful();
						} catch (Exception dbExc) {
							dbExc.printStackTrace();
						} finally {
							dbConnect.getWritableDatabase().endTransaction();
						}
					}
				} else {
					// "download" is tested before "upgrade", so a message containing both is
					// handled here. A message containing neither word caches nothing.
					if (message.contains("download")) {

						ContentValues values = new ContentValues();
						values.put("unique_id", api_command);

						values.put("data", message);
						values.put("insert_time",
								String.valueOf(System.currentTimeMillis()));

						try {

							dbConnect.getWritableDatabase()
									.beginTransaction();

							dbConnect
									.getWritableDatabase()
									.insertWithOnConflict(
											"tbl_OfflineCache",
											null,
											values,
											SQLiteDatabase.CONFLICT_REPLACE);

							dbConnect.getWritableDatabase()
									.setTransactionSuccessful();
						} catch (Exception dbExc) {
							dbExc.printStackTrace();
						} finally {
							dbConnect.getWritableDatabase().endTransaction();
						}

					} else if (message.contains("upgrade")) {

						ContentValues values = new ContentValues();
						values.put("unique_id", api_command);

						values.put("data", message);
						values.put("insert_time",
								String.valueOf(System.currentTimeMillis()));

						try {

							dbConnect.getWritableDatabase()
									.beginTransaction();

							dbConnect
									.getWritableDatabase()
									.insertWithOnConflict(
											"tbl_OfflineCache",
											null,
											values,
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

		}

		catch (Exception e) {
			Utilities.logErrors("GetFirmwareUpdateStatusTask : "
					+ e.getLocalizedMessage());
		}
	}

}
