/*
 * Connects the mesh pairing fragment's view fields to the views in its layout, and later
 * disconnects them. The constructor looks up each id in the source view, checks the view's type
 * and stores it in the matching field of the target. unbind drops the target and sets every one of
 * those fields to null, so the fragment keeps no views after its layout is gone. Each binding
 * object can be unbound only once.
 */
package com.fenlalin.fragments.signin_section.meshsetup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class MeshPairingFenlalinWithThisAppFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after the first unbind. unbind uses that null to tell a second call from the
   * first.
   */
  private MeshPairingFenlalinWithThisAppFragment target;

  /**
   * Must run on the UI thread. The source must contain all eighteen ids below, because every
   * lookup is required and none is optional.
   */
  @UiThread
  public MeshPairingFenlalinWithThisAppFragment_ViewBinding(MeshPairingFenlalinWithThisAppFragment target,
      View source) {
    this.target = target;

    // If the id is missing, or its view is not of the given class, this fails with an exception
    // whose message includes the quoted field description. That error shows up when the view is
    // bound, not when the field is first used.
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rytError = Utils.findRequiredViewAsType(source, R.id.rytError, "field 'rytError'", RelativeLayout.class);
    target.frmLoading = Utils.findRequiredViewAsType(source, R.id.frmLoading, "field 'frmLoading'", FrameLayout.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblScanAgain = Utils.findRequiredViewAsType(source, R.id.lblScanAgain, "field 'lblScanAgain'", TextView.class);
    target.lblGoToDashBoard = Utils.findRequiredViewAsType(source, R.id.lblGoToDashBoard, "field 'lblGoToDashBoard'", TextView.class);
    target.lblBack = Utils.findRequiredViewAsType(source, R.id.lblBack, "field 'lblBack'", TextView.class);
    target.lblError = Utils.findRequiredViewAsType(source, R.id.lblError, "field 'lblError'", TextView.class);
    target.lnrSignal = Utils.findRequiredViewAsType(source, R.id.lnrSignal, "field 'lnrSignal'", LinearLayout.class);
    target.imgSignalStatus = Utils.findRequiredViewAsType(source, R.id.imgSignalStatus, "field 'imgSignalStatus'", ImageView.class);
    target.lblCheckSignalStrength = Utils.findRequiredViewAsType(source, R.id.lblCheckSignalStrength, "field 'lblCheckSignalStrength'", TextView.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.lblConnectingStatus = Utils.findRequiredViewAsType(source, R.id.lblConnectingStatus, "field 'lblConnectingStatus'", TextView.class);
    target.lblConnectingFenlalinMeshNode = Utils.findRequiredViewAsType(source, R.id.lblConnectingFenlalinMeshNode, "field 'lblConnectingFenlalinMeshNode'", TextView.class);
    target.lblJoiningTheNetwork = Utils.findRequiredViewAsType(source, R.id.lblJoiningTheNetwork, "field 'lblJoiningTheNetwork'", TextView.class);
    target.lblTxtSignal = Utils.findRequiredViewAsType(source, R.id.lblTxtSignal, "field 'lblTxtSignal'", TextView.class);
    target.lblSignalStrengthMsg = Utils.findRequiredViewAsType(source, R.id.lblSignalStrengthMsg, "field 'lblSignalStrengthMsg'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeshPairingFenlalinWithThisAppFragment target = this.target;
    // A second unbind on the same binding fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so a repeated call is caught by the
    // check above.
    this.target = null;

    // Once these are null, any later use of these fields by the fragment throws a
    // NullPointerException instead of reaching a detached view.
    target.frmHelp = null;
    target.frmBackArrow = null;
    target.rytError = null;
    target.frmLoading = null;
    target.lblTitle = null;
    target.lblScanAgain = null;
    target.lblGoToDashBoard = null;
    target.lblBack = null;
    target.lblError = null;
    target.lnrSignal = null;
    target.imgSignalStatus = null;
    target.lblCheckSignalStrength = null;
    target.lblDone = null;
    target.lblConnectingStatus = null;
    target.lblConnectingFenlalinMeshNode = null;
    target.lblJoiningTheNetwork = null;
    target.lblTxtSignal = null;
    target.lblSignalStrengthMsg = null;
  }
}
