/*
 * Connects the fragment's @BindView fields to views in the inflated layout and clears them again.
 * The constructor finds each ID inside the given source view; findRequiredViewAsType throws if a
 * view is missing or has another type. unbind sets every field and the stored target to null.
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

public class IotPortSafetyFragment_ViewBinding implements Unbinder {
  private IotPortSafetyFragment target;

  @UiThread
  public IotPortSafetyFragment_ViewBinding(IotPortSafetyFragment target, View source) {
    this.target = target;

    // The quoted field name is used in the exception message when this view is missing from the
    // layout.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rvIotPortSafetyDevices = Utils.findRequiredViewAsType(source, R.id.rvIotPortSafetyDevices, "field 'rvIotPortSafetyDevices'", RecyclerView.class);
    target.lblDeviceLoading = Utils.findRequiredViewAsType(source, R.id.lblDeviceLoading, "field 'lblDeviceLoading'", TextView.class);
    target.lnrDeviceList = Utils.findRequiredViewAsType(source, R.id.lnrDeviceList, "field 'lnrDeviceList'", LinearLayout.class);
    target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
    target.lblSecurityIssuesCount = Utils.findRequiredViewAsType(source, R.id.lblSecurityIssuesCount, "field 'lblSecurityIssuesCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IotPortSafetyFragment target = this.target;
    // The target is cleared on the first unbind, so a second call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.rvIotPortSafetyDevices = null;
    target.lblDeviceLoading = null;
    target.lnrDeviceList = null;
    target.lblNoDevices = null;
    target.lblSecurityIssuesCount = null;
  }
}
