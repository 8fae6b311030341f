/*
 * Applies one user change to the local tbl_UserList table from a server response that was already
 * fetched, so it makes no network call. The type string picks the action. "delete" removes the row
 * for user_id, "UserDetailsFragment.imgEditUser" updates rows, and any type containing
 * "UsersFragment.imgAddUser" leads to parsing. Only the exact add string inserts rows; any other
 * type that reaches parsing updates instead. For example, "UsersFragment.imgAddUser2" passes the
 * contains test but fails the equals test, so it updates. Each parsed user gets its own
 * transaction, which commits only while cancelTask is false.
 */
package com.fenlalin.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenlalin.utils.DatabaseConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This task is used to store fetched user list to the database
 */
public class UserListDbInsertFromStringTask implements Runnable {

    String strResponse = "", status = "";

    boolean cancelTask = false;

    Activity thisActivity;
    DatabaseConnection dbConnect;
    /**
     * Decides which branch run takes; a value that matches none of the branches makes run do
     * nothing.
     */
    String type = "";
    /**
     * Used only by the delete branch; the parse branches take IDs from the JSON.
     */
    String user_id = "";


    public UserListDbInsertFromStringTask(Activity thisActivity, DatabaseConnection dbConnect, String strResponse, String type, String user_id) {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
        this.strResponse = strResponse;
        this.type = type;
        this.user_id = user_id;
    }

    private void setCancel(boolean value) {
        cancelTask = value;
    }

    @Override
    public void run() {

        // This branch has no try block, so a database exception here propagates out of run to the
        // caller.
        if (type.equals("delete")) {

            dbConnect.getWritableDatabase().beginTransaction();
            dbConnect.getWritableDatabase().execSQL("delete from tbl_UserList where user_id = ?", new Object[]{user_id});

            // Ending a transaction without setTransactionSuccessful rolls it back, so a cancelled
            // delete leaves the row in place.
            if (!cancelTask) {
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
            } else {
                dbConnect.getWritableDatabase().endTransaction();
            }

        } else if (type.equals("UserDetailsFragment.imgEditUser") || (type.contains("UsersFragment.imgAddUser"))) {

            try {

                JSONObject jsonObj = new JSONObject(strResponse);

                // Writes happen only when status is exactly "ok" and data.users exists; otherwise
                // nothing is changed.
                if (jsonObj.has("status")) {

                    status = jsonObj.getString("status");
                    if (status.equals("ok")) {

                        if (jsonObj.has("data")) {

                            JSONObject jsonObjData = jsonObj.getJSONObject("data");

                            if (jsonObjData.has("users")) {
                                JSONArray jsonArrayUsers = jsonObjData.getJSONArray("users");

                                for (int i = 0; i < jsonArrayUsers.length(); i++) {

                                    ContentValues values = new ContentValues();
                                    JSONObject userObj = jsonArrayUsers.getJSONObject(i);

                                    // Stays empty if the entry has no user_id, in which case the
                                    // update matches only rows whose user_id is the empty string.
                                    String userId = "";

                                    if (userObj.has("user_id")) {
                                        userId = userObj.getString("user_id");
                                        values.put("user_id", userId);
                                    }

                                    if (userObj.has("user_name")) {
                                        values.put("user_name", userObj.getString("user_name"));
                                    }

                                    if (userObj.has("number_of_devices")) {
                                        values.put("number_of_devices", userObj.getString("number_of_devices"));
                                    }

                                    if (userObj.has("last_seen")) {
                                        values.put("active_hours", userObj.getString("last_seen"));
                                    } else {
                                        // When last_seen is missing, active_hours is set to empty,
                                        // so an update clears any earlier value.
                                        values.put("active_hours", "");
                                    }

                                    if (userObj.has("age_profile")) {
                                        values.put("age_profile", userObj.getString("age_profile"));
                                    }

                                    if (userObj.has("profile_picture")) {
                                        values.put("profile_picture", userObj.getString("profile_picture"));
                                    }

                                    if (userObj.has("internet_status")) {
                                        values.put("internet_status", userObj.getString("internet_status"));
                                    }

                                    try {
                                        if (userObj.has("user_id")) {
                                            // Strips every "user_" from the ID for index_id, so
                                            // "user_12" becomes "12".
                                            values.put("index_id", userObj.getString("user_id").replace("user_", ""));
                                        }
                                    } catch (Exception e) {

                                    }

                                    if (type.equals("UsersFragment.imgAddUser")) {
                                        // Only an add sets devices, and sets it to empty.
                                        values.put("devices", "");
                                    }

                                    dbConnect.getWritableDatabase().beginTransaction();

                                    if (type.equals("UsersFragment.imgAddUser")) {
                                        // With CONFLICT_REPLACE, a clashing row is deleted and
                                        // this one inserted, so columns not in values take their
                                        // defaults.
                                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_UserList", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                    } else {
                                        // CONFLICT_IGNORE makes an update that breaks a constraint
                                        // be skipped without error.
                                        dbConnect.getWritableDatabase().updateWithOnConflict("tbl_UserList", values, "user_id= ?", new String[]{userId}, SQLiteDatabase.CONFLICT_IGNORE);
                                    }

                                    // Each user commits separately, so a later failure or cancel
                                    // does not undo earlier users.
                                    if (!cancelTask) {
                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                        dbConnect.getWritableDatabase().endTransaction();
                                    } else {
                                        dbConnect.getWritableDatabase().endTransaction();
                                    }
                                }
                            }
                        }
                    }
                }

                // Each per-user transaction has already been ended by this point, and any
                // exception from these calls or from parsing is swallowed by the empty catch
                // below.
                if (!cancelTask) {
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();
                } else {
                    dbConnect.getWritableDatabase().endTransaction();
                }

            } catch (Exception e) {

            }
        }
    }
}
