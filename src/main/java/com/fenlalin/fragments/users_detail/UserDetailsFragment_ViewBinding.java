/*
 * Connects the user details fragment to twenty views in its layout by copying each found view into
 * a fragment field, and nulls those fields again on unbind. Among them are a RecyclerView and a
 * SwipeRefreshLayout from the support library. The constructor expects the inflated root as
 * source. Unbind may run once per binding instance, after which the target reference is gone.
 */
package com.fenlalin.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

/**
 * Implements Butter Knife's Unbinder so the fragment can keep one handle and release all of these
 * bindings with a single call.
 */
public class UserDetailsFragment_ViewBinding implements Unbinder {

    private UserDetailsFragment target;

    /**
     * Marked for the main thread because it touches views. Each required lookup throws if its id
     * is missing from source or resolves to another class, which stops construction and leaves the
     * fields assigned so far set.
     */
    @UiThread
    public UserDetailsFragment_ViewBinding(UserDetailsFragment target, View source) {
        this.target = target;
        target.frmBackArrow = Utils.findRequiredViewAsType(source,R.id.frmBackArrow,"field 'frmBackArrow'",FrameLayout.class);
        target.frmBg = Utils.findRequiredViewAsType(source,R.id.frmBg,"field 'frmBg'",FrameLayout.class);
        target.imgUserImage = Utils.findRequiredViewAsType(source,R.id.imgUserImage,"field 'imgUserImage'",ImageView.class);
        target.lblUserName = Utils.findRequiredViewAsType(source,R.id.lblUserName,"field 'lblUserName'",TextView.class);
        target.lblUserAgeFactor = Utils.findRequiredViewAsType(source,R.id.lblUserAgeFactor,"field 'lblUserAgeFactor'",TextView.class);
        target.lblDeviceCount = Utils.findRequiredViewAsType(source,R.id.lblDeviceCount,"field 'lblDeviceCount'",TextView.class);
        target.lblActiveFor = Utils.findRequiredViewAsType(source,R.id.lblActiveFor,"field 'lblActiveFor'",TextView.class);
        target.imgEditUser = Utils.findRequiredViewAsType(source,R.id.imgEditUser,"field 'imgEditUser'",ImageView.class);
        target.imgPauseResume = Utils.findRequiredViewAsType(source,R.id.imgPauseResume,"field 'imgPauseResume'",ImageView.class);
        target.lblClearHistory = Utils.findRequiredViewAsType(source,R.id.lblClearHistory,"field 'lblClearHistory'",TextView.class);
        // The history list must be the support v7 RecyclerView class; a RecyclerView class from
        // another package in the layout would fail the type check.
        target.rvHistory = Utils.findRequiredViewAsType(source,R.id.rvHistory,"field 'rvHistory'",RecyclerView.class);
        target.lblNoHistory = Utils.findRequiredViewAsType(source,R.id.lblNoHistory,"field 'lblNoHistory'",TextView.class);
        target.rytDetails = Utils.findRequiredViewAsType(source,R.id.rytDetails,"field 'rytDetails'",RelativeLayout.class);
        target.lblUserDetailsLoading = Utils.findRequiredViewAsType(source,R.id.lblUserDetailsLoading,"field 'lblUserDetailsLoading'",TextView.class);
        target.rl_select_container = Utils.findRequiredViewAsType(source,R.id.rl_select_container,"field 'rl_select_container'",RelativeLayout.class);
        target.ll_history_unblock = Utils.findRequiredViewAsType(source,R.id.ll_history_unblock,"field 'll_history_unblock'",LinearLayout.class);
        target.ll_history_block = Utils.findRequiredViewAsType(source,R.id.ll_history_block,"field 'll_history_block'",LinearLayout.class);
        target.ll_history_hide = Utils.findRequiredViewAsType(source,R.id.ll_history_hide,"field 'll_history_hide'",LinearLayout.class);
        // Bound as the support v4 SwipeRefreshLayout, so the layout has to use that same class for
        // this id.
        target.sw_refresh = Utils.findRequiredViewAsType(source,R.id.sw_refresh,"field 'sw_refresh'",SwipeRefreshLayout.class);
        target.imgUsernameInfo = Utils.findRequiredViewAsType(source,R.id.imgUsernameInfo,"field 'imgUsernameInfo'",ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserDetailsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the reference before the fields means the guard above trips on any repeat call,
        // because the fields were already cleared.
        this.target = null;
        // Only the fragment's references are dropped here. None of the views is detached from its
        // parent or otherwise changed.
        target.frmBackArrow = null;
        target.frmBg = null;
        target.imgUserImage = null;
        target.lblUserName = null;
        target.lblUserAgeFactor = null;
        target.lblDeviceCount = null;
        target.lblActiveFor = null;
        target.imgEditUser = null;
        target.imgPauseResume = null;
        target.lblClearHistory = null;
        target.rvHistory = null;
        target.lblNoHistory = null;
        target.rytDetails = null;
        target.lblUserDetailsLoading = null;
        target.rl_select_container = null;
        target.ll_history_unblock = null;
        target.ll_history_block = null;
        target.ll_history_hide = null;
        target.sw_refresh = null;
        target.imgUsernameInfo = null;
    }
}
