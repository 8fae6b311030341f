/*
 * Binds each view field of a WifiSettingsFragment to the view with the matching id under a source
 * view, and later clears those fields. The constructor looks up each field's view with
 * Utils.findRequiredViewAsType, which checks that the view exists and has the expected widget
 * type, then assigns it directly to the fragment's field. unbind reverses this by nulling the same
 * fields and can succeed only once per binding. The field list in the constructor and the one in
 * unbind have to stay in step.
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

public class WifiSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind runs; a null value marks the bindings as already
   * cleared.
   */
  private WifiSettingsFragment target;

  /**
   * Must run on the UI thread. Source is the root of the inflated layout, and each lookup searches
   * under it. The quoted string names the field so that a failed lookup can report which field is
   * missing or has the wrong type.
   */
  @UiThread
  public WifiSettingsFragment_ViewBinding(WifiSettingsFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
    target.isvWifiSettings = Utils.findRequiredViewAsType(source, R.id.isvWifiSettings, "field 'isvWifiSettings'", ScrollView.class);
    target.txtPriNetName = Utils.findRequiredViewAsType(source, R.id.txtPriNetName, "field 'txtPriNetName'", EditText.class);
    target.txtPri5GHzNetName = Utils.findRequiredViewAsType(source, R.id.txtPri5GHzNetName, "field 'txtPri5GHzNetName'", EditText.class);
    target.txtPri2GHzNetName = Utils.findRequiredViewAsType(source, R.id.txtPri2GHzNetName, "field 'txtPri2GHzNetName'", EditText.class);
    target.imgPriHelp = Utils.findRequiredViewAsType(source, R.id.imgPriHelp, "field 'imgPriHelp'", ImageView.class);
    target.txtPriNetPass = Utils.findRequiredViewAsType(source, R.id.txtPriNetPass, "field 'txtPriNetPass'", EditText.class);
    target.lblBroadcastPrimary = Utils.findRequiredViewAsType(source, R.id.lblBroadcastPrimary, "field 'lblBroadcastPrimary'", TextView.class);
    target.imgPriNetSwitch = Utils.findRequiredViewAsType(source, R.id.imgPriNetSwitch, "field 'imgPriNetSwitch'", ImageView.class);
    target.imgAutoBandSwitch = Utils.findRequiredViewAsType(source, R.id.imgAutoBandSwitch, "field 'imgAutoBandSwitch'", ImageView.class);
    target.txtGuestNetName = Utils.findRequiredViewAsType(source, R.id.txtGuestNetName, "field 'txtGuestNetName'", EditText.class);
    target.txtGuestNetPass = Utils.findRequiredViewAsType(source, R.id.txtGuestNetPass, "field 'txtGuestNetPass'", EditText.class);
    target.imgGuestNetSwitch = Utils.findRequiredViewAsType(source, R.id.imgGuestNetSwitch, "field 'imgGuestNetSwitch'", ImageView.class);
    target.lblWiFiSaving = Utils.findRequiredViewAsType(source, R.id.lblWiFiSaving, "field 'lblWiFiSaving'", TextView.class);
    target.layoutWiFiSaving = Utils.findRequiredViewAsType(source, R.id.layoutWiFiSaving, "field 'layoutWiFiSaving'", RelativeLayout.class);
    target.lytPrimaryNetName = Utils.findRequiredViewAsType(source, R.id.lytPrimaryNetName, "field 'lytPrimaryNetName'", LinearLayout.class);
    target.lytPri5GHzNetName = Utils.findRequiredViewAsType(source, R.id.lytPri5GHzNetName, "field 'lytPri5GHzNetName'", LinearLayout.class);
    target.rytAutoBandSwitch = Utils.findRequiredViewAsType(source, R.id.rytAutoBandSwitch, "field 'rytAutoBandSwitch'", RelativeLayout.class);
    target.imgBansSteeringInfo = Utils.findRequiredViewAsType(source, R.id.imgBansSteeringInfo, "field 'imgBansSteeringInfo'", ImageView.class);
    target.llBandSteeringScreen = Utils.findRequiredViewAsType(source, R.id.llBandSteeringScreen, "field 'llBandSteeringScreen'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WifiSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field that the constructor set lets the fragment drop its references to the
    // old view tree. A field that is bound above but left out here would keep its view alive after
    // unbind.
    target.frmBackArrow = null;
    target.lblSave = null;
    target.lblLoading = null;
    target.isvWifiSettings = null;
    target.txtPriNetName = null;
    target.txtPri5GHzNetName = null;
    target.txtPri2GHzNetName = null;
    target.imgPriHelp = null;
    target.txtPriNetPass = null;
    target.lblBroadcastPrimary = null;
    target.imgPriNetSwitch = null;
    target.imgAutoBandSwitch = null;
    target.txtGuestNetName = null;
    target.txtGuestNetPass = null;
    target.imgGuestNetSwitch = null;
    target.lblWiFiSaving = null;
    target.layoutWiFiSaving = null;
    target.lytPrimaryNetName = null;
    target.lytPri5GHzNetName = null;
    target.rytAutoBandSwitch = null;
    target.imgBansSteeringInfo = null;
    target.llBandSteeringScreen = null;
  }
}
