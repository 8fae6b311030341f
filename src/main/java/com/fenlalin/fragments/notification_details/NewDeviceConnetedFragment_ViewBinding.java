/*
 * Copies fifteen views from the inflated layout into NewDeviceConnetedFragment's fields when
 * constructed, and sets those same fields back to null in unbind, so both methods must list the
 * same set. The constructor keeps the fragment in target. unbind reads target once and clears it,
 * so the binding lasts from construction until that single unbind.
 */
package com.fenlalin.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;
import com.fenlalin.ui.texts.EditTextCustom;

/**
 * Binds NewDeviceConnetedFragment's views by id. Each lookup throws if the id is missing from the
 * layout or the view is not of the expected type.
 */
public class NewDeviceConnetedFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. A null value marks the binding as already
   * unbound.
   */
  private NewDeviceConnetedFragment target;

  /**
   * Must run on the UI thread, with source as the root of the fragment's inflated layout. Fields
   * are assigned one by one in order, so a failed lookup leaves the earlier fields set and the
   * later ones untouched.
   */
  @UiThread
  public NewDeviceConnetedFragment_ViewBinding(NewDeviceConnetedFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.frmMACHelp = Utils.findRequiredViewAsType(source, R.id.frmMACHelp, "field 'frmMACHelp'", FrameLayout.class);
    target.rytUsers = Utils.findRequiredViewAsType(source, R.id.rytUsers, "field 'rytUsers'", RelativeLayout.class);
    target.rvUsers = Utils.findRequiredViewAsType(source, R.id.rvUsers, "field 'rvUsers'", RecyclerView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.lblManufacturer = Utils.findRequiredViewAsType(source, R.id.lblManufacturer, "field 'lblManufacturer'", TextView.class);
    target.lblDeviceId = Utils.findRequiredViewAsType(source, R.id.lblDeviceId, "field 'lblDeviceId'", TextView.class);
    target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
    target.lblNoUsers = Utils.findRequiredViewAsType(source, R.id.lblNoUsers, "field 'lblNoUsers'", TextView.class);
    target.imgDeviceImage = Utils.findRequiredViewAsType(source, R.id.imgDeviceImage, "field 'imgDeviceImage'", ImageView.class);
    target.imgEdit = Utils.findRequiredViewAsType(source, R.id.imgEdit, "field 'imgEdit'", ImageView.class);
    // lblDeviceName is checked against EditTextCustom rather than TextView, so the view at this id
    // must be that class or a subclass of it.
    target.lblDeviceName = Utils.findRequiredViewAsType(source, R.id.lblDeviceName, "field 'lblDeviceName'", EditTextCustom.class);
    target.rvDevices = Utils.findRequiredViewAsType(source, R.id.rvDevices, "field 'rvDevices'", RecyclerView.class);
    target.rytDevices = Utils.findRequiredViewAsType(source, R.id.rytDevices, "field 'rytDevices'", RelativeLayout.class);
    target.lblChangeUserDevice = Utils.findRequiredViewAsType(source, R.id.lblChangeUserDevice, "field 'lblChangeUserDevice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is copied into a local before the field is cleared, so the nulling below still
    // reaches the fragment.
    NewDeviceConnetedFragment target = this.target;
    // unbind may run only once. The target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the view references so the fragment no longer holds the views after unbinding.
    target.frmBackArrow = null;
    target.frmMACHelp = null;
    target.rytUsers = null;
    target.rvUsers = null;
    target.lblSave = null;
    target.lblManufacturer = null;
    target.lblDeviceId = null;
    target.lblNoDevices = null;
    target.lblNoUsers = null;
    target.imgDeviceImage = null;
    target.imgEdit = null;
    target.lblDeviceName = null;
    target.rvDevices = null;
    target.rytDevices = null;
    target.lblChangeUserDevice = null;
  }
}
