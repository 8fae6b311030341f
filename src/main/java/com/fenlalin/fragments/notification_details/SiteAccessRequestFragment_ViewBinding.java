/*
 * Connects a SiteAccessRequestFragment to the thirteen views of its inflated layout, then detaches
 * them again. The constructor looks up each view by id in source and assigns it to the field of
 * target with the same name. unbind clears those same fields. Each binding is meant to be
 * constructed once and unbound once.
 */
package com.fenlalin.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class SiteAccessRequestFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind, and set to null afterwards, which marks the binding
   * as cleared.
   */
  private SiteAccessRequestFragment target;

  @UiThread
  public SiteAccessRequestFragment_ViewBinding(SiteAccessRequestFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class, and puts the quoted field name in that error. A layout missing any of these
    // views therefore fails here, at bind time.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.imgSiteAccessUser = Utils.findRequiredViewAsType(source, R.id.imgSiteAccessUser, "field 'imgSiteAccessUser'", ImageView.class);
    target.lblDescMsg = Utils.findRequiredViewAsType(source, R.id.lblDescMsg, "field 'lblDescMsg'", TextView.class);
    target.lblSiteUrl = Utils.findRequiredViewAsType(source, R.id.lblSiteUrl, "field 'lblSiteUrl'", TextView.class);
    target.lblFenlalinRank = Utils.findRequiredViewAsType(source, R.id.lblFenlalinRank, "field 'lblFenlalinRank'", TextView.class);
    target.imgSitePreview = Utils.findRequiredViewAsType(source, R.id.imgSitePreview, "field 'imgSitePreview'", ImageView.class);
    target.imgAllowAccess = Utils.findRequiredViewAsType(source, R.id.imgAllowAccess, "field 'imgAllowAccess'", ImageView.class);
    target.imgBlockAccess = Utils.findRequiredViewAsType(source, R.id.imgBlockAccess, "field 'imgBlockAccess'", ImageView.class);
    target.frmConfirmBar = Utils.findRequiredViewAsType(source, R.id.frmConfirmBar, "field 'frmConfirmBar'", FrameLayout.class);
    target.lnrAdvanceOptionsBar = Utils.findRequiredViewAsType(source, R.id.lnrAdvanceOptionsBar, "field 'lnrAdvanceOptionsBar'", LinearLayout.class);
    target.lnrAllowAlways = Utils.findRequiredViewAsType(source, R.id.lnrAllowAlways, "field 'lnrAllowAlways'", LinearLayout.class);
    target.lnrAllowNow = Utils.findRequiredViewAsType(source, R.id.lnrAllowNow, "field 'lnrAllowNow'", LinearLayout.class);
    target.lnrTop = Utils.findRequiredViewAsType(source, R.id.lnrTop, "field 'lnrTop'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SiteAccessRequestFragment target = this.target;
    // A second unbind is rejected with an exception, since target was already released by the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every view field removes the fragment's references to the old view hierarchy.
    target.frmBackArrow = null;
    target.imgSiteAccessUser = null;
    target.lblDescMsg = null;
    target.lblSiteUrl = null;
    target.lblFenlalinRank = null;
    target.imgSitePreview = null;
    target.imgAllowAccess = null;
    target.imgBlockAccess = null;
    target.frmConfirmBar = null;
    target.lnrAdvanceOptionsBar = null;
    target.lnrAllowAlways = null;
    target.lnrAllowNow = null;
    target.lnrTop = null;
  }
}
