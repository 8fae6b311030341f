/*
 * Sets the three view fields of UnplugCurrentModemAndWifiFragment from a root view and nulls them
 * on unbind. ButterKnife.bind in that fragment reaches this class and returns it as the Unbinder.
 */
package com.fenlalin.fragments.signin_section.newsignin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class UnplugCurrentModemAndWifiFragment_ViewBinding implements Unbinder {
  private UnplugCurrentModemAndWifiFragment target;

  @UiThread
  public UnplugCurrentModemAndWifiFragment_ViewBinding(
      UnplugCurrentModemAndWifiFragment target, View source) {
    this.target = target;

    // A missing id or a wrong view type throws IllegalStateException, and its message quotes the
    // field name.
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnplugCurrentModemAndWifiFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeated unbind call fail at the check above.
    this.target = null;

    target.lblNext = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
  }
}
