/*
 * Fills FenlalinAlreadyPairedFragment's frmBackArrow field from the inflated view when
 * ButterKnife.bind is called, and clears it again on unbind.
 */
package com.fenlalin.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

/**
 * ButterKnife binding for FenlalinAlreadyPairedFragment.
 */
public class FenlalinAlreadyPairedFragment_ViewBinding implements Unbinder {
  private FenlalinAlreadyPairedFragment target;

  @UiThread
  public FenlalinAlreadyPairedFragment_ViewBinding(FenlalinAlreadyPairedFragment target,
      View source) {
    this.target = target;

    // Throws if the layout has no view with this id or the view is not a FrameLayout, so a layout
    // mismatch shows up at bind time.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FenlalinAlreadyPairedFragment target = this.target;
    // Unbinding works once only: the target is nulled, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
  }
}
