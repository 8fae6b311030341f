/*
 * Connects the view fields of SetUpMeshNodeCompleteFragment to views in an inflated layout, and
 * clears them again. The constructor looks up nine views by id in the given source view, among
 * them the GifImageView that plays the success animation, and assigns them to the target's fields.
 * unbind nulls the same fields and works only once.
 */
package com.fenlalin.fragments.signin_section.meshsetup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

import pl.droidsonroids.gif.GifImageView;

public class SetUpMeshNodeCompleteFragment_ViewBinding implements Unbinder {
  private SetUpMeshNodeCompleteFragment target;

  @UiThread
  public SetUpMeshNodeCompleteFragment_ViewBinding(SetUpMeshNodeCompleteFragment target,
      View source) {
    this.target = target;

    // Each lookup throws instead of returning null when the id is absent or has a different class,
    // so the layout must provide all nine ids with these types.
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.frmLoading = Utils.findRequiredViewAsType(source, R.id.frmLoading, "field 'frmLoading'", FrameLayout.class);
    target.lnrDone = Utils.findRequiredViewAsType(source, R.id.lnrDone, "field 'lnrDone'", LinearLayout.class);
    target.lblDoneWithMySetup = Utils.findRequiredViewAsType(source, R.id.lblDoneWithMySetup, "field 'lblDoneWithMySetup'", TextView.class);
    target.lblSubtitle = Utils.findRequiredViewAsType(source, R.id.lblSubtitle, "field 'lblSubtitle'", TextView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    // The fragment casts this view's drawable to GifDrawable, so the layout must supply a GIF here
    // as well.
    target.gimgSuccessAnime = Utils.findRequiredViewAsType(source, R.id.gimgSuccessAnime, "field 'gimgSuccessAnime'", GifImageView.class);
    target.lblMsg = Utils.findRequiredViewAsType(source, R.id.lblMsg, "field 'lblMsg'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetUpMeshNodeCompleteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so a repeated unbind fails at the check
    // above. After unbind, fragment code that still touches these views, such as tasks posted from
    // the background request, finds null fields.
    this.target = null;

    target.frmHelp = null;
    target.frmBackArrow = null;
    target.frmLoading = null;
    target.lnrDone = null;
    target.lblDoneWithMySetup = null;
    target.lblSubtitle = null;
    target.lblTitle = null;
    target.gimgSuccessAnime = null;
    target.lblMsg = null;
  }
}
