/*
 * Binds a DeviceEditFragment to the views of its inflated layout and releases them on unbind, in
 * ButterKnife's Unbinder pattern. The constructor resolves each required id under source and
 * assigns the view into the fragment's package-visible fields. unbind clears those fields and may
 * run only once. Its ids are the ones DeviceSettingsFragment_ViewBinding binds, plus
 * lblDeviceEditHeader and imgEdit.
 */
package com.fenlalin.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class DeviceEditFragment_ViewBinding implements Unbinder {
    /**
     * Bound fragment; unbind sets it to null, which marks the bindings as cleared.
     */
    private DeviceEditFragment target;

    /**
     * Runs on the main thread. Every lookup is required: a missing id, or a view not of the listed
     * class (for example a non-EditText at lblDeviceName), throws IllegalStateException naming the
     * quoted field.
     */
    @UiThread
    public DeviceEditFragment_ViewBinding(DeviceEditFragment target, View source) {
        this.target = target;

        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.lblDeviceDelete = Utils.findRequiredViewAsType(source, R.id.lblDeviceDelete, "field 'lblDeviceDelete'", TextView.class);
        target.frmUsers = Utils.findRequiredViewAsType(source, R.id.frmUsers, "field 'frmUsers'", FrameLayout.class);
        target.frmDevices = Utils.findRequiredViewAsType(source, R.id.frmDevices, "field 'frmDevices'", FrameLayout.class);
        target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
        target.lblDeviceName = Utils.findRequiredViewAsType(source, R.id.lblDeviceName, "field 'lblDeviceName'", EditText.class);
        target.imgDeviceImage = Utils.findRequiredViewAsType(source, R.id.imgDeviceImage, "field 'imgDeviceImage'", ImageView.class);
        target.rvUsers = Utils.findRequiredViewAsType(source, R.id.rvUsers, "field 'rvUsers'", RecyclerView.class);
        target.rvDevices = Utils.findRequiredViewAsType(source, R.id.rvDevices, "field 'rvDevices'", RecyclerView.class);
        target.lblNoUsers = Utils.findRequiredViewAsType(source, R.id.lblNoUsers, "field 'lblNoUsers'", TextView.class);
        target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
        target.lblUserSelecter = Utils.findRequiredViewAsType(source, R.id.lblUserSelecter, "field 'lblUserSelecter'", TextView.class);
        target.lblDeviceTypeSelecter = Utils.findRequiredViewAsType(source, R.id.lblDeviceTypeSelecter, "field 'lblDeviceTypeSelecter'", TextView.class);
        target.lnrSelctionBar = Utils.findRequiredViewAsType(source, R.id.lnrSelctionBar, "field 'lnrSelctionBar'", LinearLayout.class);
        target.lblDeviceEditHeader = Utils.findRequiredViewAsType(source, R.id.lblDeviceEditHeader, "field 'lblDeviceEditHeader'", TextView.class);
        target.imgEdit = Utils.findRequiredViewAsType(source, R.id.imgEdit, "field 'imgEdit'", ImageView.class);
    }

    /**
     * Because of CallSuper, overrides must call super.
     */
    @Override
    @CallSuper
    public void unbind() {
        // The member is cleared before the fields, so any later call sees null and throws.
        DeviceEditFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment holds no view references, so code that uses these fields after
        // unbind reads null.
        target.frmBackArrow = null;
        target.lblDeviceDelete = null;
        target.frmUsers = null;
        target.frmDevices = null;
        target.lblSave = null;
        target.lblDeviceName = null;
        target.imgDeviceImage = null;
        target.rvUsers = null;
        target.rvDevices = null;
        target.lblNoUsers = null;
        target.lblNoDevices = null;
        target.lblUserSelecter = null;
        target.lblDeviceTypeSelecter = null;
        target.lnrSelctionBar = null;
        target.lblDeviceEditHeader = null;
        target.imgEdit = null;
    }
}
