package com.fenlalin.fragments.users_detail;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenlalin.R;
import com.fenlalin.ui.InterceptableScrollView;
import com.fenlalin.ui.Slider.CircularSliderRange;
import com.fenlalin.ui.Slider.ThumbEvent;
import com.fenlalin.utils.FenlalinApplication;

/**
 * Settings screen for one user, used both to edit an existing user and to create a new one. The
 * value of `from` decides which mode uiInit sets up.
 */
public class UserSettingsFragment extends Fragment {


    /**
     * ButterKnife fills these fields, so they must stay non-private and must be bound before
     * uiInit runs.
     */
    @BindView(R.id.frmBackArrow)                   FrameLayout frmBackArrow;
    @BindView(R.id.lblSave)                        TextView lblSave;
    @BindView(R.id.lblDelete)                      TextView lblDelete;
    @BindView(R.id.imgEdit)                        ImageView imgEdit;
    @BindView(R.id.lnrAdult)                       LinearLayout lnrAdult;
    @BindView(R.id.imgSafeSearchSwitch)            ImageView imgSafeSearchSwitch;
    @BindView(R.id.imgSafeYoutubeSwitch)           ImageView imgSafeYoutubeSwitch;
    @BindView(R.id.imgStoreBrowsingHistorySwitch)  ImageView imgStoreBrowsingHistorySwitch;
    @BindView(R.id.imgAllowTorBrowserSwitch)       ImageView imgAllowTorBrowserSwitch;
    @BindView(R.id.imgAllowVpnSwitch)              ImageView imgAllowVpnSwitch;
    @BindView(R.id.imgBedTimeSwitch)               ImageView imgBedTimeSwitch;
    @BindView(R.id.imgHomeWorkSwitch)              ImageView imgHomeWorkSwitch;
    @BindView(R.id.lblBedTimeMonday)               TextView lblBedTimeMonday;
    @BindView(R.id.lblBedTimeTuesday)              TextView lblBedTimeTuesday;
    @BindView(R.id.lblBedTimeWednesday)            TextView lblBedTimeWednesday;
    @BindView(R.id.lblBedTimeThursday)             TextView lblBedTimeThursday;
    @BindView(R.id.lblBedTimeFriday)               TextView lblBedTimeFriday;
    @BindView(R.id.lblBedTimeSaturday)             TextView lblBedTimeSaturday;
    @BindView(R.id.lblBedTimeSunday)               TextView lblBedTimeSunday;
    @BindView(R.id.lblHomeWorkMonday)              TextView lblHomeWorkMonday;
    @BindView(R.id.lblHomeWorkTuesday)             TextView lblHomeWorkTuesday;
    @BindView(R.id.lblHomeWorkWednesday)           TextView lblHomeWorkWednesday;
    @BindView(R.id.lblHomeWorkThursday)            TextView lblHomeWorkThursday;
    @BindView(R.id.lblHomeWorkFriday)              TextView lblHomeWorkFriday;
    @BindView(R.id.lblHomeWorkSaturday)            TextView lblHomeWorkSaturday;
    @BindView(R.id.lblHomeWorkSunday)              TextView lblHomeWorkSunday;
    @BindView(R.id.imgAgeInfo)                     ImageView imgAgeInfo;
    @BindView(R.id.imgSafeSearchInfo)              ImageView imgSafeSearchInfo;
    @BindView(R.id.imgSafeYoutubeInfo)             ImageView imgSafeYoutubeInfo;
    @BindView(R.id.imgStoreBrowsingHistoryInfo)    ImageView imgStoreBrowsingHistoryInfo;
    @BindView(R.id.imgAllowVpnInfo)                ImageView imgAllowVpnInfo;
    @BindView(R.id.imgBedTimeInfo)                 ImageView imgBedTimeInfo;
    @BindView(R.id.imgHomeWorkTimeInfo)            ImageView imgHomeWorkTimeInfo;
    @BindView(R.id.imgAppOnOffInfo)                ImageView imgAppOnOffInfo;
    @BindView(R.id.lblBedtimeStartTimer)           TextView lblBedtimeStartTimer;
    @BindView(R.id.lblBedtimeEndTimer)             TextView lblBedtimeEndTimer;
    @BindView(R.id.lblHomeworkTimeStartTimer)      TextView lblHomeworkTimeStartTimer;
    @BindView(R.id.lblHomeworkTimeEndTimer)        TextView lblHomeworkTimeEndTimer;
    @BindView(R.id.isvUserSettings)                InterceptableScrollView isvUserSettings;
    @BindView(R.id.imgUser)                        ImageView imgUser;
    @BindView(R.id.csrBedTime)                     CircularSliderRange csrBedTime;
    @BindView(R.id.csrHomeWorkTime)                CircularSliderRange csrHomeWorkTime;


