/*
 * Binds the views of a user settings layout to fields of a UserSettingsFragment and later clears
 * them. The constructor looks up each view by its resource id in the given root view, checks its
 * type and stores it in the matching fragment field. unbind() reverses this by nulling the same
 * fields. The calls must come in order: construct once with an inflated hierarchy, then call
 * unbind() exactly once; a second unbind() throws.
 */
package com.fenlalin.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;
import com.fenlalin.ui.InterceptableScrollView;
import com.fenlalin.ui.Slider.CircularSliderRange;

/**
 * Acts as the Unbinder returned to whoever bound the fragment; holding it is the only way to clear
 * the fragment's view fields later.
 */
public class UserSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind(); unbind() uses its null state to detect a
   * repeated call.
   */
  private UserSettingsFragment target;

  /**
   * Must run on the main thread, since it reads views from the live hierarchy. The source is the
   * root whose descendants carry every id used below. Each lookup is independent, so if any one
   * fails the constructor throws, the fields set before it stay assigned, and no Unbinder is ever
   * returned to clear them.
   */
  @UiThread
  public UserSettingsFragment_ViewBinding(UserSettingsFragment target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType finds the view by id under source and casts it to the given
    // class. It throws IllegalStateException when the id is absent or the view has another type,
    // and the quoted description such as "field 'rytUserSettingsParent'" names the failing field
    // in that message.
    target.rytUserSettingsParent = Utils.findRequiredViewAsType(source, R.id.rytUserSettingsParent, "field 'rytUserSettingsParent'", RelativeLayout.class);
    target.lnrUserSettingsParent = Utils.findRequiredViewAsType(source, R.id.lnrUserSettingsParent, "field 'lnrUserSettingsParent'", LinearLayout.class);
    target.lnrParentTouchHandler = Utils.findRequiredViewAsType(source, R.id.lnrParentTouchHandler, "field 'lnrParentTouchHandler'", LinearLayout.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblDelete = Utils.findRequiredViewAsType(source, R.id.lblDelete, "field 'lblDelete'", TextView.class);
    // Both range sliders are bound as CircularSliderRange; a layout that puts another widget class
    // under these ids fails the cast and aborts binding.
    target.csrBedTime = Utils.findRequiredViewAsType(source, R.id.csrBedTime, "field 'csrBedTime'", CircularSliderRange.class);
    target.csrHomeWorkTime = Utils.findRequiredViewAsType(source, R.id.csrHomeWorkTime, "field 'csrHomeWorkTime'", CircularSliderRange.class);
    // The scroll container is bound as InterceptableScrollView rather than a plain ScrollView, so
    // the layout must use that class for this id.
    target.isvUserSettings = Utils.findRequiredViewAsType(source, R.id.isvUserSettings, "field 'isvUserSettings'", InterceptableScrollView.class);
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
    // The user name is bound as an EditText, not a TextView, so the fragment can use editable-text
    // methods on it.
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserName'", EditText.class);
    // The settings rows from here to rytHomeworkTime are bound as container layouts; the fragment
    // gets the row, not its child widgets, from these fields.
    target.lnrAgeGroup = Utils.findRequiredViewAsType(source, R.id.lnrAgeGroup, "field 'lnrAgeGroup'", LinearLayout.class);
    target.rytSafeSearch = Utils.findRequiredViewAsType(source, R.id.rytSafeSearch, "field 'rytSafeSearch'", RelativeLayout.class);
    target.rytSafeYoutube = Utils.findRequiredViewAsType(source, R.id.rytSafeYoutube, "field 'rytSafeYoutube'", RelativeLayout.class);
    target.rytStoreBrowsingHistory = Utils.findRequiredViewAsType(source, R.id.rytStoreBrowsingHistory, "field 'rytStoreBrowsingHistory'", RelativeLayout.class);
    target.rytAllowTorBrowser = Utils.findRequiredViewAsType(source, R.id.rytAllowTorBrowser, "field 'rytAllowTorBrowser'", RelativeLayout.class);
    target.rytAllowVpn = Utils.findRequiredViewAsType(source, R.id.rytAllowVpn, "field 'rytAllowVpn'", RelativeLayout.class);
    target.rytBedTime = Utils.findRequiredViewAsType(source, R.id.rytBedTime, "field 'rytBedTime'", RelativeLayout.class);
    target.rytHomeworkTime = Utils.findRequiredViewAsType(source, R.id.rytHomeworkTime, "field 'rytHomeworkTime'", RelativeLayout.class);
    // Six age-group rows follow, each later matched by an ImageView and a TextView bound under the
    // same group name.
    target.lnrPreSchool = Utils.findRequiredViewAsType(source, R.id.lnrPreSchool, "field 'lnrPreSchool'", LinearLayout.class);
    target.lnrElementary = Utils.findRequiredViewAsType(source, R.id.lnrElementary, "field 'lnrElementary'", LinearLayout.class);
    target.lnrMiddleSchool = Utils.findRequiredViewAsType(source, R.id.lnrMiddleSchool, "field 'lnrMiddleSchool'", LinearLayout.class);
    target.lnrHighSchool = Utils.findRequiredViewAsType(source, R.id.lnrHighSchool, "field 'lnrHighSchool'", LinearLayout.class);
    target.lnrAdult = Utils.findRequiredViewAsType(source, R.id.lnrAdult, "field 'lnrAdult'", LinearLayout.class);
    target.lnrUnfiltered = Utils.findRequiredViewAsType(source, R.id.lnrUnfiltered, "field 'lnrUnfiltered'", LinearLayout.class);
    // imgAgeGroup is bound separately from the six per-group images that follow it.
    target.imgAgeGroup = Utils.findRequiredViewAsType(source, R.id.imgAgeGroup, "field 'imgAgeGroup'", ImageView.class);
    target.imgPreSchool = Utils.findRequiredViewAsType(source, R.id.imgPreSchool, "field 'imgPreSchool'", ImageView.class);
    target.imgElementary = Utils.findRequiredViewAsType(source, R.id.imgElementary, "field 'imgElementary'", ImageView.class);
    target.imgMiddleSchool = Utils.findRequiredViewAsType(source, R.id.imgMiddleSchool, "field 'imgMiddleSchool'", ImageView.class);
    target.imgHighSchool = Utils.findRequiredViewAsType(source, R.id.imgHighSchool, "field 'imgHighSchool'", ImageView.class);
    target.imgAdult = Utils.findRequiredViewAsType(source, R.id.imgAdult, "field 'imgAdult'", ImageView.class);
    target.imgUnfiltered = Utils.findRequiredViewAsType(source, R.id.imgUnfiltered, "field 'imgUnfiltered'", ImageView.class);
    // These labels pair one-to-one with the group rows and images above; adding a group means
    // adding a view in all three sets and in unbind().
    target.lblPreSchool = Utils.findRequiredViewAsType(source, R.id.lblPreSchool, "field 'lblPreSchool'", TextView.class);
    target.lblElementary = Utils.findRequiredViewAsType(source, R.id.lblElementary, "field 'lblElementary'", TextView.class);
    target.lblMiddleSchool = Utils.findRequiredViewAsType(source, R.id.lblMiddleSchool, "field 'lblMiddleSchool'", TextView.class);
    target.lblHighSchool = Utils.findRequiredViewAsType(source, R.id.lblHighSchool, "field 'lblHighSchool'", TextView.class);
    target.lblAdult = Utils.findRequiredViewAsType(source, R.id.lblAdult, "field 'lblAdult'", TextView.class);
    target.lblUnfiltered = Utils.findRequiredViewAsType(source, R.id.lblUnfiltered, "field 'lblUnfiltered'", TextView.class);
    // Switch images for seven settings rows; imgHomeWorkSwitch uses "HomeWork" while the row above
    // it uses "Homework", and each id must match the layout exactly as written.
    target.imgSafeSearchSwitch = Utils.findRequiredViewAsType(source, R.id.imgSafeSearchSwitch, "field 'imgSafeSearchSwitch'", ImageView.class);
    target.imgSafeYoutubeSwitch = Utils.findRequiredViewAsType(source, R.id.imgSafeYoutubeSwitch, "field 'imgSafeYoutubeSwitch'", ImageView.class);
    target.imgStoreBrowsingHistorySwitch = Utils.findRequiredViewAsType(source, R.id.imgStoreBrowsingHistorySwitch, "field 'imgStoreBrowsingHistorySwitch'", ImageView.class);
    target.imgAllowTorBrowserSwitch = Utils.findRequiredViewAsType(source, R.id.imgAllowTorBrowserSwitch, "field 'imgAllowTorBrowserSwitch'", ImageView.class);
    target.imgAllowVpnSwitch = Utils.findRequiredViewAsType(source, R.id.imgAllowVpnSwitch, "field 'imgAllowVpnSwitch'", ImageView.class);
    target.imgBedTimeSwitch = Utils.findRequiredViewAsType(source, R.id.imgBedTimeSwitch, "field 'imgBedTimeSwitch'", ImageView.class);
    target.imgHomeWorkSwitch = Utils.findRequiredViewAsType(source, R.id.imgHomeWorkSwitch, "field 'imgHomeWorkSwitch'", ImageView.class);
    // Info images; the set is not one per row, since rytAllowTorBrowser has a switch image bound
    // but no info image.
    target.imgAgeInfo = Utils.findRequiredViewAsType(source, R.id.imgAgeInfo, "field 'imgAgeInfo'", ImageView.class);
    target.imgSafeSearchInfo = Utils.findRequiredViewAsType(source, R.id.imgSafeSearchInfo, "field 'imgSafeSearchInfo'", ImageView.class);
    target.imgSafeYoutubeInfo = Utils.findRequiredViewAsType(source, R.id.imgSafeYoutubeInfo, "field 'imgSafeYoutubeInfo'", ImageView.class);
    target.imgStoreBrowsingHistoryInfo = Utils.findRequiredViewAsType(source, R.id.imgStoreBrowsingHistoryInfo, "field 'imgStoreBrowsingHistoryInfo'", ImageView.class);
    target.imgAllowVpnInfo = Utils.findRequiredViewAsType(source, R.id.imgAllowVpnInfo, "field 'imgAllowVpnInfo'", ImageView.class);
    target.imgBedTimeInfo = Utils.findRequiredViewAsType(source, R.id.imgBedTimeInfo, "field 'imgBedTimeInfo'", ImageView.class);
    target.imgHomeWorkTimeInfo = Utils.findRequiredViewAsType(source, R.id.imgHomeWorkTimeInfo, "field 'imgHomeWorkTimeInfo'", ImageView.class);
    target.imgAppOnOffInfo = Utils.findRequiredViewAsType(source, R.id.imgAppOnOffInfo, "field 'imgAppOnOffInfo'", ImageView.class);
    // Seven day labels per schedule, bed time first, then homework, all as TextView.
    target.lblBedTimeMonday = Utils.findRequiredViewAsType(source, R.id.lblBedTimeMonday, "field 'lblBedTimeMonday'", TextView.class);
    target.lblBedTimeTuesday = Utils.findRequiredViewAsType(source, R.id.lblBedTimeTuesday, "field 'lblBedTimeTuesday'", TextView.class);
    target.lblBedTimeWednesday = Utils.findRequiredViewAsType(source, R.id.lblBedTimeWednesday, "field 'lblBedTimeWednesday'", TextView.class);
    target.lblBedTimeThursday = Utils.findRequiredViewAsType(source, R.id.lblBedTimeThursday, "field 'lblBedTimeThursday'", TextView.class);
    target.lblBedTimeFriday = Utils.findRequiredViewAsType(source, R.id.lblBedTimeFriday, "field 'lblBedTimeFriday'", TextView.class);
    target.lblBedTimeSaturday = Utils.findRequiredViewAsType(source, R.id.lblBedTimeSaturday, "field 'lblBedTimeSaturday'", TextView.class);
    target.lblBedTimeSunday = Utils.findRequiredViewAsType(source, R.id.lblBedTimeSunday, "field 'lblBedTimeSunday'", TextView.class);
    target.lblHomeWorkMonday = Utils.findRequiredViewAsType(source, R.id.lblHomeWorkMonday, "field 'lblHomeWorkMonday'", TextView.class);
    target.lblHomeWorkTuesday = Utils.findRequiredViewAsType(source, R.id.lblHomeWorkTuesday, "field 'lblHomeWorkTuesday'", TextView.class);
    target.lblHomeWorkWednesday = Utils.findRequiredViewAsType(source, R.id.lblHomeWorkWednesday, "field 'lblHomeWorkWednesday'", TextView.class);
    target.lblHomeWorkThursday = Utils.findRequiredViewAsType(source, R.id.lblHomeWorkThursday, "field 'lblHomeWorkThursday'", TextView.class);
    target.lblHomeWorkFriday = Utils.findRequiredViewAsType(source, R.id.lblHomeWorkFriday, "field 'lblHomeWorkFriday'", TextView.class);
    target.lblHomeWorkSaturday = Utils.findRequiredViewAsType(source, R.id.lblHomeWorkSaturday, "field 'lblHomeWorkSaturday'", TextView.class);
    target.lblHomeWorkSunday = Utils.findRequiredViewAsType(source, R.id.lblHomeWorkSunday, "field 'lblHomeWorkSunday'", TextView.class);
    // Pm, Hour and Am labels are bound for each of the two schedules.
    target.lblBedTimePm = Utils.findRequiredViewAsType(source, R.id.lblBedTimePm, "field 'lblBedTimePm'", TextView.class);
    target.lblBedTimeHour = Utils.findRequiredViewAsType(source, R.id.lblBedTimeHour, "field 'lblBedTimeHour'", TextView.class);
    target.lblBedTimeAm = Utils.findRequiredViewAsType(source, R.id.lblBedTimeAm, "field 'lblBedTimeAm'", TextView.class);
    target.lblHomeWorkTimePm = Utils.findRequiredViewAsType(source, R.id.lblHomeWorkTimePm, "field 'lblHomeWorkTimePm'", TextView.class);
    target.lblHomeWorkTimeHour = Utils.findRequiredViewAsType(source, R.id.lblHomeWorkTimeHour, "field 'lblHomeWorkTimeHour'", TextView.class);
    target.lblHomeWorkTimeAm = Utils.findRequiredViewAsType(source, R.id.lblHomeWorkTimeAm, "field 'lblHomeWorkTimeAm'", TextView.class);
    // findRequiredView is used without a target class, so no cast check happens and any view type
    // under these two ids is accepted.
    target.vwBedTimeDisabler = Utils.findRequiredView(source, R.id.vwBedTimeDisabler, "field 'vwBedTimeDisabler'");
    target.vwHomeworkTimeDisabler = Utils.findRequiredView(source, R.id.vwHomeworkTimeDisabler, "field 'vwHomeworkTimeDisabler'");
    // Start and end timers are bound as a LinearLayout container plus a TextView label for each
    // schedule.
    target.lnrBedtimeStartTimer = Utils.findRequiredViewAsType(source, R.id.lnrBedtimeStartTimer, "field 'lnrBedtimeStartTimer'", LinearLayout.class);
    target.lnrBedtimeEndTimer = Utils.findRequiredViewAsType(source, R.id.lnrBedtimeEndTimer, "field 'lnrBedtimeEndTimer'", LinearLayout.class);
    target.lblBedtimeStartTimer = Utils.findRequiredViewAsType(source, R.id.lblBedtimeStartTimer, "field 'lblBedtimeStartTimer'", TextView.class);
    target.lblBedtimeEndTimer = Utils.findRequiredViewAsType(source, R.id.lblBedtimeEndTimer, "field 'lblBedtimeEndTimer'", TextView.class);
    target.lnrHomeworkTimeStartTimer = Utils.findRequiredViewAsType(source, R.id.lnrHomeworkTimeStartTimer, "field 'lnrHomeworkTimeStartTimer'", LinearLayout.class);
    target.lnrHomeworkTimeEndTimer = Utils.findRequiredViewAsType(source, R.id.lnrHomeworkTimeEndTimer, "field 'lnrHomeworkTimeEndTimer'", LinearLayout.class);
    target.lblHomeworkTimeStartTimer = Utils.findRequiredViewAsType(source, R.id.lblHomeworkTimeStartTimer, "field 'lblHomeworkTimeStartTimer'", TextView.class);
    target.lblHomeworkTimeEndTimer = Utils.findRequiredViewAsType(source, R.id.lblHomeworkTimeEndTimer, "field 'lblHomeworkTimeEndTimer'", TextView.class);
    // Day and time containers for each schedule use the ll/fl prefixes but are still typed
    // LinearLayout and FrameLayout like the other lookups.
    target.llHomeworkDays = Utils.findRequiredViewAsType(source, R.id.llHomeworkDays, "field 'llHomeworkDays'", LinearLayout.class);
    target.flHomeworkTimes = Utils.findRequiredViewAsType(source, R.id.flHomeworkTimes, "field 'flHomeworkTimes'", FrameLayout.class);
    target.llBedTimeDays = Utils.findRequiredViewAsType(source, R.id.llBedTimeDays, "field 'llBedTimeDays'", LinearLayout.class);
    target.flBedTimeTimes = Utils.findRequiredViewAsType(source, R.id.flBedTimeTimes, "field 'flBedTimeTimes'", FrameLayout.class);
    // The app on/off row is bound with its image container; its info image was bound earlier with
    // the other info images.
    target.rytAppOnOff = Utils.findRequiredViewAsType(source, R.id.rytAppOnOff, "field 'rytAppOnOff'", RelativeLayout.class);
    target.llAppOnOffImages = Utils.findRequiredViewAsType(source, R.id.llAppOnOffImages, "field 'llAppOnOffImages'", LinearLayout.class);
    // Last lookup; once it returns, every field listed in unbind() holds a view from source.
    target.imgEdit = Utils.findRequiredViewAsType(source, R.id.imgEdit, "field 'imgEdit'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be cleared before the fragment's fields are touched.
    UserSettingsFragment target = this.target;
    // A second call finds target already null and fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before nulling the views, so even if a later step failed the binder would still
    // count as unbound.
    this.target = null;

    // Nulls the same fields the constructor set, in the same order, so the fragment drops its
    // references to the old hierarchy; a field added to the constructor must also be cleared here.
    target.rytUserSettingsParent = null;
    target.lnrUserSettingsParent = null;
    target.lnrParentTouchHandler = null;
    target.lblSave = null;
    target.frmBackArrow = null;
    target.lblDelete = null;
    target.csrBedTime = null;
    target.csrHomeWorkTime = null;
    target.isvUserSettings = null;
    target.imgUser = null;
    target.txtUserName = null;
    target.lnrAgeGroup = null;
    target.rytSafeSearch = null;
    target.rytSafeYoutube = null;
    target.rytStoreBrowsingHistory = null;
    target.rytAllowTorBrowser = null;
    target.rytAllowVpn = null;
    target.rytBedTime = null;
    target.rytHomeworkTime = null;
    target.lnrPreSchool = null;
    target.lnrElementary = null;
    target.lnrMiddleSchool = null;
    target.lnrHighSchool = null;
    target.lnrAdult = null;
    target.lnrUnfiltered = null;
    target.imgAgeGroup = null;
    target.imgPreSchool = null;
    target.imgElementary = null;
    target.imgMiddleSchool = null;
    target.imgHighSchool = null;
    target.imgAdult = null;
    target.imgUnfiltered = null;
    target.lblPreSchool = null;
    target.lblElementary = null;
    target.lblMiddleSchool = null;
    target.lblHighSchool = null;
    target.lblAdult = null;
    target.lblUnfiltered = null;
    target.imgSafeSearchSwitch = null;
    target.imgSafeYoutubeSwitch = null;
    target.imgStoreBrowsingHistorySwitch = null;
    target.imgAllowTorBrowserSwitch = null;
    target.imgAllowVpnSwitch = null;
    target.imgBedTimeSwitch = null;
    target.imgHomeWorkSwitch = null;
    target.imgAgeInfo = null;
    target.imgSafeSearchInfo = null;
    target.imgSafeYoutubeInfo = null;
    target.imgStoreBrowsingHistoryInfo = null;
    target.imgAllowVpnInfo = null;
    target.imgBedTimeInfo = null;
    target.imgHomeWorkTimeInfo = null;
    target.imgAppOnOffInfo = null;
    target.lblBedTimeMonday = null;
    target.lblBedTimeTuesday = null;
    target.lblBedTimeWednesday = null;
    target.lblBedTimeThursday = null;
    target.lblBedTimeFriday = null;
    target.lblBedTimeSaturday = null;
    target.lblBedTimeSunday = null;
    target.lblHomeWorkMonday = null;
    target.lblHomeWorkTuesday = null;
    target.lblHomeWorkWednesday = null;
    target.lblHomeWorkThursday = null;
    target.lblHomeWorkFriday = null;
    target.lblHomeWorkSaturday = null;
    target.lblHomeWorkSunday = null;
    target.lblBedTimePm = null;
    target.lblBedTimeHour = null;
    target.lblBedTimeAm = null;
    target.lblHomeWorkTimePm = null;
    target.lblHomeWorkTimeHour = null;
    target.lblHomeWorkTimeAm = null;
    // These two fields came from the untyped lookup but are cleared the same way as the typed
    // ones.
    target.vwBedTimeDisabler = null;
    target.vwHomeworkTimeDisabler = null;
    target.lnrBedtimeStartTimer = null;
    target.lnrBedtimeEndTimer = null;
    target.lblBedtimeStartTimer = null;
    target.lblBedtimeEndTimer = null;
    target.lnrHomeworkTimeStartTimer = null;
    target.lnrHomeworkTimeEndTimer = null;
    target.lblHomeworkTimeStartTimer = null;
    target.lblHomeworkTimeEndTimer = null;
    target.llHomeworkDays = null;
    target.flHomeworkTimes = null;
    target.llBedTimeDays = null;
    target.flBedTimeTimes = null;
    target.rytAppOnOff = null;
    target.llAppOnOffImages = null;
    // Last field; after this the fragment holds no views from source, and binding again requires a
    // new instance with a fresh root.
    target.imgEdit = null;
  }
}
