/*
 * Shows device entries in a RecyclerView, highlights the selected ones and reports taps to a
 * Handler. Elements that are DeviceImagesBean get the DEFAULT card, and other elements get a plain
 * list row that is never bound. Each card is styled from the bean's selected flag: selected
 * entries zoom in with orange styling, and the rest zoom out in grey. adapter_type picks the image
 * source, and a tap sends the tapped bean's list index to mHandler. The adapter itself never
 * changes the selected flag, so the highlight moves only when the owner updates the beans and
 * rebinds.
 */
package com.fenlalin.adapters.usersscreen;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalin.R;
import com.fenlalin.datamodels.users.DeviceImagesBean;
import com.fenlalin.utils.Constants;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.devicelists.DeviceUtils;

import java.util.ArrayList;

public class DeviceSettingsDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity thisActivity;
    Context thisContext;
    Resources res;
    Object data;
    Animation zoom_in, zoom_out;

    Handler mHandler;
    /**
     * DEFAULT is the view type for bean rows, while USER_SETTINGS_DEVICE and NEW_CLIENT_REQUEST
     * are values for adapter_type, not view types.
     */
    public static final int DEFAULT = 1, USER_SETTINGS_DEVICE = 1001, NEW_CLIENT_REQUEST = 1002;
    ArrayList<?> lstDeviceImagesBean;
    /**
     * Read only while binding, so a change made through setAdapterType shows only on rows bound
     * afterwards.
     */
    int adapter_type = USER_SETTINGS_DEVICE;

    public DeviceSettingsDevicesAdapter(Activity thisActivity, ArrayList<?> lstDeviceImagesBean, Handler mHandler) {
        this.thisActivity = thisActivity;
        this.mHandler = mHandler;
        this.thisContext = this.thisActivity.getApplicationContext();
        this.res = this.thisActivity.getResources();
        this.lstDeviceImagesBean = lstDeviceImagesBean;
    }

    public void setAdapterType(int adapter_type) {
        this.adapter_type = adapter_type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case DEFAULT:
                View v1 = inflater.inflate(R.layout.inflate_users_devices_settings, viewGroup, false);
                viewHolder = new ViewHolder1(v1);
                break;
            default:
                View v = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
                viewHolder = new ViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Any exception while binding is printed and swallowed, leaving that row partly filled.
        try {
            data = lstDeviceImagesBean.get(position);
            switch (viewHolder.getItemViewType()) {
                case DEFAULT:
                    ViewHolder1 vh1 = (ViewHolder1) viewHolder;
                    configureViewHolder1(vh1, position);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Non-bean elements get -1 and fall to the default branch of onCreateViewHolder.
        return (lstDeviceImagesBean.get(position) instanceof DeviceImagesBean) ? DEFAULT : -1;
    }

    @Override
    public int getItemCount() {
        return lstDeviceImagesBean.size();
    }

    /**
     * Only swaps the reference, so the adapter must be notified for a redraw. A row not rebound
     * after the swap still holds its old bean, and a tap on it looks that bean up in the new list,
     * which can report -1.
     */
    public void setNewList(ArrayList<?> lstDeviceImagesBean) {
        this.lstDeviceImagesBean = lstDeviceImagesBean;
    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBg:
                    if (v.getTag() instanceof DeviceImagesBean) {
                        DeviceImagesBean data = (DeviceImagesBean) v.getTag();

                        // Report the tapped device position to the handler
                        Message msg = new Message();
                        msg.what = Constants.DEVICE_SETTINGS_DEVICES_ADAPTER_HANDLER_POSITION;
                        Bundle b = new Bundle();
                        // The position is found by indexOf on the tagged bean rather than the bind
                        // position, so it reflects the list at tap time. indexOf reports the first
                        // equal element, and a bean missing from the list gives -1.
                        b.putInt("position", lstDeviceImagesBean.indexOf(data));
                        msg.obj = b;
                        // The Bundle travels in msg.obj, not in the message data, so the receiver
                        // must read obj to get "position".
                        mHandler.sendMessage(msg);

                    }
                    break;
                default:
                    break;
            }
        }
    }

    void configureViewHolder1(ViewHolder1 vh1, int position) {
        DeviceImagesBean data = (DeviceImagesBean) lstDeviceImagesBean.get(position);

        // Only the exact string "yes" counts as selected; null or any other value is styled as
        // unselected.
        if (data.selected != null && data.selected.equals("yes")) {
            // The zoom runs on every bind, so it replays whenever a row scrolls back into view or
            // is rebound.
            setZoomIn(vh1.imgDeviceImage);
            vh1.imgDeviceImage.setBackgroundResource(R.drawable.border_fenlalin_orange_white_solid_circle_bg);
            vh1.lblDeviceName.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_orange));
        } else {
            setZoomOut(vh1.imgDeviceImage);
            vh1.imgDeviceImage.setBackgroundResource(R.drawable.border_fenlalin_black_white_solid_circle_bg);
            vh1.lblDeviceName.setTextColor(Utilities.getColor(thisActivity, R.color.fenlalin_grey));
        }
        // USER_SETTINGS_DEVICE uses the drawable id stored in the bean, and any other adapter_type
        // maps device_type to an image through DeviceUtils.
        if (adapter_type == USER_SETTINGS_DEVICE) {
            vh1.imgDeviceImage.setImageResource(data.device_image);
        } else {
            vh1.imgDeviceImage.setImageResource(DeviceUtils.getDeveloperDeviceImage(data.device_type));
        }
        vh1.lblDeviceName.setText(data.device_type);

        vh1.frmBg.setTag(lstDeviceImagesBean.get(position));
        vh1.frmBg.setOnClickListener(new OnClick());
    }

    void setZoomIn(View v) {
        // A fresh animation is loaded on each call and replaces the one held in the field;
        // setAnimation attaches it to the view and start begins it.
        zoom_in = AnimationUtils.loadAnimation(thisActivity, R.anim.user_zoom_in);
        v.setAnimation(zoom_in);
        zoom_in.start();
    }

    void setZoomOut(View v) {
        zoom_out = AnimationUtils.loadAnimation(thisActivity, R.anim.user_zoom_out);
        v.setAnimation(zoom_out);
        zoom_out.start();
    }

    /**
     * Holder for DEFAULT rows, with the child views looked up once when the holder is created.
     */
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
     * Holder for the plain fallback row; it looks up no child views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
