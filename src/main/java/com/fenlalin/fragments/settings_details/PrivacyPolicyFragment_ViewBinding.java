package com.fenlalin.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

/**
 * Binds the back arrow and the OK label of PrivacyPolicyFragment. The WebView is looked up by the
 * fragment itself. A missing id or a view of another class throws while binding.
 */
public class PrivacyPolicyFragment_ViewBinding implements Unbinder {
  private PrivacyPolicyFragment target;

  @UiThread
  public PrivacyPolicyFragment_ViewBinding(PrivacyPolicyFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblPrivacyOk = Utils.findRequiredViewAsType(source, R.id.lblPrivacyOk, "field 'lblPrivacyOk'", TextView.class);
  }

  /**
   * This can be called only once. A second call throws because target has already been cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    PrivacyPolicyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblPrivacyOk = null;
  }
}
