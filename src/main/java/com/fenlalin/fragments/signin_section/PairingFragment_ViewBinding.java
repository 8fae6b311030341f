/*
 * Sets PairingFragment's frmBackArrow and lblPair from views found by id under the source view,
 * and clears both fields again on unbind.
 */
package com.fenlalin.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class PairingFragment_ViewBinding implements Unbinder {
    private PairingFragment target;

    @UiThread
    public PairingFragment_ViewBinding(PairingFragment target, View source) {
        this.target = target;

        // Throws if the id is missing from the layout or the view is of another type.
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.lblPair = Utils.findRequiredViewAsType(source, R.id.lblPair, "field 'lblPair'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PairingFragment target = this.target;
        // Because target is nulled first, a second unbind throws instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frmBackArrow = null;
        target.lblPair = null;
    }
}
