/*
 * Lists the devices of a network in a RecyclerView, one row per NetworkHeirarchyDeviceBean, with a
 * device-type image, a name and a signal icon. getItemViewType picks the row type from each item's
 * class, onCreateViewHolder inflates it, and onBindViewHolder fills it through
 * configureViewHolder1. That method picks the icon family from the band and the colour from the
 * signal value. A row tap reads the bean back from its tag and, when a connection is available,
 * opens DeviceDetailsFragment with a DeviceBean built from the device id.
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
import com.fenlalin.datamodels.networkhealth.NetworkHeirarchyDeviceBean;
import com.fenlalin.datamodels.users.DeviceBean;
import com.fenlalin.fragments.users_detail.DeviceDetailsFragment;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.devicelists.DeviceUtils;

import java.util.ArrayList;

/*
 *    Basic adapter extending from RecyclerView.Adapter, listing the devices of the network */
public class NhDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row type for NetworkHeirarchyDeviceBean items; any other item gets -1, which becomes an
     * unfilled platform one-line row.
     */
    public static final int DEFAULT = 0x1;
    ArrayList<?> lstDeviceBean;
    Context thisContext;
    Activity thisActivity;
    Resources res;
    Handler mHandler;

    //  Provide a suitable constructor (depends on the kind of dataset)
    public NhDevicesAdapter(Activity activity, ArrayList<?> lstDeviceBean, Handler mHandler) {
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

        // DEFAULT gets the device-row layout and ViewHolder1; every other type gets the platform
        // layout and the fallback holder, which binding leaves empty.
        switch (viewType) {
            case DEFAULT:
                View v1 = inflater.inflate(R.layout.inflate_network_health_deviceslist, viewGroup, false);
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
            data = lstDeviceBean.get(position);
            switch (viewHolder.getItemViewType()) {
                case DEFAULT:
                    ViewHolder1 vh1 = (ViewHolder1) viewHolder;
                    // Exceptions from configureViewHolder1 are caught below. The tag and click
                    // listener are set, and the signal icon cleared, before a non-numeric
                    // signal_strength or a null band can throw.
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
        // Classification is per element, so the list may mix classes; items of other classes show
        // blank rows.
        if (lstDeviceBean.get(position) instanceof NetworkHeirarchyDeviceBean) {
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
     * Only the reference changes and no change is signalled here, so the rows follow after a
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
       View holder for a network device row
   */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgDeviceImage, imgSignalStrength;
        TextView lblDeviceName;

        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg = itemView.findViewById(R.id.frmBg);
            imgDeviceImage = itemView.findViewById(R.id.imgDeviceImage);
            lblDeviceName = itemView.findViewById(R.id.lblDeviceName);
            imgSignalStrength = itemView.findViewById(R.id.imgSignalStrength);

        }
    }

    /*
         Define the ConfigureViewHolder1 Method
    */
    void configureViewHolder1(ViewHolder1 viewHolder, int position) {
        // The device image comes from DeviceUtils keyed by device_type. Every value that parses
        // reaches a branch below that sets an icon, so the null image set here remains only when
        // parsing throws.
        NetworkHeirarchyDeviceBean data = (NetworkHeirarchyDeviceBean) lstDeviceBean.get(position);
        viewHolder.imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(data.device_type));
        viewHolder.lblDeviceName.setText(data.device_name);
        viewHolder.frmBg.setTag(lstDeviceBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
        viewHolder.imgSignalStrength.setImageDrawable(null);
        // the signal icon set depends on the last character of the band
        if (data.band.endsWith("0")) {
            if (Integer.parseInt(data.signal_strength) < 0) {
                if (Integer.parseInt(data.signal_strength) < 0 && Integer.parseInt(data.signal_strength) >= -65) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.green_signal_2);
                } else if (Integer.parseInt(data.signal_strength) < -65 && Integer.parseInt(data.signal_strength) >= -85) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.yellow_signal_2);
                } else if (Integer.parseInt(data.signal_strength) < -85) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.red_signal_2);
                }
            } else if (Integer.parseInt(data.signal_strength) > 0) {
                if (Integer.parseInt(data.signal_strength) > 0 && Integer.parseInt(data.signal_strength) < 20) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.red_signal_2);
                } else if (Integer.parseInt(data.signal_strength) >= 20 && Integer.parseInt(data.signal_strength) <= 40) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.yellow_signal_2);
                } else if (Integer.parseInt(data.signal_strength) > 40) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.green_signal_2);
                }
            } else {
                // Exactly zero shows the lan icon, and all three band branches do the same.
                viewHolder.imgSignalStrength.setImageResource(R.drawable.lan);
            }
        } else if (data.band.endsWith("1") || data.band.endsWith("2")) {
            if (Integer.parseInt(data.signal_strength) < 0) {
                if (Integer.parseInt(data.signal_strength) < 0 && Integer.parseInt(data.signal_strength) >= -65) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.green_signal_5);
                } else if (Integer.parseInt(data.signal_strength) < -65 && Integer.parseInt(data.signal_strength) >= -85) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.yellow_signal_5);
                } else if (Integer.parseInt(data.signal_strength) < -85) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.red_signal_5);
                }
            } else if (Integer.parseInt(data.signal_strength) > 0) {
                if (Integer.parseInt(data.signal_strength) > 0 && Integer.parseInt(data.signal_strength) < 20) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.red_signal_5);
                } else if (Integer.parseInt(data.signal_strength) >= 20 && Integer.parseInt(data.signal_strength) <= 40) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.yellow_signal_5);
                } else if (Integer.parseInt(data.signal_strength) > 40) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.green_signal_5);
                }
            } else {
                viewHolder.imgSignalStrength.setImageResource(R.drawable.lan);
            }
        } else {
            // Any other band ending, including an empty band, uses the plain icons with the same
            // thresholds, so 10 gives red_signal and -40 gives green_signal.
            if (Integer.parseInt(data.signal_strength) < 0) {
                if (Integer.parseInt(data.signal_strength) < 0 && Integer.parseInt(data.signal_strength) >= -65) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.green_signal);
                } else if (Integer.parseInt(data.signal_strength) < -65 && Integer.parseInt(data.signal_strength) >= -85) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.yellow_signal);
                } else if (Integer.parseInt(data.signal_strength) < -85) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.red_signal);
                }
            } else if (Integer.parseInt(data.signal_strength) > 0) {
                if (Integer.parseInt(data.signal_strength) > 0 && Integer.parseInt(data.signal_strength) < 20) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.red_signal);
                } else if (Integer.parseInt(data.signal_strength) >= 20 && Integer.parseInt(data.signal_strength) <= 40) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.yellow_signal);
                } else if (Integer.parseInt(data.signal_strength) > 40) {
                    viewHolder.imgSignalStrength.setImageResource(R.drawable.green_signal);
                }
            } else {
                viewHolder.imgSignalStrength.setImageResource(R.drawable.lan);
            }
        }
    }

    /*
        Listener for the clicks on Adapter Items
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the row background has this listener; the id and tag checks keep any other view
            // or tag from starting navigation.
            switch (v.getId()) {
                case R.id.frmBg:
                    if (v.getTag() instanceof NetworkHeirarchyDeviceBean) {
                        // Without a connection, only an alert appears. With one, a new DeviceBean
                        // carrying just device_id is passed under the key data, so the details
                        // screen gets this row's id and no other field of the bean.
                        if (Utilities.haveInternet(thisActivity)) {
                            NetworkHeirarchyDeviceBean data = (NetworkHeirarchyDeviceBean) v.getTag();
                            DeviceBean deviceBean = new DeviceBean();
                            deviceBean.device_id = data.device_id;
                            Bundle b = new Bundle();
                            b.putSerializable("data", deviceBean);
                            FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                            DeviceDetailsFragment deviceDetailsFragment = new DeviceDetailsFragment();
                            deviceDetailsFragment.setArguments(b);
                            // The fragment replaces the content of frmRoot and goes on the back
                            // stack under its own name, so Back returns to this list.
                            transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                            transaction.replace(R.id.frmRoot, deviceDetailsFragment, "DeviceDetailsFragment");
                            transaction.addToBackStack("DeviceDetailsFragment");
                            transaction.commit();
                        } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
