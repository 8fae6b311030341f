/*
 * Binds four views of NotificationFragment by id and type, then sets them to null in unbind. The
 * constructor throws if a view is missing or of another class. unbind throws if called a second
 * time on the same instance.
 */
package com.fenlalin.fragments.maintabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class NotificationFragment_ViewBinding implements Unbinder {
    private NotificationFragment target;

    /**
     * UI-thread only. A failed lookup leaves the earlier fields assigned.
     */
    @UiThread
    public NotificationFragment_ViewBinding(NotificationFragment target, View source) {
        this.target = target;

        target.rvNotificationList = Utils.findRequiredViewAsType(source, R.id.rvNotificationList, "field 'rvNotificationList'", RecyclerView.class);
        target.lblNoPendingNotifications = Utils.findRequiredViewAsType(source, R.id.lblNoPendingNotifications, "field 'lblNoPendingNotifications'", TextView.class);
        target.frmDetails = Utils.findRequiredViewAsType(source, R.id.frmDetails, "field 'frmDetails'", FrameLayout.class);
        target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NotificationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvNotificationList = null;
        target.lblNoPendingNotifications = null;
        target.frmDetails = null;
        target.lblLoading = null;
    }
}
