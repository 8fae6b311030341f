package com.fenlalin.fragments.users_detail;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.fenlalin.R;
import com.fenlalin.ui.Slider.CircularSliderRange;
import com.fenlalin.utils.Utilities;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Settings screen for one user. Each switch keeps its drawable, its view tag ("selected" or
 * "not_selected") and a matching field in step, so all three must be changed together.
 */
public class UserSettingsFragment extends Fragment {
    Activity thisActivity;
    Resources res;
    @BindView(R.id.csrBedTime)
    CircularSliderRange csrBedTime;
    @BindView(R.id.lblBedTimeHour)
    TextView lblBedTimeHour;
    @BindView(R.id.vwBedTimeDisabler)
    View vwBedTimeDisabler;
    /**
     * Both angles start at 270, the same angle the clock is reset to when bedtime is switched off,
     * so start and end sit on one point.
     */
    double bedTimeStartPos = 270, bedTimeEndPos = 270;
    @BindView(R.id.imgSafeYoutubeSwitch)
    ImageView imgSafeYoutubeSwitch;
    @BindView(R.id.imgHomeWorkSwitch)
    ImageView imgHomeWorkSwitch;
    @BindView(R.id.imgAllowVpnSwitch)
    ImageView imgAllowVpnSwitch;
    @BindView(R.id.imgStoreBrowsingHistorySwitch)
    ImageView imgStoreBrowsingHistorySwitch;
    @BindView(R.id.imgBedTimeSwitch)
    ImageView imgBedTimeSwitch;
    @BindView(R.id.imgAllowTorBrowserSwitch)
    ImageView imgAllowTorBrowserSwitch;
    @BindView(R.id.lblBedTimeMonday)
    TextView lblBedTimeMonday;
    @BindView(R.id.lblBedTimeTuesday)
    TextView lblBedTimeTuesday;
    @BindView(R.id.lblBedTimeWednesday)
    TextView lblBedTimeWednesday;
    @BindView(R.id.lblBedTimeThursday)
    TextView lblBedTimeThursday;
    @BindView(R.id.lblBedTimeFriday)
    TextView lblBedTimeFriday;
    @BindView(R.id.lblBedTimeSaturday)
    TextView lblBedTimeSaturday;
    @BindView(R.id.lblBedTimeSunday)
    TextView lblBedTimeSunday;
    @BindView(R.id.lblHomeWorkMonday)
    TextView lblHomeWorkMonday;
    @BindView(R.id.lblHomeWorkTuesday)
    TextView lblHomeWorkTuesday;
    @BindView(R.id.lblHomeWorkWednesday)
    TextView lblHomeWorkWednesday;
    @BindView(R.id.lblHomeWorkThursday)
    TextView lblHomeWorkThursday;
    @BindView(R.id.lblHomeWorkFriday)
    TextView lblHomeWorkFriday;
    @BindView(R.id.lblHomeWorkSaturday)
    TextView lblHomeWorkSaturday;
    @BindView(R.id.lblHomeWorkSunday)
    TextView lblHomeWorkSunday;
    @BindView(R.id.lnrBedtimeStartTimer)
    LinearLayout lnrBedtimeStartTimer;
    @BindView(R.id.lblBedtimeStartTimer)
    TextView lblBedtimeStartTimer;
    @BindView(R.id.lnrBedtimeEndTimer)
    LinearLayout lnrBedtimeEndTimer;
    @BindView(R.id.lblBedtimeEndTimer)
    TextView lblBedtimeEndTimer;
    /**
     * Read only when bedtime is switched off. A true flag lets the age-group default replace that
     * time.
     */
    boolean isBedTimeStartEmpty = false, isBedTimeEndEmpty = false;
    @BindView(R.id.flBedTimeTimes)
    FrameLayout flBedTimeTimes;
    @BindView(R.id.lnrHomeworkTimeStartTimer)
    LinearLayout lnrHomeworkTimeStartTimer;
    @BindView(R.id.lblHomeworkTimeStartTimer)
    TextView lblHomeworkTimeStartTimer;
    @BindView(R.id.lnrHomeworkTimeEndTimer)
    LinearLayout lnrHomeworkTimeEndTimer;
    @BindView(R.id.lblHomeworkTimeEndTimer)
    TextView lblHomeworkTimeEndTimer;
    @BindView(R.id.flHomeworkTimes)
    FrameLayout flHomeworkTimes;
    /**
     * These settings are held as the strings "true" and "false", not booleans. Only the switchOn
     * methods below change them.
     */
    String enable_browsing_history = "true";
    String allow_tor_browser = "true";
    String is_vpn_allowed = "true";
    boolean bedtime_enable = false, homeworktime_enable = false;
    List<String> lstBedtimeEnabledDays = new ArrayList<>();
    List<String> lstHomeworkTimeEnabledDays = new ArrayList<>();
    /**
     * Compared with "UsersFragment.imgAddUser" to pick the new-user path, which shows default
     * times on the labels.
     */
    String from = "";

