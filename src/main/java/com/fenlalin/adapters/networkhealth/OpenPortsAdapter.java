/*
 * Shows a list of OpenPortsBean rows in a RecyclerView, each with a name and a port, through the
 * usual adapter cycle. getItemViewType marks each item 1 for an OpenPortsBean and -1 otherwise,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills bean rows through
 * configureViewHolder1. The list is held by reference and can be swapped with setNewList. Each
 * bound row's background frame carries its bean as a tag, and a click listener reads it back.
 */
package com.fenlalin.adapters.networkhealth;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlalin.R;
import com.fenlalin.datamodels.networkhealth.OpenPortsBean;

import java.util.ArrayList;

public class OpenPortsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //region | Global Var |
    Object data;
    Context thisContext;
    Activity thisActivity;
    Resources res;
    ArrayList<?> lstPortsBean;
    /**
     * Equals the view type 1 that getItemViewType returns for OpenPortsBean items.
     */
    public static final int DEFAULT = 1;
    Handler mHandler;
    //endregion

    //region | Constructor |
    public OpenPortsAdapter(Activity activity, ArrayList<?> option_bean_list, Handler mHandler) {
        thisActivity = activity;
        this.mHandler = mHandler;
        thisContext = thisActivity.getApplicationContext();
        res = thisActivity.getResources();
        // The list is stored by reference, not copied, so items the caller adds show here once the
        // RecyclerView is notified.
        lstPortsBean = option_bean_list;
    }
    //endregion

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                View v1 = inflater.inflate(R.layout.inflate_open_ports, parent, false);
                viewHolder = new ViewHolder1(v1);
                break;
            default:
                // Items that are not OpenPortsBean (type -1) get the platform one-line layout and
                // a plain ViewHolder with no bound views.
                View v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new ViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding, such as a failed cast, is printed, and the row keeps
        // whatever an earlier bind put in it.
        try {
            data = lstPortsBean.get(position);
            switch (holder.getItemViewType()) {
                case 1:
                    ViewHolder1 vh1 = (ViewHolder1) holder;
                    configureViewHolder1(vh1, position);
                    break;
                // Type -1 rows are left as inflated; nothing is written into them.
                default:
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    //region | Item View Type |
    @Override
    public int getItemViewType(int position) {
        // The layout is chosen per item, so one list may mix beans with other objects.
        if (lstPortsBean.get(position) instanceof OpenPortsBean) {
            return 1;
        } else {
            return -1;
        }
    }
    //endregion

    //region | Get Item |
    @Override
    public int getItemCount() {
        return (lstPortsBean.size());
    }
    //endregion

    //region | Set List Data |
    public void setNewList(ArrayList<?> newSelectHotspotSummaryBeen) {
        // Only the reference changes; the caller has to call a notify method so the RecyclerView
        // rebuilds its rows.
        lstPortsBean = newSelectHotspotSummaryBeen;
    }
    //endregion

    //region | View Holder 1|
    void configureViewHolder1(ViewHolder1 vh, int position) {
        OpenPortsBean data = (OpenPortsBean) lstPortsBean.get(position);

        vh.lblName.setText(data.name);
        vh.lblPort.setText(data.port);

        // The bean is stored on the frame so the click listener gets it from the view without
        // needing the position.
        vh.frmBg.setTag(lstPortsBean.get(position));
        // A new listener is made on each bind; the tag, not the listener, carries which row was
        // tapped.
        vh.frmBg.setOnClickListener(new OnClick());
    }
    //endregion

    //region | View Holder |
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        TextView lblName, lblPort;

        public ViewHolder1(View v) {
            super(v);
            // findViewById returns null for an id missing from inflate_open_ports, and binding
            // would then throw.
            frmBg = (FrameLayout) v.findViewById(R.id.frmBg);
            lblName = (TextView) v.findViewById(R.id.lblName);
            lblPort = (TextView) v.findViewById(R.id.lblPort);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Never assigned, so it stays null for rows using this holder.
         */
        FrameLayout frmBg;

        public ViewHolder(View v) {
            super(v);
        }
    }
    //endregion

    //region | On Click |
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only frmBg gets this listener in configureViewHolder1, so that is the case that
            // matches.
            switch (v.getId()) {
                case R.id.frmBg:
                    // The instanceof check keeps the cast from throwing if the tag holds something
                    // else.
                    if (v.getTag() instanceof OpenPortsBean) {
                        OpenPortsBean data = (OpenPortsBean) v.getTag();

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", data);
                    }
                    break;
                default:
                    break;
            }
        }

    }
    //endregion
}
