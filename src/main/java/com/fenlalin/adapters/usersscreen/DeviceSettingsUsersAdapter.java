/*
 * Shows a grid of user tiles, one per UsersBean, and handles taps on them. A selected user gets a
 * zoom-in animation and orange styling. A profile picture, if any, is loaded over a fixed icon.
 * Tapping a user sends its list position to the handler passed in by the caller. Tapping the
 * "##add_user##" tile runs two jobs in order on one background thread. The first reads every user
 * name from the local tbl_UserList table into hsUserNames. The second then opens
 * UserSettingsFragment with those names on the UI thread, unless the list is at its size limit.
 */
package com.fenlalin.adapters.usersscreen;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.datamodels.users.UsersBean;
import com.fenlalin.fragments.users_detail.UserSettingsFragment;
import com.fenlalin.utils.Constants;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Items are held as ArrayList<?> so the list can mix UsersBean rows with other objects. Only
 * UsersBean rows get the full tile.
 */
public class DeviceSettingsUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int DEFAULT = 1;
    Activity thisActivity;
    Handler mHandler;
    Context thisContext;
    Resources res;

    ArrayList<?> lstUsersBean;
    Object data;

    Animation zoom_in;
    Animation zoom_out;
    DatabaseConnection dbConnect;
    /**
     * Filled by UserListHashMapTask on a background thread, then passed to UserSettingsFragment.
     * It is cleared on every run, so it only holds names from the latest read of tbl_UserList.
     */
    HashSet<String> hsUserNames = new HashSet<>();

    /**
     * The activity must be a HomeActivity, because its dbConnect is read through a cast. Any other
     * Activity throws ClassCastException here.
     */
    public DeviceSettingsUsersAdapter(Activity activity, ArrayList<?> lstUserBean, Handler mHandler) {
        thisActivity = activity;
        this.mHandler = mHandler;
        thisContext = activity.getApplicationContext();
        res = activity.getResources();
        this.lstUsersBean = lstUserBean;
        dbConnect = ((HomeActivity) activity).dbConnect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewHolder;

        // View type 1 gets the user tile layout. Any other type, which is -1 from getItemViewType,
        // gets a plain simple_list_item_1 row that onBindViewHolder leaves unbound.
        switch (viewType) {
            case 1:
                View v1 = inflater.inflate(R.layout.inflate_users_devices_settings, viewGroup, false);
                viewHolder = new ViewHolder1(v1);
                break;
            default:
                View v = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
                viewHolder = new ViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Any exception while binding, such as a failed cast or a bad index, is printed and
        // swallowed, so a bad row never propagates out of the adapter.
        try {
            data = lstUsersBean.get(position);
            switch (viewHolder.getItemViewType()) {
                case 1:
                    ViewHolder1 vh1 = (ViewHolder1) viewHolder;
                    configureViewHolder1(vh1, position);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Chooses the layout by the runtime class of each item. A UsersBean maps to 1 and anything
        // else, including null, maps to -1.
        return lstUsersBean.get(position) instanceof UsersBean ? 1 : -1;
    }

    @Override
    public int getItemCount() {
        return lstUsersBean.size();
    }

    /**
     * Only swaps the backing list reference. No notify call is made, so the RecyclerView shows the
     * new data only after the caller triggers a refresh.
     */
    public void setNewList(ArrayList<?> lstUsersBean) {
        this.lstUsersBean = lstUsersBean;
    }

    /**
     * Restyles a possibly recycled holder completely. The selection styling and the icon are reset
     * for every item, so nothing carries over from the previous item the views showed.
     */
    void configureViewHolder1(final ViewHolder1 viewHolder, int position) {
        UsersBean data = (UsersBean) lstUsersBean.get(position);

        // Only the exact string "yes" counts as selected. A null or any other value takes the
        // grey, zoomed-out branch.
        if (data.selected != null && data.selected.equals("yes")) {
            setZoomIn(viewHolder.imgDeviceImage);
            viewHolder.imgDeviceImage.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
            viewHolder.lblDeviceName.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
        } else {
            setZoomOut(viewHolder.imgDeviceImage);
            viewHolder.imgDeviceImage.setBackgroundResource(R.drawable.border_fenlalin_black_white_solid_circle_bg);
            viewHolder.lblDeviceName.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_grey));
        }

        // Cancels any Glide request still pending on this ImageView from an earlier item. Without
        // this, a late download for another user could overwrite the icon set below.
        Glide.with(thisActivity).clear(viewHolder.imgDeviceImage);

        // Three names get fixed handling, matched exactly and case-sensitively. "##add_user##" is
        // shown with the label "Add User" instead of its raw value. Every other name, including
        // null, gets the guest icon with the name as the label.
        if (data.user_name != null && data.user_name.equals("Family")) {
            viewHolder.imgDeviceImage.setImageResource(R.drawable.family);
            viewHolder.lblDeviceName.setText(data.user_name);
        } else if (data.user_name != null && data.user_name.equals("Guest")) {
            viewHolder.imgDeviceImage.setImageResource(R.drawable.guest);
            viewHolder.lblDeviceName.setText(data.user_name);
        } else if (data.user_name != null && data.user_name.equals("##add_user##")) {
            viewHolder.imgDeviceImage.setImageResource(R.drawable.add_user_black);
            viewHolder.lblDeviceName.setText("Add User");
        } else {
            viewHolder.imgDeviceImage.setImageResource(R.drawable.guest);
            viewHolder.lblDeviceName.setText(data.user_name);
        }

        // The fixed icon set above stays in place until the download finishes. If profile_picture
        // is null or empty, no request is made and that icon is final.
        if (data.profile_picture != null && !data.profile_picture.equals("")) {
            Glide.with(thisActivity)
                    .load(data.profile_picture)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning true marks the failure as handled, so Glide does not apply
                            // its own error handling to the target. The guest icon set here is
                            // what remains.
                            viewHolder.imgDeviceImage.setImageResource(R.drawable.guest);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the circle-cropped drawable into the
                            // ImageView as usual.
                            return false;
                        }
                    })
                    .apply(new RequestOptions().circleCrop())
                    .into(viewHolder.imgDeviceImage);
        }

        // The click handler reads the bean from the tag rather than from a position. That way a
        // tap always refers to the item last bound to this tile.
        viewHolder.frmBg.setTag(lstUsersBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Loads a fresh animation on every call, and setAnimation replaces any animation already on
     * the view. The same holds for setZoomOut.
     */
    void setZoomIn(View v) {
        zoom_in = AnimationUtils.loadAnimation(thisActivity, R.anim.user_zoom_in);
        v.setAnimation(zoom_in);
        zoom_in.start();
    }

    void setZoomOut(View v) {
        zoom_out = AnimationUtils.loadAnimation(thisActivity, R.anim.user_zoom_out);
        v.setAnimation(zoom_out);
        zoom_out.start();
    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBg:
                    if (v.getTag() instanceof UsersBean) {
                        final UsersBean data = (UsersBean) v.getTag();
                        if ("##add_user##".equals(data.user_name)) {

                            // A single-thread executor runs submitted tasks one at a time in
                            // submission order. So the UI runnable below starts only after
                            // UserListHashMapTask has finished filling hsUserNames.
                            ExecutorService exe = Executors.newSingleThreadExecutor();
                            exe.submit(new UserListHashMapTask());

                            exe.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The form opens only while the list holds at most 50
                                            // entries. With 50 entries it opens, and with 51 the
                                            // maximum-users alert is shown instead.
                                            if (lstUsersBean.size() < 51) {
                                                Bundle args = new Bundle();
                                                args.putSerializable("hsUserNames", hsUserNames);
                                                args.putSerializable("from", "UsersFragment.imgAddUser");
                                                args.putSerializable("from2", "UsersFragment.imgAddUser");

                                                FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                                                UserSettingsFragment userSettingsFragment = new UserSettingsFragment();
                                                userSettingsFragment.setArguments(args);
                                                transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                                transaction.replace(R.id.frmRoot, userSettingsFragment, "UserSettingsFragment");
                                                transaction.addToBackStack("UserSettingsFragment");
                                                transaction.commit();
                                            } else {
                                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.ReachedMaximumNumberofUsers));
                                            }
                                        }
                                    });
                                }
                            });
                            // shutdown stops new submissions but still runs both queued tasks. The
                            // thread then ends once they are done.
                            exe.shutdown();
                        } else {
                            Message msg = new Message();
                            msg.what = Constants.DEVICE_SETTINGS_USERS_ADAPTER_HANDLER_POSITION;
                            Bundle b = new Bundle();
                            // indexOf compares with equals against the current list. It gives -1
                            // if the tapped bean is no longer in the list, for example after
                            // setNewList.
                            b.putInt("position", lstUsersBean.indexOf(data));
                            msg.obj = b;
                            mHandler.sendMessage(msg);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static class ViewHolder1 extends RecyclerView.ViewHolder {

        FrameLayout frmBg;
        ImageView imgDeviceImage;
        TextView lblDeviceName;

        public ViewHolder1(View view) {
            super(view);
            frmBg = (FrameLayout) view.findViewById(R.id.frmBg);
            imgDeviceImage = (ImageView) view.findViewById(R.id.imgDeviceImage);
            lblDeviceName = (TextView) view.findViewById(R.id.lblDeviceName);
        }
    }

    /**
     * Fills hsUserNames from every row of tbl_UserList. Each row is copied into a UsersBean, but
     * only user_name is kept.
     */
    class UserListHashMapTask implements Runnable {

        String strResponse = "";
        String status = "";

        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            Cursor c = null;
            try {
                // The query runs inside a transaction. If the cancel flag is already set, the
                // transaction ends without being marked successful and nothing is read.
                dbConnect.getWritableDatabase().beginTransaction();
                c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList", null);

                if (cancelTask) {
                    dbConnect.getWritableDatabase().endTransaction();
                    return;
                } else {
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                    dbConnect.getWritableDatabase().endTransaction();
                }

                hsUserNames.clear();
                // The cursor is read only after the transaction has ended. Rows are walked with
                // moveToNext from the start position, once per counted row.
                if (c.getCount() > 0) {
                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToNext();

                        if (cancelTask) {
                            // Stopping mid-loop leaves hsUserNames holding only the names added so
                            // far.
                            return;
                        }

                        final UsersBean data = new UsersBean();

                        data.user_id = c.getString(c.getColumnIndex("user_id"));
                        data.user_name = c.getString(c.getColumnIndex("user_name"));
                        data.number_of_devices = c.getString(c.getColumnIndex("number_of_devices"));
                        data.active_hours = c.getString(c.getColumnIndex("active_hours"));
                        data.age_profile = c.getString(c.getColumnIndex("age_profile"));
                        data.filter_mode = c.getString(c.getColumnIndex("filter_mode"));
                        data.profile_picture = c.getString(c.getColumnIndex("profile_picture"));
                        data.internet_status = c.getString(c.getColumnIndex("internet_status"));
                        data.safe_search = c.getString(c.getColumnIndex("safe_search"));
                        data.youtube_safe_search = c.getString(c.getColumnIndex("youtube_safe_search"));
                        data.bed_time = c.getString(c.getColumnIndex("bed_time"));
                        data.work_time = c.getString(c.getColumnIndex("work_time"));
                        data.devices = c.getString(c.getColumnIndex("devices"));

                        // As a HashSet, duplicate user names collapse to one entry, and a null
                        // name is allowed.
                        hsUserNames.add(data.user_name);
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and the set keeps whatever was added before the error. The
                // finally block still closes the cursor.
                e.printStackTrace();
                Utilities.logE("Data fetching from offline db error");
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
