/*
 * Generated ButterKnife binding that looks up the back arrow and scanner view by id, assigns them
 * to DecoderFragment's fields, and nulls them on unbind.
 */
package com.fenlalin.fragments.signin_section.newsignin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class DecoderFragment_ViewBinding implements Unbinder {
  private DecoderFragment target;

  @UiThread
  public DecoderFragment_ViewBinding(DecoderFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is absent or its view is of another type.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.qrdecoderview = Utils.findRequiredViewAsType(source, R.id.qrdecoderview, "field 'qrdecoderview'", ZXingScannerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DecoderFragment target = this.target;
    // Nulling target first makes a second unbind throw IllegalStateException instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.qrdecoderview = null;
  }
}
