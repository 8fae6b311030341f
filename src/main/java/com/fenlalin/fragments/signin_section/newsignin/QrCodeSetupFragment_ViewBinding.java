/*
 * Connects the five view fields of a QrCodeSetupFragment to views found by id under a given root,
 * and releases them on unbind. The constructor looks up and casts each view; unbind sets the
 * fields back to null so the fragment no longer holds the view tree.
 */
package com.fenlalin.fragments.signin_section.newsignin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class QrCodeSetupFragment_ViewBinding implements Unbinder {
  private QrCodeSetupFragment target;

  @UiThread
  public QrCodeSetupFragment_ViewBinding(QrCodeSetupFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is absent or the view has another type,
    // and the quoted field name goes into that message.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.lblLocateCode = Utils.findRequiredViewAsType(source, R.id.lblLocateCode, "field 'lblLocateCode'", TextView.class);
    target.imgQrCode = Utils.findRequiredViewAsType(source, R.id.imgQrCode, "field 'imgQrCode'", ImageView.class);
    target.lblScanCode = Utils.findRequiredViewAsType(source, R.id.lblScanCode, "field 'lblScanCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QrCodeSetupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind call fail at the check above.
    this.target = null;

    target.frmBackArrow = null;
    target.frmHelp = null;
    target.lblLocateCode = null;
    target.imgQrCode = null;
    target.lblScanCode = null;
  }
}
