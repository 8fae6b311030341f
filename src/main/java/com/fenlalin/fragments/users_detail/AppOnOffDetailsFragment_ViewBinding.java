/*
 * Binds the nine annotated view fields of AppOnOffDetailsFragment to views in the inflated layout,
 * and clears them again. The constructor runs when the fragment calls ButterKnife.bind, and unbind
 * may run only once after that.
 */
package com.fenlalin.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class AppOnOffDetailsFragment_ViewBinding implements Unbinder {
  private AppOnOffDetailsFragment target;

  @UiThread
  public AppOnOffDetailsFragment_ViewBinding(AppOnOffDetailsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.imgUserImage = Utils.findRequiredViewAsType(source, R.id.imgUserImage, "field 'imgUserImage'", ImageView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.frmBg = Utils.findRequiredViewAsType(source, R.id.frmBg, "field 'frmBg'", FrameLayout.class);
    target.lblAppName = Utils.findRequiredViewAsType(source, R.id.lblAppName, "field 'lblAppName'", TextView.class);
    target.lblBlockAppsAlert = Utils.findRequiredViewAsType(source, R.id.lblBlockAppsAlert, "field 'lblBlockAppsAlert'", TextView.class);
    target.imgAllowDuringNormalTime = Utils.findRequiredViewAsType(source, R.id.imgAllowDuringNormalTime, "field 'imgAllowDuringNormalTime'", ImageView.class);
    target.imgallowduringHomeworkSwitch = Utils.findRequiredViewAsType(source, R.id.imgallowduringHomeworkSwitch, "field 'imgallowduringHomeworkSwitch'", ImageView.class);
    target.lblDelete = Utils.findRequiredViewAsType(source, R.id.lblDelete, "field 'lblDelete'", TextView.class);
    target.ll_allowduringHomework = Utils.findRequiredViewAsType(source, R.id.ll_allowduringHomework, "field 'll_allowduringHomework'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppOnOffDetailsFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the references to the destroyed layout's views.
    target.imgUserImage = null;
    target.frmBackArrow = null;
    target.frmBg = null;
    target.lblAppName = null;
    target.lblBlockAppsAlert = null;
    target.imgAllowDuringNormalTime = null;
    target.imgallowduringHomeworkSwitch = null;
    target.lblDelete = null;
    target.ll_allowduringHomework = null;
  }
}
