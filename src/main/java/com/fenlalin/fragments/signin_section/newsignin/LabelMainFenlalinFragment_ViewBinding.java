/*
 * Assigns LabelMainFenlalinFragment's three view fields from a root view, and clears them on
 * unbind; a second unbind throws because the bindings are already cleared.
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

public class LabelMainFenlalinFragment_ViewBinding implements Unbinder {
  private LabelMainFenlalinFragment target;

  @UiThread
  public LabelMainFenlalinFragment_ViewBinding(LabelMainFenlalinFragment target, View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException when the id is missing or the view is not
    // of the named type.
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LabelMainFenlalinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail the null check above.
    this.target = null;

    target.lblNext = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
  }
}
