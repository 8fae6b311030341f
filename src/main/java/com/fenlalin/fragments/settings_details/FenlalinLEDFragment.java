/*
 * Lets the user switch a device's night-time LED setting on or off and pick its off-hours on a
 * circular two-thumb slider, then loads and saves that setting through an endpoint built from
 * string resources and the device ID. On open, a cached server response is read from
 * tbl_OfflineCache, and a GET runs on a background executor only when no cached row is found; an
 * "ok" reply is both drawn and cached. Times live as "hh:mm AM/PM" text in two labels. They are
 * turned into slider angles (two minutes per degree, offset by 90) and back, and these labels are
 * the source for the duration readout and for the PUT body. The valueChanged flag is set by slider
 * moves and the switch; it decides whether Save does anything and whether leaving asks for
 * confirmation, and a successful PUT clears it, redraws from the reply and patches the cached row.
 */
package com.fenlalin.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.ui.Slider.CircularSliderRange;
import com.fenlalin.ui.Slider.ThumbEvent;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * Hosted by HomeActivity: it reads that activity's dbConnect and frmBottomBar through casts, which
 * throw ClassCastException under any other activity.
 */
public class FenlalinLEDFragment extends Fragment {
    /**
     * Set by any slider move or switch toggle. While true, Save submits and Back asks first. It is
     * cleared by a successful PUT, by choosing No in the confirm dialog, by aproc, or by custom
     * error 106 on load.
     */
    boolean valueChanged = false;

    /**
     * Mirrors the switch (true means on) as written by switchOnLEDStatus; it becomes the "enabled"
     * value sent to the server and written into the cache.
     */
    boolean str_enable_led = false;
    /**
     * Payload built on the UI thread by saveLEDsettings and read on the executor thread by
     * SetLEDTimeTask as its single form field.
     */
    JSONObject night_time_led_settings = new JSONObject();

    Resources res;
    Activity thisActivity;

    DatabaseConnection dbConnect;
    FenlalinLEDReceiver fenlalinLEDReceiver;

