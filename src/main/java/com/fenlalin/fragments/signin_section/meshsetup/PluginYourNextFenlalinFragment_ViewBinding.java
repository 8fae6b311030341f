/*
 * Connects the view fields of PluginYourNextFenlalinFragment to views in an inflated layout, and
 * clears them again. The constructor looks up six views by id in the given source view and assigns
 * them to the target's fields. unbind nulls those fields, and it works only once, because the
 * stored target is cleared first.
 */
package com.fenlalin.fragments.signin_section.meshsetup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class PluginYourNextFenlalinFragment_ViewBinding implements Unbinder {
  private PluginYourNextFenlalinFragment target;

  @UiThread
  public PluginYourNextFenlalinFragment_ViewBinding(PluginYourNextFenlalinFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws rather than returning null when an id is absent or has another
    // view class, so the layout must hold all six ids with these types.
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.lblPuligInNextHeader = Utils.findRequiredViewAsType(source, R.id.lblPuligInNextHeader, "field 'lblPuligInNextHeader'", TextView.class);
    target.lblPuligInNextText = Utils.findRequiredViewAsType(source, R.id.lblPuligInNextText, "field 'lblPuligInNextText'", TextView.class);
    target.llPuligInNext = Utils.findRequiredViewAsType(source, R.id.llPuligInNext, "field 'llPuligInNext'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PluginYourNextFenlalinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before nulling the fields makes a second unbind call fail at the check
    // above instead of touching the fragment again.
    this.target = null;

    target.frmHelp = null;
    target.frmBackArrow = null;
    target.lblNext = null;
    target.lblPuligInNextHeader = null;
    target.lblPuligInNextText = null;
    target.llPuligInNext = null;
  }
}
