/*
 * Implements ButterKnife's Unbinder for IntrusionAlertFragment. The constructor looks up the
 * fragment's ten view fields in the given root view by id and assigns them, and unbind sets them
 * back to null.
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

public class IntrusionAlertFragment_ViewBinding implements Unbinder {
  /**
   * Set to null on unbind, which marks this binding as already cleared.
   */
  private IntrusionAlertFragment target;

  @UiThread
  public IntrusionAlertFragment_ViewBinding(IntrusionAlertFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing or has the wrong type, and the field name
    // appears in the error.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblDeviceName = Utils.findRequiredViewAsType(source, R.id.lblDeviceName, "field 'lblDeviceName'", TextView.class);
    target.lblDeviceIpAddess = Utils.findRequiredViewAsType(source, R.id.lblDeviceIpAddess, "field 'lblDeviceIpAddess'", TextView.class);
    target.lblDeviceId = Utils.findRequiredViewAsType(source, R.id.lblDeviceId, "field 'lblDeviceId'", TextView.class);
    target.lblDeviceReportToFenlalin = Utils.findRequiredViewAsType(source, R.id.lblDeviceReportToFenlalin, "field 'lblDeviceReportToFenlalin'", TextView.class);
    target.lblDeviceQuarantine = Utils.findRequiredViewAsType(source, R.id.lblDeviceQuarantine, "field 'lblDeviceQuarantine'", TextView.class);
    target.lblDeviceIgnore = Utils.findRequiredViewAsType(source, R.id.lblDeviceIgnore, "field 'lblDeviceIgnore'", TextView.class);
    target.lblDeviceAlert = Utils.findRequiredViewAsType(source, R.id.lblDeviceAlert, "field 'lblDeviceAlert'", TextView.class);
    target.lblDeviceAlertInfo = Utils.findRequiredViewAsType(source, R.id.lblDeviceAlertInfo, "field 'lblDeviceAlertInfo'", TextView.class);
    target.lblDeviceType = Utils.findRequiredViewAsType(source, R.id.lblDeviceType, "field 'lblDeviceType'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntrusionAlertFragment target = this.target;
    // A second call to unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so this binding no longer holds the
    // fragment.
    this.target = null;

    target.frmBackArrow = null;
    target.lblDeviceName = null;
    target.lblDeviceIpAddess = null;
    target.lblDeviceId = null;
    target.lblDeviceReportToFenlalin = null;
    target.lblDeviceQuarantine = null;
    target.lblDeviceIgnore = null;
    target.lblDeviceAlert = null;
    target.lblDeviceAlertInfo = null;
    target.lblDeviceType = null;
  }
}
