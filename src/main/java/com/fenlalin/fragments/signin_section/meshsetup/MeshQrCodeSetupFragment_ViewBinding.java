/*
 * Connects the QR setup fragment's six view fields to their views, for the bind call in that
 * fragment's onCreateView, and clears them again in unbind. Each binding object can be unbound
 * once.
 */
package com.fenlalin.fragments.signin_section.meshsetup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class MeshQrCodeSetupFragment_ViewBinding implements Unbinder {
  private MeshQrCodeSetupFragment target;

  @UiThread
  public MeshQrCodeSetupFragment_ViewBinding(MeshQrCodeSetupFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.lblLocateCode = Utils.findRequiredViewAsType(source, R.id.lblLocateCode, "field 'lblLocateCode'", TextView.class);
    target.imgQrCode = Utils.findRequiredViewAsType(source, R.id.imgQrCode, "field 'imgQrCode'", ImageView.class);
    target.lblScanCode = Utils.findRequiredViewAsType(source, R.id.lblScanCode, "field 'lblScanCode'", TextView.class);
    target.lblScanAccountCode = Utils.findRequiredViewAsType(source, R.id.lblScanAccountCode, "field 'lblScanAccountCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeshQrCodeSetupFragment target = this.target;
    // Calling unbind a second time fails here. The target is set to null first, and after that the
    // six fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.frmHelp = null;
    target.lblLocateCode = null;
    target.imgQrCode = null;
    target.lblScanCode = null;
    target.lblScanAccountCode = null;
  }
}
