/*
 * Binds the six annotated view fields of ReleaseNotesFragment to views found by id in its inflated
 * layout, and clears them again. ButterKnife.bind in the fragment's onCreateView returns this
 * binding, and the fragment's onDestroyView calls unbind.
 */
package com.fenlalin.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class ReleaseNotesFragment_ViewBinding implements Unbinder {
  private ReleaseNotesFragment target;

  @UiThread
  public ReleaseNotesFragment_ViewBinding(ReleaseNotesFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the field's
    // type, so a layout change surfaces here.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblPrivacyOk = Utils.findRequiredViewAsType(source, R.id.lblPrivacyOk, "field 'lblPrivacyOk'", TextView.class);
    target.lblPolicyHeader = Utils.findRequiredViewAsType(source, R.id.lblPolicyHeader, "field 'lblPolicyHeader'", TextView.class);
    target.viewScroll = Utils.findRequiredViewAsType(source, R.id.viewScroll, "field 'viewScroll'", ScrollView.class);
    target.lblPrivacyContent = Utils.findRequiredViewAsType(source, R.id.lblPrivacyContent, "field 'lblPrivacyContent'", TextView.class);
    target.lblReleaseVersion = Utils.findRequiredViewAsType(source, R.id.lblReleaseVersion, "field 'lblReleaseVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReleaseNotesFragment target = this.target;
    // The first call sets target to null, so a second unbind throws; each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the destroyed views be released while the fragment instance itself
    // lives on.
    target.frmBackArrow = null;
    target.lblPrivacyOk = null;
    target.lblPolicyHeader = null;
    target.viewScroll = null;
    target.lblPrivacyContent = null;
    target.lblReleaseVersion = null;
  }
}