    /**
     * Dims the switch to half opacity and blocks taps. Its on/off image and value are left as they
     * are.
     */
    void enableSafeYouTubeSwitch(boolean show) {
        if (!show) {
            imgSafeYoutubeSwitch.setAlpha(0.5f);
            imgSafeYoutubeSwitch.setClickable(false);
        } else {
            imgSafeYoutubeSwitch.setAlpha(1.0f);
            imgSafeYoutubeSwitch.setClickable(true);
        }
    }

    void enableHomeworkTimeSwitch(boolean show) {
        if (!show) {
            imgHomeWorkSwitch.setAlpha(0.5f);
            imgHomeWorkSwitch.setClickable(false);
        } else {
            imgHomeWorkSwitch.setAlpha(1.0f);
            imgHomeWorkSwitch.setClickable(true);
        }
    }


    void enableAllowVPNSwitch(boolean show) {
        if (!show) {
            imgAllowVpnSwitch.setAlpha(0.5f);
            imgAllowVpnSwitch.setClickable(false);
        } else {
            imgAllowVpnSwitch.setAlpha(1.0f);
            imgAllowVpnSwitch.setClickable(true);
        }
    }

    void enableBrowsingHistorySwitch(boolean show) {
        if (!show) {
            imgStoreBrowsingHistorySwitch.setAlpha(0.5f);
            imgStoreBrowsingHistorySwitch.setClickable(false);
        } else {
            imgStoreBrowsingHistorySwitch.setAlpha(1.0f);
            imgStoreBrowsingHistorySwitch.setClickable(true);
        }
    }

    void enableBedTimeSwitch(boolean show) {
        if (!show) {
            imgBedTimeSwitch.setAlpha(0.5f);
            imgBedTimeSwitch.setClickable(false);
        } else {
            imgBedTimeSwitch.setAlpha(1.0f);
            imgBedTimeSwitch.setClickable(true);
        }
    }

    /**
     * Updates image, tag and enable_browsing_history together; the other switchOn methods follow
     * the same pattern.
     */
    void switchOnStoreBrowsingHistory(boolean show) {
        if (show) {
            imgStoreBrowsingHistorySwitch.setImageResource(R.drawable.on);
            imgStoreBrowsingHistorySwitch.setTag("selected");
            enable_browsing_history = "true";
        } else {
            imgStoreBrowsingHistorySwitch.setImageResource(R.drawable.off);
            imgStoreBrowsingHistorySwitch.setTag("not_selected");
            enable_browsing_history = "false";
        }
    }

    void switchOnAllowTorBrowser(boolean show) {
        if (show) {
            imgAllowTorBrowserSwitch.setImageResource(R.drawable.on);
            imgAllowTorBrowserSwitch.setTag("selected");
            allow_tor_browser = "true";
        } else {
            imgAllowTorBrowserSwitch.setImageResource(R.drawable.off);
            imgAllowTorBrowserSwitch.setTag("not_selected");
            allow_tor_browser = "false";
        }
    }

