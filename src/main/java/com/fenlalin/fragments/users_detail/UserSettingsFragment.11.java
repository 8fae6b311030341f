package com.fenlalin.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import com.fenlalin.R;
import com.fenlalin.datamodels.users.UsersBean;
import com.fenlalin.ui.widgets.ClockWidget;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;

/*
 * Settings screen for a user. Holds the bound view fields and the click handler
 * that routes taps on the settings controls to their actions.
 */
public class UserSettingsFragment extends Fragment {

 /**
  * Host activity; used for alerts, the keyboard, and the fragment manager on back.
  */
 Activity thisActivity;
 PopupWindow popupWindow;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lblDelete)
    TextView lblDelete;
    @BindView(R.id.imgEdit)
    ImageView imgEdit;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    //user image
    @BindView(R.id.imgUser)
    ImageView imgUser;

    //form
    UsersBean data;
    @BindView(R.id.imgAgeInfo)
    ImageView imgAgeInfo;


    @BindView(R.id.imgSafeSearchSwitch)
    ImageView imgSafeSearchSwitch;
    @BindView(R.id.imgSafeSearchInfo)
    ImageView imgSafeSearchInfo;

    @BindView(R.id.imgSafeYoutubeSwitch)
    ImageView imgSafeYoutubeSwitch;
    @BindView(R.id.imgSafeYoutubeInfo)
    ImageView imgSafeYoutubeInfo;

    @BindView(R.id.imgStoreBrowsingHistorySwitch)
    ImageView imgStoreBrowsingHistorySwitch;
    @BindView(R.id.imgStoreBrowsingHistoryInfo)
    ImageView imgStoreBrowsingHistoryInfo;


    @BindView(R.id.imgAllowTorBrowserSwitch)
    ImageView imgAllowTorBrowserSwitch;

    @BindView(R.id.imgAllowVpnSwitch)
    ImageView imgAllowVpnSwitch;
    @BindView(R.id.imgAllowVpnInfo)
    ImageView imgAllowVpnInfo;

    @BindView(R.id.llAppOnOffImages)
    LinearLayout llAppOnOffImages;
    @BindView(R.id.imgAppOnOffInfo)
    ImageView imgAppOnOffInfo;


    @BindView(R.id.imgBedTimeSwitch)
    ImageView imgBedTimeSwitch;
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

    @BindView(R.id.lnrBedtimeEndTimer)
    LinearLayout lnrBedtimeEndTimer;
    @BindView(R.id.imgBedTimeInfo)
    ImageView imgBedTimeInfo;
    @BindView(R.id.lblBedtimeStartTimer)
    TextView lblBedtimeStartTimer;
    @BindView(R.id.lblBedtimeEndTimer)
    TextView lblBedtimeEndTimer;





    @BindView(R.id.imgHomeWorkSwitch)
    ImageView imgHomeWorkSwitch;
    @BindView(R.id.lblHomeWorkMonday)
    TextView lblHomeWorkMonday;
    @BindView(R.id.lblHomeWorkSunday)
    TextView lblHomeWorkSunday;
    @BindView(R.id.lblHomeWorkSaturday)
    TextView lblHomeWorkSaturday;
    @BindView(R.id.lblHomeWorkFriday)
    TextView lblHomeWorkFriday;
    @BindView(R.id.lblHomeWorkThursday)
    TextView lblHomeWorkThursday;
    @BindView(R.id.lblHomeWorkWednesday)
    TextView lblHomeWorkWednesday;
    @BindView(R.id.lblHomeWorkTuesday)
    TextView lblHomeWorkTuesday;
    @BindView(R.id.imgHomeWorkTimeInfo)
    ImageView imgHomeWorkTimeInfo;
    @BindView(R.id.lblHomeworkTimeStartTimer)
    TextView lblHomeworkTimeStartTimer;
    @BindView(R.id.lblHomeworkTimeEndTimer)
    TextView lblHomeworkTimeEndTimer;



    @BindView(R.id.lnrAdult)
    LinearLayout lnrAdult;

    /**
     * Source of the alert and popup strings used by the click handler.
     */
    Resources res;

    /**
     * Single listener for every tappable control on the screen, dispatched by view id. Several
     * cases read state from the view's tag rather than from fields, so each tagged view must carry
     * a tag before it can be clicked.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Switch images use the tag "selected" to mean on; a tap flips it. Timer views use
            // "enabled" or "disabled", and "disabled" deliberately does nothing.
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    // The name field is closed before either branch, so an open edit cannot
                    // survive leaving the screen or the prompt.
                    disableUserName();
                    // Unsaved changes go to actionValuesChanged instead of leaving the screen;
                    // only an unchanged form pops straight back.
                    if (valueChanged)
                        actionValuesChanged();
                    else {
                        Utilities.hideSoftKeyboard(thisActivity);
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.lblDelete:
                    disableUserName();
                    // Delete needs a connection; offline, only an alert is shown and nothing is
                    // removed.
                    if (Utilities.haveInternet(thisActivity)) {
                        actionDeleteUser();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                    // Tapping either the container or the label of a bedtime time opens the same
                    // clock as vwBedTimeDisabler. The "from" value is the disabler's, so
                    // ClockWidget sees one origin for all bedtime taps.
                    case R.id.lnrBedtimeStartTimer:
                case R.id.lnrBedtimeEndTimer:
                case R.id.lblBedtimeStartTimer:
                case R.id.lblBedtimeEndTimer:
                    if (v.getTag().toString().equals("enabled")) {
                        Bundle b = new Bundle();
                        b.putString("start_time", lblBedtimeStartTimer.getText().toString());
                        b.putString("end_time", lblBedtimeEndTimer.getText().toString());
                        // Bedtime starts in the evening and ends the next morning, so the two
                        // dials are fixed to PM and AM.
                        b.putString("left_clock", "PM");
                        b.putString("right_clock", "AM");
                        b.putString("from", "UserSettingsFragment.vwBedTimeDisabler");
                        ClockWidget.showClock(thisActivity, b);
                    } else if (v.getTag().toString().equals("disabled")) {

                    }
                    break;
                case R.id.lblSave:
                    disableUserName();
                    // The keyboard is hidden before the connectivity check, so it closes even when
                    // the save is refused.
                    Utilities.hideSoftKeyboard(thisActivity);
                    if(!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        break;
                    }
                   // With nothing changed, Save is a silent no-op and the screen stays open.
                   if (valueChanged) {
                        actionAddUser();
                    }
                    break;
                case R.id.imgEdit:
                    // Order matters: the field must be enabled before it can take focus and a
                    // cursor. The cursor goes to the end so typing appends to the current name.
                    txtUserName.setEnabled(true);
                    txtUserName.requestFocus();
                    txtUserName.setSelection(txtUserName.length());
                    Utilities.openSoftKeyboard(thisActivity);
                    // Hiding the pencil also marks the field as being edited; the txtUserName case
                    // checks this visibility so it does not reopen an edit already in progress.
                    imgEdit.setVisibility(View.INVISIBLE);
                    break;
                case R.id.txtUserName:
                    // Tapping the name only starts an edit when editing an existing user and the
                    // pencil is still showing.
                    if (from.equals("UserDetailsFragment.imgEditUser") && imgEdit.getVisibility() == View.VISIBLE) {
                        txtUserName.setEnabled(true);
                        txtUserName.requestFocus();
                        // A failure to place the cursor is ignored so the keyboard still opens.
                        try {
                            txtUserName.setSelection(txtUserName.getText().length());
                        } catch (Exception e) {
                        }
                        Utilities.openSoftKeyboard(thisActivity);
                        imgEdit.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.lnrParentTouchHandler:
                    // The popup from showPopup dismisses itself through this catch-all touch area.
                    // popupWindow must already be shown when this view is clickable.
                    popupWindow.dismiss();
                    break;
                case R.id.imgUser:
                    hideKeyboardAndclearFocueonUserName();
                    // Choosing a new picture needs a connection. The name field is closed first
                    // either way.
                    if(Utilities.haveInternet(thisActivity)) {
                        showImageChooser();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;

                case R.id.imgAgeInfo:
                    // Info popups are anchored to the icon's parent, not the icon, so they line up
                    // with the whole row.
                    showPopup((View) v.getParent(), res.getString(R.string.popup_age_group));
                    break;
                case R.id.lnrPreSchool:
                    hideKeyboardAndclearFocueonUserName();
                    // The form is marked changed even when the tapped age group is already
                    // selected. Only the redraw is skipped for a repeat tap.
                    valueChanged=true;
                    enableSaveButton();
                    if (!v.getTag().toString().equals("selected")) {
                        showPreSchoolSelected(true);
                    }
                    break;
                case R.id.lnrElementary:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (!v.getTag().toString().equals("selected")) {
                        showElementarySelected(true);
                    }
                    break;
                case R.id.lnrMiddleSchool:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (!v.getTag().toString().equals("selected")) {
                        showMiddleSchoolSelected(true);
                    }
                    break;
                case R.id.lnrHighSchool:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (!v.getTag().toString().equals("selected")) {
                        showHighSchoolSelected(true);
                    }
                    break;
                case R.id.lnrAdult:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (!v.getTag().toString().equals("selected")) {
                        showAdultSelected(true);
                    }
                    break;
                case R.id.lnrUnfiltered:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (!v.getTag().toString().equals("selected")) {
                        showUnfilteredSelected(true);
                    }
                    break;
                case R.id.imgSafeSearchInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_safe_search));
                    break;
                case R.id.imgSafeSearchSwitch:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    // The switch shows its current state; passing the opposite value turns it on
                    // or off.
                    if (v.getTag().toString().equals("selected")) {
                        switchOnSafeSearch(false);
                    } else {
                        switchOnSafeSearch(true);
                    }
                    break;
                case R.id.imgSafeYoutubeInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_safe_youtube));
                    break;
                case R.id.imgSafeYoutubeSwitch:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (v.getTag().toString().equals("selected")) {
                        switchOnSafeYouTube(false);
                    } else {
                        switchOnSafeYouTube(true);
                    }
                    break;
                case R.id.imgStoreBrowsingHistoryInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_enable_browsing_history));
                    break;
                case R.id.imgStoreBrowsingHistorySwitch:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (v.getTag().toString().equals("selected")) {
                        switchOnStoreBrowsingHistory(false);
                    } else {
                        switchOnStoreBrowsingHistory(true);
                    }
                    break;
                case R.id.imgAllowTorBrowserSwitch:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (v.getTag().toString().equals("selected")) {
                        switchOnAllowTorBrowser(false);
                    } else {
                        switchOnAllowTorBrowser(true);
                    }
                    break;
                case R.id.imgBedTimeInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_bedtime));
                    break;
                case R.id.imgBedTimeSwitch:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (v.getTag().toString().equals("selected")) {
                        switchOnBedTime(false);
                    } else {
                        switchOnBedTime(true);
                    }
                    break;
                case R.id.lblBedTimeMonday:
                case R.id.lblBedTimeTuesday:
                case R.id.lblBedTimeWednesday:
                case R.id.lblBedTimeThursday:
                case R.id.lblBedTimeFriday:
                case R.id.lblBedTimeSaturday:
                case R.id.lblBedTimeSunday:
                    // Day labels do not clear focus from the name field, unlike the other toggles.
                    // switchDays updates the given day list; the string picks bedtime or homework
                    // handling.
                    valueChanged=true;
                    enableSaveButton();
                    switchDays(v, lstBedtimeEnabledDays, "bedtime");
                    break;
                case R.id.vwBedTimeDisabler:
                    disableUserName();
                    if (v.getTag().toString().equals("enabled")) {
                        Bundle b = new Bundle();
                        b.putString("start_time", lblBedtimeStartTimer.getText().toString());
                        b.putString("end_time", lblBedtimeEndTimer.getText().toString());
                        b.putString("left_clock", "PM");
                        b.putString("right_clock", "AM");
                        b.putString("from", "UserSettingsFragment.vwBedTimeDisabler");
                        ClockWidget.showClock(thisActivity, b);
                    } else if (v.getTag().toString().equals("disabled")) {

                    }
                    break;
                case R.id.imgHomeWorkTimeInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_homework_time));
                    break;
                case R.id.imgHomeWorkSwitch:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (v.getTag().toString().equals("selected")) {
                        switchOnHomeworkTime(false);
                    } else {
                        switchOnHomeworkTime(true);
                    }
                    break;
                case R.id.lblHomeWorkMonday:
                case R.id.lblHomeWorkTuesday:
                case R.id.lblHomeWorkWednesday:
                case R.id.lblHomeWorkThursday:
                case R.id.lblHomeWorkFriday:
                case R.id.lblHomeWorkSaturday:
                case R.id.lblHomeWorkSunday:
                    valueChanged=true;
                    enableSaveButton();
                    switchDays(v, lstHomeworkTimeEnabledDays, "homeworktime");
                    break;
                case R.id.lnrHomeworkTimeStartTimer:
                case R.id.lblHomeworkTimeStartTimer:
                case R.id.lnrHomeworkTimeEndTimer:
                case R.id.lblHomeworkTimeEndTimer:
                    if (v.getTag().toString().equals("enabled")) {
                        Bundle b = new Bundle();
                        b.putString("start_time", lblHomeworkTimeStartTimer.getText().toString());
                        b.putString("end_time", lblHomeworkTimeEndTimer.getText().toString());
                        b.putString("left_clock", "PM");
                        // Homework time falls within one afternoon or evening, so both dials are
                        // PM, unlike bedtime.
                        b.putString("right_clock", "PM");
                        // Same target as vwHomeworkTimeDisabler, so the clock returns its result
                        // to one homework handler whichever view was tapped.
                        b.putString("from", "UserSettingsFragment.vwHomeworkTimeDisabler");
                        ClockWidget.showClock(thisActivity, b);
                    } else if (v.getTag().toString().equals("disabled")) {

                    }
                    break;
                case R.id.vwHomeworkTimeDisabler:
                    disableUserName();
                    if (v.getTag().toString().equals("enabled")) {
                        Bundle b = new Bundle();
                        b.putString("start_time", lblHomeworkTimeStartTimer.getText().toString());
                        b.putString("end_time", lblHomeworkTimeEndTimer.getText().toString());
                        b.putString("left_clock", "PM");
                        b.putString("right_clock", "PM");
                        b.putString("from", "UserSettingsFragment.vwHomeworkTimeDisabler");
                        ClockWidget.showClock(thisActivity, b);
                    } else if (v.getTag().toString().equals("disabled")) {

                    }
                    break;
                case R.id.rytAppOnOff:
                case R.id.llAppOnOffImages:
                    hideKeyboardAndclearFocueonUserName();
                    // The app list depends on the age profile, so navigation is blocked until one
                    // is chosen. An empty string from getSelectedAgeGroup means none is selected.
                    if (getSelectedAgeGroup().length()==0) {
                        Utilities.showAlert(thisActivity, "Please select user's age profile");
                        break;
                    }

                    // The instance is fetched but unused; isAppUpdated is a static flag. It is
                    // cleared before opening the app screen, so a later true value means that
                    // screen changed something.
                    FenlalinApplication.getInstance();
                    FenlalinApplication.isAppUpdated=false;
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    AppOnOffFragment userAppOnOffFragment = new AppOnOffFragment();
                    // Both bundles are identical except "type": "imgEditUser" for an existing
                    // user, "imgAddUser" otherwise. data and hsUserNames go along so the next
                    // screen can act on the same user and name set.
                    if (from.equals("UserDetailsFragment.imgEditUser")) {
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        b.putSerializable("hsUserNames", hsUserNames);
                        b.putSerializable("from", "UserSettingsFragment.rytAppOnOff");
                        b.putSerializable("type", "imgEditUser");
                        b.putSerializable("ageProfile",getSelectedAgeGroup());
                        userAppOnOffFragment.setArguments(b);
                     } else {
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        b.putSerializable("hsUserNames", hsUserNames);
                        b.putSerializable("from", "UserSettingsFragment.rytAppOnOff");
                        b.putSerializable("type", "imgAddUser");
                        b.putSerializable("ageProfile", getSelectedAgeGroup());
                        userAppOnOffFragment.setArguments(b);
                    }
                    // Argument order is enter, exit, popEnter, popExit. The scale animations play
                    // when opening and when returning by back.
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, userAppOnOffFragment, "AppOnOffFragment");
                    // Put on the back stack so Back returns to this settings screen rather than
                    // the one before it.
                    transaction.addToBackStack("AppOnOffFragment");
                    transaction.commit();
                    break;
                case R.id.imgAppOnOffInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_apponoff));
                    break;
                case R.id.imgAllowVpnInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_is_vpn_allowed));
                    break;
                case R.id.imgAllowVpnSwitch:
                    hideKeyboardAndclearFocueonUserName();
                    valueChanged=true;
                    enableSaveButton();
                    if (v.getTag().toString().equals("selected")) {
                        switchOnAllowVpn(false);
                    } else {
                        switchOnAllowVpn(true);
                    }
                    break;
            }
        }
    }

}
