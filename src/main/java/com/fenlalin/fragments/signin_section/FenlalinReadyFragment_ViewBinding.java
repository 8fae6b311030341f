/*
 * Fills FenlalinReadyFragment's lblOk field from the inflated view when ButterKnife.bind is
 * called, and nulls it again on unbind.
 */
package com.fenlalin.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

/**
 * ButterKnife binding for FenlalinReadyFragment.
 */
public class FenlalinReadyFragment_ViewBinding implements Unbinder {
  private FenlalinReadyFragment target;

  @UiThread
  public FenlalinReadyFragment_ViewBinding(FenlalinReadyFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks a view with this id or that view is not a TextView, so the
    // failure appears at bind time.
    target.lblOk = Utils.findRequiredViewAsType(source, R.id.lblOk, "field 'lblOk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FenlalinReadyFragment target = this.target;
    // The target reference is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblOk = null;
  }
}