    void switchOnAllowVpn(boolean show) {
        if (show) {
            imgAllowVpnSwitch.setImageResource(R.drawable.on);
            imgAllowVpnSwitch.setTag("selected");
            is_vpn_allowed = "true";
        } else {
            imgAllowVpnSwitch.setImageResource(R.drawable.off);
            imgAllowVpnSwitch.setTag("not_selected");
            is_vpn_allowed = "false";
        }
    }

    /**
     * Order matters: days and clock are drawn before the day row is made visible and the flag is
     * set.
     */
    void switchOnBedTime(boolean show) {
        if (show) {
            imgBedTimeSwitch.setImageResource(R.drawable.on);
            imgBedTimeSwitch.setTag("selected");
            setUpBedTimeDays(lstBedtimeEnabledDays);
            setUpBedTimeClock(true);

            setBedTimeDaysEnabled(true);
            bedtime_enable = true;
        } else {
            imgBedTimeSwitch.setImageResource(R.drawable.off);
            imgBedTimeSwitch.setTag("not_selected");
            // A fresh empty list shows no day as selected. lstBedtimeEnabledDays is not passed
            // here, so the stored days are still there when bedtime is switched back on.
            setUpBedTimeDays(new ArrayList<String>());
            setUpBedTimeClock(false);
            setBedTimeDaysEnabled(false);
            bedtime_enable = false;
        }
    }

    void switchOnHomeworkTime(boolean show) {
        if (show) {
            imgHomeWorkSwitch.setImageResource(R.drawable.on);
            imgHomeWorkSwitch.setTag("selected");
            setUpHomeWorkTimeDays(lstHomeworkTimeEnabledDays);
            setUpHomeworkTimeClock(true);
            setHomeworkTimeDaysEnabled(true);
            homeworktime_enable = true;
        } else {
            imgHomeWorkSwitch.setImageResource(R.drawable.off);
            imgHomeWorkSwitch.setTag("not_selected");
            setUpHomeWorkTimeDays(new ArrayList<String>());
            setUpHomeworkTimeClock(false);
            setHomeworkTimeDaysEnabled(false);
            homeworktime_enable = false;
        }
    }


    @BindView(R.id.llBedTimeDays)
    LinearLayout llBedTimeDays;

    /**
     * GONE rather than INVISIBLE, so the day row and time frame take no space while bedtime is
     * off.
     */
    void setBedTimeDaysEnabled(boolean show) {
        if (show) {
            llBedTimeDays.setVisibility(View.VISIBLE);
            flBedTimeTimes.setVisibility(View.VISIBLE);
            lblBedTimeMonday.setClickable(true);
            lblBedTimeTuesday.setClickable(true);
            lblBedTimeWednesday.setClickable(true);
            lblBedTimeThursday.setClickable(true);
            lblBedTimeFriday.setClickable(true);
            lblBedTimeSaturday.setClickable(true);
            lblBedTimeSunday.setClickable(true);
        } else {
            llBedTimeDays.setVisibility(View.GONE);
            flBedTimeTimes.setVisibility(View.GONE);
            lblBedTimeMonday.setClickable(false);
            lblBedTimeTuesday.setClickable(false);
            lblBedTimeWednesday.setClickable(false);
            lblBedTimeThursday.setClickable(false);
            lblBedTimeFriday.setClickable(false);
            lblBedTimeSaturday.setClickable(false);
            lblBedTimeSunday.setClickable(false);
        }
    }

    @BindView(R.id.llHomeworkDays)
    LinearLayout llHomeworkDays;

