/*
 * Shows a grid of device tiles, one per DeviceBean, with a device-type icon, the device name and a
 * status label. A device whose internet_status is "paused" is labelled "Paused". Otherwise the
 * label shows a timer background while a delayed pause for that device, read as a JSON array from
 * ApplicationPreferences, is still in the future. Tapping a tile opens DeviceDetailsFragment with
 * the tapped DeviceBean, but only when Utilities.haveInternet reports a connection. Without one,
 * an alert is shown instead.
 */
package com.fenlalin.adapters.usersscreen;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalin.R;
import com.fenlalin.datamodels.users.DeviceBean;
import com.fenlalin.fragments.users_detail.DeviceDetailsFragment;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.devicelists.DeviceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int DEFAULT = 1;
    Activity thisActivity;
    Handler mHandler;
    Context thisContext;
    Resources res;

    ArrayList<?> lstDeviceBean;
    Object data;
    Animation zoom_in;

    public DevicesAdapter(Activity activity, ArrayList<?> lstDeviceBean, Handler mHandler) {
        this.thisActivity = activity;
        this.mHandler = mHandler;
        thisContext = activity.getApplicationContext();
        res = activity.getResources();
        this.lstDeviceBean = lstDeviceBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 1:
                View v1 = inflater.inflate(R.layout.inflate_devices, viewGroup, false);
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
        try {
            data = lstDeviceBean.get(position);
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
        // A DeviceBean maps to type 1, which gets the inflate_devices tile. Any other object maps
        // to -1, which gets an unbound simple_list_item_1 row.
        return lstDeviceBean.get(position) instanceof DeviceBean ? 1 : -1;
    }

    @Override
    public int getItemCount() {
        return lstDeviceBean.size();
    }

    /**
     * Only replaces the list reference. Refreshing the RecyclerView is left to the caller.
     */
    public void setNewList(ArrayList<?> lstDeviceBean) {
        this.lstDeviceBean = lstDeviceBean;
    }

    /**
     * Every branch sets both the label text and its background. This keeps a recycled tile from
     * keeping an earlier device's "Paused" text or timer.
     */
    void configureViewHolder1(final ViewHolder1 viewHolder, int position) {
        DeviceBean data = (DeviceBean) lstDeviceBean.get(position);
        viewHolder.imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(data.device_type));
        viewHolder.lblDeviceName.setText(data.device_name);
        // internet_status must be non-null here. An exception thrown at this point is caught by
        // onBindViewHolder, and the tile is left partly bound.
        if (data.internet_status.equals("paused")) {
            viewHolder.lblDeviceStatus.setText("Paused");
            viewHolder.lblDeviceStatus.setBackgroundColor(thisActivity.getResources().getColor(R.color.transparent));
        } else {
            viewHolder.lblDeviceStatus.setText("");
            boolean isDelayedPause = false;
            try {
                // Every array entry is checked, with no early exit, so any matching entry with a
                // future time marks the device. Each entry needs a device_id and a pause_time, or
                // getString/getLong throws into the catch below.
                JSONArray jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
                for (int i = 0; i < jsonArrayDevices.length(); i++) {
                    JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                    if (jsonObject.getString("device_id").equals(data.device_id)) {
                        long delayedPauseTime = jsonObject.getLong("pause_time");
                        if (delayedPauseTime > 0) {
                            // pause_time is compared in whole epoch seconds. For example, with
                            // pause_time 1000 and a current time of 900 the timer is shown. At
                            // 1000 or later the timer is not shown and the background is cleared
                            // to transparent.
                            long currentTime = System.currentTimeMillis() / 1000;
                            if (currentTime < delayedPauseTime) {
                                viewHolder.lblDeviceStatus.setBackground(thisActivity.getResources().getDrawable(R.drawable.timer));
                                isDelayedPause = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A parse error stops the scan but leaves isDelayedPause as it was. So a match
                // found before the error still shows the timer.
                Utilities.logErrors(" in DevicesAdapter, showing the timer image for device which has delayed pause ");
            }
            if (!isDelayedPause) {
                try {
                    viewHolder.lblDeviceStatus.setBackgroundColor(thisActivity.getResources().getColor(R.color.transparent));
                } catch (Exception e) {
                    Utilities.logErrors(" in DevicesAdapter, showing the transperant image for device which has NO delayed pause ");

                }
            }

        }

        // The bean is stored as the tile's tag so the click handler gets the item itself rather
        // than a position. The zoom-in animation is replayed on every bind.
        viewHolder.frmBg.setTag(lstDeviceBean.get(position));
        setZoomInAnimationToView(viewHolder.frmBg);
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    void setZoomInAnimationToView(View v) {
        zoom_in = AnimationUtils.loadAnimation(thisActivity, R.anim.view_zoom_in);
        v.setAnimation(zoom_in);
        zoom_in.start();
    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBg:
                    // The connectivity check runs before the tag is read. With no connection, only
                    // the alert appears, whatever tile was tapped.
                    if (Utilities.haveInternet(thisActivity)) {
                        if (v.getTag() instanceof DeviceBean) {
                            DeviceBean data = (DeviceBean) v.getTag();
                            Bundle b = new Bundle();
                            // The bean is passed as a Serializable. DeviceDetailsFragment is the
                            // one that reads it back from its arguments under "data".
                            b.putSerializable("data", data);
                            FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                            DeviceDetailsFragment deviceDetailsFragment = new DeviceDetailsFragment();
                            deviceDetailsFragment.setArguments(b);
                            transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                            transaction.replace(R.id.frmRoot, deviceDetailsFragment, "DeviceDetailsFragment");
                            transaction.addToBackStack("DeviceDetailsFragment");
                            transaction.commit();
                        }
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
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
        TextView lblDeviceStatus;

        public ViewHolder1(View view) {
            super(view);
            frmBg = (FrameLayout) view.findViewById(R.id.frmBg);
            imgDeviceImage = (ImageView) view.findViewById(R.id.imgDeviceImage);
            lblDeviceName = (TextView) view.findViewById(R.id.lblDeviceName);
            lblDeviceStatus = (TextView) view.findViewById(R.id.lblDeviceStatus);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