    /**
     * These views and time values are static, so they belong to the class rather than to one
     * fragment; each init call repoints them at the newest inflated layout, and the static helpers
     * read them without an instance.
     */
    static View view_led_clock;
    static FrameLayout frmSave;
    static TextView lblSave, lblCancel, lblLeftTime, lblRightTime, lblTimeHour, lblClockTimeHeader, lblStartTime, lblEndTime, lblStartTimeName, lblEndTimeName;
    /**
     * start_time and end_time hold the last times read from the server as "hh:mm AM/PM" text;
     * processFenlalinLEDJson writes them, possibly on an executor thread, and reads them again
     * inside the UI runnable it posts.
     */
    static String start_time = "0", end_time = "0", from = "", left_clock = "PM", right_clock = "PM";
    /**
     * Thumb angles on the scale of calculateAngleFromTime, where 270.0 corresponds to 12:00 AM
     * (720 minutes halved is 360, minus 90).
     */
    static double timeStartPos = 270.0, timeEndPos = 270.0;
    static CircularSliderRange csrTime;
    /**
     * Kept for the life of this instance so that coming back from the back stack reuses the same
     * layout instead of inflating again.
     */
    View v;
    @BindView(R.id.lblLEDLoading)
    TextView lblLEDLoading;
    @BindView(R.id.rytLEDDetails)
    RelativeLayout rytLEDDetails;
    Unbinder unbinder;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.imgEnableFenlalinLEDSwitch)
    ImageView imgEnableFenlalinLEDSwitch;

    /**
     * The host activity, its resources and its dbConnect are captured first because init, the
     * tasks and the cache code all use them. On API 23 and later the window's status and
     * navigation bar colours are replaced while this screen is built.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();

        //Inflate the layout for this fragment
        if (v == null) {
            // Inflation happens only on the first call; later calls reuse v, and ButterKnife
            // rebinds the annotated fields to the same views.
            v = inflater.inflate(R.layout.fragment_fenlalin_led, container, false);
        }
        unbinder = ButterKnife.bind(this, v);

        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);
        return v;
    }

    /**
     * Hides the activity's bottom bar and registers a receiver for the
     * "FenlalinLEDFragment.Received" action, which redraws the clock on each broadcast. onPause
     * reverses both steps, so the two must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);

        //Register receiver that refreshes the clock widget
        fenlalinLEDReceiver = new FenlalinLEDFragment.FenlalinLEDReceiver();
        thisActivity.registerReceiver(fenlalinLEDReceiver, new IntentFilter("FenlalinLEDFragment.Received"));
    }

    @Override
    public void onPause() {
        super.onPause();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
        // Any exception from unregisterReceiver, such as for a receiver that was never registered,
        // is swallowed so leaving the screen does not fail here.
        try {
            if (fenlalinLEDReceiver != null) {
                thisActivity.unregisterReceiver(fenlalinLEDReceiver);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Wires the listeners, looks up the clock views, shows the default window of 10:00 PM to 06:00
     * AM with the switch off, then starts loading the stored setting, which may replace those
     * defaults. It needs the fields bound by ButterKnife, so it must run after bind.
     */
    void init(View v) {
        frmBackArrow.setOnClickListener(new OnClick());
        imgEnableFenlalinLEDSwitch.setOnClickListener(new OnClick());

        //back pressed functionality
        v.setFocusableInTouchMode(true);
        // The root takes focus so its key listener receives the hardware Back key.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View new_v, int keyCode, KeyEvent event) {
                boolean return_val = false;

                // Only the key-down of Back is consumed and routed through the back arrow's click,
                // so unsaved changes raise the same confirm dialog; other keys return false and
                // pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return_val = true;

                    }
                }
                return return_val;
            }
        });

        view_led_clock = v.findViewById(R.id.view_led_clock);
        frmSave = (FrameLayout) v.findViewById(R.id.frmSave);
        lblSave = (TextView) v.findViewById(R.id.lblSave);
        lblCancel = (TextView) v.findViewById(R.id.lblCancel);

        csrTime = (CircularSliderRange) v.findViewById(R.id.csrTime);
        lblLeftTime = (TextView) v.findViewById(R.id.lblLeftTime);
        lblTimeHour = (TextView) v.findViewById(R.id.lblTimeHour);
        lblRightTime = (TextView) v.findViewById(R.id.lblRightTime);

        lblStartTime = (TextView) v.findViewById(R.id.lblClockStartTime);
        lblEndTime = (TextView) v.findViewById(R.id.lblClockEndTime);
        lblClockTimeHeader = (TextView) v.findViewById(R.id.lblClockTimeHeader);

        lblStartTimeName = (TextView) v.findViewById(R.id.lblClockStartTimeName);
        lblEndTimeName = (TextView) v.findViewById(R.id.lblClockEndTimeName);
        // The save frame starts hidden; enableSaveButton later only recolours lblSave.
        frmSave.setVisibility(View.GONE);
        lblClockTimeHeader.setText("LED off hours");
        lblStartTimeName.setText("Start");
        lblEndTimeName.setText("End");

        // The defaults are written into the labels, which the rest of the code treats as the
        // current times.
        start_time = "10:00 PM";
        correctTimeToMidnightNoon(start_time, lblStartTime);

        end_time = "06:00 AM";
        correctTimeToMidnightNoon(end_time, lblEndTime);

        switchOnLEDStatus(false);

        Typeface font_avenir_next_regular = Utilities.getTypeFace(thisActivity, "fonts/avenir_next_regular.ttf");

        lblClockTimeHeader.setPadding(0, 0, 0, 0);
        lblClockTimeHeader.setTypeface(font_avenir_next_regular);

        //bind onclick event
        lblSave.setOnClickListener(new OnClick());

        //bind onslidermoved event
        csrTime.setOnSliderRangeMovedListener(new CircularSliderRange.OnSliderRangeMovedListener() {
            // Each thumb reports an angle; the label is rebuilt from it and the raw angle is
            // stored as the label's tag. getDiff reads both labels, so the label must be updated
            // before the duration is recomputed.
            @Override
            public void onStartSliderMoved(int hour, double angle) {
                // Example: angle 300 gives "10:00", then "10:00 AM". The hour argument plays no
                // part in the text.
                correctTimeToMidnightNoon(to12hoursFormat(calculateTimeFromAngle(angle)), lblStartTime);
                lblStartTime.setTag("" + angle);
                lblTimeHour.setText(getDiff());

                valueChanged = true;
                enableSaveButton();
            }

            @Override
            public void onEndSliderMoved(int hour, double angle) {
                correctTimeToMidnightNoon(to12hoursFormat(calculateTimeFromAngle(angle)), lblEndTime);
                lblEndTime.setTag("" + angle);
                lblTimeHour.setText(getDiff());

                valueChanged = true;
                enableSaveButton();
            }

            @Override
            public void onStartSliderEvent(ThumbEvent event) {

            }

            @Override
            public void onEndSliderEvent(ThumbEvent event) {

            }
        });

        //Load Fenlalin LED time data task
        LongOperation();
    }

    /**
     * Each degree is two minutes of a 24-hour day, the reverse of calculateAngleFromTime's scale
     * but without its 90-degree offset. Example: 300 degrees is 600 minutes, giving "10:00"; 45.5
     * degrees is 91 minutes, giving "1:31". The int casts drop fractions of a minute, and angles
     * of 720 or more give hours past 23.
     */
    static String calculateTimeFromAngle(double angle) {
        int hours = (int) ((angle * 2) / 60);
        int minutes = (int) (((angle * 2) % 60));

        return String.format("%d:%02d", hours, minutes);
    }

    /**
     * Parses 24-hour "H:mm" text and renders zero-padded 12-hour time with a US AM/PM marker, so
     * "22:00" becomes "10:00 PM" and "0:00" becomes "12:00 AM". SimpleDateFormat is lenient by
     * default, so "25:00" rolls over to "01:00 AM". If parsing fails, the input is returned as it
     * was. Dots are removed from whatever is returned.
     */
    static String to12hoursFormat(String time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            Date dateObj = sdf.parse(time);
            time = new SimpleDateFormat("hh:mm aa", Locale.US).format(dateObj);

        } catch (final ParseException e) {
            e.printStackTrace();
            Utilities.logErrors("ClockWidget to12hoursFormat : " + e.getLocalizedMessage());
        }
        return time.replace(".", "");
    }

    /**
     * Only recolours the Save label; whether a save happens is decided by valueChanged in the
     * click handler.
     */
    void enableSaveButton() {
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
    }

    /**
     * Asks whether to save before leaving: Yes replays a Save click, No discards the edit and pops
     * the back stack. An error while building the dialog is only printed, and the user stays on
     * this screen.
     */
    void actionValuesChanged() {
        try {
            DialogHandler appdialog = new DialogHandler();
            appdialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes goes through the normal Save click, so the valueChanged and internet checks still apply.
     */
    public Runnable aprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                lblSave.performClick();
            }
        };
    }

    /**
     * No clears the flag before popping, so nothing later treats the screen as having unsaved
     * changes.
     */
    public Runnable bprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                valueChanged = false;
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Keeps three things in step: the switch image, its tag (which the click handler reads to pick
     * the next state) and str_enable_led. The clock view is shown only while the switch is on.
     */
    void switchOnLEDStatus(boolean show) {
        if (show) {
            imgEnableFenlalinLEDSwitch.setImageResource(R.drawable.on);
            imgEnableFenlalinLEDSwitch.setTag("selected");
            str_enable_led = true;
            view_led_clock.setVisibility(View.VISIBLE);
        } else {
            imgEnableFenlalinLEDSwitch.setImageResource(R.drawable.off);
            imgEnableFenlalinLEDSwitch.setTag("not_selected");
            str_enable_led = false;
            view_led_clock.setVisibility(View.GONE);
        }
    }

    /**
     * With no connection it only shows an alert, and valueChanged stays set. Otherwise it freezes
     * the current switch and label values into the payload and gives two jobs to a new
     * single-thread executor: first the posting of the "Saving changes" progress to the UI thread,
     * then the PUT. The executor runs them one after the other, so the progress is requested
     * before the request starts.
     */
    void saveLEDsettings() {
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        } else {
            try {
                night_time_led_settings = new JSONObject();
                night_time_led_settings.put("enabled", str_enable_led);
                // A label may show the noon or midnight words, so the text is mapped back to
                // "12:00 PM" or "12:00 AM" before sending. Uppercasing first lets the literal
                // "NOON"/"MIDNIGHT" checks match.
                night_time_led_settings.put("start_time", getTimeAsTwelveAMorPM(lblStartTime.getText().toString().trim().toUpperCase()));
                night_time_led_settings.put("end_time", getTimeAsTwelveAMorPM(lblEndTime.getText().toString().trim().toUpperCase()));

                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, "Saving changes");
                            }
                        });
                    }
                });
                //save LED settings task
                SetLEDTimeTask task_setLEDTime = new SetLEDTimeTask("");
                exe.submit(task_setLEDTime);

                //shut down the executor once the submitted tasks finish
                exe.shutdown();
            } catch (Exception e) {

            }

        }

    }

    /**
     * Runs on the UI thread from init. A cached response keyed by the full endpoint URL is drawn
     * at once and no request is made. Only when no row is found, the row's data is empty or the
     * read fails does it show the loading label and fetch with GetLEDTask. This URL is the cache
     * key, so it must match the one built in the tasks and in SaveLEDDetailsWithOfflineTask.
     */
    void LongOperation() {
        String strResponse = "";
        try {
            //get complete url for api
            String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.led_api);
            String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

            //read cached response from the offline table
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});

            //end the transaction
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            // Only the first matching row is used; an empty result leaves strResponse empty, which
            // sends control to the network branch below.
            if (c.getCount() > 0) {
                c.moveToNext();
                strResponse = c.getString(c.getColumnIndex("data"));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //check whether data is available in database for display
        if (strResponse.length() > 0) {
            //Process Fenlalin LED JSon
            processFenlalinLEDJson(strResponse, true);
        } else {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblLEDLoading.setVisibility(View.VISIBLE);
                    rytLEDDetails.setVisibility(View.GONE);

                }
            });

            //fetch LED settings task
            GetLEDTask task_getLED = new GetLEDTask();

            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(task_getLED);

            //shut down the executor once the submitted task finishes
            exe.shutdown();
        }
    }

    /**
     * Called on the UI thread for cached data and on executor threads for server replies, so every
     * view change is posted with runOnUiThread. A status other than "ok" (case-insensitive)
     * changes nothing on screen. A missing data or night_time_led_settings object throws and is
     * only printed, after the loading label has already been hidden. A time absent from the JSON
     * keeps its previous static value.
     */
    void processFenlalinLEDJson(String strResponse, boolean offline) {
        String status = "";
        boolean is_enabled = false;

        try {
            //Convert string to json object
            JSONObject objResponse = new JSONObject(strResponse);

            //Check status Json
            if (objResponse.has("status")) {
                status = objResponse.getString("status");
            }

            //check status by condition
            if (status.equalsIgnoreCase("ok")) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblLEDLoading.setVisibility(View.GONE);
                        rytLEDDetails.setVisibility(View.VISIBLE);
                    }
                });

                JSONObject data = objResponse.getJSONObject("data");
                JSONObject obj = data.getJSONObject("night_time_led_settings");

                if (obj.has("enabled")) {
                    is_enabled = obj.getBoolean("enabled");
                }

                if (obj.has("start_time")) {
                    start_time = obj.getString("start_time");
                }

                if (obj.has("end_time")) {
                    end_time = obj.getString("end_time");
                }

                // A disabled setting stored as midnight to midnight is treated as never configured
                // and replaced by the 10:00 PM to 06:00 AM default.
                if ((is_enabled == false) && (start_time.equals("12:00 AM")) && (end_time.equals("12:00 AM"))) {
                    start_time = "10:00 PM";
                    end_time = "06:00 AM";
                }

                // Drawing is skipped once the fragment is detached, but the static times above
                // have still been updated.
                if (isAdded()) {
                    final boolean finalIs_enabled = is_enabled;
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            correctTimeToMidnightNoon("" + start_time, lblStartTime);
                            correctTimeToMidnightNoon("" + end_time, lblEndTime);

                            // Each thumb's start and initial count is set to 360 when its time
                            // contains "PM" and to 0 otherwise; "12:00 PM" therefore counts as PM.
                            if (start_time.contains("PM")) {
                                csrTime.setStartCount(360);
                                csrTime.setinitStartCount(360);
                            } else {
                                csrTime.setStartCount(0);
                                csrTime.setinitStartCount(0);
                            }

                            // An empty time falls back to 210 for the start position and 30 for
                            // the end position; otherwise the angle uses calculateAngleFromTime's
                            // scale.
                            if (!start_time.equals("")) {
                                timeStartPos = calculateAngleFromTime(start_time);
                            } else {
                                timeStartPos = 210;
                            }

                            if (end_time.contains("PM")) {
                                csrTime.setEndCount(360);
                                csrTime.setinitEndCount(360);
                            } else {
                                csrTime.setEndCount(0);
                                csrTime.setinitEndCount(0);
                            }

                            if (!end_time.equals("")) {
                                timeEndPos = calculateAngleFromTime(end_time);
                            } else {
                                timeEndPos = 30;
                            }

                            // Applies the stored on/off state. ClockTime then reads the labels
                            // written just above to place both thumbs and compute the duration.
                            if (finalIs_enabled) {
                                switchOnLEDStatus(true);
                            } else {
                                switchOnLEDStatus(false);
                            }

                            ClockTime();
                            imgEnableFenlalinLEDSwitch.setOnClickListener(new OnClick());
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Patches the cached response instead of fetching again. It loads the row for the endpoint
     * URL, replaces enabled, start_time and end_time inside data.night_time_led_settings with the
     * current switch and labels, and writes the row back with a fresh insert_time. Nothing is
     * written when there is no cached row, when its status is not "ok" or when it has no data
     * object. It reads labels, so callers run it on the UI thread.
     */
    void SaveLEDDetailsWithOfflineTask(String staticIpResponse) {
        String status = "";
        String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
        String api_command = thisActivity.getResources().getString(R.string.led_api);
        String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

        //read cached response from the offline table
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});

        //end the transaction
        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();

        if (c.getCount() > 0) {
            c.moveToNext();
            String strResponse = c.getString(c.getColumnIndex("data"));
            c.close();
            JSONObject dataObj;
            try {
                //Convert string to json object
                JSONObject obj1 = new JSONObject(strResponse);
                //Check status Json
                if (obj1.has("status")) {
                    status = obj1.getString("status");
                }

                //check status by condition
                if (!status.equalsIgnoreCase("ok") || !obj1.has("data")) {
                    return;
                }
                dataObj = obj1.getJSONObject("data");
            } catch (Exception ex) {
                Utilities.logErrors("LED Screen SaveLEDDetailsWithOfflineTask : " + ex.getLocalizedMessage());
                return;
            }

            try {
                JSONObject jsonObjectstaticIpResponse = dataObj.getJSONObject("night_time_led_settings");

                // Times pass through getTimeAsTwelveAMorPM so that noon and midnight words are
                // stored as "12:00 PM" and "12:00 AM", the form the parser accepts on the next
                // load.
                jsonObjectstaticIpResponse.put("enabled", str_enable_led);
                jsonObjectstaticIpResponse.put("start_time", getTimeAsTwelveAMorPM(lblStartTime.getText().toString().trim()));
                jsonObjectstaticIpResponse.put("end_time", getTimeAsTwelveAMorPM(lblEndTime.getText().toString().trim()));

                JSONObject jsonObjectnew = new JSONObject();
                // The row is rebuilt as status "ok" plus data, so LongOperation's next read passes
                // the status check; other top-level keys of the old response are not carried over.
                jsonObjectnew.put("status", "ok");
                jsonObjectnew.put("data", dataObj);

                //Insert data into offline table
                //Initialize Content Values
                ContentValues values = new ContentValues();
                values.put("unique_id", complete_url);
                values.put("data", jsonObjectnew.toString());
                values.put("insert_time", String.valueOf(System.currentTimeMillis()));

                // CONFLICT_REPLACE makes SQLite delete any row that conflicts with this insert on
                // a constraint and then insert this one.
                try {
                    //Open write transaction with database
                    dbConnect.getWritableDatabase().beginTransaction();

                    //Insert data into offline cache table
                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                    //Notify success transaction with database
                    dbConnect.getWritableDatabase().setTransactionSuccessful();

                    //Close transaction with database
                    dbConnect.getWritableDatabase().endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
            }
        } else {
            c.close();
        }

    }

    /**
     * Converts "hh:mm AM/PM" text to "H:mm", so "10:00 PM" becomes "22:00" and "06:00 AM" becomes
     * "6:00". The formatter uses the default locale's AM/PM words. If it fails, the text is split
     * by hand: the hours come before the colon, 12 is added when "PM" appears, and the minutes
     * come after the colon, so "10:00 PM" gives 10+12 and "00", which is "22:00". If that also
     * fails, the input is returned unchanged.
     */
    static String to24hoursFormat(String time) {
        String mins = "";
        int hours = 0;
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
            Date dateObj = sdf.parse(time);
            time = new SimpleDateFormat("H:mm").format(dateObj);

        } catch (final ParseException e) {
            String strTime = time;
            try {
                if (time.contains("AM") || time.contains("PM") || time.contains("am") || time.contains("pm")) {
                    time = time.split(" ")[0];
                }

                hours = Integer.parseInt(time.split(":")[0]);

                if (strTime.contains("PM")) {
                    hours += 12;
                }

                try {
                    strTime = strTime.replace("AM", "").replace("PM", "").replace("am", "").replace("pm", "").replace(".", "").trim();
                } catch (Exception e1) {

                }
                mins = strTime.split(":")[1];

                time = hours + ":" + mins;
            } catch (Exception e1) {

            }
        }
        return time;
    }

    /**
     * Computes the length of the off window from the two labels, wrapping across midnight, and
     * formats it as "HH:MM Hrs"; equal times mean a whole day, "24:00 Hrs". Hours come from which
     * side of 12 each end lies on, then minutes are adjusted with a borrow. Example: 10:00 PM to
     * 06:00 AM gives start 22 and end 6, which reaches the last branch: 24-22=2 plus 6 gives 8,
     * minutes 0, so "08:00 Hrs". If this throws, a millisecond difference is used instead.
     */
    private String getDiff() {
        String timeDiff = "";
        try {
            String startTime = to24hoursFormat(getTimeAsTwelveAMorPM(lblStartTime.getText().toString().toUpperCase()));
            String endTime = to24hoursFormat(getTimeAsTwelveAMorPM(lblEndTime.getText().toString().toUpperCase()));

            if (startTime.equals(endTime)) {
                timeDiff = "24:00 Hrs";
            } else {

                try {
                    startTime = startTime.replace("AM", "").replace("PM", "").replace("am", "").replace("pm", "").replace(".", "").trim();
                } catch (Exception e) {

                }

                try {
                    endTime = endTime.replace("AM", "").replace("PM", "").replace("am", "").replace("pm", "").replace(".", "").trim();
                } catch (Exception e) {

                }

                int startHour = Integer.parseInt(startTime.split(":")[0]);
                int startMinute = Integer.parseInt(startTime.split(":")[1]);
                int endtHour = Integer.parseInt(endTime.split(":")[0]);
                int endMinute = Integer.parseInt(endTime.split(":")[1]);

                int hourDiff;
                int minDiff = 0;

                // Both ends in the same half of the day: plain subtraction, which may come out
                // zero or negative and is wrapped below. Example: 01:00 to 05:30 gives 4.
                if (startHour <= 12 && endtHour <= 12) {
                    hourDiff = endtHour - startHour;
                } else if (startHour >= 12 && endtHour >= 12) {
                    hourDiff = endtHour - startHour;
                } else if (startHour <= 12 && endtHour >= 12) {
                    // Start at or before noon and end after it: both are measured back from 24, so
                    // 9 and 13 become 15 and 11, a difference of 4.
                    startHour = 24 - startHour;
                    endtHour = 24 - endtHour;

                    hourDiff = startHour - endtHour;
                } else {
                    if (startHour >= 12) {
                        startHour = 24 - startHour;
                    }
                    if (endtHour >= 12) {
                        endtHour = 24 - endtHour;
                    }

                    hourDiff = startHour + endtHour;
                }

                // A zero or negative count wraps round the day, so 05:30 to 05:45 gives 0 here and
                // becomes 24.
                if (hourDiff <= 0) {
                    hourDiff = hourDiff + 24;
                }

                if ((startMinute == 0) && (endMinute > 0)) {
                    minDiff = endMinute;
                }

                if ((endMinute == 0) && (startMinute > 0)) {
                    minDiff = (60 - startMinute);
                }

                // When the start minute is larger, an hour is borrowed. Example: 01:45 to 03:15
                // gives hours 2, then minutes 60-((60-15)-(60-45)) = 30 and hours 1, so "01:30".
                if ((startMinute > 0) && (endMinute > 0)) {
                    if (startMinute > endMinute) {
                        minDiff = (60 - endMinute) - (60 - startMinute);
                        minDiff = 60 - minDiff;

                        hourDiff = hourDiff - 1;
                    } else {
                        minDiff = (60 - startMinute) - (60 - endMinute);
                    }
                }

                if ((endMinute == 0) && (startMinute == 0)) {
                    minDiff = 0;
                }

                // An end on the hour with leftover minutes means the last hour was only partly
                // used. Example: 01:45 to 03:00 gives hours 2 and minutes 15, which becomes 1 and
                // 15.
                if ((endMinute == 0) && (minDiff > 0)) {
                    hourDiff = hourDiff - 1;
                }

                // A wrapped 24 becomes 0, so 05:30 to 05:45 ends as "00:15 Hrs".
                if (hourDiff == 24) {
                    hourDiff = 0;
                }

                if (hourDiff < 10 && minDiff < 10) {
                    timeDiff = "0" + hourDiff + ":" + "0" + minDiff + " Hrs";
                } else if (hourDiff < 10) {
                    timeDiff = "0" + hourDiff + ":" + "" + minDiff + " Hrs";
                } else if (minDiff < 10) {
                    timeDiff = "" + hourDiff + ":" + "0" + minDiff + " Hrs";
                } else {
                    timeDiff = "" + hourDiff + ":" + "" + minDiff + " Hrs";
                }
            }
        } catch (Exception ex) {
            // Fallback: both labels are parsed as times on the same day with the default locale.
            // The subtraction is reversed when the start is PM, the hour count is made positive
            // and the minutes are not zero-padded.
            try{
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");

                //Parsing the given String to Date object
                Date date1 = simpleDateFormat.parse(getTimeAsTwelveAMorPM(lblStartTime.getText().toString()));
                Date date2 = simpleDateFormat.parse(getTimeAsTwelveAMorPM(lblEndTime.getText().toString()));
                //calculate difference in milliseconds
                long difference = date2.getTime() - date1.getTime();
                if(getTimeAsTwelveAMorPM(lblStartTime.getText().toString()).contains("PM")){
                    difference = date1.getTime() - date2.getTime();
                }

                int days = (int) (difference / (1000 * 60 * 60 * 24));
                int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                if(hours < 0){
                    hours = -hours;
                }

                timeDiff = hours + ":" + min + " Hrs";
            } catch(Exception ex2){
                ex.printStackTrace();
                Utilities.logErrors("ClockWidget getDiff ======= Hours err  :: " + ex2.getLocalizedMessage());
            }

        }
        // Removes any minus sign left by the fallback arithmetic, including one on the minutes.
        return timeDiff.replace("-", "");
    }

    /**
     * Maps "hh:mm AM/PM" text to a slider angle: minutes since midnight, halved, minus 90.
     * Examples: "06:00 AM" gives 90, "12:00 AM" keeps hour 12 and gives 270, "10:00 PM" uses 22
     * hours, giving 660-90 = 570, and "12:00 PM" gives 630. Hours 13 and 14 get an extra 360, so
     * "01:30 PM" gives 315+360 = 675. A negative result is wrapped, so "02:00 AM" gives -30 and
     * then 330. Text without a colon throws.
     */
    static Double calculateAngleFromTime(String time) {
        String strTime = time;

        if (time.contains("AM") || time.contains("PM") || time.contains("am") || time.contains("pm")) {
            time = time.split(" ")[0];
        }

        double hours = Double.parseDouble(time.split(":")[0]);

        if (strTime.contains("PM") || time.contains("pm")) {
            hours = hours + 12;
        }

        double mins = Double.parseDouble(time.split(":")[1]);

        double angle = ((hours * 60) + mins) / 2 - 90;
        if (hours >= 13 && hours <= 14) {
            angle = angle + 360;
        }
        if (angle < 0) {
            angle = 360 + angle;
        }

        return angle;
    }

    /**
     * Redraws the slider from the labels: each label is mapped back to 12-hour text, rewritten
     * through correctTimeToMidnightNoon, turned into a thumb angle and stored as the label's tag,
     * and then the duration is updated. The work is posted to the UI thread, so the receiver and
     * processFenlalinLEDJson can call it from any thread. Errors are only logged.
     */
    void ClockTime() {

        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String startTime = getTimeAsTwelveAMorPM(lblStartTime.getText().toString().toUpperCase());
                    String endTime = getTimeAsTwelveAMorPM(lblEndTime.getText().toString().toUpperCase());

                    correctTimeToMidnightNoon("" + startTime, lblStartTime);
                    correctTimeToMidnightNoon("" + endTime, lblEndTime);

                    double angleStart = calculateAngleFromTime(startTime);
                    Utilities.logI("Angleangle Start : " + angleStart);

                    // An angle of exactly 360, which "03:00 PM" produces (900 minutes halved is
                    // 450, minus 90), is handed to the slider as 361 instead.
                    if (angleStart == (double) 360) {
                        angleStart = (double) 361;
                    }

                    csrTime.setStartAngle(angleStart);

                    double angleEnd = calculateAngleFromTime(endTime);
                    Utilities.logI("Angleangle End " + angleEnd);

                    if (angleEnd == (double) 360) {
                        angleEnd = (double) 361;
                    }

                    csrTime.setEndAngle(angleEnd);

                    lblStartTime.setTag("" + angleStart);
                    lblEndTime.setTag("" + angleEnd);

                    // The duration is written right away below and again from a runnable queued on
                    // the slider's view, so the value computed here is what remains after work
                    // already queued on that view has run.
                    final String time_interval = getDiff();

                    //Update the text view with the new time interval
                    csrTime.post(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lblTimeHour.setText(time_interval.replace("-", ""));
                                    Utilities.logE("Time Diff : " + time_interval);
                                }
                            });
                        }
                    });
                    lblTimeHour.setText(getDiff());

                } catch (Exception e) {
                    Utilities.logErrors("Clockwidget setUpClock : " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Used for both buttons of the "saved" dialog: it clears the flag so the back handler does not
     * ask again, then leaves through the back arrow, which pops the back stack.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
                valueChanged = false;
                frmBackArrow.performClick();
            }
        };
    }

    /**
     * One listener class serves the back arrow, Save and the switch, and dispatches on the clicked
     * view's ID.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // With unsaved changes, leaving goes through the confirm dialog; otherwise the
                // back stack is popped and any failure is ignored.
                case R.id.frmBackArrow: {
                    //Hide soft keyboard
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (valueChanged) {
                        actionValuesChanged();
                    } else {
                        try {
                            thisActivity.getFragmentManager().popBackStack();
                        } catch (Exception e) {

                        }
                    }
                }
                break;

                case R.id.lblSave: {
                    // Save does nothing until something has changed.
                    if (valueChanged) {
                        saveLEDsettings();
                    }
                }
                break;

                // A toggle marks the screen as changed even when it returns to the earlier state;
                // the tag set by switchOnLEDStatus decides the new state.
                case R.id.imgEnableFenlalinLEDSwitch:
                    valueChanged = true;
                    enableSaveButton();

                    if (view.getTag().toString().equals("selected")) {
                        switchOnLEDStatus(false);
                    } else {
                        switchOnLEDStatus(true);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Active only between onResume and onPause; each broadcast just redraws the clock from the
     * current labels.
     */
    class FenlalinLEDReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Broadcast received");

            ClockTime();
        }
    }

    /**
     * Writes a time to a label. Exactly 12:00 AM or 12:00 PM, in any case, is shown as the
     * midnight or noon resource text with all-caps off so that text keeps its own casing; every
     * other time is shown in all caps. The parameter hides the static start_time field. Errors are
     * swallowed, so the label keeps its old text.
     */
    void correctTimeToMidnightNoon(String start_time, TextView lblTime) {
        try {
            String s = start_time.toUpperCase();
            if (s.equals("12:00 AM")) {
                s = res.getString(R.string.midnight);
                lblTime.setAllCaps(false);
            } else if (s.equals("12:00 PM")) {
                s = res.getString(R.string.noon);
                lblTime.setAllCaps(false);
            } else {
                lblTime.setAllCaps(true);
            }
            lblTime.setText(s);
        } catch (Exception e) {
        }
    }

    /**
     * Reverse of correctTimeToMidnightNoon for label text. The noon or midnight resource text, or
     * the literal "NOON"/"MIDNIGHT", becomes "12:00 PM" or "12:00 AM", and the result is always
     * uppercased. The parsers need this step because those words are not times.
     */
    String getTimeAsTwelveAMorPM(String time) {
        String start_time = time;

        if (start_time.equals(thisActivity.getResources().getString(R.string.midnight)) || (start_time.equals("MIDNIGHT"))) {
            start_time = "12:00 AM";
        } else if (start_time.equals(thisActivity.getResources().getString(R.string.noon)) || (start_time.equals("NOON"))) {
            start_time = "12:00 PM";
        }

        return start_time.toUpperCase();
    }

    /**
     * Sends the payload as a PUT form field with token and device ID headers and 15-second
     * timeouts, and handles the reply on the executor thread, feeding it to processFenlalinLEDJson
     * before checking status. On "ok" it clears the flag, shows a confirmation, patches the cache
     * row and closes the progress. Any other status closes the progress and shows the server
     * message while attached. A non-JSON reply or a network failure closes the progress and shows
     * the timed-out alert. The ip given to the constructor is only stored.
     */
    class SetLEDTimeTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";
        String ip = "";
        boolean cancelTask = false;

        SetLEDTimeTask(String ip){
            this.ip = ip;
        }

        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                //get complete url for api
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.led_api);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);


                //Initialize Form data model to add with request
                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                lstParams.add(new FormDataModel("night_time_led_settings", night_time_led_settings.toString()));

                //Initialize Form data model to add with request
                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                //initialize okhttp3 helper
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                //helper execute with put request
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                    // Parsing before drawing means a non-JSON reply goes straight to the catch,
                    // and nothing is redrawn.
                    JSONObject jsonObj = new JSONObject(strResponse);
                    // Redraws the clock from the response. processFenlalinLEDJson ignores a
                    // response whose status is not "ok".
                    processFenlalinLEDJson(strResponse, false);

                    //Check status Json Available
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");

                        //Check message Json Available
                        if (jsonObj.has("message")) {
                            message = jsonObj.getString("message");
                        }
                        //check status by condition
                        if (status.equals("ok")) {
                            // Cleared only once the server accepts the save.
                            valueChanged = false;
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogHandler appdialog = new DialogHandler();
                                    appdialog.Confirm(thisActivity, "", "Fenlalin LED settings saved", thisActivity.getResources().getString(R.string.ok), "", aproc(), aproc());
                                    // Runs on the UI thread after the label updates posted by
                                    // processFenlalinLEDJson above, so the cached times come from
                                    // labels already refreshed from the PUT response.
                                    SaveLEDDetailsWithOfflineTask(strResponse);
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                        } else {
                            if (isAdded()) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //hide progress dialog
                                        MessageProgress.endLoading(thisActivity);
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }
                                });
                            }
                        }
                    } else {
                        if (isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, "Status not found");
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (isAdded()) {
                    //api server not working / http failure case
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }

    /**
     * Fetches the stored setting with a GET, 20-second timeouts and extra app_version and
     * device_type headers. An "ok" reply is drawn and stored raw in tbl_OfflineCache under the
     * endpoint URL, which is what LongOperation reads next time. Other replies either open the
     * activity's offline screen for "device not reachable", show the message, or, for
     * custom_error_code 106, leave this screen without asking.
     */
    class GetLEDTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                //get complete url for api
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.led_api);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);


                //Initialize Form data model to add with request
                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();

                //Initialize Form data model to add with request
                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                lstHeaders.add(new FormDataModel("device_type", "android"));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                //initialize okhttp3 helper
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");

                //helper execute with get request
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                    JSONObject jsonObj = new JSONObject(strResponse);
                    // Drawing happens before the status checks; processFenlalinLEDJson changes
                    // nothing for a reply whose status is not "ok".
                    processFenlalinLEDJson(strResponse, false);

                    //Check status Json Available
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");

                        //Check message Json Available
                        if (jsonObj.has("message")) {
                            message = jsonObj.getString("message");
                        }
                        //check status by condition
                        if (status.equals("ok")) {

                            //Insert data into offline table
                            //Initialize Content Values
                            ContentValues values = new ContentValues();
                            values.put("unique_id", complete_url);
                            values.put("data", strResponse);
                            values.put("insert_time", String.valueOf(System.currentTimeMillis()));

                            try {
                                //Open write transaction with database
                                dbConnect.getWritableDatabase().beginTransaction();

                                //Insert data into offline cache table
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                                //Notify success transaction with database
                                dbConnect.getWritableDatabase().setTransactionSuccessful();

                                //Close transaction with database
                                dbConnect.getWritableDatabase().endTransaction();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (!jsonObj.has("custom_error_code")) {
                                if (isAdded()) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (message.equals("device not reachable")) {
                                                ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                            } else {
                                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                            }
                                        }
                                    });
                                }
                            } else if (jsonObj.has("custom_error_code")) {
                                // A custom_error_code that is not a number throws and leads to the
                                // timed-out alert; codes other than 106 get no response at all.
                                if (Integer.parseInt(jsonObj.getString("custom_error_code")) == 106) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            valueChanged = false;
                                            frmBackArrow.performClick();
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        if (isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, "Static ip page data fetch failed. Please try again");
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (isAdded()) {
                    //api server not working / http failure case
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }

    /**
     * Runnable form of the cache read in LongOperation: it draws the cached response when a row
     * exists and otherwise shows the loading label. Errors show a toast rather than an alert.
     */
    class GetLEDOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                //get complete url for api
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.led_api);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                //read cached response from the offline table
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});

                //end the transaction
                if (cancelTask) {
                    // With cancelTask set, the transaction ends without being marked successful
                    // and the query result is not used.
                    dbConnect.getWritableDatabase().endTransaction();
                } else {
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();

                    if (c.getCount() > 0) {
                        c.moveToNext();
                        c.getString(c.getColumnIndex("insert_time"));
                        strResponse = c.getString(c.getColumnIndex("data"));

                        //Processing response
                        processFenlalinLEDJson(strResponse, true);
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblLEDLoading.setVisibility(View.VISIBLE);
                                rytLEDDetails.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (isAdded()) {
                    //api server not working / http failure case
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }
}
