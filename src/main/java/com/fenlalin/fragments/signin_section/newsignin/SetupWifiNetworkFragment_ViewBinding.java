/*
 * Binds fifteen SetupWifiNetworkFragment fields, including the primary and guest network name and
 * password inputs, to views in the given root, and releases them on unbind. The fragment can read
 * or change those inputs only between this constructor and unbind, because each field is null
 * afterwards. The two methods tie the fragment's view references to the lifetime of one view tree.
 */
package com.fenlalin.fragments.signin_section.newsignin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class SetupWifiNetworkFragment_ViewBinding implements Unbinder {
  private SetupWifiNetworkFragment target;

  @UiThread
  public SetupWifiNetworkFragment_ViewBinding(SetupWifiNetworkFragment target, View source) {
    this.target = target;

    // Every id must exist in source with a matching type. Otherwise findRequiredViewAsType throws
    // IllegalStateException naming the field, the fields bound so far keep their values and the
    // rest stay unchanged.
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.lblPriNetName = Utils.findRequiredViewAsType(source, R.id.lblPriNetName, "field 'lblPriNetName'", TextView.class);
    // The name and password inputs are typed as EditText, so a layout that uses a plain TextView
    // for one of them fails here rather than at a later cast.
    target.txtPrimaryWifiName = Utils.findRequiredViewAsType(source, R.id.txtPrimaryWifiName, "field 'txtPrimaryWifiName'", EditText.class);
    target.txtPri5GHzNetName = Utils.findRequiredViewAsType(source, R.id.txtPri5GHzNetName, "field 'txtPri5GHzNetName'", EditText.class);
    target.txtPri2GHzNetName = Utils.findRequiredViewAsType(source, R.id.txtPri2GHzNetName, "field 'txtPri2GHzNetName'", EditText.class);
    target.txtPrimaryWifiPass = Utils.findRequiredViewAsType(source, R.id.txtPrimaryWifiPass, "field 'txtPrimaryWifiPass'", EditText.class);
    target.txtGuestWifiName = Utils.findRequiredViewAsType(source, R.id.txtGuestWifiName, "field 'txtGuestWifiName'", EditText.class);
    target.txtGuestWifiPass = Utils.findRequiredViewAsType(source, R.id.txtGuestWifiPass, "field 'txtGuestWifiPass'", EditText.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    // The container views are bound with their exact layout classes, so changing one of their
    // types in the layout also needs the field and this lookup changed.
    target.rytDetail = Utils.findRequiredViewAsType(source, R.id.rytDetail, "field 'rytDetail'", RelativeLayout.class);
    target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
    target.isvWifiSettings = Utils.findRequiredViewAsType(source, R.id.isvWifiSettings, "field 'isvWifiSettings'", ScrollView.class);
    target.lytPri5GHzNetName = Utils.findRequiredViewAsType(source, R.id.lytPri5GHzNetName, "field 'lytPri5GHzNetName'", LinearLayout.class);
    target.lytPrimaryNetName = Utils.findRequiredViewAsType(source, R.id.lytPrimaryNetName, "field 'lytPrimaryNetName'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupWifiNetworkFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that any later unbind call hits the check above.
    this.target = null;

    target.lblNext = null;
    target.lblPriNetName = null;
    target.txtPrimaryWifiName = null;
    target.txtPri5GHzNetName = null;
    target.txtPri2GHzNetName = null;
    target.txtPrimaryWifiPass = null;
    target.txtGuestWifiName = null;
    target.txtGuestWifiPass = null;
    target.frmBackArrow = null;
    target.frmHelp = null;
    target.rytDetail = null;
    target.lblLoading = null;
    target.isvWifiSettings = null;
    target.lytPri5GHzNetName = null;
    target.lytPrimaryNetName = null;
  }
}
