/*
 * Binds OpenPortsFragment's eleven view fields to the children of a root view: the back arrow, the
 * ports list with its loading and empty labels, the device detail labels for name, IP, MAC, count
 * and info text, and the device type image. The constructor sets every field at once, and unbind
 * nulls the same eleven fields and drops its fragment reference. One binding object serves one
 * unbind, and the layout passed in has to contain every id.
 */
package com.fenlalin.fragments.networkhealthdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class OpenPortsFragment_ViewBinding implements Unbinder {
  private OpenPortsFragment target;

  /**
   * Each lookup throws if source lacks the id or the view has another class; the quoted string
   * names the field in that error.
   */
  @UiThread
  public OpenPortsFragment_ViewBinding(OpenPortsFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rvOpenPorts = Utils.findRequiredViewAsType(source, R.id.rvOpenPorts, "field 'rvOpenPorts'", RecyclerView.class);
    target.lblOpenPortsLoading = Utils.findRequiredViewAsType(source, R.id.lblOpenPortsLoading, "field 'lblOpenPortsLoading'", TextView.class);
    target.lnrPortsList = Utils.findRequiredViewAsType(source, R.id.lnrPortsList, "field 'lnrPortsList'", LinearLayout.class);
    target.lblNoPorts = Utils.findRequiredViewAsType(source, R.id.lblNoPorts, "field 'lblNoPorts'", TextView.class);
    target.lblSecurityDeviceName = Utils.findRequiredViewAsType(source, R.id.lblSecurityDeviceName, "field 'lblSecurityDeviceName'", TextView.class);
    target.lblSecurityDeviceIP = Utils.findRequiredViewAsType(source, R.id.lblSecurityDeviceIP, "field 'lblSecurityDeviceIP'", TextView.class);
    target.lblSecurityDeviceMAC = Utils.findRequiredViewAsType(source, R.id.lblSecurityDeviceMAC, "field 'lblSecurityDeviceMAC'", TextView.class);
    target.lblSecurityDeviceCount = Utils.findRequiredViewAsType(source, R.id.lblSecurityDeviceCount, "field 'lblSecurityDeviceCount'", TextView.class);
    target.lblSecurityInfoText = Utils.findRequiredViewAsType(source, R.id.lblSecurityInfoText, "field 'lblSecurityInfoText'", TextView.class);
    target.ivDeviceType = Utils.findRequiredViewAsType(source, R.id.ivDeviceType, "field 'ivDeviceType'", ImageView.class);
  }

  /**
   * CallSuper requires any subclass that overrides unbind to call this method so the fields are
   * still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    OpenPortsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a repeated call stops at the null check above with
    // IllegalStateException.
    this.target = null;

    target.frmBackArrow = null;
    target.rvOpenPorts = null;
    target.lblOpenPortsLoading = null;
    target.lnrPortsList = null;
    target.lblNoPorts = null;
    target.lblSecurityDeviceName = null;
    target.lblSecurityDeviceIP = null;
    target.lblSecurityDeviceMAC = null;
    target.lblSecurityDeviceCount = null;
    target.lblSecurityInfoText = null;
    target.ivDeviceType = null;
  }
}
