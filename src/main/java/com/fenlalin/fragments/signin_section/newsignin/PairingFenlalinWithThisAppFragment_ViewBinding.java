/*
 * Binds PairingFenlalinWithThisAppFragment's view fields from a root view in the constructor and
 * releases them in unbind. The fields cover the header controls, the subtitle texts, the retry and
 * support actions, a loading container, an OK label and two animation views. unbind clears target
 * before nulling the fields, so a second call on the same instance finds target null and throws
 * IllegalStateException.
 */
package com.fenlalin.fragments.signin_section.newsignin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * Fills ten view fields of PairingFenlalinWithThisAppFragment. Every id is required, so the layout
 * must contain all ten with matching types, or bind throws.
 */
public class PairingFenlalinWithThisAppFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, which marks the bindings as cleared.
   */
  private PairingFenlalinWithThisAppFragment target;

  @UiThread
  public PairingFenlalinWithThisAppFragment_ViewBinding(PairingFenlalinWithThisAppFragment target,
      View source) {
    this.target = target;

    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblSubTitle = Utils.findRequiredViewAsType(source, R.id.lblSubTitle, "field 'lblSubTitle'", TextView.class);
    target.lblSubTitleMessage = Utils.findRequiredViewAsType(source, R.id.lblSubTitleMessage, "field 'lblSubTitleMessage'", TextView.class);
    target.lblTryagain = Utils.findRequiredViewAsType(source, R.id.lblTryagain, "field 'lblTryagain'", TextView.class);
    target.lblContactCustomerSupport = Utils.findRequiredViewAsType(source, R.id.lblContactCustomerSupport, "field 'lblContactCustomerSupport'", TextView.class);
    target.lnrLoading = Utils.findRequiredViewAsType(source, R.id.lnrLoading, "field 'lnrLoading'", LinearLayout.class);
    // The success view only has to be an ImageView, while gimgLoading must be a GifImageView; a
    // plain ImageView under gimgLoading's id would fail the type check.
    target.gimgSuccessAnime = Utils.findRequiredViewAsType(source, R.id.gimgSuccessAnime, "field 'gimgSuccessAnime'", ImageView.class);
    target.gimgLoading = Utils.findRequiredViewAsType(source, R.id.gimgLoading, "field 'gimgLoading'", GifImageView.class);
    target.lblOK = Utils.findRequiredViewAsType(source, R.id.lblOK, "field 'lblOK'", TextView.class);
  }

  /**
   * Subclasses that override unbind must call this version, so these fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    PairingFenlalinWithThisAppFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmHelp = null;
    target.frmBackArrow = null;
    target.lblSubTitle = null;
    target.lblSubTitleMessage = null;
    target.lblTryagain = null;
    target.lblContactCustomerSupport = null;
    target.lnrLoading = null;
    target.gimgSuccessAnime = null;
    target.gimgLoading = null;
    target.lblOK = null;
  }
}