    /**
     * Wires listeners and puts the view into its starting state. It calls methods on from,
     * user_id, user_name and age_profile directly, so all four must be non-null before this runs.
     */
    void uiInit() {

        lnrParentTouchHandler.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());
        lblDelete.setOnClickListener(new OnClick());
        imgEdit.setOnClickListener(new OnClick());
        txtUserName.setOnClickListener(new OnClick());

        lnrPreSchool.setOnClickListener(new OnClick());
        lnrElementary.setOnClickListener(new OnClick());
        lnrMiddleSchool.setOnClickListener(new OnClick());
        lnrHighSchool.setOnClickListener(new OnClick());
        lnrAdult.setOnClickListener(new OnClick());
        lnrUnfiltered.setOnClickListener(new OnClick());


        imgSafeSearchSwitch.setOnClickListener(new OnClick());
        imgSafeYoutubeSwitch.setOnClickListener(new OnClick());
        imgStoreBrowsingHistorySwitch.setOnClickListener(new OnClick());
        imgAllowTorBrowserSwitch.setOnClickListener(new OnClick());
        imgAllowVpnSwitch.setOnClickListener(new OnClick());
        imgBedTimeSwitch.setOnClickListener(new OnClick());
        imgHomeWorkSwitch.setOnClickListener(new OnClick());

        lblBedTimeMonday.setOnClickListener(new OnClick());
        lblBedTimeTuesday.setOnClickListener(new OnClick());
        lblBedTimeWednesday.setOnClickListener(new OnClick());
        lblBedTimeThursday.setOnClickListener(new OnClick());
        lblBedTimeFriday.setOnClickListener(new OnClick());
        lblBedTimeSaturday.setOnClickListener(new OnClick());
        lblBedTimeSunday.setOnClickListener(new OnClick());

        // setTag with a key needs an app resource id as the key, so each label's own id is used.
        // The value is the short day code read back for that label.
        lblBedTimeMonday.setTag(R.id.lblBedTimeMonday, "M");
        lblBedTimeTuesday.setTag(R.id.lblBedTimeTuesday, "Tu");
        lblBedTimeWednesday.setTag(R.id.lblBedTimeWednesday, "W");
        lblBedTimeThursday.setTag(R.id.lblBedTimeThursday, "Th");
        lblBedTimeFriday.setTag(R.id.lblBedTimeFriday, "F");
        lblBedTimeSaturday.setTag(R.id.lblBedTimeSaturday, "Sa");
        lblBedTimeSunday.setTag(R.id.lblBedTimeSunday, "Su");

        lblHomeWorkMonday.setOnClickListener(new OnClick());
        lblHomeWorkTuesday.setOnClickListener(new OnClick());
        lblHomeWorkWednesday.setOnClickListener(new OnClick());
        lblHomeWorkThursday.setOnClickListener(new OnClick());
        lblHomeWorkFriday.setOnClickListener(new OnClick());
        lblHomeWorkSaturday.setOnClickListener(new OnClick());
        lblHomeWorkSunday.setOnClickListener(new OnClick());

        imgAgeInfo.setOnClickListener(new OnClick());
        imgSafeSearchInfo.setOnClickListener(new OnClick());
        imgSafeYoutubeInfo.setOnClickListener(new OnClick());
        imgStoreBrowsingHistoryInfo.setOnClickListener(new OnClick());
        imgAllowVpnInfo.setOnClickListener(new OnClick());
        imgBedTimeInfo.setOnClickListener(new OnClick());
        imgHomeWorkTimeInfo.setOnClickListener(new OnClick());
        imgAppOnOffInfo.setOnClickListener(new OnClick());
        rytAppOnOff.setOnClickListener(new OnClick());
        llAppOnOffImages.setOnClickListener(new OnClick());

