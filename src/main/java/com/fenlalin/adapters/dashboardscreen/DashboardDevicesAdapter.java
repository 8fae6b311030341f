/*
 * Shows a list of device rows in a RecyclerView and opens a device detail screen when a row is
 * tapped. getItemViewType sorts each list entry into type 1 for a DeviceBean and -1 for anything
 * else. onCreateViewHolder inflates the device row layout for type 1 and a plain platform list
 * item otherwise. onBindViewHolder fills only type 1 rows, through configureViewHolder1. Each
 * bound row's frame carries its DeviceBean as its view tag, and OnClick reads it back to build the
 * arguments for a DeviceDetailsFragment that replaces the content of frmRoot.
 */
package com.fenlalin.adapters.dashboardscreen;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalin.R;
import com.fenlalin.datamodels.users.DeviceBean;
import com.fenlalin.fragments.users_detail.DeviceDetailsFragment;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.devicelists.DeviceUtils;

import java.util.ArrayList;

public class DashboardDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int DEFAULT = 1;
    Activity thisActivity;
    Context thisContext;
    Object data;                                                                // Data of the item last bound
    Handler mHandler;
    Resources res;
    ArrayList<?> lstDeviceBean;                                   //For Data Model Class for ViewHolder 1
    /**
     * Sent under the "header" key with every detail screen opened from this list; it is fixed at
     * construction, and setNewList does not change it.
     */
    String str_header;                                                         //Header passed on to the device details screen

    //Constructor
    public DashboardDevicesAdapter(final Activity thisActivity, ArrayList<?> lstDeviceBean, Handler mHandler, String header) {
        this.thisActivity = thisActivity;
        this.mHandler = mHandler;
        // The application context is kept apart from the activity, because the fragment
        // transactions in OnClick still need the activity itself.
        thisContext = thisActivity.getApplicationContext();
        res = thisActivity.getResources();
        this.lstDeviceBean = lstDeviceBean;
        this.str_header = header;
    }

    //Called when RecyclerView needs a new RecyclerView.ViewHolder of the given type to represent an item.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // Any type other than 1, such as the -1 returned for an entry that is not a DeviceBean,
        // falls through to the plain list item, which stays blank because onBindViewHolder binds
        // nothing for it.
        switch (viewType) {
            case 1:
                v = inflater.inflate(R.layout.inflate_dashboard_deviceslist, viewGroup, false);
                return new ViewHolder1(v);
        }

        v = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        return new ViewHolder(v);
    }

    //Called by RecyclerView to display the data at the specified position.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Any exception while binding is printed and swallowed, so the holder's views keep
        // whatever they showed from their previous binding.
        try {
            data = lstDeviceBean.get(position);
            switch (viewHolder.getItemViewType()) {
                case 1:
                    final ViewHolder1 vh1 = (ViewHolder1) viewHolder;
                    configureViewHolder1(vh1, position);
                    break;
                default:
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    //Returns the view type of the item at position for the purposes of view recycling.
    @Override
    public int getItemViewType(int position) {
        // An entry of any other class, including null, gives -1; for example, two DeviceBeans
        // followed by a String give the types 1, 1, -1.
        if (lstDeviceBean.get(position) instanceof DeviceBean)
            return 1;
        else
            return -1;
    }

    //Returns the total number of items in the data set held by the adapter.
    @Override
    public int getItemCount() {
        return lstDeviceBean.size();
    }

    //DeviceBean ViewHolder 1
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgDeviceImage;
        TextView lblDeviceName;
        TextView lblLastSeen;
        ImageView imgIntrusionAlert;

        public ViewHolder1(final View view) {
            super(view);

            frmBg = (FrameLayout) view.findViewById(R.id.frmBg);
            imgDeviceImage = (ImageView) view.findViewById(R.id.imgDeviceImage);
            imgIntrusionAlert = (ImageView) view.findViewById(R.id.imgIntrusionAlert);
            lblDeviceName = (TextView) view.findViewById(R.id.lblDeviceName);
            lblLastSeen = (TextView) view.findViewById(R.id.lblLastSeen);
        }
    }

    //Default ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(final View view) {
            super(view);
        }
    }

    /**
     * Only the reference is swapped and no notify call is made here, so the RecyclerView shows the
     * new entries only after the caller notifies the adapter.
     */
    public void setNewList(ArrayList<?> lstDeviceBean) {
        this.lstDeviceBean = lstDeviceBean;
    }

    //Binds ViewHolder 1
    void configureViewHolder1(final ViewHolder1 vh1, int position) {
        final DeviceBean data = (DeviceBean) lstDeviceBean.get(position);

        // device_type is turned into an empty string when null, so the image lookup and the
        // comparisons below never receive null.
        final String deviceType = data.device_type == null ? "" : data.device_type;
        vh1.imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(deviceType));
        // Both branches set a background because holders are reused, so a row must not keep an
        // earlier row's grey circle. A null device_type is treated like an empty one.
        if (deviceType.equals("unknown") || deviceType.equals(""))
            vh1.imgDeviceImage.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);
        else
            vh1.imgDeviceImage.setBackgroundResource(android.R.color.transparent);

        vh1.lblDeviceName.setText(data.device_name);
        vh1.lblLastSeen.setText(data.last_seen);

        // A null intrusion_monitoring throws here and is caught and logged, and the alert icon
        // then keeps the visibility it had before this bind; only the two listed states show the
        // icon, and every other value hides it.
        try {
            if (data.intrusion_monitoring.equals("Quarantined") || data.intrusion_monitoring.equals("Not Monitored")) {
                vh1.imgIntrusionAlert.setVisibility(View.VISIBLE);
            } else {
                vh1.imgIntrusionAlert.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utilities.logErrors("DashboardDevicesAdapter imgIntrusionAlert : " + e.getLocalizedMessage());
        }

        // The whole bean is stored on the frame as its tag, so the click listener reads the item
        // straight from the view instead of tracking a position that could shift.
        vh1.frmBg.setTag(lstDeviceBean.get(position));
        vh1.frmBg.setOnClickListener(new OnClick());
    }

    //Click Listener
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Only the frame with id frmBg reacts, and only when its tag is a DeviceBean; any
            // other id or tag does nothing.
            switch (view.getId()) {

                case R.id.frmBg:
                    if (view.getTag() instanceof DeviceBean) {
                        DeviceBean data = (DeviceBean) view.getTag();

                        // The detail screen receives the bean under "data" and this list's header
                        // under "header".
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        b.putString("header", str_header);

                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        DeviceDetailsFragment deviceDetailsFragment = new DeviceDetailsFragment();
                        deviceDetailsFragment.setArguments(b);
                        // The four animators apply in order to the entering fragment and the
                        // leaving one, and then, on back navigation, to the one returning and the
                        // one popping.
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, deviceDetailsFragment, "DeviceDetailsFragment");
                        // Adding the transaction to the back stack lets the back button undo the
                        // replace and bring the list back.
                        transaction.addToBackStack("DeviceDetailsFragment");
                        transaction.commit();

                    }
                    break;
                default:
            }
        }
    }
}
