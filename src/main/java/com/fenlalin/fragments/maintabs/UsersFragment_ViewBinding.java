/*
 * Binds UsersFragment's two lists, labels, details layout and add icon by id and type, and unbind
 * sets them back to null. Construction fails with IllegalStateException on a missing view or a
 * wrong class. unbind fails the same way if it runs twice.
 */
package com.fenlalin.fragments.maintabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class UsersFragment_ViewBinding implements Unbinder {
    private UsersFragment target;

    /**
     * Needs the UI thread. A failed lookup leaves earlier fields set.
     */
    @UiThread
    public UsersFragment_ViewBinding(UsersFragment target, View source) {
        this.target = target;

        target.rvUserList = Utils.findRequiredViewAsType(source, R.id.rvUserList, "field 'rvUserList'", RecyclerView.class);
        target.lblNoUsers = Utils.findRequiredViewAsType(source, R.id.lblNoUsers, "field 'lblNoUsers'", TextView.class);
        target.rvDeviceList = Utils.findRequiredViewAsType(source, R.id.rvDeviceList, "field 'rvDeviceList'", RecyclerView.class);
        target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
        target.lnrDetails = Utils.findRequiredViewAsType(source, R.id.lnrDetails, "field 'lnrDetails'", LinearLayout.class);
        target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
        target.imgAddUser = Utils.findRequiredViewAsType(source, R.id.imgAddUser, "field 'imgAddUser'", ImageView.class);
    }

    /**
     * Subclasses must call this when overriding. Nulling target first turns a repeated call into
     * an exception.
     */
    @Override
    @CallSuper
    public void unbind() {
        UsersFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Matches the constructor's field list one for one, so a field left out here stays
        // referenced after unbinding.
        target.rvUserList = null;
        target.lblNoUsers = null;
        target.rvDeviceList = null;
        target.lblNoDevices = null;
        target.lnrDetails = null;
        target.lblLoading = null;
        target.imgAddUser = null;
    }
}
