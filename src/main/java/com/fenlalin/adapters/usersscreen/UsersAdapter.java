/*
 * Renders a RecyclerView list of users, where each row shows an avatar, a name, a device-count
 * label and a pause/resume control. Row state comes from each UsersBean's internet_status, a
 * global pause preference, and pending delayed pauses. Delayed pauses are stored in preferences as
 * epoch seconds: a single dashboard-wide value, plus a JSON array string per user. Tapping a row
 * either opens a UserDetailsFragment or sends its position to the host Handler. Tapping the pause
 * control shows a live countdown dialog when a delayed pause is pending. Otherwise it offers to
 * pause now, in 5 or in 15 minutes, or resumes. Immediate actions run on a single-thread executor
 * in order: the HTTP request, then UserListDbInsertTask, then notifications.
 */
package com.fenlalin.adapters.usersscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.datamodels.users.DeviceBean;
import com.fenlalin.datamodels.users.UsersBean;
import com.fenlalin.fragments.users_detail.UserDetailsFragment;
import com.fenlalin.tasks.UserListDbInsertTask;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.Constants;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Accepts an ArrayList<?>, but only UsersBean entries get a real row; any other entry gets an
 * empty placeholder row that is never bound. The list, the last-selected index and the countdown
 * dialog and timer are adapter fields shared by every row and click listener.
 */
