/*
 * Connects InTheBoxFragment's six view fields to views found under a root view, and clears them
 * again on unbind. The constructor looks up each id in source and casts it to the field's type.
 * unbind works once per instance: it nulls target first, so a second call finds it null and
 * throws.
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

public class InTheBoxFragment_ViewBinding implements Unbinder {
  private InTheBoxFragment target;

  @UiThread
  public InTheBoxFragment_ViewBinding(InTheBoxFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type throws
    // IllegalStateException, and the quoted field name appears in its message.
    target.lblSetupNewFenlalin = Utils.findRequiredViewAsType(source, R.id.lblSetupNewFenlalin, "field 'lblSetupNewFenlalin'", TextView.class);
    target.lblFenlalinOne = Utils.findRequiredViewAsType(source, R.id.lblFenlalinOne, "field 'lblFenlalinOne'", TextView.class);
    target.lblPowerAdapterOne = Utils.findRequiredViewAsType(source, R.id.lblPowerAdapterOne, "field 'lblPowerAdapterOne'", TextView.class);
    target.lblEthernetCableOne = Utils.findRequiredViewAsType(source, R.id.lblEthernetCableOne, "field 'lblEthernetCableOne'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InTheBoxFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the fragment's references to the views of the released layout.
    target.lblSetupNewFenlalin = null;
    target.lblFenlalinOne = null;
    target.lblPowerAdapterOne = null;
    target.lblEthernetCableOne = null;
    target.frmBackArrow = null;
    target.frmHelp = null;
  }
}
