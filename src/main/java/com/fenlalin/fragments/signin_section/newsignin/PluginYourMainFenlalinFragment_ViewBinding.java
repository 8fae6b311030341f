/*
 * Binds PluginYourMainFenlalinFragment's three view fields to views found by ID in the given root
 * and clears them again on unbind.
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

public class PluginYourMainFenlalinFragment_ViewBinding implements Unbinder {
  private PluginYourMainFenlalinFragment target;

  @UiThread
  public PluginYourMainFenlalinFragment_ViewBinding(PluginYourMainFenlalinFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing or the view is not the expected class, so
    // a layout change fails here rather than at first use.
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PluginYourMainFenlalinFragment target = this.target;
    // A second unbind call throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblNext = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
  }
}
