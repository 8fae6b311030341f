/*
 * Binds the views of EmailValidationFragment for ButterKnife. The constructor looks up each
 * required view in the given root by id, casts it to the field's type and stores it in the
 * fragment, and unbind sets those fields back to null. A binding can be unbound once; a second
 * call throws.
 */
package com.fenlalin.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class EmailValidationFragment_ViewBinding implements Unbinder {
  private EmailValidationFragment target;

  @UiThread
  public EmailValidationFragment_ViewBinding(EmailValidationFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or has another type; the description string names the field in
    // that error.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.code_first = Utils.findRequiredViewAsType(source, R.id.code_first, "field 'code_first'", EditText.class);
    target.code_second = Utils.findRequiredViewAsType(source, R.id.code_second, "field 'code_second'", EditText.class);
    target.code_third = Utils.findRequiredViewAsType(source, R.id.code_third, "field 'code_third'", EditText.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.lblResendCode = Utils.findRequiredViewAsType(source, R.id.lblResendCode, "field 'lblResendCode'", TextView.class);
    target.lblEmailInfo = Utils.findRequiredViewAsType(source, R.id.lblEmailInfo, "field 'lblEmailInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailValidationFragment target = this.target;
    // The first unbind clears target, so a repeat call fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.code_first = null;
    target.code_second = null;
    target.code_third = null;
    target.lblNext = null;
    target.lblResendCode = null;
    target.lblEmailInfo = null;
  }
}
