/*
 * Generated ButterKnife binding that copies the six views of the inflated layout into
 * AccountActivatedFragment's fields and clears them again. It runs on the UI thread before init
 * uses those fields.
 */
package com.fenlalin.fragments.signin_section.newsignin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class AccountActivatedFragment_ViewBinding implements Unbinder {
  private AccountActivatedFragment target;

  @UiThread
  public AccountActivatedFragment_ViewBinding(AccountActivatedFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when an id is missing or its view is of
    // another type, so a layout lacking any of these views fails at bind time.
    target.lblOk = Utils.findRequiredViewAsType(source, R.id.lblOk, "field 'lblOk'", TextView.class);
    target.lblPlanDetails = Utils.findRequiredViewAsType(source, R.id.lblPlanDetails, "field 'lblPlanDetails'", TextView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.ll_HeaderDetails = Utils.findRequiredViewAsType(source, R.id.ll_HeaderDetails, "field 'll_HeaderDetails'", LinearLayout.class);
    target.sc_account_details = Utils.findRequiredViewAsType(source, R.id.sc_account_details, "field 'sc_account_details'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountActivatedFragment target = this.target;
    // target is nulled first, so a second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblOk = null;
    target.lblPlanDetails = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
    target.ll_HeaderDetails = null;
    target.sc_account_details = null;
  }
}
