/*
 * Fills DashboardFragment's view fields with views found by id inside a root view, and later
 * clears them. The constructor looks up each view with ButterKnife's Utils and writes it straight
 * into the fragment's package-visible fields. unbind reverses that by setting the same fields to
 * null. The calls must come in that order, once each, on the same instance, because unbind relies
 * on the target the constructor stored.
 */
package com.fenlalin.fragments.maintabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;
import com.fenlalin.ui.InterceptableScrollView;

public class DashboardFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and reset to null by unbind. Null here means the bindings are already
     * cleared, which is the state unbind checks for.
     */
    private DashboardFragment target;

    /**
     * Must run on the UI thread. Each lookup searches source for the id and checks the view
     * against the given class. If the view is absent or of another type, it throws
     * IllegalStateException, and the quoted field text is used in the message. A failure partway
     * through leaves the earlier fields already assigned.
     */
    @UiThread
    public DashboardFragment_ViewBinding(DashboardFragment target, View source) {
        this.target = target;

        // InterceptableScrollView is an app class, so the view with this id must be that class or
        // a subclass, or the type check throws.
        target.isvDashboard = Utils.findRequiredViewAsType(source, R.id.isvDashboard, "field 'isvDashboard'", InterceptableScrollView.class);
        target.lblDashboardLoading = Utils.findRequiredViewAsType(source, R.id.lblDashboardLoading, "field 'lblDashboardLoading'", TextView.class);
        target.rytPauseUnpause = Utils.findRequiredViewAsType(source, R.id.rytPauseUnpause, "field 'rytPauseUnpause'", RelativeLayout.class);
        target.lblPauseUnpause = Utils.findRequiredViewAsType(source, R.id.lblPauseUnpause, "field 'lblPauseUnpause'", TextView.class);
        target.vfInfoDashboard = Utils.findRequiredViewAsType(source, R.id.vfInfoDashboard, "field 'vfInfoDashboard'", ViewFlipper.class);
        target.lblNoInfoDashboard = Utils.findRequiredViewAsType(source, R.id.lblNoInfoDashboard, "field 'lblNoInfoDashboard'", TextView.class);
        target.llNoInfoDashboard = Utils.findRequiredViewAsType(source, R.id.llNoInfoDashboard, "field 'llNoInfoDashboard'", LinearLayout.class);
        target.imgPauseUnpause = Utils.findRequiredViewAsType(source, R.id.imgPauseUnpause, "field 'imgPauseUnpause'", ImageView.class);
        // The three ImageViews bound above and here are looked up the same way as the labels.
        // Changing a widget's type in the layout also means changing the class argument on its
        // line.
        target.imgIntrusionAlert = Utils.findRequiredViewAsType(source, R.id.imgIntrusionAlert, "field 'imgIntrusionAlert'", ImageView.class);
        target.lblManagedDevicesCount = Utils.findRequiredViewAsType(source, R.id.lblManagedDevicesCount, "field 'lblManagedDevicesCount'", TextView.class);
        target.lblUnManagedDevicesCount = Utils.findRequiredViewAsType(source, R.id.lblUnManagedDevicesCount, "field 'lblUnManagedDevicesCount'", TextView.class);
        target.lblThingsCount = Utils.findRequiredViewAsType(source, R.id.lblThingsCount, "field 'lblThingsCount'", TextView.class);
        target.lblMediaDevicesCount = Utils.findRequiredViewAsType(source, R.id.lblMediaDevicesCount, "field 'lblMediaDevicesCount'", TextView.class);
        target.lblManagedDevices = Utils.findRequiredViewAsType(source, R.id.lblManagedDevices, "field 'lblManagedDevices'", TextView.class);
        target.lblUnManagedDevices = Utils.findRequiredViewAsType(source, R.id.lblUnManagedDevices, "field 'lblUnManagedDevices'", TextView.class);
        target.lblThings = Utils.findRequiredViewAsType(source, R.id.lblThings, "field 'lblThings'", TextView.class);
        target.lblMediaDevices = Utils.findRequiredViewAsType(source, R.id.lblMediaDevices, "field 'lblMediaDevices'", TextView.class);
        target.imgManagedDevices = Utils.findRequiredViewAsType(source, R.id.imgManagedDevices, "field 'imgManagedDevices'", ImageView.class);
        target.imgUnManagedDevices = Utils.findRequiredViewAsType(source, R.id.imgUnManagedDevices, "field 'imgUnManagedDevices'", ImageView.class);
        target.imgThings = Utils.findRequiredViewAsType(source, R.id.imgThings, "field 'imgThings'", ImageView.class);
        target.imgMediaDevices = Utils.findRequiredViewAsType(source, R.id.imgMediaDevices, "field 'imgMediaDevices'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DashboardFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Sets to null every field the constructor assigned, so the fragment holds no references
        // to these views after unbinding. Each field added to the constructor needs a matching
        // line here.
        target.isvDashboard = null;
        target.lblDashboardLoading = null;
        target.rytPauseUnpause = null;
        target.lblPauseUnpause = null;
        target.vfInfoDashboard = null;
        target.lblNoInfoDashboard = null;
        target.llNoInfoDashboard = null;
        target.imgPauseUnpause = null;
        target.imgIntrusionAlert = null;
        target.lblManagedDevicesCount = null;
        target.lblUnManagedDevicesCount = null;
        target.lblThingsCount = null;
        target.lblMediaDevicesCount = null;
        target.lblManagedDevices = null;
        target.lblUnManagedDevices = null;
        target.lblThings = null;
        target.lblMediaDevices = null;
        target.imgManagedDevices = null;
        target.imgUnManagedDevices = null;
        target.imgThings = null;
        // Any view field the fragment declares but this method does not clear keeps pointing at
        // its old view after unbind.
        target.imgMediaDevices = null;
    }
}