    void setHomeworkTimeDaysEnabled(boolean show) {
        if (show) {
            llHomeworkDays.setVisibility(View.VISIBLE);
            flHomeworkTimes.setVisibility(View.VISIBLE);
            lblHomeWorkMonday.setClickable(true);
            lblHomeWorkTuesday.setClickable(true);
            lblHomeWorkWednesday.setClickable(true);
            lblHomeWorkThursday.setClickable(true);
            lblHomeWorkFriday.setClickable(true);
            lblHomeWorkSaturday.setClickable(true);
            lblHomeWorkSunday.setClickable(true);
        } else {
            llHomeworkDays.setVisibility(View.GONE);
            flHomeworkTimes.setVisibility(View.GONE);
            lblHomeWorkMonday.setClickable(false);
            lblHomeWorkTuesday.setClickable(false);
            lblHomeWorkWednesday.setClickable(false);
            lblHomeWorkThursday.setClickable(false);
            lblHomeWorkFriday.setClickable(false);
            lblHomeWorkSaturday.setClickable(false);
            lblHomeWorkSunday.setClickable(false);
        }
    }

    /**
     * "0" means no time has been set yet; the new-user path checks that both are still "0".
     */
    String bedtime_start_time = "0";
    String bedtime_end_time = "0";

    /**
     * On: shows the stored times, enables the controls and restores the saved arc angles. Off:
     * fills empty times with age-group defaults, greys the controls and collapses the arc to 270.
     */
    void setUpBedTimeClock(boolean show) {

        if (show) {
            correctBedtimeTo24Hours(bedtime_start_time, bedtime_end_time);
            enableBedTime(true);

            csrBedTime.setStartAngle(bedTimeStartPos);
            csrBedTime.setEndAngle(bedTimeEndPos);
            csrBedTime.invalidate();
        } else {
            // Age groups "T" and "E" default to 9:00 PM to 6:00 AM; every other group defaults to
            // 10:00 PM to 4:00 AM.
            if ((getSelectedAgeGroup().equals("T") || getSelectedAgeGroup().equals("E"))) {
                if (isBedTimeStartEmpty) {
                    bedtime_start_time = "9:00 PM";
                }

                if (isBedTimeEndEmpty) {
                    bedtime_end_time = "6:00 AM";
                }
            } else {
                if (isBedTimeStartEmpty) {
                    bedtime_start_time = "10:00 PM";
                }

                if (isBedTimeEndEmpty) {
                    bedtime_end_time = "4:00 AM";
                }
            }

            // In this branch the defaults go only into the fields. The labels change only on the
            // new-user path below.
            enableBedTime(false);

            csrBedTime.setStartAngle(270);
            csrBedTime.setEndAngle(270);
            csrBedTime.invalidate();
        }
        // For a new user with both times still "0", the labels get the age-group defaults. Only
        // the "T"/"E" branch reformats times that are already set.
        if (from.equals("UsersFragment.imgAddUser")) {
            if ((getSelectedAgeGroup().equals("T") || getSelectedAgeGroup().equals("E"))) {
                if (bedtime_start_time.equals("0") && bedtime_end_time.equals("0")) {
                    lblBedtimeStartTimer.setText("9:00 PM");
                    lblBedtimeEndTimer.setText("6:00 AM");
                } else {
                    correctBedtimeTo24Hours(bedtime_start_time, bedtime_end_time);
                }
            } else {
                if (bedtime_start_time.equals("0") && bedtime_end_time.equals("0")) {
                    lblBedtimeStartTimer.setText("10:00 PM");
                    lblBedtimeEndTimer.setText("4:00 AM");
                }
            }
        }

        vwBedTimeDisabler.setOnClickListener(new OnClick());
        // The hour label is worked out from the arc after its angles were set above, so it matches
        // the clock as drawn.
        lblBedTimeHour.setText(calculateTimeIntervalFromAngularLength(csrBedTime.getArcAngularLength()) + " Hrs");
    }

