/*
 * Connects the software-update fragment's view fields to views in a given root view, and later
 * releases them. The constructor looks up six views by id and stores the fragment, so that unbind
 * can null those same fields afterwards.
 */
package com.fenlalin.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class SotwareUpdateAvailableFragment_ViewBinding implements Unbinder {
    private SotwareUpdateAvailableFragment target;

    @UiThread
    public SotwareUpdateAvailableFragment_ViewBinding(SotwareUpdateAvailableFragment target, View source) {
        this.target = target;

        // Each lookup fails with an exception if the id is missing from source or the view is not
        // the given class. The quoted string names the field in that error.
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.lblSubtitle = Utils.findRequiredViewAsType(source, R.id.lblSubtitle, "field 'lblSubtitle'", TextView.class);
        target.lblOk = Utils.findRequiredViewAsType(source, R.id.lblOk, "field 'lblOk'", TextView.class);
        target.lblInstallToNight = Utils.findRequiredViewAsType(source, R.id.lblInstallToNight, "field 'lblInstallToNight'", TextView.class);
        target.lblUpdateMessage = Utils.findRequiredViewAsType(source, R.id.lblUpdateMessage, "field 'lblUpdateMessage'", TextView.class);
        target.lblReleasenotes = Utils.findRequiredViewAsType(source, R.id.lblReleasenotes, "field 'lblReleasenotes'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SotwareUpdateAvailableFragment target = this.target;
        // A second call finds target already null and throws, so each binding can be unbound only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the fragment outlive its views without holding on to them.
        target.frmBackArrow = null;
        target.lblSubtitle = null;
        target.lblOk = null;
        target.lblInstallToNight = null;
        target.lblUpdateMessage = null;
        target.lblReleasenotes = null;
    }
}
