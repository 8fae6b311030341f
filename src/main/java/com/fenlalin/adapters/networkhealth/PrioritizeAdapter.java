/*
 * Shows devices as a single-choice list in a RecyclerView, each row with the device name and a
 * radio image that reflects is_prioritized. Items that are PrioritizeDeviceBean get view type 1
 * and are bound by configureViewHolder1, which tags each row's frame with its bean and attaches a
 * click listener. Taps do nothing until setListClickEnabled(true) is called. A tap on a device
 * that is not yet prioritized marks it alone as prioritized, sends it to the owner's Handler as a
 * PRIORITIZE_CHECK message, and redraws the list.
 */
package com.fenlalin.adapters.networkhealth;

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
import com.fenlalin.datamodels.networkhealth.PrioritizeDeviceBean;
import com.fenlalin.utils.Constants;

import java.util.ArrayList;
import java.util.Iterator;

public class PrioritizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //region | Global Var |
    Object data;
    Context thisContext;
    Activity thisActivity;
    Resources res;
    ArrayList<?> lstPrioritizeDeviceBean;
    public static final int DEFAULT = 1;
    Handler mHandler;
    /**
     * Starts false, so taps are ignored until the owner enables them.
     */
    boolean enabled=false;
    //endregion

    //region | Constructor |
    public PrioritizeAdapter(Activity activity, ArrayList<?> option_bean_list, Handler mHandler) {
        thisActivity = activity;
        this.mHandler = mHandler;
        thisContext = thisActivity.getApplicationContext();
        res = thisActivity.getResources();
        // Stored by reference, not copied; a click later replaces it with a clone.
        lstPrioritizeDeviceBean = option_bean_list;
    }
    //endregion

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                View v1 = inflater.inflate(R.layout.inflate_prioritize, parent, false);
                viewHolder = new ViewHolder1(v1);
                break;
            default:
                // Items that are not PrioritizeDeviceBean (type -1) get the platform one-line
                // layout and a plain ViewHolder with no bound views.
                View v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new ViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed, and the row keeps whatever an earlier bind put
        // in it.
        try {
            data = lstPrioritizeDeviceBean.get(position);
            switch (holder.getItemViewType()) {
                case 1:
                    ViewHolder1 vh1 = (ViewHolder1) holder;
                    configureViewHolder1(vh1, position);
                    break;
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
        if (lstPrioritizeDeviceBean.get(position) instanceof PrioritizeDeviceBean) {
            return 1;
        } else {
            return -1;
        }
    }
    //endregion

    //region | Get Item |
    @Override
    public int getItemCount() {
        return (lstPrioritizeDeviceBean.size());
    }
    //endregion

    //region | Set List Data |
    public void setNewList(ArrayList<?> newSelectHotspotSummaryBeen) {
        // Only the reference changes; the caller has to call a notify method so the rows rebuild.
        lstPrioritizeDeviceBean = newSelectHotspotSummaryBeen;
    }
    //endregion

    //region | View Holder 1|
    void configureViewHolder1(ViewHolder1 vh, int position) {
        PrioritizeDeviceBean data = (PrioritizeDeviceBean) lstPrioritizeDeviceBean.get(position);

        vh.lblDeviceName.setText(data.device_name);

        // The image is set in both branches because holders are recycled and would otherwise keep
        // the previous row's state.
        if (data.is_prioritized) {
            vh.imgCheck.setImageResource(R.drawable.radio_on);
        } else {
            vh.imgCheck.setImageResource(R.drawable.radio_off);
        }

        // The bean rides on the frame so the click listener gets it from the view without needing
        // the position.
        vh.frmBg.setTag(lstPrioritizeDeviceBean.get(position));
        vh.frmBg.setOnClickListener(new OnClick());
    }
    //endregion

    //region | View Holder |
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        TextView lblDeviceName;
        ImageView imgCheck;

        public ViewHolder1(View v) {
            super(v);
            frmBg = (FrameLayout) v.findViewById(R.id.frmBg);
            imgCheck = (ImageView) v.findViewById(R.id.imgCheck);
            lblDeviceName = (TextView) v.findViewById(R.id.lblDeviceName);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View v) {
            super(v);
        }
    }
    //endregion

    public void setListClickEnabled(boolean b) {
        // Read on each click, so it can be switched at any time without rebinding.
        this.enabled=b;
    }

    //region | On Click |
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBg:
                    // While disabled, taps are dropped without any change or message.
                    if(enabled) {
                        if (v.getTag() instanceof PrioritizeDeviceBean) {
                            PrioritizeDeviceBean data = (PrioritizeDeviceBean) v.getTag();
                            // Tapping the device that is already prioritized changes nothing and
                            // sends no message.
                            if (!data.is_prioritized) {
                                PrioritizeDeviceBean data1;
                                // indexOf matches by equals and returns the first match; if the
                                // bean is no longer in the list, for example after setNewList, it
                                // is -1, so the loop below clears every flag and sends no message.
                                int pos = lstPrioritizeDeviceBean.indexOf(data);
                                int i = 0;
                                // clone copies the list but not the beans, so the flag changes
                                // below land on the same objects the caller's list holds; the cast
                                // is unchecked, and an element of another type makes itr.next()
                                // throw ClassCastException.
                                ArrayList<PrioritizeDeviceBean> lstbean = (ArrayList<PrioritizeDeviceBean>) lstPrioritizeDeviceBean.clone();
                                Iterator<PrioritizeDeviceBean> itr = lstbean.iterator();
                                // Only the tapped device stays prioritized
                                while (itr.hasNext()) {
                                    data1 = itr.next();
                                    // Example: with three devices and the second tapped, pos is 1,
                                    // so i=0 is cleared, i=1 is set and sent, and i=2 is cleared.
                                    if (i == pos) {
                                        data1.is_prioritized = true;

                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("data", data1);
                                        // The bean travels in a Bundle under the key "data" in
                                        // msg.obj, where the handler has to read it; sendMessage
                                        // only queues it, so the handler runs later on its own
                                        // looper.
                                        Message msg = new Message();
                                        msg.what = Constants.PRIORITIZE_CHECK;
                                        msg.obj = bundle;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        data1.is_prioritized = false;
                                    }
                                    i++;
                                }

                                // The adapter keeps the clone; the list the caller gave stays
                                // as it is.
                                lstPrioritizeDeviceBean = lstbean;

                                // Rebinds every row so each radio image matches its new flag.
                                notifyDataSetChanged();
                            }


                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }
    //endregion
}
