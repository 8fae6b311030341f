/*
 * Ties the DNS settings views to FenlalinDNSFragment for the life of one inflated view. The
 * constructor stores eight views, found by id under the given root, into the fragment's fields,
 * and unbind sets the same eight back to null. The target field marks whether the bindings are
 * live, so unbind works once per constructed instance.
 */
package com.fenlalin.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

/**
 * Binds the DNS screen's views into FenlalinDNSFragment. These are the loading and saving
 * indicators, the enable-switch image, the details row and the primary and secondary DNS fields. A
 * missing id or a view of the wrong type fails binding with an IllegalStateException naming the
 * field.
 */
public class FenlalinDNSFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means unbind has already run.
   */
  private FenlalinDNSFragment target;

  /**
   * Call on the UI thread with the fragment's inflated root as source. Lookups stop at the first
   * failure, leaving later fields unassigned.
   */
  @UiThread
  public FenlalinDNSFragment_ViewBinding(FenlalinDNSFragment target, View source) {
    this.target = target;

    target.lblDNSLoading = Utils.findRequiredViewAsType(source, R.id.lblDNSLoading, "field 'lblDNSLoading'", TextView.class);
    target.rytDNSDetails = Utils.findRequiredViewAsType(source, R.id.rytDNSDetails, "field 'rytDNSDetails'", RelativeLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.imgEnableFenlalinDNSSwitch = Utils.findRequiredViewAsType(source, R.id.imgEnableFenlalinDNSSwitch, "field 'imgEnableFenlalinDNSSwitch'", ImageView.class);
    // Both address fields are bound as EditText, so the fragment reads and sets them as text; no
    // checking of the entered values happens here.
    target.txtPrimaryDNS = Utils.findRequiredViewAsType(source, R.id.txtPrimaryDNS, "field 'txtPrimaryDNS'", EditText.class);
    target.txtSecondaryDNS = Utils.findRequiredViewAsType(source, R.id.txtSecondaryDNS, "field 'txtSecondaryDNS'", EditText.class);
    target.lblDNSSaving = Utils.findRequiredViewAsType(source, R.id.lblDNSSaving, "field 'lblDNSSaving'", TextView.class);
    target.layoutDNSSaving = Utils.findRequiredViewAsType(source, R.id.layoutDNSSaving, "field 'layoutDNSSaving'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FenlalinDNSFragment target = this.target;
    // Unbinding twice throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same eight fields as the constructor, in the same order, so the fragment keeps no
    // view references after unbind.
    target.lblDNSLoading = null;
    target.rytDNSDetails = null;
    target.frmBackArrow = null;
    target.imgEnableFenlalinDNSSwitch = null;
    target.txtPrimaryDNS = null;
    target.txtSecondaryDNS = null;
    target.lblDNSSaving = null;
    target.layoutDNSSaving = null;
  }
}
