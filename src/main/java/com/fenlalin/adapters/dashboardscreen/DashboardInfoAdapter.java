/*
 * Shows dashboard info entries as text rows in a RecyclerView and opens a DeviceDetailsFragment
 * when one is tapped. Entries that are a DashboardInfoBean become type 1 and get the info row
 * layout, filled by configureViewHolder1. Every other entry becomes type -1 and gets an unfilled
 * platform list item. The tapped row's bean reaches OnClick as the frame's view tag, and OnClick
 * passes it to the new fragment in a Bundle under "data" and swaps the fragment into frmRoot with
 * a back stack entry.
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
import android.widget.TextView;

import com.fenlalin.R;
import com.fenlalin.datamodels.home.DashboardInfoBean;
import com.fenlalin.fragments.users_detail.DeviceDetailsFragment;
import com.fenlalin.utils.Utilities;

import java.util.ArrayList;

public class DashboardInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int DEFAULT = 1;
    Activity thisActivity;
    Context thisContext;
    Object data;                                                                // Data of the item last bound
    Handler mHandler;
    Resources res;
    ArrayList<?> lstDashboardInfoBean;                                   //For Data Model Class for ViewHolder 1

    //Constructor
    public DashboardInfoAdapter(final Activity thisActivity, ArrayList<?> lstDashboardInfoBean, Handler mHandler) {
        this.thisActivity = thisActivity;
        this.mHandler = mHandler;
        thisContext = thisActivity.getApplicationContext();
        res = thisActivity.getResources();
        this.lstDashboardInfoBean = lstDashboardInfoBean;
    }

    //Called when RecyclerView needs a new RecyclerView.ViewHolder of the given type to represent an item.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        switch (viewType) {
            case 1:
                v = inflater.inflate(R.layout.inflate_dashboard_info, viewGroup, false);
                return new ViewHolder1(v);
        }

        // This is reached for every type other than 1, and onBindViewHolder leaves the plain item
        // empty.
        v = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        return new ViewHolder(v);
    }

    //Called by RecyclerView to display the data at the specified position.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Exceptions are printed and dropped, so a failed bind leaves the recycled holder showing
        // its previous content.
        try {
            // data keeps the most recently bound entry; configureViewHolder1 reads the entry again
            // itself and does not use this field.
            data = lstDashboardInfoBean.get(position);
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
        // A null entry, or one of any other class, maps to -1 and so gets the plain holder.
        if (lstDashboardInfoBean.get(position) instanceof DashboardInfoBean)
            return 1;
        else
            return -1;
    }

    //Returns the total number of items in the data set held by the adapter.
    @Override
    public int getItemCount() {
        return lstDashboardInfoBean.size();
    }

    //DashboardInfoBean ViewHolder 1
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        TextView lblInfoText;

        public ViewHolder1(final View view) {
            super(view);

            frmBg = (FrameLayout) view.findViewById(R.id.frmBg);
            lblInfoText = (TextView) view.findViewById(R.id.lblInfoText);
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
     * Only the reference is replaced, so the caller has to notify the adapter before the
     * RecyclerView reflects the new list.
     */
    public void setNewList(ArrayList<?> lstDashboardInfoBean) {
        this.lstDashboardInfoBean = lstDashboardInfoBean;
    }

    //Binds ViewHolder 1
    void configureViewHolder1(final ViewHolder1 vh1, int position) {
        // A failing cast or lookup is logged through Utilities, and the row's text, tag and
        // listener then stay as the holder's previous bind left them.
        try {
            final DashboardInfoBean data = (DashboardInfoBean) lstDashboardInfoBean.get(position);

            vh1.lblInfoText.setText(data.info_text);

            // Storing the bean as the tag lets the shared OnClick find the item without a
            // position.
            vh1.frmBg.setTag(lstDashboardInfoBean.get(position));
            vh1.frmBg.setOnClickListener(new OnClick());
        } catch (Exception e) {
            Utilities.logErrors("DashboardInfoAdapter : " + e.getLocalizedMessage());
        }
    }

    //Click Listener
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.frmBg:
                    // Only a DashboardInfoBean tag opens the detail screen; any other tag is
                    // ignored.
                    if (view.getTag() instanceof DashboardInfoBean) {
                        DashboardInfoBean data = (DashboardInfoBean) view.getTag();

                        Bundle b = new Bundle();
                        // Unlike the device list, the Bundle gets no "header", only the bean under
                        // "data".
                        b.putSerializable("data", data);

                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        DeviceDetailsFragment deviceDetailsFragment = new DeviceDetailsFragment();
                        deviceDetailsFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, deviceDetailsFragment, "DeviceDetailsFragment");
                        transaction.addToBackStack("DeviceDetailsFragment");
                        // commit schedules the transaction instead of running it at once, and the
                        // back stack entry lets back navigation return to this list.
                        transaction.commit();
                    }
                    break;
                default:
            }
        }
    }
}
