/*
 * Binds and releases GiftADiscountFragment's back arrow, share label and promo-code label. The
 * fragment's ButterKnife.bind call in onCreateView creates an instance, and its unbind nulls the
 * same three fields.
 */
package com.fenlalin.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class GiftADiscountFragment_ViewBinding implements Unbinder {
  private GiftADiscountFragment target;

  /**
   * A missing or wrongly typed view throws IllegalStateException, leaving the fields after it
   * unassigned.
   */
  @UiThread
  public GiftADiscountFragment_ViewBinding(GiftADiscountFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblGiftFriends = Utils.findRequiredViewAsType(source, R.id.lblGiftFriends, "field 'lblGiftFriends'", TextView.class);
    target.lblPromoCode = Utils.findRequiredViewAsType(source, R.id.lblPromoCode, "field 'lblPromoCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftADiscountFragment target = this.target;
    // Clearing target here makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblGiftFriends = null;
    target.lblPromoCode = null;
  }
}
