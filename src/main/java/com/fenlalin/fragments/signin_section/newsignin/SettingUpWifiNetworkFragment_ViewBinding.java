/*
 * Connects ten view fields of a SettingUpWifiNetworkFragment to views found by id under the source
 * view, and undoes that on unbind. Binding runs once, in the constructor, on the UI thread. unbind
 * may be called only once, and after it the fragment's fields are null and must not be used.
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

public class SettingUpWifiNetworkFragment_ViewBinding implements Unbinder {
  private SettingUpWifiNetworkFragment target;

  @UiThread
  public SettingUpWifiNetworkFragment_ViewBinding(SettingUpWifiNetworkFragment target,
      View source) {
    this.target = target;

    // Lookups run in this order. If an id is missing from the layout, an IllegalStateException
    // names that field, the fields bound before it stay set and the later ones stay unset.
    target.frmLoading = Utils.findRequiredViewAsType(source, R.id.frmLoading, "field 'frmLoading'", FrameLayout.class);
    target.lblDoneWithMySetup = Utils.findRequiredViewAsType(source, R.id.lblDoneWithMySetup, "field 'lblDoneWithMySetup'", TextView.class);
    target.lblContinueMesh = Utils.findRequiredViewAsType(source, R.id.lblContinueMesh, "field 'lblContinueMesh'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    // gimgSuccessAnime only has to be an ImageView, so any ImageView subclass in the layout passes
    // the cast.
    target.gimgSuccessAnime = Utils.findRequiredViewAsType(source, R.id.gimgSuccessAnime, "field 'gimgSuccessAnime'", ImageView.class);
    target.lblTryagain = Utils.findRequiredViewAsType(source, R.id.lblTryagain, "field 'lblTryagain'", TextView.class);
    target.lblError = Utils.findRequiredViewAsType(source, R.id.lblError, "field 'lblError'", TextView.class);
    target.lblError2 = Utils.findRequiredViewAsType(source, R.id.lblError2, "field 'lblError2'", TextView.class);
    target.lblOK = Utils.findRequiredViewAsType(source, R.id.lblOK, "field 'lblOK'", TextView.class);
    target.lblSubtitle = Utils.findRequiredViewAsType(source, R.id.lblSubtitle, "field 'lblSubtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingUpWifiNetworkFragment target = this.target;
    // A null target means unbind has already run, so this throws rather than clearing the fields a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmLoading = null;
    target.lblDoneWithMySetup = null;
    target.lblContinueMesh = null;
    target.frmBackArrow = null;
    target.gimgSuccessAnime = null;
    target.lblTryagain = null;
    target.lblError = null;
    target.lblError2 = null;
    target.lblOK = null;
    target.lblSubtitle = null;
  }
}
