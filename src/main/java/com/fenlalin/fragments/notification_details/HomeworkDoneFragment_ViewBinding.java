/*
 * Connects HomeworkDoneFragment's eight view fields to views in its inflated layout, and later
 * releases them. The constructor finds each view by id under the given root and casts it to the
 * field's type. unbind clears every field and can succeed only once per binding.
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

public class HomeworkDoneFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind runs. A null here means the bindings have already been cleared.
   */
  private HomeworkDoneFragment target;

  @UiThread
  public HomeworkDoneFragment_ViewBinding(HomeworkDoneFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has a different
    // type. A layout without any of these ids therefore fails when binding, not on first use.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.lblUserText = Utils.findRequiredViewAsType(source, R.id.lblUserText, "field 'lblUserText'", TextView.class);
    target.imgNotificationListImage = Utils.findRequiredViewAsType(source, R.id.imgNotificationListImage, "field 'imgNotificationListImage'", ImageView.class);
    target.imgBedtimeAccept = Utils.findRequiredViewAsType(source, R.id.imgBedtimeAccept, "field 'imgBedtimeAccept'", ImageView.class);
    target.imgBedtimeReject = Utils.findRequiredViewAsType(source, R.id.imgBedtimeReject, "field 'imgBedtimeReject'", ImageView.class);
    target.lnrTimeBar = Utils.findRequiredViewAsType(source, R.id.lnrTimeBar, "field 'lnrTimeBar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeworkDoneFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblTitle = null;
    target.lblDesc = null;
    target.lblUserText = null;
    target.imgNotificationListImage = null;
    target.imgBedtimeAccept = null;
    target.imgBedtimeReject = null;
    target.lnrTimeBar = null;
  }
}