    /**
     * Despite the names, the parameters hold display times and nothing is converted to 24-hour
     * form. "12:00 AM" and "12:00 PM" become the midnight and noon strings, shown without all
     * caps; other times are shown in caps with one leading zero removed, e.g. "09:30 PM" becomes
     * "9:30 PM". Any exception, such as an empty string, is swallowed and the labels stay
     * unchanged.
     */
    void correctBedtimeTo24Hours(String startAngle, String endAngle) {
        String newStartTime, newEndTime;
        try {
            newStartTime = startAngle;
            newEndTime = endAngle;
            if (newStartTime.equals("12:00 AM")) {
                newStartTime = res.getString(R.string.midnight);
                lblBedtimeStartTimer.setAllCaps(false);
            } else if (newStartTime.equals("12:00 PM")) {
                newStartTime = res.getString(R.string.noon);
                lblBedtimeStartTimer.setAllCaps(false);
            } else {
                lblBedtimeStartTimer.setAllCaps(true);
            }
            if (newEndTime.equals("12:00 AM")) {
                newEndTime = res.getString(R.string.midnight);
                lblBedtimeEndTimer.setAllCaps(false);
            } else if (newEndTime.equals("12:00 PM")) {
                newEndTime = res.getString(R.string.noon);
                lblBedtimeEndTimer.setAllCaps(false);
            } else {
                lblBedtimeEndTimer.setAllCaps(true);
            }
            lblBedtimeStartTimer.setText(trimZeroOnStarting(newStartTime));
            lblBedtimeEndTimer.setText(trimZeroOnStarting(newEndTime));
        } catch (Exception e) {

        }

    }

