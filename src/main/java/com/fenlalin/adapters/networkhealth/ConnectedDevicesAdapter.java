/*
 * Shows connected-device entries in a RecyclerView, one row per ConnectedDeviceBean, with a host
 * name, a device count, a singular or plural suffix and a signal icon. getItemViewType picks the
 * row type from each item's class, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills DEFAULT rows through configureViewHolder1. Each bound row stores its bean
 * as the tag of its background and icon views. The OnClick listener reads that tag back: a
 * background tap goes through openDeviceList to NhDeviceListFragment, and an icon tap shows the
 * stored signal text in an alert.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalin.R;
import com.fenlalin.datamodels.networkhealth.ConnectedDeviceBean;
import com.fenlalin.fragments.networkhealthdetails.NhDeviceListFragment;
import com.fenlalin.utils.Utilities;

import java.util.ArrayList;

/*
 *    Basic adapter extending from RecyclerView.Adapter, listing the connected devices */
public class ConnectedDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type code for rows whose item is a ConnectedDeviceBean; getItemViewType returns -1 for
     * any other item, and onCreateViewHolder sends that to its default branch.
     */
    public static final int DEFAULT = 0x1;
    /**
     * Wildcard-typed backing list that may hold any element class; only ConnectedDeviceBean
     * elements get a filled row, and those are cast to that class when bound.
     */
    ArrayList<?> lstConnectedDeviceBean;
    Context thisContext;
    Activity thisActivity;
    Resources res;
    Handler mHandler;

    //  Provide a suitable constructor (depends on the kind of dataset)
    public ConnectedDevicesAdapter(Activity activity, ArrayList<?> lstConnectedDeviceBean, Handler mHandler) {
        thisActivity = activity;
        this.mHandler = mHandler;
        thisContext = activity.getApplicationContext();
        this.res = thisActivity.getResources();
        this.lstConnectedDeviceBean = lstConnectedDeviceBean;
    }


    /*
        It is up to you to inflate the card layout(s) and create and return the
        corresponding ViewHolder object(s).
    */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // DEFAULT gets the device-row layout and ViewHolder1; any other type, such as the -1 from
        // getItemViewType, gets the platform one-line layout and the fallback holder, which
        // onBindViewHolder leaves unfilled.
        switch (viewType) {
            case DEFAULT:
                View v1 = inflater.inflate(R.layout.inflate_connected_devices, viewGroup, false);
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
            // The item is also kept in the field data; configureViewHolder1 casts its own copy
            // from the list rather than reading this field.
            data = lstConnectedDeviceBean.get(position);
            switch (viewHolder.getItemViewType()) {
                case DEFAULT:
                    ViewHolder1 vh1 = (ViewHolder1) viewHolder;
                    // Any exception thrown while filling the row, such as from a non-numeric
                    // device_count, is caught below. The parts already set stay; the suffix,
                    // icon and click tags are reset for this item before anything can throw.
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
        if (lstConnectedDeviceBean.get(position) instanceof ConnectedDeviceBean) {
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
        return lstConnectedDeviceBean.size();
    }

    /**
     * Only the reference is replaced and no change is signalled here, so the rows follow the new
     * list after the caller issues a notify call on this adapter.
     */
    public void setNewList(ArrayList<?> lstConnectedDeviceBean) {
        this.lstConnectedDeviceBean = lstConnectedDeviceBean;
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
       View holder for a connected device row
   */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        RelativeLayout frmBg;
        TextView lblDeviceName, lblDevicesCount, lblDevicesCountSuffix;
        ImageView imgSignalStrength;

        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg = itemView.findViewById(R.id.frmBg);
            lblDeviceName = itemView.findViewById(R.id.lblDeviceName);
            lblDevicesCount = itemView.findViewById(R.id.lblDevicesCount);
            lblDevicesCountSuffix = itemView.findViewById(R.id.lblDevicesCountSuffix);
            imgSignalStrength = itemView.findViewById(R.id.imgSignalStrength);
        }
    }

    /*
         Define the ConfigureViewHolder1 Method
    */
    void configureViewHolder1(ViewHolder1 viewHolder, int position) {
        // The cast relies on getItemViewType having classified this position as a
        // ConnectedDeviceBean before this method is reached.
        ConnectedDeviceBean data = (ConnectedDeviceBean) lstConnectedDeviceBean.get(position);
        viewHolder.lblDevicesCountSuffix.setText("");
        viewHolder.imgSignalStrength.setVisibility(View.GONE);
        viewHolder.frmBg.setTag(data);
        viewHolder.imgSignalStrength.setTag(data);
        viewHolder.lblDeviceName.setText(data.host_name);
        viewHolder.lblDevicesCount.setText(data.device_count);
        // Exactly 1 takes the singular label, padded with two spaces, while 0 and every other
        // count take the plural. A non-numeric count throws here, so the suffix stays empty and
        // the icon stays hidden for this bind.
        if (Integer.parseInt(data.device_count) == 1) {
            viewHolder.lblDevicesCountSuffix.setText(thisActivity.getResources().getString(R.string.device) + "  ");
        } else {
            viewHolder.lblDevicesCountSuffix.setText(thisActivity.getResources().getString(R.string.devices));
        }
        // Three cases for the icon: the text router hides it and frees its space (GONE), an empty
        // string keeps the space but shows nothing (INVISIBLE), and any other text is parsed as a
        // number.
        if (data.signal_strength.equals("router")) {
            viewHolder.imgSignalStrength.setVisibility(View.GONE);
        } else if (data.signal_strength.equals("")) {
            viewHolder.imgSignalStrength.setVisibility(View.INVISIBLE);
        } else {
            try {
                // Positive values pick a colour: 1 to 9 red, 10 to 19 yellow, 20 and up green, so
                // 15 gives yellow_signal and 20 gives green_signal. Zero and negative values show
                // the lan icon. Every integer reaches one branch, so once parsing succeeds the
                // icon is always made visible.
                if (Integer.parseInt(data.signal_strength) > 0) {
                    if (Integer.parseInt(data.signal_strength) >= 1 && Integer.parseInt(data.signal_strength) <= 9) {
                        viewHolder.imgSignalStrength.setImageResource(R.drawable.red_signal);
                    } else if (Integer.parseInt(data.signal_strength) >= 10 && Integer.parseInt(data.signal_strength) <= 19) {
                        viewHolder.imgSignalStrength.setImageResource(R.drawable.yellow_signal);
                    } else if (Integer.parseInt(data.signal_strength) > 19) {
                        viewHolder.imgSignalStrength.setImageResource(R.drawable.green_signal);
                    }
                } else {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.lan);
                }
                viewHolder.imgSignalStrength.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Utilities.logErrors("while processing the repeater signal strength Connected Devices Adapter : " + e.getLocalizedMessage());
                viewHolder.imgSignalStrength.setVisibility(View.GONE);
            }
        }
        // The listeners are attached only here, after both parse steps, so when the device count
        // fails to parse, this bind attaches no listeners to these views.
        viewHolder.frmBg.setTag(lstConnectedDeviceBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
        viewHolder.imgSignalStrength.setTag(lstConnectedDeviceBean.get(position));
        viewHolder.imgSignalStrength.setOnClickListener(new OnClick());
    }

    /*
        Listener for the clicks on Adapter Items
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One listener class serves both clickable views and tells them apart by view id; the
            // bean comes from the view's tag, not from an adapter position.
            switch (v.getId()) {
                case R.id.frmBg:
                    if (v.getTag() instanceof ConnectedDeviceBean) {
                        openDeviceList(v);
                    }
                    break;
                case R.id.imgSignalStrength:
                    try {
                        // The alert appends the signal_strength text as stored, not the parsed
                        // number; any exception is logged and the tap has no further effect.
                        if (v.getVisibility() == View.VISIBLE) {
                            if (v.getTag() instanceof ConnectedDeviceBean) {
                                Utilities.showAlert(thisActivity, "RSSI: " + ((ConnectedDeviceBean) v.getTag()).signal_strength);
                            }
                        }
                    } catch (Exception e) {
                        Utilities.logErrors("while showing popup with RSSI value of Repeater Signal when Wifi signal icon clicked in Network screen");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /*
        Calls NhDeviceListFragment
     */
    void openDeviceList(View v) {
        if (Utilities.haveInternet(thisActivity)) {
            Bundle b = new Bundle();
            b.putSerializable("ConnectedDeviceBean", (ConnectedDeviceBean) v.getTag());
            try {
                // A count of zero or less, such as "0" or "-1", stops with a No Devices alert. A
                // count that fails to parse is swallowed by the empty catch, so the fragment still
                // opens.
                if (Integer.parseInt(((ConnectedDeviceBean) v.getTag()).device_count) <= 0) {
                    Utilities.showAlert(thisActivity, "No Devices");
                    return;
                }
            } catch (Exception e) {
            }
            // The new fragment receives the bean under the key ConnectedDeviceBean, replaces the
            // content of frmRoot, and is added to the back stack under its name, so Back returns
            // to this list.
            NhDeviceListFragment nhDeviceListFragment = new NhDeviceListFragment();
            nhDeviceListFragment.setArguments(b);
            FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
            transaction.replace(R.id.frmRoot, nhDeviceListFragment, "NhDeviceListFragment");
            transaction.addToBackStack("NhDeviceListFragment");
            transaction.commit();
        } else {
            // With no connection, only this alert is shown and no fragment is opened.
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
        }
    }
}
