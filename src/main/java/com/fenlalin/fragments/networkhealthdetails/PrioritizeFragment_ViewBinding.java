/*
 * ButterKnife binding that fills six view fields of PrioritizeFragment from a source view and
 * clears them again. The constructor looks up each id with Utils.findRequiredViewAsType. unbind
 * nulls the same fields and can run only once; a second call throws.
 */
package com.fenlalin.fragments.networkhealthdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class PrioritizeFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind runs; null afterwards marks the bindings as cleared.
   */
  private PrioritizeFragment target;

  @UiThread
  public PrioritizeFragment_ViewBinding(PrioritizeFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from source or the view found has
    // a different type.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rvDevices = Utils.findRequiredViewAsType(source, R.id.rvDevices, "field 'rvDevices'", RecyclerView.class);
    target.lblDeviceLoading = Utils.findRequiredViewAsType(source, R.id.lblDeviceLoading, "field 'lblDeviceLoading'", TextView.class);
    target.lnrDeviceList = Utils.findRequiredViewAsType(source, R.id.lnrDeviceList, "field 'lnrDeviceList'", LinearLayout.class);
    target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrioritizeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated unbind fails at the check above.
    this.target = null;

    target.frmBackArrow = null;
    target.rvDevices = null;
    target.lblDeviceLoading = null;
    target.lnrDeviceList = null;
    target.lblNoDevices = null;
    target.lblSave = null;
  }
}
