/*
 * ButterKnife binder for WatchVideoListFragment. The constructor finds each of the five annotated
 * views in source by id and assigns it to the matching fragment field. unbind sets those fields
 * and its own target to null.
 */
package com.fenlalin.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class WatchVideoListFragment_ViewBinding implements Unbinder {
  private WatchVideoListFragment target;

  @UiThread
  public WatchVideoListFragment_ViewBinding(WatchVideoListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class; the quoted field name appears in that error.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rvWatchVideosList = Utils.findRequiredViewAsType(source, R.id.rvWatchVideosList, "field 'rvWatchVideosList'", RecyclerView.class);
    target.lblNoVideoNotifications = Utils.findRequiredViewAsType(source, R.id.lblNoVideoNotifications, "field 'lblNoVideoNotifications'", TextView.class);
    target.frmDetails = Utils.findRequiredViewAsType(source, R.id.frmDetails, "field 'frmDetails'", FrameLayout.class);
    target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WatchVideoListFragment target = this.target;
    // A second call to unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.rvWatchVideosList = null;
    target.lblNoVideoNotifications = null;
    target.frmDetails = null;
    target.lblLoading = null;
  }
}
