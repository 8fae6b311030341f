/*
 * Binds AppOnOffFragment's back arrow, add-app image, app-list RecyclerView and empty-history
 * label, and clears them on unbind, which may run only once.
 */
package com.fenlalin.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class AppOnOffFragment_ViewBinding implements Unbinder {
  private AppOnOffFragment target;

  @UiThread
  public AppOnOffFragment_ViewBinding(AppOnOffFragment target, View source) {
    this.target = target;

    // Lookups fail at bind time when an id is missing or has a different view type.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.imgAddApp = Utils.findRequiredViewAsType(source, R.id.imgAddApp, "field 'imgAddApp'", ImageView.class);
    target.rvAppsList = Utils.findRequiredViewAsType(source, R.id.rvAppsList, "field 'rvAppsList'", RecyclerView.class);
    target.lblNoHistory = Utils.findRequiredViewAsType(source, R.id.lblNoHistory, "field 'lblNoHistory'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppOnOffFragment target = this.target;
    // A repeated unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.imgAddApp = null;
    target.rvAppsList = null;
    target.lblNoHistory = null;
  }
}
