/*
 * Connects a BedtimeExtensionFragment to the views of its inflated layout and later releases them.
 * The constructor finds each view by resource id under the given source view and stores it, cast
 * to its widget type, in the matching fragment field. unbind later nulls those same fields. Calls
 * must come in order: construct once with a live view, then unbind once.
 */
package com.fenlalin.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class BedtimeExtensionFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only while bindings are in place; unbind clears it, so it doubles as the bound flag.
   */
  private BedtimeExtensionFragment target;

  @UiThread
  public BedtimeExtensionFragment_ViewBinding(BedtimeExtensionFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent under source or the view is not of the
    // given class, so a layout missing any id fails here rather than later on a null field; the
    // quoted text labels that error.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblUserText = Utils.findRequiredViewAsType(source, R.id.lblUserText, "field 'lblUserText'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.imgNotificationListImage = Utils.findRequiredViewAsType(source, R.id.imgNotificationListImage, "field 'imgNotificationListImage'", ImageView.class);
    target.imgBedtimeAccept = Utils.findRequiredViewAsType(source, R.id.imgBedtimeAccept, "field 'imgBedtimeAccept'", ImageView.class);
    target.imgBedtimeReject = Utils.findRequiredViewAsType(source, R.id.imgBedtimeReject, "field 'imgBedtimeReject'", ImageView.class);
    target.lnrTimeBar = Utils.findRequiredViewAsType(source, R.id.lnrTimeBar, "field 'lnrTimeBar'", LinearLayout.class);
    target.rytTop = Utils.findRequiredViewAsType(source, R.id.rytTop, "field 'rytTop'", RelativeLayout.class);
    target.lbl0min = Utils.findRequiredViewAsType(source, R.id.lbl0min, "field 'lbl0min'", TextView.class);
    target.lbl15min = Utils.findRequiredViewAsType(source, R.id.lbl15min, "field 'lbl15min'", TextView.class);
    target.lbl1hr = Utils.findRequiredViewAsType(source, R.id.lbl1hr, "field 'lbl1hr'", TextView.class);
    target.lbl2hr = Utils.findRequiredViewAsType(source, R.id.lbl2hr, "field 'lbl2hr'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BedtimeExtensionFragment target = this.target;
    // A second unbind fails loudly instead of silently repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same twelve fields the constructor set, dropping the fragment's hold on the view
    // hierarchy.
    target.frmBackArrow = null;
    target.lblUserText = null;
    target.lblDesc = null;
    target.imgNotificationListImage = null;
    target.imgBedtimeAccept = null;
    target.imgBedtimeReject = null;
    target.lnrTimeBar = null;
    target.rytTop = null;
    target.lbl0min = null;
    target.lbl15min = null;
    target.lbl1hr = null;
    target.lbl2hr = null;
  }
}
