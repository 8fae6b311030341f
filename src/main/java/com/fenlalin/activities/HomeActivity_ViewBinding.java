/*
 * Looks up fourteen views by resource id under a root view and stores each in a field of a
 * HomeActivity, then sets those same fields back to null on unbind. The one-argument constructor
 * searches the activity's whole window. It must run after the layout holding these ids is in
 * place, because every lookup is required.
 */
package com.fenlalin.activities;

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

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can reach the fields; a null value marks this binding as already released.
   */
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Uses the window's decor view as the search root, so the ids can sit anywhere in the
    // activity's inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class; the quoted
    // text names the field in that error.
    target.frmRoot = Utils.findRequiredViewAsType(source, R.id.frmRoot, "field 'frmRoot'", FrameLayout.class);
    target.frmBottomBar = Utils.findRequiredViewAsType(source, R.id.frmBottomBar, "field 'frmBottomBar'", FrameLayout.class);
    target.lnrBottomBar = Utils.findRequiredViewAsType(source, R.id.lnrBottomBar, "field 'lnrBottomBar'", LinearLayout.class);
    target.lnrNotifications = Utils.findRequiredViewAsType(source, R.id.lnrNotifications, "field 'lnrNotifications'", LinearLayout.class);
    target.lnrUsers = Utils.findRequiredViewAsType(source, R.id.lnrUsers, "field 'lnrUsers'", LinearLayout.class);
    target.lnrHome = Utils.findRequiredViewAsType(source, R.id.lnrHome, "field 'lnrHome'", LinearLayout.class);
    target.lnrNetwork = Utils.findRequiredViewAsType(source, R.id.lnrNetwork, "field 'lnrNetwork'", LinearLayout.class);
    target.lnrSettings = Utils.findRequiredViewAsType(source, R.id.lnrSettings, "field 'lnrSettings'", LinearLayout.class);
    target.imgNotificationsSel = Utils.findRequiredViewAsType(source, R.id.imgNotificationsSel, "field 'imgNotificationsSel'", ImageView.class);
    target.imgUsersSel = Utils.findRequiredViewAsType(source, R.id.imgUsersSel, "field 'imgUsersSel'", ImageView.class);
    target.imgHomeSel = Utils.findRequiredViewAsType(source, R.id.imgHomeSel, "field 'imgHomeSel'", ImageView.class);
    target.imgNetworkSel = Utils.findRequiredViewAsType(source, R.id.imgNetworkSel, "field 'imgNetworkSel'", ImageView.class);
    target.imgSettingsSel = Utils.findRequiredViewAsType(source, R.id.imgSettingsSel, "field 'imgSettingsSel'", ImageView.class);
    target.lblNoInternet = Utils.findRequiredViewAsType(source, R.id.lblNoInternet, "field 'lblNoInternet'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind call fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so after this call the binding no
    // longer holds the activity.
    this.target = null;

    // Code in the activity that reads any of these fields after unbind gets null.
    target.frmRoot = null;
    target.frmBottomBar = null;
    target.lnrBottomBar = null;
    target.lnrNotifications = null;
    target.lnrUsers = null;
    target.lnrHome = null;
    target.lnrNetwork = null;
    target.lnrSettings = null;
    target.imgNotificationsSel = null;
    target.imgUsersSel = null;
    target.imgHomeSel = null;
    target.imgNetworkSel = null;
    target.imgSettingsSel = null;
    target.lblNoInternet = null;
  }
}
