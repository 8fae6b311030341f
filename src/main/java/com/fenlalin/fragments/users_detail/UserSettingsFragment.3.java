package com.fenlalin.fragments.users_detail;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.fenlalin.R;
import com.fenlalin.utils.Utilities;
import java.util.Iterator;
import java.util.List;

public class UserSettingsFragment extends Fragment {

    Resources res;
    PopupWindow popupWindow;
    Activity thisActivity;
    String user_id = "";
    String age_profile = "";
    /**
     * These start as the string "true", the same values that switchOnSafeSearch and
     * switchOnSafeYouTube write, so a user who never touches the switches is sent "true".
     */
    String safe_search = "true";
    String youtube_safe_search = "true";

    @BindView(R.id.rytAppOnOff)
    RelativeLayout rytAppOnOff;
    @BindView(R.id.llAppOnOffImages)
    LinearLayout llAppOnOffImages;
    @BindView(R.id.lblPreSchool)
    TextView lblPreSchool;
    @BindView(R.id.lblElementary)
    TextView lblElementary;
    @BindView(R.id.lblMiddleSchool)
    TextView lblMiddleSchool;
    @BindView(R.id.lblHighSchool)
    TextView lblHighSchool;
    @BindView(R.id.lblAdult)
    TextView lblAdult;
    @BindView(R.id.lblUnfiltered)
    TextView lblUnfiltered;
    @BindView(R.id.imgPreSchool)
    ImageView imgPreSchool;
    @BindView(R.id.imgElementary)
    ImageView imgElementary;
    @BindView(R.id.imgMiddleSchool)
    ImageView imgMiddleSchool;
    @BindView(R.id.imgHighSchool)
    ImageView imgHighSchool;
    @BindView(R.id.imgAdult)
    ImageView imgAdult;
    @BindView(R.id.imgUnfiltered)
    ImageView imgUnfiltered;
    @BindView(R.id.lnrPreSchool)
    LinearLayout lnrPreSchool;
    @BindView(R.id.lnrElementary)
    LinearLayout lnrElementary;
    @BindView(R.id.lnrMiddleSchool)
    LinearLayout lnrMiddleSchool;
    @BindView(R.id.lnrHighSchool)
    LinearLayout lnrHighSchool;
    @BindView(R.id.lnrAdult)
    LinearLayout lnrAdult;
    @BindView(R.id.lnrUnfiltered)
    LinearLayout lnrUnfiltered;
    @BindView(R.id.imgAgeGroup)
    ImageView imgAgeGroup;
    @BindView(R.id.imgSafeSearchSwitch)
    ImageView imgSafeSearchSwitch;
    @BindView(R.id.imgSafeYoutubeSwitch)
    ImageView imgSafeYoutubeSwitch;

