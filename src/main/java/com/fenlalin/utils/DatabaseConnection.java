package com.fenlalin.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database, shared by every screen and thread through getConnection(). The
 * tables are made by SplashActivity's DbCreationTask on each launch (all "IF NOT EXISTS"), so
 * onCreate makes nothing.
 */
public class DatabaseConnection extends SQLiteOpenHelper {

    private static final String DB_NAME = "fenlalin.db";
    private static final int DB_VERSION = 1;

    private static DatabaseConnection mConnection;

    boolean log = false;
    SQLiteDatabase database;
    private final Context context;

    private DatabaseConnection(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * The same helper for the whole process, on the application context.
     */
    public static synchronized DatabaseConnection getConnection() {
        // One connection per application: a new application (a new process) opens its own.
        if (mConnection == null || mConnection.context != FenlalinApplication.getContext()) {
            mConnection = new DatabaseConnection(FenlalinApplication.getContext());
        }
        return mConnection;
    }

    /**
     * Makes the database file if it is not there yet.
     */
    public void createDataBase() {
        getWritableDatabase();
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public synchronized void openDataBase() {
        database = getWritableDatabase();
    }

    /**
     * Runs a query and returns its cursor; the caller closes it.
     */
    public Cursor executeQuery(String query) {
        if (log) Utilities.logV("DatabaseConnection query : " + query);
        return getWritableDatabase().rawQuery(query, null);
    }

    /**
     * Runs a statement that returns no rows. A failing statement throws SQLException.
     */
    public void executeUpdate(String query) {
        if (log) Utilities.logV("DatabaseConnection update : " + query);
        getWritableDatabase().execSQL(query);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
