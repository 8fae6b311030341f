/*
 * Binds the back-arrow frame and OK label of SoftwareUpdatedFragment from its layout by id, and
 * unbind clears both fields. Unbind may run only once per binding; a second call throws
 * IllegalStateException.
 */
package com.fenlalin.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class SoftwareUpdatedFragment_ViewBinding implements Unbinder {
  private SoftwareUpdatedFragment target;

  @UiThread
  public SoftwareUpdatedFragment_ViewBinding(SoftwareUpdatedFragment target, View source) {
    this.target = target;

    // Throws if either view is missing from source or has a different type, and names the field in
    // the error.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblOk = Utils.findRequiredViewAsType(source, R.id.lblOk, "field 'lblOk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SoftwareUpdatedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblOk = null;
  }
}
