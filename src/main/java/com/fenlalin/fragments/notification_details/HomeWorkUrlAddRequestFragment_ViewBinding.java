/*
 * Connects the HomeWorkUrlAddRequestFragment's view fields to views in its inflated layout, and
 * later releases them. The constructor finds each of the eight views by id under the given root
 * and casts it to the field's type. unbind sets every field back to null and can succeed only once
 * per binding.
 */
package com.fenlalin.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class HomeWorkUrlAddRequestFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind runs. A null here marks the binding as already released.
   */
  private HomeWorkUrlAddRequestFragment target;

  @UiThread
  public HomeWorkUrlAddRequestFragment_ViewBinding(HomeWorkUrlAddRequestFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has a different
    // type. A layout that lacks any of these ids therefore fails when binding, not later when the
    // field is used.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.imgSiteAccessUser = Utils.findRequiredViewAsType(source, R.id.imgSiteAccessUser, "field 'imgSiteAccessUser'", ImageView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDescMsg = Utils.findRequiredViewAsType(source, R.id.lblDescMsg, "field 'lblDescMsg'", TextView.class);
    target.lblFenlalinRank = Utils.findRequiredViewAsType(source, R.id.lblFenlalinRank, "field 'lblFenlalinRank'", TextView.class);
    target.imgSitePreview = Utils.findRequiredViewAsType(source, R.id.imgSitePreview, "field 'imgSitePreview'", ImageView.class);
    target.imgAllowAccess = Utils.findRequiredViewAsType(source, R.id.imgAllowAccess, "field 'imgAllowAccess'", ImageView.class);
    target.imgBlockAccess = Utils.findRequiredViewAsType(source, R.id.imgBlockAccess, "field 'imgBlockAccess'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeWorkUrlAddRequestFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.imgSiteAccessUser = null;
    target.lblTitle = null;
    target.lblDescMsg = null;
    target.lblFenlalinRank = null;
    target.imgSitePreview = null;
    target.imgAllowAccess = null;
    target.imgBlockAccess = null;
  }
}