        lblHomeWorkMonday.setTag(R.id.lblHomeWorkMonday, "M");
        lblHomeWorkTuesday.setTag(R.id.lblHomeWorkTuesday, "Tu");
        lblHomeWorkWednesday.setTag(R.id.lblHomeWorkWednesday, "W");
        lblHomeWorkThursday.setTag(R.id.lblHomeWorkThursday, "Th");
        lblHomeWorkFriday.setTag(R.id.lblHomeWorkFriday, "F");
        lblHomeWorkSaturday.setTag(R.id.lblHomeWorkSaturday, "Sa");
        lblHomeWorkSunday.setTag(R.id.lblHomeWorkSunday, "Su");

        lnrBedtimeStartTimer.setOnClickListener(new OnClick());
        lnrBedtimeEndTimer.setOnClickListener(new OnClick());
        lblBedtimeStartTimer.setOnClickListener(new OnClick());
        lblBedtimeEndTimer.setOnClickListener(new OnClick());
        lnrHomeworkTimeStartTimer.setOnClickListener(new OnClick());
        lnrHomeworkTimeEndTimer.setOnClickListener(new OnClick());
        lblHomeworkTimeStartTimer.setOnClickListener(new OnClick());
        lblHomeworkTimeEndTimer.setOnClickListener(new OnClick());


        // Delete is shown only when editing, and never for user_0 or user_1.
        if (from.equals("UserDetailsFragment.imgEditUser")) {
            if (!user_id.equals("user_0") && !user_id.equals("user_1"))
            {
                lblDelete.setVisibility(View.VISIBLE);
            } else {
                lblDelete.setVisibility(View.INVISIBLE);
            }

        } else {
            //when create new user
            lblDelete.setVisibility(View.INVISIBLE);

        }


        // This visibility is provisional; the age-profile check further down always sets
        // rytAppOnOff again and wins.
        if (!from.equals("UserDetailsFragment.imgAddUser") && user_name.length() != 0)
            rytAppOnOff.setVisibility(View.VISIBLE);
        else
            rytAppOnOff.setVisibility(View.GONE);

        // Default dial angles for a new user. Through calculateTimeFromAngle, 210 and 30 read as
        // 10:00 and 4:00, and 120 and 150 read as 7:00 and 8:00.
        if (!from.equals("UserDetailsFragment.imgEditUser")) {
            //when create new user
            bedTimeStartPos = 210;
            bedTimeEndPos = 30;

            homeworkTimeStartPos = 120;
            homeworkTimeEndPos = 150;

            imgEdit.setVisibility(View.VISIBLE);
            txtUserName.setEnabled(false);
            txtUserName.setHint("Enter new user's name");

        } else {
            txtUserName.setHint("Username");
            imgEdit.setVisibility(View.VISIBLE);
            txtUserName.setEnabled(false);
        }

        // The key listener only receives the back key while v holds focus, so focus is taken here
        // first.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean b = false;

