/*
 * Lists devices with a port-safety verdict in a RecyclerView, one row per IotSafetyDeviceBean,
 * showing host name, device id and a secure or alerts label with a matching icon. getItemViewType
 * classifies each item, onCreateViewHolder inflates the row, and onBindViewHolder fills it through
 * configureViewHolder1. Tapping a row reads the bean back from the row's tag and opens
 * OpenPortsFragment with it.
 */
package com.fenlalin.adapters.networkhealth;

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
import com.fenlalin.datamodels.networkhealth.IotSafetyDeviceBean;
import com.fenlalin.fragments.networkhealthdetails.OpenPortsFragment;
import com.fenlalin.utils.Utilities;

import java.util.ArrayList;

/*
 *    Basic adapter extending from RecyclerView.Adapter, listing the IoT port safety of devices */
public class IotPortSafetyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row type for IotSafetyDeviceBean items; every other item gets -1 and a blank platform
     * one-line row.
     */
    public static final int DEFAULT = 0x1;
    ArrayList<?> lstDeviceBean;
    Context thisContext;
    Activity thisActivity;
    Resources res;
    Handler mHandler;

    //  Provide a suitable constructor (depends on the kind of dataset)
    public IotPortSafetyAdapter(Activity activity, ArrayList<?> lstDeviceBean, Handler mHandler) {
        thisActivity = activity;
        this.mHandler = mHandler;
        thisContext = activity.getApplicationContext();
        this.res = thisActivity.getResources();
        this.lstDeviceBean = lstDeviceBean;
    }


    /*
        It is up to you to inflate the card layout(s) and create and return the
        corresponding ViewHolder object(s).
    */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // Only DEFAULT gets the port-safety layout; any other type falls through to the platform
        // one-line layout and the fallback holder, which binding leaves empty.
        switch (viewType) {
            case DEFAULT:
                View v1 = inflater.inflate(R.layout.inflate_iot_port_safety, viewGroup, false);
                viewHolder = new ViewHolder1(v1);
                break;

            default:
                View v = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
                viewHolder = new ViewHolder(v);
                break;
        }
        return viewHolder;
    }

    /*
        Item that was bound last
    */
    Object data;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            // Any exception while filling the row is printed and swallowed, and the holder keeps
            // whatever content it already had.
            data = lstDeviceBean.get(position);
            switch (viewHolder.getItemViewType()) {
                case DEFAULT:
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
        if (lstDeviceBean.get(position) instanceof IotSafetyDeviceBean) {
            return DEFAULT;
        }
        return -1;
    }

    /*
       Return the total number of entries in the dataset from which your adapter is binding
       the data into the RecyclerView
   */
    @Override
    public int getItemCount() {
        return lstDeviceBean.size();
    }

    /**
     * Only the list reference changes and no change is signalled here, so the rows follow after a
     * notify call on this adapter.
     */
    public void setNewList(ArrayList<?> lstDeviceBean) {
        this.lstDeviceBean = lstDeviceBean;
    }

    /*
        Fallback view holder for items of unknown type
    */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    /*
       View holder for a device port safety row
   */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        TextView lblHostName, lblMacId, lblSecureStatus;
        ImageView imgSecureStatus;

        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg = itemView.findViewById(R.id.frmBg);
            lblHostName = itemView.findViewById(R.id.lblHostName);
            lblMacId = itemView.findViewById(R.id.lblMacId);
            lblSecureStatus = itemView.findViewById(R.id.lblSecureStatus);
            imgSecureStatus = itemView.findViewById(R.id.imgSecureStatus);

        }
    }

    /*
         Define the ConfigureViewHolder1 Method
    */
    void configureViewHolder1(ViewHolder1 viewHolder, int position) {
        // The cast relies on getItemViewType having classified this position. The bean's device_id
        // is what fills the label held in lblMacId.
        IotSafetyDeviceBean data = (IotSafetyDeviceBean) lstDeviceBean.get(position);
        viewHolder.lblHostName.setText(data.host_name);
        viewHolder.lblMacId.setText(data.device_id);
        // safe true gives the secure text with the allow_access icon, and false gives the
        // alerts_present text with the exclamation icon. Both branches set the label and the icon,
        // so a recycled row never keeps the previous item's verdict.
        if (data.safe) {
            viewHolder.lblSecureStatus.setText(thisActivity.getResources().getString(R.string.secure));
            viewHolder.imgSecureStatus.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.allow_access));
        } else {
            viewHolder.lblSecureStatus.setText(thisActivity.getResources().getString(R.string.alerts_present));
            viewHolder.imgSecureStatus.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.exclamatory_inside_round));
        }
        // OnClick reads this tag back, so it must be refreshed on every bind to point at the
        // current item rather than one the holder showed before.
        viewHolder.frmBg.setTag(lstDeviceBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    /*
        Listener for the clicks on Adapter Items
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBg:
                    // Taps proceed only when the tag holds an IotSafetyDeviceBean, and no
                    // connectivity check is made. The fragment receives the bean under the key
                    // data, replaces the content of frmRoot, and goes on the back stack so Back
                    // returns to this list.
                    if (v.getTag() instanceof IotSafetyDeviceBean) {
                        IotSafetyDeviceBean iotSafetyDeviceBean = (IotSafetyDeviceBean) v.getTag();
                        Bundle b = new Bundle();
                        b.putSerializable("data", iotSafetyDeviceBean);
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        OpenPortsFragment openPortsFragment = new OpenPortsFragment();
                        openPortsFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, openPortsFragment, "OpenPortsFragment");
                        transaction.addToBackStack("OpenPortsFragment");
                        transaction.commit();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
