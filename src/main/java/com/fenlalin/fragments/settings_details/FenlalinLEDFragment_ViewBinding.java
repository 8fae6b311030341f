package com.fenlalin.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

/**
 * Binds the LED screen's loading label, details block, back arrow and on/off switch into
 * FenlalinLEDFragment. The clock views are looked up by the fragment itself. A missing id or a
 * view of the wrong type fails binding with an IllegalStateException naming the field.
 */
public class FenlalinLEDFragment_ViewBinding implements Unbinder {
  private FenlalinLEDFragment target;

  @UiThread
  public FenlalinLEDFragment_ViewBinding(FenlalinLEDFragment target, View source) {
    this.target = target;

    target.lblLEDLoading = Utils.findRequiredViewAsType(source, R.id.lblLEDLoading, "field 'lblLEDLoading'", TextView.class);
    target.rytLEDDetails = Utils.findRequiredViewAsType(source, R.id.rytLEDDetails, "field 'rytLEDDetails'", RelativeLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.imgEnableFenlalinLEDSwitch = Utils.findRequiredViewAsType(source, R.id.imgEnableFenlalinLEDSwitch, "field 'imgEnableFenlalinLEDSwitch'", ImageView.class);
  }

  /**
   * This can be called only once. target is nulled first, so a second call throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    FenlalinLEDFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblLEDLoading = null;
    target.rytLEDDetails = null;
    target.frmBackArrow = null;
    target.imgEnableFenlalinLEDSwitch = null;
  }
}
