/*
 * Binds and unbinds OfflineFragment's retry label for ButterKnife: the constructor looks the label
 * up by id with a type check, and unbind clears it again.
 */
package com.fenlalin.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class OfflineFragment_ViewBinding implements Unbinder {
  private OfflineFragment target;

  @UiThread
  public OfflineFragment_ViewBinding(OfflineFragment target, View source) {
    this.target = target;

    target.lblRetry = Utils.findRequiredViewAsType(source, R.id.lblRetry, "field 'lblRetry'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflineFragment target = this.target;
    // Nulling target first makes a second unbind throw instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblRetry = null;
  }
}
