package com.fenlalin.adapters.usersscreen;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalin.R;
import com.fenlalin.datamodels.users.HistoryBean;

import java.util.ArrayList;

/**
 * Adapter for a user's browsing history. Each row shows a URL and its log time. Tapping a row
 * opens the fragment's selection panel with block or unblock, as is_blocked says, and hide; the
 * chosen option is reported through OnItemClickListener as "block", "unblock" or "delete".
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int DEFAULT = 1;
    Activity thisActivity;
    Handler mHandler;
    Resources res;

    ArrayList<HistoryBean> lstHistoryBean;
    RelativeLayout rl_select_container;
    LinearLayout ll_history_unblock, ll_history_block, ll_history_hide;
    OnItemClickListener onItemClickListener;

    /**
     * The selection panel and its three options belong to the fragment's layout; the adapter only
     * shows them and sets their listeners for the tapped row.
     */
    public HistoryAdapter(Activity activity, ArrayList<HistoryBean> lstHistoryBean, Handler mHandler,
                          RelativeLayout rl_select_container, LinearLayout ll_history_unblock,
                          LinearLayout ll_history_block, LinearLayout ll_history_hide) {
        this.thisActivity = activity;
        this.mHandler = mHandler;
        res = activity.getResources();
        this.lstHistoryBean = lstHistoryBean;
        this.rl_select_container = rl_select_container;
        this.ll_history_unblock = ll_history_unblock;
        this.ll_history_block = ll_history_block;
        this.ll_history_hide = ll_history_hide;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v1 = inflater.inflate(R.layout.inflate_history, viewGroup, false);
        return new ViewHolder1(v1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            configureViewHolder1((ViewHolder1) viewHolder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return DEFAULT;
    }

    @Override
    public int getItemCount() {
        return lstHistoryBean.size();
    }

    /**
     * Only swaps the list reference. The caller must notify the RecyclerView.
     */
    public void setNewList(ArrayList<HistoryBean> lstHistoryBean) {
        this.lstHistoryBean = lstHistoryBean;
    }

    void configureViewHolder1(final ViewHolder1 viewHolder, int position) {
        HistoryBean data = lstHistoryBean.get(position);
        viewHolder.lblHistoryUrl.setText(data.url);
        viewHolder.lblHistoryTime.setText(data.log_time);
        viewHolder.lblHistoryBlocked.setVisibility(data.is_blocked ? View.VISIBLE : View.GONE);

        viewHolder.frmBg.setTag(data);
        // URLs made only of digits offer no options, so their rows take no taps.
        if (data.is_options_visible) {
            viewHolder.frmBg.setOnClickListener(new OnClick());
        } else {
            viewHolder.frmBg.setOnClickListener(null);
            viewHolder.frmBg.setClickable(false);
        }
    }

    /**
     * Shows the selection panel for one row: unblock for a blocked URL, block otherwise, and hide
     * for both.
     */
    void showOptions(final HistoryBean data) {
        if (data.is_blocked) {
            ll_history_unblock.setVisibility(View.VISIBLE);
            ll_history_block.setVisibility(View.GONE);
        } else {
            ll_history_unblock.setVisibility(View.GONE);
            ll_history_block.setVisibility(View.VISIBLE);
        }
        ll_history_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAction(v, data, "block");
            }
        });
        ll_history_unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAction(v, data, "unblock");
            }
        });
        // Hiding removes the URL from the list, which the server calls "delete".
        ll_history_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAction(v, data, "delete");
            }
        });
        rl_select_container.setVisibility(View.VISIBLE);
    }

    /**
     * The panel stays open until the fragment's update succeeds; it closes it then.
     */
    void reportAction(View v, HistoryBean data, String action) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClicked(v, data.url, action);
        }
    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBg:
                    if (v.getTag() instanceof HistoryBean) {
                        showOptions((HistoryBean) v.getTag());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(View view, String url, String action);
    }

    public static class ViewHolder1 extends RecyclerView.ViewHolder {

        FrameLayout frmBg;
        TextView lblHistoryUrl;
        TextView lblHistoryTime;
        TextView lblHistoryBlocked;

        public ViewHolder1(View view) {
            super(view);
            frmBg = (FrameLayout) view.findViewById(R.id.frmBg);
            lblHistoryUrl = (TextView) view.findViewById(R.id.lblHistoryUrl);
            lblHistoryTime = (TextView) view.findViewById(R.id.lblHistoryTime);
            lblHistoryBlocked = (TextView) view.findViewById(R.id.lblHistoryBlocked);
        }
    }
}