                // Only ACTION_DOWN is consumed and routed through the back arrow's click handler.
                // Other actions return false, so the back press runs once.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        b = true;
                        frmBackArrow.performClick();
                    }
                }
                return b;
            }
        });
        // With an empty name, the text stays unset and the hint from above shows instead.
        if (!user_name.equals("")) {

            txtUserName.setText(user_name);//if Guest or Family no edit of name
            //check if username is Guest,Family or user_0,user_1

            if (txtUserName.equals("Guest") || txtUserName.equals("Family") || user_id.equals("user_0") || user_id.equals("user_1")) {
                imgEdit.setVisibility(View.INVISIBLE);
                txtUserName.setEnabled(false);
                txtUserName.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_grey));


            } else {
                //dont allow to edit username
                txtUserName.setEnabled(false);
                txtUserName.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
            }

        }

        // Runs after the check above, so this decides the final visibility of the app on/off row
        // and images.
        if (age_profile.equals("U") || txtUserName.equals("Guest") || txtUserName.equals("Family") || user_id.equals("user_0") || user_id.equals("user_1")) {
            rytAppOnOff.setVisibility(View.GONE);
            llAppOnOffImages.setVisibility(View.GONE);
        } else {
            rytAppOnOff.setVisibility(View.VISIBLE);
            llAppOnOffImages.setVisibility(View.VISIBLE);

        }

        // A null or empty picture falls back to a bundled image: family for user_1 and guest for
        // everyone else.
        if (profile_picture == null || profile_picture.equals("")) {
            //assign default image to user
            if (user_id != null && !user_id.equals("") && user_id.equals("user_0")) {
                imgEdit.setVisibility(View.INVISIBLE);
                imgUser.setImageResource(R.drawable.guest);
                txtUserName.setEnabled(false);
            } else if (user_id != null && !user_id.equals("") && user_id.equals("user_1")) {
                imgEdit.setVisibility(View.INVISIBLE);
                imgUser.setImageResource(R.drawable.family);
                txtUserName.setEnabled(false);
            } else {
                imgUser.setImageResource(R.drawable.guest);
            }

        } else {

            Glide.with(thisActivity).load(profile_picture).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide go on with its own failure handling for the
                    // target after the guest image is set.
                    imgUser.setImageResource(R.drawable.guest);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).apply(new RequestOptions()
                    .circleCrop()).into(imgUser);
        }


        // Only this entry point sets the age group after a one second delay. It also skips the
        // API-based age group setup and processAppOnOffData.
        if (from.equals("UsersFragment.imgAddUser"))
            new Handler().postDelayed(new Runnable() {


                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setAgeGroup(age_profile);
                        }
                    });
                }
            }, 1000);
        else {
            setAgeGroupByAPI(age_profile);
            setSelectedAgeGroupByAPI(age_profile);
            processAppOnOffData();
        }
        //Set switches depending on user
        if (safe_search != null && safe_search.equals("true")) {
            switchOnSafeSearch(true);
        } else {
            switchOnSafeSearch(false);
        }


        if (youtube_safe_search != null && youtube_safe_search.equals("true")) {
            switchOnSafeYouTube(true);
        } else {
            switchOnSafeYouTube(false);
        }


        if (enable_browsing_history != null && enable_browsing_history.equals("true")) {
            switchOnStoreBrowsingHistory(true);
        } else {
            switchOnStoreBrowsingHistory(false);
        }

        if (allow_tor_browser != null && allow_tor_browser.equals("true")) {

            switchOnAllowTorBrowser(true);
        } else {
            switchOnAllowTorBrowser(false);
        }
        if (is_vpn_allowed != null && is_vpn_allowed.equals("true")) {
            switchOnAllowVpn(true);

        } else {
            switchOnAllowVpn(false);
        }

        // Both sliders share the same scroll view. Scrolling stops while either thumb is held and
        // comes back on any other thumb event.
        if (bedtime_enable) {
            switchOnBedTime(true);
        } else {
            switchOnBedTime(false);
        }
        if (homeworktime_enable) {
            switchOnHomeworkTime(true);
        } else {
            switchOnHomeworkTime(false);
        }
        csrBedTime.setOnSliderRangeMovedListener(new CircularSliderRange.OnSliderRangeMovedListener() {
            @Override
            public void onStartSliderMoved(int hour, double angle) {
            }

            @Override
            public void onEndSliderMoved(int hour, double angle) {
            }

            @Override
            public void onStartSliderEvent(ThumbEvent event) {
                // Stop the scroll view while a slider thumb is held
                if (event == ThumbEvent.THUMB_PRESSED) {
                    isvUserSettings.setEnableScrolling(false);
                } else {
                    isvUserSettings.setEnableScrolling(true);
                }
            }

            @Override
            public void onEndSliderEvent(ThumbEvent event) {
                if (event == ThumbEvent.THUMB_PRESSED) {
                    isvUserSettings.setEnableScrolling(false);
                } else {
                    isvUserSettings.setEnableScrolling(true);
                }

            }
        });


        csrHomeWorkTime.setOnSliderRangeMovedListener(new CircularSliderRange.OnSliderRangeMovedListener() {
            @Override
            public void onStartSliderMoved(int hour, double angle) {
            }

            @Override
            public void onEndSliderMoved(int hour, double angle) {
            }

            @Override
            public void onStartSliderEvent(ThumbEvent event) {
                if (event == ThumbEvent.THUMB_PRESSED) {
                    isvUserSettings.setEnableScrolling(false);

                } else {
                    isvUserSettings.setEnableScrolling(true);
                }
            }

            @Override
            public void onEndSliderEvent(ThumbEvent event) {
                if (event == ThumbEvent.THUMB_PRESSED) {
                    isvUserSettings.setEnableScrolling(false);

                } else {
                    isvUserSettings.setEnableScrolling(true);
                }

            }
        });
        // The watcher is added after setText above, so the initial name does not count as a
        // change.
        imgUser.setOnClickListener(new OnClick());

        txtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (txtUserName.length() > 0) {
                    txtUserName.setGravity(Gravity.CENTER);
                } else {
                    txtUserName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                // The first text change on an old instance only checks the app-update flag and
                // clears oldInsatnce. Every later change sets valueChanged and calls
                // enableSaveButton, whether or not a name or age group is set.
                if (oldInsatnce) {
                    checkAppChangeStatus();
                    oldInsatnce = false;
                } else {
                    if (!getSelectedAgeGroup().toString().equals("") && txtUserName.length() > 0) {
                        valueChanged = true;
                        enableSaveButton();
                    } else {
                        valueChanged = true;
                        enableSaveButton();
                    }

                }


            }
        });
        // Applies the same gravity rule to the current text, since the watcher only reacts to
        // later edits.
        if (txtUserName.length() > 0) {
            txtUserName.setGravity(Gravity.CENTER);
        } else {
            txtUserName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }


    }

    /**
     * Converts a dial angle to clock time. The +90 shift puts 12 o'clock at 270 degrees, and one
     * degree is two minutes, so 360 degrees spans 12 hours. For example, 300 becomes 390, wraps to
     * 30, gives 60 minutes and reads "1:00".
     */
    String calculateTimeFromAngle(double angle) {
        double _angle = angle + 90;
        // The check is strictly greater than 360, so 270 maps to 360 and reads "12:00" rather than
        // "0:00".
        if (_angle > 360.0) {
            _angle = _angle % 360;
        }

        // One degree on the dial stands for two minutes
        int hours = (int) (_angle * 2 / 60);
        int minutes = (int) ((_angle * 2) % 60);

        return String.format("%d:%02d", hours, minutes);


    }

    /**
     * Same two-minutes-per-degree scale, but for arc length with no offset or wrap. 90 degrees
     * reads "3:00" and 360 reads "12:00".
     */
    String calculateTimeIntervalFromAngularLength(double arc_angular_length) {
        int hours = (int) (arc_angular_length * 2 / 60);
        int minutes = (int) ((arc_angular_length * 2) % 60);
        return String.format("%d:%02d", hours, minutes);

    }

    /**
     * Inverse of calculateTimeFromAngle. time must be non-null, must contain ':' and must have
     * numeric parts, otherwise split or parseDouble throws.
     */
    Double calculateAngleFromTime(String time) {

        double hours, mins, angle;

        // The localized and upper-case words for midnight and noon are mapped to clock strings
        // before parsing.
        if (time.equals(thisActivity.getResources().getString(R.string.midnight)) || time.equals("MIDNIGHT")) {
            time = "12:00 AM";
        } else if (time.equals(thisActivity.getResources().getString(R.string.noon)) || time.equals("NOON")) {
            time = "12:00 PM";
        }

        try {
            time = time.toUpperCase();
        } catch (Exception ex) {
        }


        hours = Double.parseDouble(time.split(":")[0]);

        if (time.split(":")[1].contains("PM") || time.split(":")[1].contains("AM")) {
            String strMin = time.split(":")[1];
            // Drops the last three characters, so the AM/PM suffix must be separated from the
            // minutes by exactly one character, as in "30 PM".
            mins = Double.parseDouble(strMin.substring(0, strMin.length() - 3));
            if (time.split(":")[1].contains("PM")) {
                hours += 12;
            }
        } else {
            mins = Double.parseDouble(time.split(":")[1]);
        }


        // For example, "4:00 AM" gives 240 / 2 - 90 = 30. "1:30 AM" gives -45, which wraps to 315,
        // and calculateTimeFromAngle(315) returns "1:30" again. Only negative angles are wrapped
        // here.
        angle = (hours * 60 + mins) / 2.0 - 90;
        if (angle < 0.0)
            angle = 360.0 + angle;
        return angle;
    }

    /**
     * Colours Save orange. Every branch leaves valueChanged true.
     */
    void enableSaveButton() {
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));

        if (!getSelectedAgeGroup().equals("")) {
            if (!txtUserName.getText().toString().equals(""))
                valueChanged = true;
            else valueChanged = true;

        } else valueChanged = true;

    }

    /**
     * Clears only the flag and leaves the Save colour as it is.
     */
    void disableSaveButton() {
        valueChanged = false;
    }

    /**
     * Acts only when the application-wide flag is set, and never clears valueChanged.
     */
    void checkAppChangeStatus() {
        FenlalinApplication.getInstance();
        if (FenlalinApplication.isAppUpdatedforSaveButton) {
            valueChanged = true;
            lblSave.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_orange));
        }

    }


}
