/*
 * Binds four view fields of WaitForFenlalinToPowerupFragment by id from the source root and sets
 * them back to null in unbind, so the fragment holds no views after that point.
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

public class WaitForFenlalinToPowerupFragment_ViewBinding implements Unbinder {
  private WaitForFenlalinToPowerupFragment target;

  @UiThread
  public WaitForFenlalinToPowerupFragment_ViewBinding(WaitForFenlalinToPowerupFragment target,
      View source) {
    this.target = target;

    // Lookups stop at the first missing or mistyped view with an IllegalStateException, so the
    // fields after it stay unassigned.
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblNextNoBlinking = Utils.findRequiredViewAsType(source, R.id.lblNextNoBlinking, "field 'lblNextNoBlinking'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WaitForFenlalinToPowerupFragment target = this.target;
    // unbind may run only once per binding, because a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblNext = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
    target.lblNextNoBlinking = null;

  }
}
