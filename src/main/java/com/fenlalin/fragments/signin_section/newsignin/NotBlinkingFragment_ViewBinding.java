/*
 * Sets NotBlinkingFragment's four view fields from a root view. On unbind it nulls them along with
 * its own target reference, so a second unbind throws.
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

public class NotBlinkingFragment_ViewBinding implements Unbinder {
  private NotBlinkingFragment target;

  @UiThread
  public NotBlinkingFragment_ViewBinding(NotBlinkingFragment target, View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException if its id is missing from source or the
    // view has another type, and the quoted field name goes into that message.
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblNoBlinkingInfo = Utils.findRequiredViewAsType(source, R.id.lblNoBlinkingInfo, "field 'lblNoBlinkingInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotBlinkingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, the fragment no longer holds any view of this layout.
    target.lblNext = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
    target.lblNoBlinkingInfo = null;
  }
}
