/*
 * Lists selectable locations in a RecyclerView and reports a tapped location to the owning screen
 * through a Handler. SelectLocation entries become type 1 rows with a name and a radio image,
 * filled by configureViewHolder1, and other entries get an unfilled platform list item. Each row's
 * frame holds its SelectLocation as its tag. When clicks are enabled, OnClick wraps that location
 * in a Bundle under "data" and sends it in a message whose what is 1004. The enabled flag, changed
 * by setListClickEnabled, is read at click time, so a change affects rows already on screen
 * without a rebind.
 */
package com.fenlalin.adapters.meshsetup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalin.R;
import com.fenlalin.datamodels.generic.SelectLocation;

import java.util.ArrayList;

public class SelectLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int DEFAULT = 1;
    Activity thisActivity;
    Context thisContext;
    Object data;                                                                // Data of the item last bound
    Handler mHandler;
    Resources res;
    ArrayList<?> lstSelectLocationBean;                                   //For Data Model Class for ViewHolder 1
    /**
     * This starts true, so rows respond to taps until setListClickEnabled(false) is called.
     */
    boolean enabled = true;

    //Constructor
    public SelectLocationAdapter(final Activity thisActivity, ArrayList<?> lstSelectLocationBean, Handler mHandler) {
        this.thisActivity = thisActivity;
        this.mHandler = mHandler;
        thisContext = thisActivity.getApplicationContext();
        res = thisActivity.getResources();
        this.lstSelectLocationBean = lstSelectLocationBean;
    }

    //Called when RecyclerView needs a new RecyclerView.ViewHolder of the given type to represent an item.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        switch (viewType) {
            case 1:
                v = inflater.inflate(R.layout.inflate_prioritize, viewGroup, false);
                return new ViewHolder1(v);
        }

        v = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        return new ViewHolder(v);
    }

    //Called by RecyclerView to display the data at the specified position.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Bind failures are printed and swallowed, and the recycled holder then keeps its earlier
        // content.
        try {
            data = lstSelectLocationBean.get(position);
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
        // A null entry, or any entry that is not a SelectLocation, gives -1 and so the plain
        // unbound row.
        if (lstSelectLocationBean.get(position) instanceof SelectLocation)
            return 1;
        else
            return -1;
    }

    //Returns the total number of items in the data set held by the adapter.
    @Override
    public int getItemCount() {
        return lstSelectLocationBean.size();
    }

    //SelectLocation ViewHolder 1
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgCheck;
        TextView lblDeviceName;

        public ViewHolder1(final View view) {
            super(view);

            frmBg = (FrameLayout) view.findViewById(R.id.frmBg);
            imgCheck = (ImageView) view.findViewById(R.id.imgCheck);
            lblDeviceName = (TextView) view.findViewById(R.id.lblDeviceName);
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
     * Only the reference changes, so the caller must notify the adapter before the list on screen
     * updates.
     */
    public void setNewList(ArrayList<?> lstSelectLocationBean) {
        this.lstSelectLocationBean = lstSelectLocationBean;
    }

    //Binds ViewHolder 1
    void configureViewHolder1(final ViewHolder1 vh1, final int pos) {
        final SelectLocation data = (SelectLocation) lstSelectLocationBean.get(pos);

        vh1.lblDeviceName.setText(data.location_name);

        // Position 0 and every other position get the same radio_off image, so this method draws
        // no row as chosen.
        if (pos == 0)
            vh1.imgCheck.setImageResource(R.drawable.radio_off);
        else
            vh1.imgCheck.setImageResource(R.drawable.radio_off);

        // The tag carries the location itself, so the click handler needs no position lookup.
        vh1.frmBg.setTag(lstSelectLocationBean.get(pos));
        vh1.frmBg.setOnClickListener(new OnClick());
    }

    public void setListClickEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    //Click Listener
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(final View vw) {
            switch (vw.getId()) {

                case R.id.frmBg:
                    // enabled is checked on every tap, so a change from setListClickEnabled takes
                    // effect at once for rows already bound.
                    if (enabled && vw.getTag() instanceof SelectLocation) {
                        SelectLocation data = (SelectLocation) vw.getTag();

                        Bundle b = new Bundle();
                        b.putSerializable("data", data);

                        // A receiver tells this event apart by what 1004 and finds the location in
                        // the Bundle held in obj under "data"; sendMessage queues the message on
                        // the Handler's looper, so it is handled after onClick returns.
                        Message msg = new Message();
                        msg.what = 1004;
                        msg.obj = b;
                        mHandler.sendMessage(msg);

                    }
                    break;
                default:
            }
        }
    }
}