public class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type used for UsersBean rows; getItemViewType returns -1 for anything else, which
     * onCreateViewHolder sends to the placeholder branch.
     */
    public static final int DEFAULT = 1;
    /**
     * Backing list; entries are cast to UsersBean wherever they are used, and indexOf on it turns
     * a tapped bean back into a position.
     */
    ArrayList<?> lstUsersBeen;
    /**
     * Reloaded on every setZoomIn or setZoomOut call, so these hold only the animation most
     * recently started on any row.
     */
    Animation zoom_in, zoom_out;
    /**
     * Application context, used for sending one broadcast and for reading the user-level delayed
     * pause preference during binding.
     */
    Context thisContext;
    Activity thisActivity;
    /**
     * Host handler; it receives USER_ADAPTER_HANDLER_POSITION with a Bundle under key "position"
     * and, after a resume, USER_SCREEN_REFRESH.
     */
    Handler mHandler;
    /**
     * Static and overwritten by every bind, so it holds the user_id of the row bound most
     * recently, whichever row that was.
     */
    public static String User_id;
    /**
     * Taken from HomeActivity in the constructor and handed to UserListDbInsertTask after each
     * pause or resume request.
     */
    DatabaseConnection dbConnect;
    Resources res;
    /**
     * Filled once in the constructor and passed to the details fragment; setNewList does not
     * refresh it, and duplicate names collapse into one entry.
     */
    HashSet<String> hsUserNames = new HashSet<>();
    /**
     * Receives the item at each bound position in onBindViewHolder.
     */
    Object data;
    /**
     * Dialog of the most recent countdown; the timer task dismisses this field's dialog when the
     * remaining time reaches zero.
     */
    Dialog dialog_delayed_pause;

    /**
     * Timer of the most recent countdown dialog; the dialog's dismiss listener cancels it.
     */
    Timer mTimerProgress;
    /**
     * Index in lstUsersBeen of the bean last acted on; indexOf yields -1 if that bean is no longer
     * in the list.
     */
    int user_list_last_selected_position = 0;
    /**
     * Remaining time used to build the first countdown text in showDelayedPauseProgressAlert; both
     * values are reset to zero on each call.
     */
    long minutes = 0L;
    long seconds = 0L;


    /**
     * Needs thisActivity to be a HomeActivity so that dbConnect can be read from it. Any
     * exception, such as that cast or a non-UsersBean entry, is swallowed. Fields assigned before
     * the failing step keep their values, and the rest stay null.
     */
    public UsersAdapter(Activity thisActivity, ArrayList<?> lstUsersBeen, Handler mHandler) {
        try {
            this.thisActivity = thisActivity;
            this.dbConnect = ((HomeActivity) thisActivity).dbConnect;
            this.mHandler = mHandler;
            this.thisContext = thisActivity.getApplicationContext();
            this.res = thisActivity.getResources();
            this.lstUsersBeen = lstUsersBeen;
            // Collects every user name so the details screen receives the full set.
            for (Object user : lstUsersBeen) {
                UsersBean temp = (UsersBean) user;
                hsUserNames.add(temp.user_name);

            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the index stored by the last row tap, edit tap, pause/resume tap or delayed-pause
     * choice, or 0 if none has happened.
     */
    public int getUserlistLastSelectedPosition() {
        return user_list_last_selected_position;
    }

    /**
     * DEFAULT inflates R.layout.inflate_users into a ViewHolder1, and inflation errors are only
     * logged. Every other type, including -1, gets a plain ViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case DEFAULT:
                try {
                    View v1 = inflater.inflate(R.layout.inflate_users, parent, false);
                    viewHolder = new ViewHolder1(v1);
                } catch (Exception e) {
                    Utilities.logErrors("UserAdapter 6 : " + e.getLocalizedMessage());
                }
                break;
            default:
                // Placeholder row; onBindViewHolder has no case for it, so its text is never set.
                View v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new ViewHolder(v);
                break;

        }
        return viewHolder;
    }

    /**
     * Dispatches on the holder's type, so only DEFAULT rows are configured; errors in
     * configuration are logged, and any other error is printed.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // An out-of-range position throws here, which the outer catch prints.
            data = lstUsersBeen.get(position);
            switch (holder.getItemViewType()) {
                case DEFAULT:
                    try {
                        final ViewHolder1 viewHolderItem = (ViewHolder1) holder;
                        configureViewHolder1(viewHolderItem, position);
                    } catch (Exception e) {
                        Utilities.logErrors("UserAdapter 4 : " + e.getLocalizedMessage());
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns DEFAULT only when position is inside the list and that item is a UsersBean. For
     * example, position 5 on a list of 3, or a non-bean entry, gives -1.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (lstUsersBeen.size() > position) {
                if (lstUsersBeen.get(position) instanceof UsersBean) {
                    return DEFAULT;
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("UserAdapter 5 : " + e.getLocalizedMessage());
        }
        return -1;
    }

    /**
     * A null list throws inside the try, which is logged, and the count stays 0.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        try {
            size = lstUsersBeen.size();
        } catch (Exception e) {
            Utilities.logErrors("UserAdapter 1 : " + e.getLocalizedMessage());
        }
        return size;
    }

    /**
     * Replaces only the reference. The RecyclerView is not notified, so the new list shows only
     * after the caller triggers a notify or rebind, and hsUserNames keeps the old names.
     */
    public void setNewList(ArrayList<?> lst) {
        try {
            this.lstUsersBeen = lst;
        } catch (Exception e) {

            Utilities.logErrors("UserAdapter 2 : " + e.getLocalizedMessage());
        }
    }


    /**
     * Sets the row look in a fixed order: selection styling and pause icon, avatar, tags and
     * listeners, device-count label, then the delayed-pause overlay. Because the overlay runs
     * last, its timer icon replaces any icon chosen earlier.
     */
    void configureViewHolder1(final ViewHolder1 viewHolder, int position) {
        try {
            final UsersBean data = (UsersBean) lstUsersBeen.get(position);
            // A new listener object is attached on each bind; OnClick dispatches by view id, so
            // one class serves every clickable view of the row.
            viewHolder.imgPauseResume.setOnClickListener(new OnClick());
            // The row whose selected field is "yes" gets enlarged images, an orange border and
            // visible controls. Other rows shrink, and INVISIBLE hides their controls while
            // keeping the layout space.
            if (data.selected != null && data.selected.equals("yes")) {
                setZoomIn(viewHolder.imgUserImageBg);
                setZoomIn(viewHolder.imgUserImage);
                viewHolder.rytControl.setVisibility(View.VISIBLE);
                viewHolder.imgUserImageBg.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
                // An active user shows a pause icon, grey when the global pause preference reads
                // "paused" and orange otherwise, with blinking stopped. A "paused" user shows a
                // blinking play icon. Any other status, such as the empty string set after a
                // successful pause, leaves whatever icon the recycled view already had.
                if (data.internet_status.equals("active")) {
                    if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                        viewHolder.imgPauseResume.setImageResource(R.drawable.pause_grey);
                        Utilities.blinkViewStop(viewHolder.imgPauseResume);
                    } else {
                        viewHolder.imgPauseResume.setImageResource(R.drawable.pause_orange);
                        Utilities.blinkViewStop(viewHolder.imgPauseResume);
                    }
                } else if (data.internet_status.equals("paused")) {
                    viewHolder.imgPauseResume.setImageResource(R.drawable.play_orange);
                    if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                        viewHolder.imgPauseResume.setImageResource(R.drawable.play_grey);
                        Utilities.blinkView(viewHolder.imgPauseResume);
                    } else {
                        viewHolder.imgPauseResume.setImageResource(R.drawable.play_orange);
                        Utilities.blinkView(viewHolder.imgPauseResume);
                    }
                }
            } else {
                setZoomOut(viewHolder.imgUserImageBg);
                setZoomOut(viewHolder.imgUserImage);
                viewHolder.imgUserImageBg.setBackgroundResource(R.drawable.border_fenlalin_black_white_solid_circle_bg);
                viewHolder.rytControl.setVisibility(View.INVISIBLE);
            }

            // Overwrites the static field with this row's id on every bind.
            User_id = data.user_id;

            // A non-empty picture URL is loaded by Glide with a circle crop. Without one, "Family"
            // gets the family drawable and every other name gets the guest drawable.
            if (data.profile_picture != null && !data.profile_picture.equals("")) {
                Glide.with(thisActivity).load(data.profile_picture).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On a failed load, the guest drawable is shown, and returning true tells
                        // Glide the failure was handled so it does not apply its own error
                        // handling.
                        viewHolder.imgUserImage.setImageResource(R.drawable.guest);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into imgUserImage
                        // itself.
                        return false;
                    }
                }).apply(new RequestOptions().circleCrop()).into(viewHolder.imgUserImage);
            } else if (data.user_name != null && data.user_name.equals("Family")) {
                viewHolder.imgUserImage.setImageResource(R.drawable.family);
            } else if (data.user_name != null && data.user_name.equals("Guest")) {
                viewHolder.imgUserImage.setImageResource(R.drawable.guest);
            } else {
                viewHolder.imgUserImage.setImageResource(R.drawable.guest);
            }

            viewHolder.lblUserType.setText(data.user_name);
            // This tag records the delayed-pause state: "0" means none, "1" means a dashboard-wide
            // pause is pending, and "2" means a user-level pause is pending.
            viewHolder.lblUserType.setTag("0");
            // The bean is stored as the tag of each clickable view so OnClick can recover it
            // without a position.
            viewHolder.frmBg.setTag(lstUsersBeen.get(position));
            viewHolder.imgEditUser.setTag(lstUsersBeen.get(position));
            viewHolder.imgPauseResume.setTag(lstUsersBeen.get(position));
            viewHolder.frmBg.setOnClickListener(new OnClick());
            viewHolder.imgEditUser.setOnClickListener(new OnClick());

            // For an active user, the paused devices are counted. If that count is above zero and
            // no global pause is set, the label shows the count in blinking blue; otherwise it
            // shows the device total in grey. For example, 3 devices with 2 paused gives "2
            // paused", and a total of 1 gives "1 device". A user who is not active shows a
            // blinking "Paused".
            if (data.internet_status.equals("active")) {
                int count = 0;
                count = showDevicePauseState(data, viewHolder.imgDevicePauseState);
                if (count > 0) {
                    if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")
                            || !data.internet_status.equals("active")) {
                        // number_of_devices must be a numeric string; otherwise parseInt throws,
                        // the outer catch logs it, and the delayed-pause overlay below is skipped
                        // for this row.
                        if (Integer.parseInt(data.number_of_devices) == 1) {
                            viewHolder.lblDeviceCount.setText(data.number_of_devices + " device");
                            viewHolder.lblDeviceCount.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_grey));
                            Utilities.blinkViewStop(viewHolder.lblDeviceCount);
                        } else {
                            viewHolder.lblDeviceCount.setText(data.number_of_devices + " devices");
                            viewHolder.lblDeviceCount.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_grey));
                            Utilities.blinkViewStop(viewHolder.lblDeviceCount);
                        }
                    } else {
                        viewHolder.lblDeviceCount.setText(count + " paused");
                        viewHolder.lblDeviceCount.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_link_blue));
                        Utilities.blinkView(viewHolder.lblDeviceCount);
                    }
                } else {
                    if (Integer.parseInt(data.number_of_devices) == 1) {
                        viewHolder.lblDeviceCount.setText(data.number_of_devices + " device");
                        viewHolder.lblDeviceCount.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_grey));
                        Utilities.blinkViewStop(viewHolder.lblDeviceCount);
                    } else {
                        viewHolder.lblDeviceCount.setText(data.number_of_devices + " devices");
                        viewHolder.lblDeviceCount.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_grey));
                        Utilities.blinkViewStop(viewHolder.lblDeviceCount);
                    }
                }

            } else {
                viewHolder.lblDeviceCount.setText("Paused");
                viewHolder.lblDeviceCount.setTextColor(thisActivity.getResources().getColor(R.color.fenlalin_link_blue));
                Utilities.blinkView(viewHolder.lblDeviceCount);
            }

            // The dashboard-wide pause time is in epoch seconds, and 0 means none. It is pending
            // while now is still before it. For example, a stored 1000 with now at 940 shows the
            // timer icon and sets tag "1".
            boolean isDashBoardDelayed = false;
            long delayedPauseTimeDashBoard = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
            if (delayedPauseTimeDashBoard > 0) {
                long currentTime = System.currentTimeMillis() / 1000L;
                if (currentTime < delayedPauseTimeDashBoard) {
                    viewHolder.imgPauseResume.setImageResource(R.drawable.timer);
                    viewHolder.lblUserType.setTag("1");
                    isDashBoardDelayed = true;
                }
            }
            // The user-level lookup runs only when no dashboard pause is pending and the label
            // does not read "Paused". Parse errors here are printed and leave the rendering done
            // above in place.
            try {
                if (!isDashBoardDelayed) {
                    if (!viewHolder.lblDeviceCount.getText().equals("Paused")) {
                        // The preference holds a JSON array of objects with user_name, user_id and
                        // pause_time, written by setDelayedPause; entries are matched here by
                        // user_id.
                        JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisContext));
                        for (int i = 0; i < jsonArrayUsers.length(); i++) {
                            JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                            String user_name = jsonObject.getString("user_id");
                            if (user_name.equals(data.user_id)) {
                                long delayedPauseTime = jsonObject.getLong("pause_time");
                                if (delayedPauseTime > 0) {
                                    long currentTime = System.currentTimeMillis() / 1000L;
                                    // A pause_time still in the future marks the row with the
                                    // timer icon and tag "2".
                                    if (delayedPauseTime > currentTime) {
                                        viewHolder.imgPauseResume.setImageResource(R.drawable.timer);
                                        viewHolder.lblUserType.setTag("2");

                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {

            Utilities.logErrors("UserAdapter 3 : " + e.getLocalizedMessage());
        }
    }

    /**
     * Loads a fresh zoom-in animation for each view, attaches it and starts it. Errors are
     * ignored, leaving the view at its current size.
     */
    void setZoomIn(View v) {
        try {
            zoom_in = AnimationUtils.loadAnimation(thisActivity, R.anim.user_zoom_in);
            v.setAnimation(zoom_in);
            zoom_in.start();
        } catch (Exception e) {
        }
    }

    /**
     * Same as setZoomIn, but with the zoom-out animation, for rows that are not selected.
     */
    void setZoomOut(View v) {
        try {
            zoom_out = AnimationUtils.loadAnimation(thisActivity, R.anim.user_zoom_out);
            v.setAnimation(zoom_out);
            zoom_out.start();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the fragment arguments from the bean, its id and the full name set. It then replaces
     * the frmRoot container with a UserDetailsFragment using the four custom animations, and adds
     * it to the back stack so Back returns to this list.
     */
    void userDetailTransacation(String user_id, UsersBean data) {
        Bundle b = new Bundle();
        b.putSerializable("data", data);
        b.putString("user_id", user_id);
        b.putSerializable("hsUserNames", hsUserNames);

        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
        UserDetailsFragment userDetailsFragment = new UserDetailsFragment();
        userDetailsFragment.setArguments(b);
        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
        transaction.replace(R.id.frmRoot, userDetailsFragment, "UserDetailsFragment");
        transaction.addToBackStack("UserDetailsFragment");
        transaction.commit();
    }

    /**
     * Caches the child views of inflate_users so binding does not repeat the findViewById lookups.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgUserImageBg, imgUserImage, imgEditUser, imgPauseResume;
        ImageView imgDevicePauseState;
        TextView lblUserType,lblDeviceCount;
        RelativeLayout rytControl;

        public ViewHolder1(View view) {
            super(view);
            frmBg = (FrameLayout) view.findViewById(R.id.frmBg);
            imgUserImageBg = (ImageView) view.findViewById(R.id.imgUserImageBg);
            imgUserImage = (ImageView) view.findViewById(R.id.imgUserImage);
            imgEditUser = (ImageView) view.findViewById(R.id.imgEditUser);
            imgPauseResume = (ImageView) view.findViewById(R.id.imgPauseResume);
            imgDevicePauseState = (ImageView) view.findViewById(R.id.imgDevicePauseState);
            lblUserType = (TextView) view.findViewById(R.id.lblUserType);
            lblDeviceCount = (TextView) view.findViewById(R.id.lblDeviceCount);
            rytControl = (RelativeLayout) view.findViewById(R.id.rytControl);
        }
    }

    /**
     * Holder for placeholder rows; frmBg is never looked up here, so it stays null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reparses the user's devices as a JSONArray and counts entries whose user_id equals the
     * user's and whose internet_status is "paused". For example, for user u1 with entries for u1
     * paused, u1 active and u2 paused, the count is 1. A missing user_id or a parse failure is
     * logged, and the count reached so far is returned.
     */
    int showDevicePauseState(UsersBean userNean, ImageView imgDevicePauseState) {
        int count = 0;
        try {
            // Converts devices through toString so it is read as a JSON array whatever object
            // holds it.
            JSONArray deviceArr = new JSONArray(userNean.devices.toString());
            for (int i = 0; i < deviceArr.length(); i++) {
                DeviceBean deviceBean = new DeviceBean();
                JSONObject deviceObj = deviceArr.getJSONObject(i);
                if ((userNean.user_id.equals(deviceObj.getString("user_id")))) {
                    if (deviceObj.has("internet_status")) {
                        if (deviceObj.getString("internet_status").equals("paused")) {
                            count++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("In showDevicePauseState UserAdapter : " + e.getLocalizedMessage());
        }
        return count;
    }

    /**
     * A fresh instance is attached per view and per bind. The two flags are reset at the start of
     * each pause/resume tap.
     */
    class OnClick implements View.OnClickListener {
        boolean isDashBoardDelayed=false;
        boolean isUserDelayed=false;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping an already selected row opens its details. Tapping another row sends its
                // index to the host handler, which is expected to handle selecting it.
                case R.id.frmBg:
                    if (v.getTag() instanceof UsersBean) {
                        UsersBean data = (UsersBean) v.getTag();
                        user_list_last_selected_position = lstUsersBeen.indexOf(data);
                        if (data.selected.equals("yes")) {
                            userDetailTransacation(data.user_id, data);
                        } else {
                            Message msg = new Message();
                            msg.what = Constants.USER_ADAPTER_HANDLER_POSITION;
                            Bundle b = new Bundle();
                            b.putInt("position", lstUsersBeen.indexOf(data));
                            msg.obj = b;
                            mHandler.sendMessage(msg);
                        }
                    }
                    break;
                // The edit icon opens details directly, but only when Utilities.haveInternet
                // passes; otherwise an alert is shown.
                case R.id.imgEditUser:
                    if (Utilities.haveInternet(thisActivity)) {
                        if (v.getTag() instanceof UsersBean) {
                            UsersBean data = (UsersBean) v.getTag();
                            user_list_last_selected_position = lstUsersBeen.indexOf(data);
                            userDetailTransacation(data.user_id, data);
                        }
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                // Checks for a pending delayed pause first and shows its countdown if there is
                // one. Otherwise it pauses an active user or resumes any other. Both actions are
                // refused with an alert while the global pause preference reads "paused".
                case R.id.imgPauseResume:
                    isDashBoardDelayed=false;
                    isUserDelayed=false;
                        // Wraps the tapped ImageView itself. View.findViewById on a non-ViewGroup
                        // returns the view only when its id matches, so only imgPauseResume is
                        // non-null. That is the only field used afterwards.
                        ViewHolder1 viewHolder1 = new ViewHolder1(v);
                        final UsersBean data = (UsersBean) v.getTag();
                        try {
                            // onClick already runs on the UI thread, and Activity.runOnUiThread
                            // then runs the Runnable at once. The two flags are therefore set
                            // before the check that follows this block reads them.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String useranme = "";
                                    try {
                                        useranme = data.user_name;
                                    } catch (Exception e) {
                                    }
                                    String userId = "";
                                    try {
                                        userId = data.user_id;
                                    } catch (Exception e) {
                                    }

                                    // The dashboard-wide pause is checked before the user-level
                                    // list; when it is pending, the user-level list is not read
                                    // and the dashboard countdown is shown.
                                    long delayedPauseTimeDashBoard = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                                    if (delayedPauseTimeDashBoard > 0) {
                                        long currentTime = System.currentTimeMillis() / 1000L;
                                        if (currentTime < delayedPauseTimeDashBoard) {
                                            isDashBoardDelayed = true;
                                        }
                                    }
                                    if(!isDashBoardDelayed) {
                                        try {
                                            JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisContext));
                                            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                                                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                                                String user_name = jsonObject.getString("user_id");
                                                // The stored user_id is compared with the tapped
                                                // bean's id; a pause_time still in the future marks
                                                // a user-level delayed pause as pending.
                                                if (user_name.equals(userId)) {
                                                    long delayedPauseTime = jsonObject.getLong("pause_time");
                                                    if (delayedPauseTime > 0) {
                                                        long currentTime = System.currentTimeMillis() / 1000L;
                                                        if (delayedPauseTime > currentTime) {
                                                            isUserDelayed = true;
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if(isDashBoardDelayed) {
                                        showDelayedPauseProgressAlert("delayed_pause_dashboard", useranme, userId, viewHolder1);
                                    } else if(isUserDelayed){
                                        showDelayedPauseProgressAlert("delayed_pause_user",useranme,userId,viewHolder1);
                                    }
                                }
                            });
                        } catch (Exception e) {

                            Utilities.logErrors("while checking the Dashboard&Userlevel pauses : " + e.getLocalizedMessage());
                        }
                        // Acts right away only when neither kind of delayed pause is pending.
                        if (!isDashBoardDelayed && !isUserDelayed){
                            user_list_last_selected_position = lstUsersBeen.indexOf(data);
                            if (data.internet_status.equals("active")) {
                                if (!ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                    actionPauseUser(data, viewHolder1);
                                } else {
                                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_paused));
                                }
                            } else {
                                if (!ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                    actionResumeUser(data, viewHolder1);
                                } else {
                                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_paused));
                                }
                            }
                        }

                    break;
            }
        }

        /**
         * Refuses while the pause-in-progress preference is set. Otherwise it shows a three-choice
         * dialog: pause now through the API, or store a delayed pause for 5 or 15 minutes.
         */
        void actionPauseUser(final UsersBean data, final ViewHolder1 viewHolder1) {
            if (ApplicationPreferences.getPauseRequestInProgress(thisActivity)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.previous_pause_inprogress));
            } else {
                try {
                    final Dialog dialog = Utilities.getDialogWith3Buttons(thisActivity);
                    dialog.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (!Utilities.haveInternetOnlyCheck(thisActivity)) {
                                Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                            } else {
                                try {
                                    // A single-thread executor runs the submitted tasks in order:
                                    // API request, database insert, then clearing the flag and
                                    // broadcasting. shutdown still lets these queued tasks finish.
                                    ExecutorService exe = Executors.newSingleThreadExecutor();
                                    // The flag is set before any task is queued, so a second tap
                                    // during the request is refused by the check at the top of
                                    // this method.
                                    ApplicationPreferences.setPauseRequestInProgress(thisActivity, true);
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The timer icon stands in while the request is
                                                // running; PauseUnPauseUserTask replaces it on
                                                // success.
                                                viewHolder1.imgPauseResume.setImageResource(R.drawable.timer);
                                            } catch (Exception e) {
                                                Utilities.logErrors("while setting the timer icon after 5Min delayed pause button selected");
                                            }
                                        }
                                    });
                                    exe.submit(new PauseUnPauseUserTask(data, viewHolder1));
                                    exe.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                                    exe.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs after the request task whatever its outcome,
                                            // because that task catches its own exceptions and the
                                            // executor moves on to the next task.
                                            ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);
                                            try {
                                                // Three broadcasts by action name tell other screens
                                                // to refresh; each one has its own try, so one
                                                // failure does not stop the rest.
                                                Intent intentDashboard = new Intent("UsersDetailsFragment.DelayedPause");
                                                thisContext.sendBroadcast(intentDashboard);
                                            } catch (Exception e) {
                                            }
                                            try {
                                                Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                                                thisActivity.sendBroadcast(intentDashboard);
                                            } catch (Exception e) {
                                            }
                                            try {
                                                Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                                                thisActivity.sendBroadcast(intentDashboard);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                    exe.shutdown();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    dialog.findViewById(R.id.lblIn5Minutes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Nothing is sent to the server here; the pause time is stored for 5
                            // minutes, the timer icon is shown, and the host handler receives the
                            // row's index.
                            setDelayedPause(5, data);
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder1.imgPauseResume.setImageResource(R.drawable.timer);
                                    try {
                                        // Reads the bean from the tag of the tapped view, because
                                        // the outer data parameter is shadowed inside this
                                        // Runnable.
                                        UsersBean data = (UsersBean) viewHolder1.imgPauseResume.getTag();
                                        user_list_last_selected_position = lstUsersBeen.indexOf(data);
                                        Message msg = new Message();
                                        msg.what = Constants.USER_ADAPTER_HANDLER_POSITION;
                                        Bundle b = new Bundle();
                                        b.putInt("position", lstUsersBeen.indexOf(data));
                                        msg.obj = b;
                                        mHandler.sendMessage(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            });

                        }
                    });
                    dialog.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Same as the 5-minute choice, but with a 15-minute delay.
                            setDelayedPause(15, data);
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder1.imgPauseResume.setImageResource(R.drawable.timer);
                                    try {
                                        UsersBean data = (UsersBean) viewHolder1.imgPauseResume.getTag();
                                        user_list_last_selected_position = lstUsersBeen.indexOf(data);
                                        Message msg = new Message();
                                        msg.what = Constants.USER_ADAPTER_HANDLER_POSITION;
                                        Bundle b = new Bundle();
                                        b.putInt("position", lstUsersBeen.indexOf(data));
                                        msg.obj = b;
                                        mHandler.sendMessage(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    });

                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Runs only with internet. The executor then runs these steps in order: show the loading
         * message, send the request, insert into the database, ask the host to refresh the screen,
         * and hide the loading message.
         */
        void actionResumeUser(final UsersBean data, final ViewHolder1 viewHolder1) {
            if (Utilities.haveInternet(thisActivity)) {
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, "Resuming Internet");
                    }
                });
                // internet_status is not "active" on this path, so the task sends the un-pause
                // action.
                exe.submit(new PauseUnPauseUserTask(data, viewHolder1));
                exe.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = Constants.USER_SCREEN_REFRESH;
                        mHandler.sendMessage(msg);
                    }
                });
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                exe.shutdown();
            } else {
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            }
        }

        /**
         * Sends a blocking form POST that pauses or un-pauses one user. A "status" of "ok" in the
         * JSON response updates the row. Any other status shows the server message, a missing
         * status shows a generic alert, and any exception clears the in-progress flag and shows
         * the timeout alert.
         */
        class PauseUnPauseUserTask implements Runnable {
            String strResponse = "", status = "", message = "", api_command = "", mode = "";
            UsersBean data;
            ViewHolder1 viewHolder1;

            public PauseUnPauseUserTask(UsersBean data, ViewHolder1 viewHolder1) {
                this.data = data;
                this.viewHolder1 = viewHolder1;
            }

            @Override
            public void run() {
                try {
                    String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                    api_command = thisActivity.getResources().getString(R.string.internet_pause_api);
                    ArrayList<FormDataModel> lstParams = new ArrayList<>();
                    lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                    // The action is read from internet_status when the task runs. For example,
                    // "active" sends pause, while "paused" or "" sends un-pause.
                    if (data.internet_status.equals("active")) {
                        lstParams.add(new FormDataModel("action", "pause"));
                    } else {
                        lstParams.add(new FormDataModel("action", "un-pause"));
                    }
                    lstParams.add(new FormDataModel("scope", "user_id"));
                    lstParams.add(new FormDataModel("user_id", data.user_id));
                    ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                    lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                    lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                    lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                    OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                    // Applies the same value to connect, write and read timeouts before the
                    // request is built.
                    okHttpHelper.setConnectionTimeout(15);
                    okHttpHelper.setWriteTimeout(15);
                    okHttpHelper.setReadTimeout(15);
                    okHttpHelper.setApiUrl(api_url + api_command);
                    okHttpHelper.setHeaders(lstHeaders);
                    okHttpHelper.setParameters(lstParams);
                    okHttpHelper.setMediaType(MultipartBody.FORM);
                    okHttpHelper.setMethod("post");
                    strResponse = okHttpHelper.execute();
                    JSONObject jsonObj = new JSONObject(strResponse);
                    if (jsonObj.has("status")) {
                        status = jsonObj.getString("status");
                        if (jsonObj.has("message")) {
                            message = jsonObj.getString("message");
                        }
                        if (status.equals("ok")) {

                            // On success, every stored device-level delayed pause of this user is
                            // removed, so none fires after the user-level change.
                            deleteDelayedPauseforThisUsersDevices(data.user_id);
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int position = lstUsersBeen.indexOf(data);
                                    // After a pause, the status is set to the empty string, which
                                    // later code treats as not active. The next tap then resumes,
                                    // and the label reads "Paused" on the next bind.
                                    if (data.internet_status.equals("active")) {
                                        viewHolder1.imgPauseResume.setImageResource(R.drawable.play_orange);
                                        Utilities.blinkView(viewHolder1.imgPauseResume);
                                        data.internet_status = "";
                                    } else {
                                        viewHolder1.imgPauseResume.setImageResource(R.drawable.pause_orange);
                                        Utilities.blinkViewStop(viewHolder1.imgPauseResume);
                                    }
                                }
                            });
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, "Pause/Un-pause user failed. Please try again");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clears the flag on failure so later pause taps are not blocked.
                    ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);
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
     * Computes the target time in epoch seconds as now in milliseconds plus the delay, divided by
     * 1000; for example, 10,000 ms and 5 minutes gives (10,000 + 300,000) / 1000 = 310. It then
     * updates the user-level list, clears this user's device-level entries and, on Lollipop or
     * later, calls Utilities.scheduleJob. JSONArray.remove needs API 19, hence the KITKAT target.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void setDelayedPause(int mins, UsersBean data) {
        long milliseconds = TimeUnit.MINUTES.toMillis(mins);
        long delayedPauseTime = (System.currentTimeMillis() + milliseconds)/1000L;
        Utilities.logI("UserLevelDelayedPause(UserAdapter) time set for " + mins + " mins and the milliseconds is  : " + delayedPauseTime);
        //getting values from the preference to check whether this user's any delayed pauses are there or not
        // if there,changing the time  -- else inserting the time
        boolean isUserpresent = false;
        JSONArray jsonArrayUsers = new JSONArray();
        try {
            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
            Utilities.logI("jsonArrayUsers setDelayedPause : 1 " + jsonArrayUsers);
            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                // Existing entries are matched by user_name, not user_id; a match gets the new
                // pause_time and is moved to the end of the array.
                if (jsonObject.getString("user_name").equals(data.user_name)) {
                    isUserpresent = true;
                    jsonObject.put("pause_time", delayedPauseTime);
                    jsonArrayUsers.remove(i);
                    jsonArrayUsers.put(jsonObject);
                }
            }
            // No entry matched, so a new one is appended with name, id and time.
            if (!isUserpresent) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_name", data.user_name);
                jsonObject.put("user_id", data.user_id);
                jsonObject.put("pause_time", delayedPauseTime);
                jsonArrayUsers.put(jsonObject);
            }
            Utilities.logI("jsonArrayUsers setDelayedPause : 2 " + jsonArrayUsers);
            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());
        } catch (Exception e) {
            //no previous pauses are available
            try {
                // If the stored value fails to parse, jsonArrayUsers is still the empty array from
                // above. The preference is then rewritten with only this user's entry.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_name", data.user_name);
                jsonObject.put("user_id", data.user_id);
                jsonObject.put("pause_time", delayedPauseTime);
                jsonArrayUsers.put(jsonObject);
                Utilities.logI("jsonArrayUsers setDelayedPause : 3 " + jsonArrayUsers);
                ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());
            } catch (Exception e1) {
            }
        }

        // Keeps only device-level entries of other users. A parse failure is logged and leaves
        // that preference unchanged.
        JSONArray jsonArrayDevices = new JSONArray();
        JSONArray jsonArrayDevicesNew = new JSONArray();
        try {
            jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserLevel : 1 " + jsonArrayDevices + "   " + jsonArrayDevices.length());
            for (int i = 0; i < jsonArrayDevices.length(); i++) {
                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                if (!jsonObject.getString("user_id").equals(data.user_id)) {
                    jsonArrayDevicesNew.put(jsonObject);
                }
            }
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserLevel : 2 " + jsonArrayDevicesNew);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevicesNew.toString());
        } catch (Exception e) {
            Utilities.logErrors("jsonArrayDevicesDeletingDelayedPauseInUserLevel : " + e.getLocalizedMessage());
        }

        // scheduleJob is called only on Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utilities.scheduleJob(thisActivity, "UsersAdapter");
        }
    }

    /**
     * Reuses the three-button dialog as a countdown. It shows the remaining time as m:ss, relabels
     * the first button OK, turns the 15-minute button into Cancel Pause and hides the 5-minute
     * button. A timer refreshes the text every second until the dialog is dismissed.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void showDelayedPauseProgressAlert(final String type, String useranme, final String userId, final ViewHolder1 viewHolder1) {
        try {
            dialog_delayed_pause = Utilities.getDialogWith3Buttons(thisActivity);
            minutes = 0L;
            seconds = 0L;
            final TextView text = (TextView) dialog_delayed_pause.findViewById(R.id.lblMessage);
            if (type.equals("delayed_pause_dashboard")) {
                long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                final long delayedPauseTimeDashBoard=delayedPauseTime;
                if (delayedPauseTime > 0) {
                    long currentTime = System.currentTimeMillis() / 1000L;
                    final long currentTimeDashBoard = currentTime;
                    if (currentTime < delayedPauseTime) {
                        // Called on the UI thread, so this runs at once and sets minutes and
                        // seconds before the text below is built. For example, a stored 1000 with
                        // now at 875 leaves 125 s, shown as 2:05.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Scales both second values to milliseconds and back, so the
                                // result is the whole-second difference.
                                long gettimeDuration = 1000 * delayedPauseTimeDashBoard - 1000 * currentTimeDashBoard;
                                minutes = (gettimeDuration / 1000) / 60;
                                seconds = (gettimeDuration / 1000) % 60;
                            }
                        });
                    }
                }
                // Pads seconds to two digits, so 5 becomes "05".
                String secs = "" + seconds;
                if (seconds < 10) {
                    secs = "0" + seconds;
                }
                text.setText("Internet will be paused for all in " + minutes + ":" + secs + " minutes.");
            } else {
                try{
                // Looks up the user's entry by user_id. When nothing is pending, minutes and
                // seconds stay 0 and the text reads 0:00.
                JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                for (int i = 0; i < jsonArrayUsers.length(); i++) {
                    JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                    if (jsonObject.getString("user_id").equals(userId)) {
                        long delayedPauseTime = jsonObject.getLong("pause_time");
                        if (delayedPauseTime > 0) {
                            long currentTime = System.currentTimeMillis() / 1000L;
                            if (currentTime < delayedPauseTime) {
                                long gettimeDuration = 1000 * delayedPauseTime - 1000 * currentTime;
                                minutes = (gettimeDuration / 1000) / 60;
                                seconds = (gettimeDuration / 1000) % 60;
                            }
                        }
                    }
                }}catch (Exception e1){}
                String secs = "" + seconds;
                if (seconds < 10) {
                    secs = "0" + seconds;
                }
                text.setText(useranme + " will be paused in " + minutes + ":" + secs + " minutes.");
            }
            text.setVisibility(View.VISIBLE);
            ((TextView) dialog_delayed_pause.findViewById(R.id.lblNow)).setText("OK");
            dialog_delayed_pause.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_delayed_pause.dismiss();
                }
            });

            try {
                // The timer first fires after 1 s and then every 1 s, on its own thread; UI
                // updates are posted through runOnUiThread.
                mTimerProgress = new Timer();
                // A final copy lets the dismiss listener cancel this exact timer even if a later
                // dialog reassigns mTimerProgress.
                final Timer timerProgress = mTimerProgress;
                dialog_delayed_pause.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        timerProgress.cancel();
                    }
                });
                mTimerProgress.schedule(new timerTaskProgressAlertUser(userId, useranme, type, text), 1000, 1000);
            } catch (Exception e) {
                Utilities.logErrors("scheduling the TimerTask in UserAdapter delayedPause progress alert : " + e.getLocalizedMessage());
            }

            ((TextView) dialog_delayed_pause.findViewById(R.id.lblIn15Minutes)).setText("Cancel Pause");
            dialog_delayed_pause.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_delayed_pause.dismiss();
                    // Cancelling a dashboard pause stores 0, which every check treats as none.
                    // Cancelling a user pause removes entries whose user_id matches and rewrites
                    // the list. Either way, the orange pause icon comes back.
                    if (type.equals("delayed_pause_dashboard")) {
                        ApplicationPreferences.setDelayedPauseDashBoard(thisActivity, 0L);
                    } else {
                        JSONArray jsonArrayUsers = new JSONArray();
                        try {
                            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                            Utilities.logI("jsonArrayUsers cancel : 1 " + jsonArrayUsers);
                            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                                if (jsonObject.getString("user_id").equals(userId)) {
                                    jsonObject.put("pause_time","");
                                    // Removing shifts later entries down one index.
                                    jsonArrayUsers.remove(i);
                                }
                            }
                            Utilities.logI("jsonArrayUsers cancel : 2 " + jsonArrayUsers);
                            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());
                        } catch (Exception e) {
                            Utilities.logI("jsonArrayUsers cancel : 3  : " + e.getLocalizedMessage());
                        }
                    }
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder1.imgPauseResume.setImageResource(R.drawable.pause_orange);
                        }
                    });
                }
            });
            ((TextView) dialog_delayed_pause.findViewById(R.id.lblIn5Minutes)).setVisibility(View.GONE);
            dialog_delayed_pause.show();
        } catch (Exception e) {
            Utilities.logErrors("In showDelayedPauseProgressAlert UserAdapter :   type : " + type + "    error :  " + e.getLocalizedMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void deleteDelayedPauseforThisUsersDevices(String userId) {
        JSONArray jsonArrayDevices = new JSONArray();
        JSONArray jsonArrayDevicesNew = new JSONArray();
        try {
            jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserAdapter : 1 " + jsonArrayDevices);
            for (int i = 0; i < jsonArrayDevices.length(); i++) {
                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                // keep only the delayed pauses of other users' devices
                if (!jsonObject.getString("user_id").equals(userId)) {
                    jsonArrayDevicesNew.put(jsonObject);
                }
            }
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserAdapter: 2 " + jsonArrayDevicesNew);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevicesNew.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Each tick recomputes the remaining time from preferences instead of counting down. A cancel
     * or new time stored elsewhere therefore shows on the next tick. Its own minutes and seconds
     * fields hide the adapter's fields of the same names.
     */
    class timerTaskProgressAlertUser extends TimerTask {
        TextView textProgressAlertMsg;
        String userId="",userName="",type="";

        timerTaskProgressAlertUser(String userId,String userName,String type,TextView text) {
            this.userId = userId;
            this.userName = userName;
            this.type = type;
            this.textProgressAlertMsg=text;
        }

        long minutes = 0, seconds = 0;

        @Override
        public void run() {
            // The compute and display Runnables are both posted to the main thread from the timer
            // thread. They run in posting order, so the display sees the freshly computed values.
            if(type.equals("delayed_pause_dashboard")){
                //getting time from dashboard
                long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                final long currentTime, delayedPauseTimeDashBoard;
                if (delayedPauseTime > 0) {
                    currentTime = System.currentTimeMillis() / 1000L;
                    delayedPauseTimeDashBoard = delayedPauseTime;
                    if (currentTime < delayedPauseTime) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long gettimeDuration = 1000 * delayedPauseTimeDashBoard - 1000 * currentTime;
                                minutes = (gettimeDuration / 1000) / 60;
                                seconds = (gettimeDuration / 1000) % 60;
                            }
                        });
                    } else {
                        // Once the stored time has passed, both values become 0, so the display
                        // step dismisses the dialog, and its listener cancels the timer.
                        minutes = 0;
                        seconds = 0;
                    }
                }
                try {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reaching 0:00 closes the dialog instead of showing zero.
                            if (minutes == 0 && seconds == 0) {
                                try {
                                    if (dialog_delayed_pause.isShowing()) {
                                        dialog_delayed_pause.dismiss();
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                String secs = "" + seconds;
                                if (seconds < 10) {
                                    secs = "0" + seconds;
                                }
                                textProgressAlertMsg.setText("Internet will be paused for all in " + minutes + ":" + secs + " minutes.");

                            }
                        }
                    });
                } catch (Exception e) {
                }

            } else{
                //getting time from our preference
                try {
                    // Computed on the timer thread and only displayed on the UI thread. If the
                    // user's entry no longer exists, nothing is posted and the text keeps its last
                    // value.
                    JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                    for (int i = 0; i < jsonArrayUsers.length(); i++) {
                        JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                        if (jsonObject.getString("user_id").equals(userId)) {
                            long delayedPauseTime = jsonObject.getLong("pause_time");
                            if (delayedPauseTime > 0) {
                                long currentTime = System.currentTimeMillis() / 1000L;
                                if (currentTime < delayedPauseTime) {
                                    long gettimeDuration = 1000 * delayedPauseTime - 1000 * currentTime;
                                    minutes = (gettimeDuration / 1000) / 60;
                                    seconds = (gettimeDuration / 1000) % 60;
                                } else {
                                    minutes = 0;
                                    seconds = 0;
                                }
                            }
                            try {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (minutes == 0 && seconds == 0) {
                                            try {
                                                if (dialog_delayed_pause.isShowing()) {
                                                    dialog_delayed_pause.dismiss();
                                                }
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            String secs = "" + seconds;
                                            if (seconds < 10) {
                                                secs = "0" + seconds;
                                            }
                                            textProgressAlertMsg.setText(userName + " will be paused in " + minutes + ":" + secs + " minutes.");
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

        }
    }
}