    /**
     * Parses "H:mm" and gives "hh:mm aa" in the default locale, e.g. "21:05" becomes "09:05 PM".
     * If parsing fails, the input is returned unchanged. The leading zero that "hh" adds is
     * removed later by trimZeroOnStarting.
     */
    String to12hoursFormat(String time) {
        SimpleDateFormat sdf = null;
        Date dateObj = null;

        try {
            sdf = new SimpleDateFormat("H:mm");
            dateObj = sdf.parse(time);

            time = new SimpleDateFormat("hh:mm aa").format(dateObj);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * Same rules as correctBedtimeTo24Hours, applied to the homework labels.
     */
    void correctHomeworkTimeTo24Hours(String startAngle, String endAngle) {
        String newStartTime, newEndTime;
        try {
            newStartTime = startAngle;
            newEndTime = endAngle;
            if (newStartTime.equals("12:00 AM")) {
                newStartTime = res.getString(R.string.midnight);
                lblHomeworkTimeStartTimer.setAllCaps(false);
            } else if (newStartTime.equals("12:00 PM")) {
                newStartTime = res.getString(R.string.noon);
                lblHomeworkTimeStartTimer.setAllCaps(false);
            } else {
                lblHomeworkTimeStartTimer.setAllCaps(true);
            }
            if (newEndTime.equals("12:00 AM")) {
                newEndTime = res.getString(R.string.midnight);
                lblHomeworkTimeEndTimer.setAllCaps(false);
            } else if (newEndTime.equals("12:00 PM")) {
                newEndTime = res.getString(R.string.noon);
                lblHomeworkTimeEndTimer.setAllCaps(false);
            } else {
                lblHomeworkTimeEndTimer.setAllCaps(true);
            }

            lblHomeworkTimeStartTimer.setText(trimZeroOnStarting(newStartTime));
            lblHomeworkTimeEndTimer.setText(trimZeroOnStarting(newEndTime));
        } catch (Exception e) {

        }
    }

    /**
     * Removes one leading '0' only: "09:00 PM" becomes "9:00 PM" and "00:30" becomes "0:30". An
     * empty string throws StringIndexOutOfBoundsException.
     */
    String trimZeroOnStarting(String time) {
        if (time.charAt(0) == '0') {
            time = time.replaceFirst("0", "");
        }
        return time;
    }

    /**
     * The enabled state lives in the view tags ("enabled" or "disabled") on the disabler view and
     * on both timer rows and labels. Colour shows it: orange when enabled, grey when disabled.
     */
    void enableBedTime(boolean enable) {
        if (enable) {
            vwBedTimeDisabler.setTag("enabled");
            lnrBedtimeStartTimer.setTag("enabled");
            lblBedtimeStartTimer.setTag("enabled");
            lnrBedtimeEndTimer.setTag("enabled");
            lblBedtimeEndTimer.setTag("enabled");
            lblBedtimeStartTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lblBedtimeEndTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
        } else {
            vwBedTimeDisabler.setTag("disabled");
            lnrBedtimeStartTimer.setTag("disabled");
            lblBedtimeStartTimer.setTag("disabled");
            lnrBedtimeEndTimer.setTag("disabled");
            lblBedtimeEndTimer.setTag("disabled");
            lblBedtimeStartTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_grey));
            lblBedtimeEndTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_grey));
        }
    }

    void enableHomeworkTime(boolean enable) {
        if (enable) {
            vwHomeworkTimeDisabler.setTag("enabled");
            lnrHomeworkTimeStartTimer.setTag("enabled");
            lblHomeworkTimeStartTimer.setTag("enabled");
            lnrHomeworkTimeEndTimer.setTag("enabled");
            lblHomeworkTimeEndTimer.setTag("enabled");
            lblHomeworkTimeStartTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lblHomeworkTimeEndTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
        } else {
            vwHomeworkTimeDisabler.setTag("disabled");
            lnrHomeworkTimeStartTimer.setTag("disabled");
            lblHomeworkTimeStartTimer.setTag("disabled");
            lnrHomeworkTimeEndTimer.setTag("disabled");
            lblHomeworkTimeEndTimer.setTag("disabled");
            lblHomeworkTimeStartTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_grey));
            lblHomeworkTimeEndTimer.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_grey));
        }
    }


    /**
     * Homework defaults are 7:00 PM to 8:00 PM for every age group. This method also shows or
     * hides the day row itself.
     */
    void setUpHomeworkTimeClock(boolean show) {
        if (show) {
            correctHomeworkTimeTo24Hours(homeworktime_start_time, homeworktime_end_time);
            enableHomeworkTime(true);
            setHomeworkTimeDaysEnabled(true);
            csrHomeWorkTime.setStartAngle(homeworkTimeStartPos);
            csrHomeWorkTime.setEndAngle(homeworkTimeEndPos);
            csrHomeWorkTime.invalidate();
        } else {
            if (isHomeWorkTimeStartEmpty) {
                homeworktime_start_time = "7:00 PM";
            }

            if (isHomeWorkTimeEndEmpty) {
                homeworktime_end_time = "8:00 PM";
            }
            enableHomeworkTime(false);
            setHomeworkTimeDaysEnabled(false);
            csrHomeWorkTime.setStartAngle(270);
            csrHomeWorkTime.setEndAngle(270);
            csrHomeWorkTime.invalidate();
        }

        // For a new user with both times still "0", the labels show the defaults; any other value
        // is reformatted for display.
        if (from.equals("UsersFragment.imgAddUser")) {
            if (homeworktime_start_time.equals("0") && homeworktime_end_time.equals("0")) {
                lblHomeworkTimeStartTimer.setText("7:00 PM");
                lblHomeworkTimeEndTimer.setText("8:00 PM");
            } else {
                correctHomeworkTimeTo24Hours(homeworktime_start_time, homeworktime_end_time);
            }
        }

        vwHomeworkTimeDisabler.setOnClickListener(new OnClick());
        lblHomeWorkTimeHour.setText((calculateTimeIntervalFromAngularLength(csrHomeWorkTime.getArcAngularLength())) + " Hrs");
    }
}
