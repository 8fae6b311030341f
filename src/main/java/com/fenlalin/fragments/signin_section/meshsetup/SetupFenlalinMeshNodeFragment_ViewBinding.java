/*
 * Binds SetupFenlalinMeshNodeFragment's view fields: the constructor looks up each required view
 * in the inflated source by id, checks its type and stores it in the fragment's package-private
 * field, and unbind releases them. ButterKnife.bind creates this object and hands it back as the
 * fragment's Unbinder.
 */
package com.fenlalin.fragments.signin_section.meshsetup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class SetupFenlalinMeshNodeFragment_ViewBinding implements Unbinder {
  private SetupFenlalinMeshNodeFragment target;

  @UiThread
  public SetupFenlalinMeshNodeFragment_ViewBinding(SetupFenlalinMeshNodeFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or its view has another type, naming the
    // field in the message, so the layout must contain all twelve views.
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.imgSignalStrength = Utils.findRequiredViewAsType(source, R.id.imgSignalStrength, "field 'imgSignalStrength'", ImageView.class);
    target.lblSelectLocation = Utils.findRequiredViewAsType(source, R.id.lblSelectLocation, "field 'lblSelectLocation'", TextView.class);
    target.lblSpinnerLocation = Utils.findRequiredViewAsType(source, R.id.lblSpinnerLocation, "field 'lblSpinnerLocation'", TextView.class);
    target.spinLocation = Utils.findRequiredViewAsType(source, R.id.spinLocation, "field 'spinLocation'", Spinner.class);
    target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
    target.rvLocations = Utils.findRequiredViewAsType(source, R.id.rvLocations, "field 'rvLocations'", RecyclerView.class);
    target.llLocations = Utils.findRequiredViewAsType(source, R.id.llLocations, "field 'llLocations'", LinearLayout.class);
    // The field scLocations is filled from the id ssLocations; the names differ, but the lookup
    // goes by id.
    target.scLocations = Utils.findRequiredViewAsType(source, R.id.ssLocations, "field 'scLocations'", ScrollView.class);
    target.txtOthers = Utils.findRequiredViewAsType(source, R.id.txtOthers, "field 'txtOthers'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupFenlalinMeshNodeFragment target = this.target;
    // Clearing target first makes a second unbind throw IllegalStateException instead of repeating
    // the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the views once unbound.
    target.frmHelp = null;
    target.frmBackArrow = null;
    target.lblNext = null;
    target.imgSignalStrength = null;
    target.lblSelectLocation = null;
    target.lblSpinnerLocation = null;
    target.spinLocation = null;
    target.lblLoading = null;
    target.rvLocations = null;
    target.llLocations = null;
    target.scLocations = null;
    target.txtOthers = null;
  }
}