    /**
     * Shows the popup window as a drop down below the target view
     * @param targetView target view
     * @param strMessage displayed message on popup window
     */
    void showPopup(View targetView, String strMessage) {

        // The horizontal offset comes from a dimension resource and is rounded to whole pixels.
        // For example, 10.5px becomes 11.
        int x_offset = Math.round(res.getDimension(R.dimen._10dp));
        int[] location_on_screen = new int[2];
        targetView.getLocationOnScreen(location_on_screen);
        int positionY = location_on_screen[1];

        // Dismissing and showing again moves an open popup to the new target view instead of
        // leaving it at the old anchor.
        if (!popupWindow.isShowing())
            popupWindow.showAsDropDown(targetView, x_offset, 0);
        else {
            popupWindow.dismiss();
            popupWindow.showAsDropDown(targetView, x_offset, 0);
        }

        ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent)).setText(strMessage);
        // The extra image and second text line appear only when the message is exactly the
        // age-group popup string. Any other message hides and clears them, so they never carry
        // over from an earlier popup.
        if (strMessage.equals(res.getString(R.string.popup_age_group))) {
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupImage)).setVisibility(View.VISIBLE);
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent2)).setVisibility(View.VISIBLE);
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent2)).setText(thisActivity.getResources().getText(R.string.popup_age_group_2));

        } else {
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupImage)).setVisibility(View.GONE);
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent2)).setVisibility(View.GONE);
            ((TextView) popupWindow.getContentView().findViewById(R.id.lblPopupContent2)).setText("");
        }
    }

    /**
     * Replays a click on the row that matches age_profile, so the row's click handling runs as if
     * the user had tapped it. An empty or unknown profile selects nothing.
     */
    void setAgeGroup(String view_id) {

        if (age_profile.equals("T"))
            lnrPreSchool.performClick();
        else if (age_profile.equals("E"))
            lnrElementary.performClick();
        else if (age_profile.equals("M"))
            lnrMiddleSchool.performClick();
        else if (age_profile.equals("H"))
            lnrHighSchool.performClick();
        else if (age_profile.equals("A"))
            lnrAdult.performClick();
        else if (age_profile.equals("U"))
            lnrUnfiltered.performClick();
    }

    /**
     * Only paints a row as selected. Other rows are not cleared and no switch defaults run, so it
     * relies on every row starting unselected.
     */
    void setAgeGroupByAPI(String strAgeGroup) {

        imgAgeGroup.setTag(R.id.imgAgeGroup, strAgeGroup);

        if (age_profile.equals("T")) {
            imgPreSchool.setImageResource(R.drawable.pre_select);
            lblPreSchool.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrPreSchool.setTag("selected");
        } else if (age_profile.equals("E")) {
            imgElementary.setImageResource(R.drawable.elementry_select);
            lblElementary.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrElementary.setTag("selected");
        } else if (age_profile.equals("M")) {
            imgMiddleSchool.setImageResource(R.drawable.middle_select);
            lblMiddleSchool.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrMiddleSchool.setTag("selected");
        } else if (age_profile.equals("H")) {
            imgHighSchool.setImageResource(R.drawable.high_select);
            lblHighSchool.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrHighSchool.setTag("selected");
        } else if (age_profile.equals("A")) {
            imgAdult.setImageResource(R.drawable.adult_select);
            lblAdult.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrAdult.setTag("selected");
        } else if (age_profile.equals("U")) {
            imgUnfiltered.setImageResource(R.drawable.unfiltered_select);
            lblUnfiltered.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrUnfiltered.setTag("selected");
        }

    }


    /**
     * The view's plain tag holds "selected" or "not_selected" and must not be null. The day key is
     * stored as a keyed tag under the view's own id, and that key is what gets added to or removed
     * from lstStrings.
     */
    void switchDays(View view, List<String> lstStrings, String source_view) {

        if (view.getTag().toString().equals("selected")) {
            view.setTag("not_selected");
            view.setBackgroundResource(R.color.transparent);
            removeIfExists(lstStrings, (String) view.getTag(view.getId()));
        } else {
            view.setTag("selected");
            view.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
            replaceIfAlreadyExists(lstStrings, (String) view.getTag(view.getId()));
        }

        // While at least one day is chosen, the clock stays active. When the last day is removed,
        // the days are reloaded from the arguments and the whole bedtime or homework feature is
        // switched off.
        if (lstStrings.size() > 0) {

            // Any source_view other than "bedtime" is treated as homework time.
            if (source_view.equals("bedtime")) {
                setUpBedTimeClock(true);
            } else {
                setUpHomeworkTimeClock(true);
            }

        } else {

            if (source_view.equals("bedtime")) {
                getBedTimeDaysFromArguments();
                setUpBedTimeClock(false);
                switchOnBedTime(false);
            } else {
                getHomeworkTimeDaysFromArguments();
                setUpHomeworkTimeClock(false);
                switchOnHomeworkTime(false);
            }
        }
    }

    // If an item is already exists in list then replace it
    void replaceIfAlreadyExists(List<String> lstString, String str_tag) {

        // Removal goes through the iterator, which avoids a ConcurrentModificationException while
        // looping.
        for (Iterator<String> it = lstString.iterator(); it.hasNext(); ) {
            String f = it.next();
            if (f.equals(str_tag))
                it.remove();
        }
        lstString.add(str_tag);
    }

    // Removes every occurrence of the item from the list
    void removeIfExists(List<String> lstString, String str_tag) {

        for (Iterator<String> it = lstString.iterator(); it.hasNext(); ) {
            String f = it.next();
            if (f.equals(str_tag))
                it.remove();
        }
    }

    /**
     * Passing true marks this row and clears the other five, which keeps exactly one row selected.
     * Passing false clears only this row and does not touch the others, so the calls do not
     * recurse back into each other.
     */
    void showPreSchoolSelected(boolean show_select) {
        if (show_select) {
            imgPreSchool.setImageResource(R.drawable.pre_select);
            lblPreSchool.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrPreSchool.setTag("selected");

            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);

            // This call must stay after the five deselect calls above, because each of them runs
            // setSelectedAgeGroup("") and resets the tag and switches; moving it earlier would
            // leave the group empty.
            setSelectedAgeGroup("T");
        } else {
            // The group is reset before the row is redrawn. Each deselected row therefore re-runs
            // the switch rules for "".
            setSelectedAgeGroup("");
            imgPreSchool.setImageResource(R.drawable.pre_normal);
            lblPreSchool.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrPreSchool.setTag("not_selected");
        }
    }

    void showElementarySelected(boolean show_select) {
        if (show_select) {
            imgElementary.setImageResource(R.drawable.elementry_select);
            lblElementary.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrElementary.setTag("selected");

            showPreSchoolSelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);

            setSelectedAgeGroup("E");
        } else {
            setSelectedAgeGroup("");
            imgElementary.setImageResource(R.drawable.elementry_normal);
            lblElementary.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrElementary.setTag("not_selected");
        }
    }

    void showMiddleSchoolSelected(boolean show_select) {
        if (show_select) {
            imgMiddleSchool.setImageResource(R.drawable.middle_select);
            lblMiddleSchool.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrMiddleSchool.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);

            setSelectedAgeGroup("M");
        } else {
            setSelectedAgeGroup("");
            imgMiddleSchool.setImageResource(R.drawable.middle_normal);
            lblMiddleSchool.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrMiddleSchool.setTag("not_selected");
        }
    }

    void showHighSchoolSelected(boolean show_select) {
        if (show_select) {
            imgHighSchool.setImageResource(R.drawable.high_select);
            lblHighSchool.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrHighSchool.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);

            setSelectedAgeGroup("H");
        } else {
            setSelectedAgeGroup("");
            imgHighSchool.setImageResource(R.drawable.high_normal);
            lblHighSchool.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrHighSchool.setTag("not_selected");
        }
    }

    void showAdultSelected(boolean show_select) {
        if (show_select) {
            imgAdult.setImageResource(R.drawable.adult_select);
            lblAdult.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrAdult.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showUnfilteredSelected(false);

            setSelectedAgeGroup("A");
        } else {
            setSelectedAgeGroup("");
            imgAdult.setImageResource(R.drawable.adult_normal);
            lblAdult.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrAdult.setTag("not_selected");
        }
    }

    void showUnfilteredSelected(boolean show_select) {
        if (show_select) {
            imgUnfiltered.setImageResource(R.drawable.unfiltered_select);
            lblUnfiltered.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
            lnrUnfiltered.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);

            setSelectedAgeGroup("U");
        } else {
            setSelectedAgeGroup("");
            imgUnfiltered.setImageResource(R.drawable.unfiltered);
            lblUnfiltered.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrUnfiltered.setTag("not_selected");
        }
    }

    /**
     * Applies the switch defaults for an age code ("T", "E", "M", "H", "A", "U", or "" when a row
     * is deselected). The blocks run in order, so a later group block overrides the general A/U
     * and A/T rules above it. For example, "U" first enables safe search and then disables it and
     * turns it off.
     */
    void setSelectedAgeGroup(String strAgeGroup) {

        imgAgeGroup.setTag(R.id.imgAgeGroup, strAgeGroup);

        // An empty or unknown code takes the else branches here and below: safe search and safe
        // YouTube are forced on and locked, homework time stays enabled, and the app on/off row is
        // shown unless the user id hides it.
        if (strAgeGroup.equals("A") || strAgeGroup.equals("U")) {
            enableSafeSearchSwitch(true);
            enableSafeYouTubeSwitch(true);
        } else {
            enableSafeSearchSwitch(false);
            enableSafeYouTubeSwitch(false);
            switchOnSafeSearch(true);
            switchOnSafeYouTube(true);
        }

        // The "A" and "T" groups never allow homework time. The other groups only unlock it here
        // and leave its value alone.
        if (strAgeGroup.equals("A") || strAgeGroup.equals("T")) {
            enableHomeworkTimeSwitch(false);
            switchOnHomeworkTime(false);
        } else {
            enableHomeworkTimeSwitch(true);
        }

        if (strAgeGroup.equals("T")) {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(false);
            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);
            switchOnAllowVpn(false);
            enableAllowVPNSwitch(false);
            switchOnBedTime(false);
            enableBedTimeSwitch(true);
            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(false);
        }

        if (strAgeGroup.equals("E")) {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);
            switchOnAllowVpn(false);
            enableAllowVPNSwitch(true);

            switchOnBedTime(false);
            enableBedTimeSwitch(true);

            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(true);
        }

        if (strAgeGroup.equals("M")) {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);
            switchOnAllowVpn(false);
            enableAllowVPNSwitch(true);

            switchOnBedTime(false);
            enableBedTimeSwitch(true);

            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(true);
        }

        if (strAgeGroup.equals("H")) {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);
            switchOnAllowVpn(false);
            enableAllowVPNSwitch(true);

            switchOnBedTime(false);
            enableBedTimeSwitch(true);

            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(true);
        }

        if (strAgeGroup.equals("A")) {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(false);
            enableBrowsingHistorySwitch(true);
            switchOnAllowVpn(true);
            enableAllowVPNSwitch(true);

            switchOnBedTime(false);
            enableBedTimeSwitch(true);

            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(false);
        }

        if (strAgeGroup.equals("U")) {
            switchOnSafeSearch(false);
            enableSafeSearchSwitch(false);

            switchOnStoreBrowsingHistory(false);
            enableBrowsingHistorySwitch(false);
            switchOnAllowVpn(true);
            enableAllowVPNSwitch(false);

            switchOnBedTime(false);
            enableBedTimeSwitch(false);

            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(false);
        }

        // The app on/off controls are hidden for the "A" and "U" groups and for the users "user_0"
        // and "user_1".
        if (strAgeGroup.equals("A") || strAgeGroup.equals("U") || user_id.equals("user_0") || user_id.equals("user_1")) {
            rytAppOnOff.setVisibility(View.GONE);
            llAppOnOffImages.setVisibility(View.GONE);
        } else {
            rytAppOnOff.setVisibility(View.VISIBLE);
            llAppOnOffImages.setVisibility(View.VISIBLE);
        }

        // The user-id overrides come after every age rule so that they win. For "user_1", homework
        // time stays off and locked whatever group is chosen.
        if (user_id != null && !user_id.equals("") && user_id.equals("user_1")) {
            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(false);
        }
        // For "user_0", both bedtime and homework time stay off and locked for every age group.
        if (user_id != null && !user_id.equals("") && user_id.equals("user_0")) {
            switchOnBedTime(false);
            enableBedTimeSwitch(false);

            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(false);
        }


        // This is reached with "" once for each row deselected, so a single selection reaches it
        // six times: five times with "" and finally with the chosen code.
        getApplistByAgeGroupSelection(strAgeGroup);
    }

    /**
     * Restores switch state from stored data. Unlike setSelectedAgeGroup, it only locks or unlocks
     * switches and keeps their current on/off values, apart from the user-id overrides. It can
     * hide the app on/off row but never shows it.
     */
    void setSelectedAgeGroupByAPI(String strAgeGroup) {

        imgAgeGroup.setTag(R.id.imgAgeGroup, strAgeGroup);

        if (strAgeGroup.equals("T")) {
            enableSafeSearchSwitch(false);
            enableAllowVPNSwitch(false);
            enableBedTimeSwitch(true);
            enableHomeworkTimeSwitch(false);
        }

        if (strAgeGroup.equals("E")) {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
            enableHomeworkTimeSwitch(true);
        }

        if (strAgeGroup.equals("M")) {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
            enableHomeworkTimeSwitch(true);
        }

        if (strAgeGroup.equals("H")) {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
            enableHomeworkTimeSwitch(true);
        }

        if (strAgeGroup.equals("A")) {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
            enableHomeworkTimeSwitch(false);
        }

        if (strAgeGroup.equals("U")) {
            enableSafeSearchSwitch(false);
            enableBrowsingHistorySwitch(false);

            enableAllowVPNSwitch(false);
            enableBedTimeSwitch(false);
            enableHomeworkTimeSwitch(false);
        }

        if (user_id != null && !user_id.equals("") && user_id.equals("user_1")) {
            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(false);
        }
        if (user_id != null && !user_id.equals("") && user_id.equals("user_0")) {
            switchOnBedTime(false);
            enableBedTimeSwitch(false);

            switchOnHomeworkTime(false);
            enableHomeworkTimeSwitch(false);
        }

        if (strAgeGroup.equals("A") || strAgeGroup.equals("U")) {
            rytAppOnOff.setVisibility(View.GONE);
            llAppOnOffImages.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" when no age group has been tagged yet, so callers never get null.
     */
    String getSelectedAgeGroup() {

        String strAgeGroup = "";
        if (imgAgeGroup.getTag(R.id.imgAgeGroup) != null)
            strAgeGroup = imgAgeGroup.getTag(R.id.imgAgeGroup).toString();

        return strAgeGroup;
    }

    /**
     * The safe_search string, the "selected"/"not_selected" tag and the image are kept in step.
     * Change all three together.
     */
    void switchOnSafeSearch(boolean show_on_switch) {
        if (show_on_switch) {
            imgSafeSearchSwitch.setImageResource(R.drawable.on);
            imgSafeSearchSwitch.setTag("selected");
            safe_search = "true";
        } else {
            imgSafeSearchSwitch.setImageResource(R.drawable.off);
            imgSafeSearchSwitch.setTag("not_selected");
            safe_search = "false";
        }
    }

    /**
     * youtube_safe_search mirrors the switch as the string "true" or "false", matching its initial
     * value.
     */
    void switchOnSafeYouTube(boolean show_on_switch) {
        if (show_on_switch) {
            imgSafeYoutubeSwitch.setImageResource(R.drawable.on);
            imgSafeYoutubeSwitch.setTag("selected");
            youtube_safe_search = "true";
        } else {
            imgSafeYoutubeSwitch.setImageResource(R.drawable.off);
            imgSafeYoutubeSwitch.setTag("not_selected");
            youtube_safe_search = "false";
        }
    }

    /**
     * Only greys out the switch and blocks taps. The switch's on/off value is left unchanged.
     */
    void enableSafeSearchSwitch(boolean enable_switch) {
        if (!enable_switch) {
            imgSafeSearchSwitch.setAlpha(0.5f);
            imgSafeSearchSwitch.setClickable(false);
        } else {
            imgSafeSearchSwitch.setAlpha(1f);
            imgSafeSearchSwitch.setClickable(true);
        }
    }

}
