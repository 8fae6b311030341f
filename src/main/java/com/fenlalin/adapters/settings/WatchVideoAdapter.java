/*
 * Lists videos in a RecyclerView by title and opens a tapped video's URL in whatever installed app
 * can handle it. Items that are WatchVideoList get view type 1 and are bound through
 * configureViewHolder1, which sets the title and tags the row's frame with its item for the click
 * listener. Other items get a plain one-line row that is never filled. The list is held by
 * reference and can be replaced with setNewList.
 */
package com.fenlalin.adapters.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlalin.R;
import com.fenlalin.datamodels.settings.WatchVideoList;

import java.util.ArrayList;

public class WatchVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //region | Global Var |
    Object data;
    Context thisContext;
    Activity thisActivity;
    Resources res;
    ArrayList<?> lstSelectLocationBean;
    public static final int DEFAULT = 1;
    Handler mHandler;
    boolean enabled = false;
    //endregion

    //region | Constructor |
    public WatchVideoAdapter(Activity activity, ArrayList<?> option_bean_list, Handler mHandler) {
        thisActivity = activity;
        this.mHandler = mHandler;
        thisContext = thisActivity.getApplicationContext();
        res = thisActivity.getResources();
        // Stored by reference, not copied, so items the caller adds show here once the
        // RecyclerView is notified.
        lstSelectLocationBean = option_bean_list;
    }
    //endregion

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                View v1 = inflater.inflate(R.layout.inflate_watch_video, parent, false);
                viewHolder = new ViewHolder1(v1);
                break;
            default:
                // Items that are not WatchVideoList (type -1) get the platform one-line layout and
                // a plain ViewHolder with no bound views.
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
            data = lstSelectLocationBean.get(position);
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
        // The layout is chosen per item, so one list may mix videos with other objects.
        if (lstSelectLocationBean.get(position) instanceof WatchVideoList) {
            return 1;
        } else {
            return -1;
        }
    }
    //endregion

    //region | Get Item |
    @Override
    public int getItemCount() {
        return (lstSelectLocationBean.size());
    }
    //endregion

    //region | Set List Data |
    public void setNewList(ArrayList<?> newSelectHotspotSummaryBeen) {
        // Only the reference changes; the caller has to call a notify method so the rows rebuild.
        lstSelectLocationBean = newSelectHotspotSummaryBeen;
    }
    //endregion

    //region | View Holder 1|
    void configureViewHolder1(ViewHolder1 vh, int position) {
        // Any failure here, such as a failed cast, is ignored, and the recycled holder then keeps
        // the title and tag from its previous bind.
        try {
            WatchVideoList data = (WatchVideoList) lstSelectLocationBean.get(position);

            vh.lblVideoName.setText(data.title);

            // The item rides on the frame so the click listener gets it from the view without
            // needing the position.
            vh.frmBg.setTag(lstSelectLocationBean.get(position));
            vh.frmBg.setOnClickListener(new OnClick());
        } catch (Exception ex) {
        }
    }
    //endregion

    //region | View Holder |
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        TextView lblVideoName;

        public ViewHolder1(View v) {
            super(v);
            frmBg = (FrameLayout) v.findViewById(R.id.frmBg);
            // findViewById returns null for an id missing from inflate_watch_video, and binding
            // would then fail silently.
            lblVideoName = (TextView) v.findViewById(R.id.lblVideoName);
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

    public void setListClickEnabled(boolean b) {
        this.enabled = b;
    }

    //region | On Click |
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBg:
                    // When no installed app can handle the URL the user is told so; other
                    // failures are swallowed.
                    try {
                        // The instanceof check keeps the cast from throwing if the tag holds
                        // something else.
                        if (v.getTag() instanceof WatchVideoList) {
                            WatchVideoList data = (WatchVideoList) v.getTag();

                            Intent faqIntent;
                            // ACTION_VIEW lets the system pick an app that handles the URI, such
                            // as a browser for an http link.
                            faqIntent = new Intent(Intent.ACTION_VIEW);
                            // If video_url is null, Uri.parse throws, and the general catch below
                            // drops the tap silently.
                            faqIntent.setData(Uri.parse(data.video_url));
                            // Started from the activity rather than the stored application
                            // context, so no new-task flag is needed.
                            thisActivity.startActivity(faqIntent);
                        }
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(thisActivity, "No app found to open this video", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                    }
                    break;
                default:
                    break;
            }
        }

    }
    //endregion
}
