/*
 * Connects FenlalinLANSettingsFragment to one inflated network-settings layout. The constructor
 * fills eighteen fields with views found by id under the root, and unbind nulls the same eighteen
 * and forgets the fragment. The views cover LAN subnet entry, DNS fields sharing ids with the DNS
 * screen, a DNS-rebind switch with its info icon, and the lblWanIP label. unbind has to follow
 * construction and may run only once.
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
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

/**
 * Binds the LAN subnet, DNS and DNS-rebind views of FenlalinLANSettingsFragment. Some of its fields
 * are looked up by ids named for the DNS screen, so its layout must define those ids too.
 */
public class FenlalinLANSettingsFragment_ViewBinding implements Unbinder {
  private FenlalinLANSettingsFragment target;

  /**
   * Must run on the UI thread. The first missing or wrongly typed view throws
   * IllegalStateException naming the field, and fields after it in the list are not assigned.
   */
  @UiThread
  public FenlalinLANSettingsFragment_ViewBinding(FenlalinLANSettingsFragment target, View source) {
    this.target = target;

    target.rytLANSubnetIpDetails = Utils.findRequiredViewAsType(source, R.id.rytLANSubnetIpDetails, "field 'rytLANSubnetIpDetails'", RelativeLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    // ip_fourth and ip_subnetMask are both bound as EditText, so the fragment reads them as text;
    // nothing here parses or checks their contents.
    target.ip_fourth = Utils.findRequiredViewAsType(source, R.id.ip_fourth, "field 'ip_fourth'", EditText.class);
    target.ip_subnetMask = Utils.findRequiredViewAsType(source, R.id.ip_subnetMask, "field 'ip_subnetMask'", EditText.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.imgEnableFenlalinDNSRebind = Utils.findRequiredViewAsType(source, R.id.imgEnableFenlalinDNSRebind, "field 'imgEnableFenlalinDNSRebind'", ImageView.class);
    // The field is named for the LAN subnet but looked up by lblDNSLoading. The error text uses
    // the field name, so a failure here mentions lblLANSubnetIpLoading rather than the id.
    target.lblLANSubnetIpLoading = Utils.findRequiredViewAsType(source, R.id.lblDNSLoading, "field 'lblLANSubnetIpLoading'", TextView.class);
    target.imgEnableFenlalinDNSSwitch = Utils.findRequiredViewAsType(source, R.id.imgEnableFenlalinDNSSwitch, "field 'imgEnableFenlalinDNSSwitch'", ImageView.class);
    target.txtPrimaryDNS = Utils.findRequiredViewAsType(source, R.id.txtPrimaryDNS, "field 'txtPrimaryDNS'", EditText.class);
    target.txtSecondaryDNS = Utils.findRequiredViewAsType(source, R.id.txtSecondaryDNS, "field 'txtSecondaryDNS'", EditText.class);
    // lblDNSSaving and layoutDNSSaving likewise back the two LAN subnet saving fields, so the
    // saving indicators share ids with the DNS screen's.
    target.lblLANSubnetIPSaving = Utils.findRequiredViewAsType(source, R.id.lblDNSSaving, "field 'lblLANSubnetIPSaving'", TextView.class);
    target.layoutLANSubnetIPSaving = Utils.findRequiredViewAsType(source, R.id.layoutDNSSaving, "field 'layoutLANSubnetIPSaving'", LinearLayout.class);
    // rytDNSDetails and llDNSSettingsFields group the DNS part. The DNS switch and the two DNS
    // EditTexts above also use the same ids as on the DNS screen.
    target.rytDNSDetails = Utils.findRequiredViewAsType(source, R.id.rytDNSDetails, "field 'rytDNSDetails'", RelativeLayout.class);
    target.llDNSSettingsFields = Utils.findRequiredViewAsType(source, R.id.llDNSSettingsFields, "field 'llDNSSettingsFields'", LinearLayout.class);
    // Bound as ScrollView, so the layout's scrNetworkScreen element must be a ScrollView or a
    // subclass of it.
    target.scrNetworkScreen = Utils.findRequiredViewAsType(source, R.id.scrNetworkScreen, "field 'scrNetworkScreen'", ScrollView.class);
    target.lblWanIP = Utils.findRequiredViewAsType(source, R.id.lblWanIP, "field 'lblWanIP'", TextView.class);
    target.imgDNSRebindInfo = Utils.findRequiredViewAsType(source, R.id.imgDNSRebindInfo, "field 'imgDNSRebindInfo'", ImageView.class);
    target.llDNSRebindScreen = Utils.findRequiredViewAsType(source, R.id.llDNSRebindScreen, "field 'llDNSRebindScreen'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FenlalinLANSettingsFragment target = this.target;
    // A second call throws IllegalStateException because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy lets the fields below be cleared after the binding drops its own reference.
    this.target = null;

    // Clears all eighteen fields set by the constructor, including the three bound through
    // DNS-named ids.
    target.rytLANSubnetIpDetails = null;
    target.frmBackArrow = null;
    target.ip_fourth = null;
    target.ip_subnetMask = null;
    target.lblSave = null;
    target.imgEnableFenlalinDNSRebind = null;
    target.lblLANSubnetIpLoading = null;
    target.imgEnableFenlalinDNSSwitch = null;
    target.txtPrimaryDNS = null;
    target.txtSecondaryDNS = null;
    target.lblLANSubnetIPSaving = null;
    target.layoutLANSubnetIPSaving = null;
    target.rytDNSDetails = null;
    target.llDNSSettingsFields = null;
    target.scrNetworkScreen = null;
    target.lblWanIP = null;
    target.imgDNSRebindInfo = null;
    target.llDNSRebindScreen = null;
  }
}
