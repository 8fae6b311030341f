/*
 * Shows a full-screen modal dialog with a circular range slider for picking a start and end time,
 * seeded from a Bundle and reporting the result by broadcast. showClock builds the dialog on the
 * UI thread, then init queues getArgs and then uiInit. getArgs parses the incoming times into the
 * labels and slider counters and calls setUpClock, which places both thumbs and fills the duration
 * label from getDiff. Slider moves and Save read the same labels, so label text is the shared
 * source of truth. All state sits in static fields reused by every call, so showClock must run
 * before anything else and only the latest dialog is tracked.
 */
package com.fenlalin.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlalin.R;
import com.fenlalin.ui.Slider.CircularSliderRange;
import com.fenlalin.ui.Slider.ThumbEvent;
import com.fenlalin.utils.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClockWidget {

    /**
     * Activity from the latest showClock call; every UI-thread post, resource lookup and broadcast
     * in this class goes through it.
     */
    static Activity thisActivity;
    static View v;

    static TextView lblClockTimeHeader;

    static TextView lblRightTime;
    static TextView lblLeftTime;
    static TextView lblTimeHour;
    static TextView lblStartTime;
    static TextView lblEndTime;
    static TextView lblStartTimeName;
    static TextView lblEndTimeName;
    static TextView lblCancel;
    static TextView lblSave;
    /**
     * Holds only the most recently built dialog; closeClock dismisses whatever this field refers
     * to at that moment.
     */
    static Dialog dialog;
    static CircularSliderRange csrTime;

    /**
     * Angles set by getArgs from the incoming times, falling back to 210 and 30 when the time
     * string is empty.
     */
    static double timeStartPos = 270.0;
    static double timeEndPos = 270.0;
    /**
     * Incoming times after midnight/noon mapping and with any " AM"/" PM" suffix split off; the
     * labels keep the full text.
     */
    static String start_time = "0";
    static String end_time = "0";
    /**
     * Caller tag copied from the args and sent back unchanged on Save; setUpClock also uses it to
     * choose the labels and thumb images.
     */
    static String from = "";
    /**
     * Texts shown in lblLeftTime and lblRightTime, replaced when the args carry "left_clock" or
     * "right_clock".
     */
    static String left_clock = "PM";
    static String right_clock = "PM";

    /**
     * The dialog is created inside the posted Runnable. runOnUiThread runs it at once only when
     * already on the UI thread, so from another thread the returned value may be the previous
     * dialog or null.
     */
    public static Dialog showClock(Activity mActivity, Bundle args) {
        thisActivity = mActivity;

        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new Dialog(thisActivity, R.style.NoPaddingDialogue);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Taps outside the dialog do not dismiss it; the back key is handled by the
                // listener below instead.
                dialog.setCancelable(false);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
                    dialog.getWindow().setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
                }
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Utilities.getColor(thisActivity, R.color.black_trans1)));

                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                // MATCH_PARENT in both directions with the translucent background lets the dialog
                // cover the whole screen.
                wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                wmlp.gravity = Gravity.CENTER;

                v = LayoutInflater.from(thisActivity).inflate(R.layout.fragment_clock_dialogue, null);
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
                dialog.setContentView(v);

                // Returns true for every key, so the dialog consumes all key events. Back fires on
                // both down and up, but the isShowing check in closeClock makes the second call do
                // nothing.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            closeClock(thisActivity);
                        }
                        return true;
                    }
                });

                // init runs only after show, so the inflated views are attached before the args
                // and listeners are applied.
                if (dialog != null && !thisActivity.isDestroyed()) {
                    dialog.show();
                    ClockWidget.init(v, args);
                }
            }
        });

        return dialog;
    }

    /**
     * Posts the dismissal to the UI thread. It is a no-op when no dialog exists or it is already
     * hidden, and exceptions from dismiss are only printed.
     */
    public static void closeClock(Activity thisActivity) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The single-thread executor runs the two tasks in submission order, so getArgs is posted to
     * the UI queue before uiInit and the labels are filled before listeners attach. shutdown still
     * lets both queued tasks finish.
     */
    static void init(View v, Bundle args) {
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getArgs(args);
                    }
                });
            }
        });
        exe.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uiInit();
                    }
                });
            }
        });
        exe.shutdown();
    }

    static void uiInit() {
        lblSave.setOnClickListener(new OnClick());
        lblCancel.setOnClickListener(new OnClick());

        // Close the clock on back press
        v.setFocusableInTouchMode(true);
        // The view must hold focus to receive key events; this listener reacts only to
        // ACTION_DOWN, unlike the dialog-level one.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean return_value = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            closeClock(thisActivity);
                            return_value = true;
                            break;
                    }
                }
                return return_value;
            }
        });

        // Each move rewrites the label in 12-hour form and stores the raw angle as the label's tag
        // string. The duration is then recomputed by getDiff from both label texts.
        csrTime.setOnSliderRangeMovedListener(new CircularSliderRange.OnSliderRangeMovedListener() {
            public void onStartSliderMoved(int sliderPosition, double angle) {
                lblStartTime.setText(to12hoursFormat(calculateTimeFromAngle(angle)));
                lblStartTime.setTag("" + angle);
                lblTimeHour.setText(getDiff());

            }

            public void onEndSliderMoved(int sliderPosition, double angle) {
                lblEndTime.setText(to12hoursFormat(calculateTimeFromAngle(angle)));
                lblEndTime.setTag("" + angle);
                lblTimeHour.setText(getDiff());
            }

            public void onStartSliderEvent(ThumbEvent event) {
            }

            public void onEndSliderEvent(ThumbEvent event) {
            }
        });
    }

    /**
     * Each degree is two minutes, so 360 degrees span 12 hours. For example, 97.5 gives 195
     * minutes, which is "3:15", and 450 gives "15:00". Fractional minutes are truncated.
     */
    static String calculateTimeFromAngle(double angle) {
        int hours = (int) (angle * 2 / 60);
        int minutes = (int) ((angle * 2) % 60);
        return String.format("%d:%02d", hours, minutes);
    }
    /**
     * Uses the same two-minutes-per-degree rule on an arc length, so an arc of 120 degrees is
     * "4:00".
     */
    static String calculateTimeIntervalFromAngularLength(double arc_angular_length) {
        int hours = (int) (arc_angular_length * 2 / 60);
        int minutes = (int) ((arc_angular_length * 2) % 60);
        return String.format("%d:%02d", hours, minutes);
    }
    /**
     * Converts time to angle as total minutes divided by two, minus 90. "6:00 AM" gives 90 and
     * "3:00 PM" gives 900/2-90=360. Hours of 13 or 14 get 360 added, so "1:00 PM" becomes
     * 300+360=660. Negative results wrap up by 360.
     */
    static Double calculateAngleFromTime(String time) {
        String strTime = time;
        if (time.contains("AM") || time.contains("PM") || time.contains("am") || time.contains("pm"))
            time = time.split(" ")[0];
        double hours = Double.parseDouble(time.split(":")[0]);
        if (strTime.contains("PM") || time.contains("pm"))
            hours = hours + 12;
        double mins = Double.parseDouble(time.split(":")[1]);
        double angle = ((hours * 60) + mins) / 2;
        angle = angle - 90;
        if (hours >= 13 && hours <= 14)
            angle = 360 + angle;
        if (angle < 0)
            angle = angle + 360;

        return angle;

    }

    static void setUpClock() {
        // The "from" tag decides the wording. Any value other than the bed-time tag also swaps in
        // the homework thumb images.
        if (from.equals("UserSettingsFragment.vwBedTimeDisabler")) {
            lblStartTimeName.setText("BedTime");
            lblEndTimeName.setText("Wake");
            lblClockTimeHeader.setText("Bed time");
        } else {
            csrTime.setStartThumbImage(thisActivity.getResources().getDrawable(R.drawable.time_start_homework));
            csrTime.setEndThumbImage(thisActivity.getResources().getDrawable(R.drawable.time_end_homework));
            lblStartTimeName.setText("Start");
            lblEndTimeName.setText("End");
            lblClockTimeHeader.setText("Home work time");
        }
        try {
            // Labels are uppercased and written back, so later parsing in getDiff and the Save
            // broadcast see "AM"/"PM".
            String startTime = lblStartTime.getText().toString().toUpperCase();
            String endTime = lblEndTime.getText().toString().toUpperCase();

            lblStartTime.setText("" + startTime);
            lblEndTime.setText("" + endTime);
            double angleStart = calculateAngleFromTime(startTime);
            Utilities.logI("Angleangle Start : " + angleStart);
            // A computed angle of exactly 360, as from "3:00 PM", is handed to the slider as 361.
            // The same adjusted value goes into the label tag.
            if (angleStart == 360) {
                angleStart = 361;
            }
            csrTime.setStartAngle(angleStart);
            double angleEnd = calculateAngleFromTime(endTime);
            Utilities.logI("Angleangle End " + angleEnd);
            if (angleEnd == 360) {
                angleEnd = 361;
            }
            csrTime.setEndAngle(angleEnd);
            lblStartTime.setTag("" + angleStart);
            lblEndTime.setTag("" + angleEnd);
            final String time_interval = getDiff();

            // post defers the label update until the slider's message queue reaches it. The text
            // is therefore set once immediately below and again later, with dashes removed.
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
            // Any parse failure above leaves the thumbs and labels as they were and is only
            // logged.
            Utilities.logErrors("Clockwidget setUpClock : " + e.getLocalizedMessage());
        }
    }

    /**
     * Does nothing, not even setUpClock, when args is null. An exception on one key skips the
     * remaining keys, but setUpClock still runs.
     */
    static void getArgs(Bundle args) {
        if (args != null) {
            try {
                if (args.containsKey("from")) {
                    from = args.getString("from");
                }
                if (args.containsKey("right_clock")) {
                    right_clock = args.getString("right_clock");
                    lblRightTime.setText(right_clock);
                }
                if (args.containsKey("left_clock")) {
                    left_clock = args.getString("left_clock");
                    lblLeftTime.setText(left_clock);
                }
                if (args.containsKey("start_time")) {
                    start_time = args.getString("start_time");
                    // Both the localized midnight/noon resource strings and the literal
                    // "MIDNIGHT"/"NOON" become clock times; for end_time only the resource strings
                    // are mapped.
                    if (start_time.equals(thisActivity.getResources().getString(R.string.midnight)) || start_time.equals("MIDNIGHT")) {
                        start_time = "12:00 AM";
                    } else if (start_time.equals(thisActivity.getResources().getString(R.string.noon)) || start_time.equals("NOON")) {
                        start_time = "12:00 PM";
                    }

                    lblStartTime.setText(start_time);
                    if (start_time.contains("PM") || start_time.contains("AM")) {
                        start_time = start_time.split(" ")[0];
                    }

                    // The label still carries the suffix, so "PM" sets the slider's start counters
                    // to 360 and anything else sets them to 0.
                    if (lblStartTime.getText().toString().contains("PM")) {
                        csrTime.setStartCount(360);
                        csrTime.setinitStartCount(360);

                    } else {
                        csrTime.setStartCount(0);
                        csrTime.setinitStartCount(0);
                    }
                    // The suffix was stripped above, so calculateAngleFromTime adds no 12 here:
                    // "3:00 PM" yields 3*60/2-90=0.
                    if (!start_time.equals("")) {
                        timeStartPos = calculateAngleFromTime(start_time);
                    } else {
                        timeStartPos = 210;
                    }
                }
                if (args.containsKey("end_time")) {
                    end_time = args.getString("end_time");

                    if (end_time.equals(thisActivity.getResources().getString(R.string.midnight))) {
                        end_time = "12:00 AM";

                    } else if (end_time.equals(thisActivity.getResources().getString(R.string.noon))) {
                        end_time = "12:00 PM";

                    }
                    lblEndTime.setText(end_time);
                    if (end_time.contains("PM") || end_time.contains("AM")) {
                        end_time = end_time.split(" ")[0];
                    }

                    // Mirrors the start handling: a "PM" end label sets the end counters to 360,
                    // otherwise 0.
                    if (lblEndTime.getText().toString().contains("PM")) {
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
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("ClockWidget getArgs : "+e.getLocalizedMessage());
            }

            setUpClock();
        }
    }

    /**
     * Converts "H:mm" to "hh:mm aa" in the US locale, so "13:05" becomes "01:05 PM".
     * Unparsable input comes back unchanged. Dots are removed, so a form like "p.m." becomes "pm".
     */
    static String to12hoursFormat(String time) {
        try {
            final SimpleDateFormat formatter = new SimpleDateFormat("H:mm");
            Date dateObj = formatter.parse(time);
            time = new SimpleDateFormat("hh:mm aa", Locale.US).format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
            Utilities.logErrors("ClockWidget to12hoursFormat : "+e.getLocalizedMessage());
        }
        return time.replace(".", "");
    }

    /**
     * First parses "hh:mm aa" with the default locale, so "03:15 PM" becomes "15:15". If that
     * fails, the manual path adds 12 for "PM", so "12:30 PM" gives "24:30". If both fail, the
     * input comes back unchanged.
     */
    static String to24hoursFormat(String time) {
        try {
            SimpleDateFormat date12Format = new SimpleDateFormat("hh:mm aa");
            Date dateObj = date12Format.parse(time);
            time = new SimpleDateFormat("H:mm").format(dateObj);
        } catch (final ParseException e) {
            try {
                String strTime = time;
                if (time.contains("AM") || time.contains("PM") || time.contains("am") || time.contains("pm"))
                    time = time.split(" ")[0];
                int hours = Integer.parseInt(time.split(":")[0]);
                if (strTime.contains("PM"))
                    hours = hours + 12;
                try {
                    // Strips markers and dots, so the minutes come from the original text, e.g.
                    // "3:15 p.m." gives "15".
                    strTime = strTime.replace("AM", "").replace("PM", "").replace("am", "").replace("pm", "").replace(".", "").trim();
                } catch (Exception ex) {
                }
                String mins = strTime.split(":")[1];
                time = hours + ":" + mins;
            } catch (Exception j) {

            }

        }
        return time;
    }

    /**
     * Drops only the first '0' and only when the text starts with it, so "09:05" becomes "9:05".
     * An empty string throws StringIndexOutOfBoundsException.
     */
    static String trimZeroOnStarting(String time) {
        if (time.charAt(0) == '0') {
            return time.replaceFirst("0", "");
        }
        return time;
    }

    /**
     * Duration from the start label to the end label, wrapping past midnight, formatted as "HH:MM
     * Hrs". Equal times mean a full day and give "24:00 Hrs".
     */
    static String getDiff() {
        String timeDiff = "";
        String hourDiffText = "Hrs";
        try {
            String startTime = to24hoursFormat(lblStartTime.getText().toString().toUpperCase());
            String endTime = to24hoursFormat(lblEndTime.getText().toString().toUpperCase());

            if (startTime.equals(endTime)) {
                timeDiff = "24:00 Hrs";
            }
            else
            {
                try {
                    startTime = startTime.replace("AM", "").replace("PM", "").replace("am", "").replace("pm", "").replace(".", "").trim();
                } catch (Exception ex) {
                }
                try {
                    endTime = endTime.replace("AM", "").replace("PM", "").replace("am", "").replace("pm", "").replace(".", "").trim();
                } catch (Exception ex) {
                }
                int hourDiff = 0;
                int minDiff = 0;
                int startHour = Integer.parseInt(startTime.split(":")[0]);
                int startMinute = Integer.parseInt(startTime.split(":")[1]);
                int endtHour = Integer.parseInt(endTime.split(":")[0]);
                int endMinute = Integer.parseInt(endTime.split(":")[1]);
                // Hours are split on the 12 boundary. For "10:30 PM" to "06:15 AM" (22 and 6), the
                // last branch gives (24-22)+6=8. For "09:00 AM" to "05:30 PM" (9 and 17), the
                // third branch gives 15-7=8.
                if (startHour <= 12 && endtHour <= 12) {
                    hourDiff = endtHour - startHour;
                } else if (startHour >= 12 && endtHour >= 12) {
                    hourDiff = endtHour - startHour;
                } else if (startHour <= 12 && endtHour >= 12) {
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

                // Zero or negative hour spans wrap by a day, so 9:00 to 9:30 first gives 0+24=24,
                // which becomes 0 further down.
                if (hourDiff <= 0) {
                    hourDiff = hourDiff + 24;
                }

                if (startMinute == 0 && endMinute > 0) {
                    minDiff = endMinute;
                }

                if (endMinute == 0 && startMinute > 0) {
                    minDiff = 60 - startMinute;
                }

                // When the start minute is larger, the span borrows an hour. 22:30 to 6:15 gives
                // minDiff 60-15-30=15, then 60-15=45, and 8 hours become 7, so the result is
                // "07:45 Hrs".
                if (startMinute > 0 && endMinute > 0) {
                    if (startMinute > endMinute) {
                        minDiff = 60 - endMinute - (60 - startMinute);
                        minDiff = 60 - minDiff;

                        hourDiff--;
                    } else {
                        minDiff = 60 - startMinute - (60 - endMinute);
                    }
                }



                if (endMinute == 0 && startMinute == 0) {
                    minDiff = 0;
                }

                // An end on the hour with leftover minutes borrows an hour: 9:45 to 11:00 gives 2
                // hours and 15 minutes, reduced to "01:15 Hrs".
                if (endMinute == 0 && minDiff > 0) {
                    hourDiff--;
                }

                // A span of 24 hours here only arises from equal hours with a later end minute, so
                // it is shown as under an hour, e.g. "00:30 Hrs".
                if (hourDiff == 24) {
                    hourDiff = 0;
                }
                if (hourDiff < 10 && minDiff < 10) {
                    timeDiff = "0" + hourDiff + ":0" + minDiff + " " + hourDiffText;
                } else if (hourDiff < 10) {
                    timeDiff = "0" + hourDiff + ":" + minDiff + " " + hourDiffText;
                } else if (minDiff < 10) {
                    timeDiff = hourDiff + ":0" + minDiff + " " + hourDiffText;
                } else {
                    timeDiff = hourDiff + ":" + minDiff + " " + hourDiffText;
                }
            }
        } catch (Exception e) {
            // The fallback subtracts parsed epoch times, reversing the order when the start is PM.
            // It converts milliseconds to days, hours and minutes and makes the hours positive.
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
                Date date1 = simpleDateFormat.parse(lblStartTime.getText().toString());
                Date date2 = simpleDateFormat.parse(lblEndTime.getText().toString());
                long difference = date2.getTime() - date1.getTime();
                if (lblStartTime.getText().toString().contains("PM")) {

                    difference = date1.getTime() - date2.getTime();
                }
                int days = (int) (difference / (1000 * 60 * 60 * 24));
                int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                if(hours < 0){
                    hours  = -hours;
                }
                timeDiff = hours + ":" + min + " " + hourDiffText;
            } catch (Exception j) {
                e.printStackTrace();
                Utilities.logErrors("ClockWidget getDiff ======= Hours err  :: "+j.getLocalizedMessage());
            }
        }

        // Removing every '-' turns any negative part from either path into a positive-looking
        // value.
        return timeDiff.replace("-", "");
    }

    /**
     * One listener class serves both buttons and dispatches on view id; other ids are ignored.
     */
    static class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lblSave:
                    Utilities.hideSoftKeyboard(thisActivity);
                    Bundle args = new Bundle();
                    // Save sends the uppercased label texts, not the start_time/end_time fields,
                    // so the receiver gets the full "hh:mm AM" form.
                    args.putString("from", from);
                    args.putString("start_time", lblStartTime.getText().toString().toUpperCase());
                    args.putString("end_time", lblEndTime.getText().toString().toUpperCase());

                    // Any receiver registered for the "clockListener" action gets the result. The
                    // dialog closes right after sending, and Cancel closes without broadcasting.
                    Intent intent = new Intent("clockListener");
                    intent.putExtras(args);
                    thisActivity.sendBroadcast(intent);

                    closeClock(thisActivity);
                    break;
                case R.id.lblCancel:
                    closeClock(thisActivity);
                    break;
            }
        }
    }
}
