/*
 * Wires a DeviceDetailsFragment to the views of an already inflated layout and later releases
 * them, following ButterKnife's Unbinder contract. The constructor looks up every view by resource
 * id under source and stores it straight into the fragment's fields, so those fields cannot be
 * private and must have types that accept the classes given here. unbind clears the same fields
 * and may be called only once; a second call throws. Because every lookup is required, the layout
 * must hold both the detail views and a second group of views used for a new device.
 */
package com.fenlalin.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;
import com.fenlalin.ui.texts.EditTextCustom;

/**
 * Implements Unbinder so the owner can keep only the interface reference and call unbind when the
 * fragment's view is torn down.
 */
public class DeviceDetailsFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields get filled; it is set to null by unbind, and that null is how a
     * repeated unbind is detected.
     */
    private DeviceDetailsFragment target;

    /**
     * Must run on the main thread because it touches views. Each Utils.findRequiredViewAsType call
     * searches source for the id and throws IllegalStateException naming the quoted field if the
     * id is absent or the view is not of the requested class. A layout missing any one of these
     * ids therefore fails here at bind time, not later with a NullPointerException.
     */
    @UiThread
    public DeviceDetailsFragment_ViewBinding(DeviceDetailsFragment target, View source) {
        this.target = target;

        target.frmBackArrowDetails = Utils.findRequiredViewAsType(source, R.id.frmBackArrowDetails, "field 'frmBackArrowDetails'", FrameLayout.class);
        target.frmLoading = Utils.findRequiredViewAsType(source, R.id.frmLoading, "field 'frmLoading'", FrameLayout.class);
        // Field names and id names do not line up here. imgDeviceImage takes
        // imgDeviceImageDetails, while imgDeviceImageNew below takes the plain imgDeviceImage id.
        // The same split holds for lblDeviceName, frmBackArrow, imgEdit and lblSave, so renaming
        // one id means checking both fields.
        target.imgDeviceImage = Utils.findRequiredViewAsType(source, R.id.imgDeviceImageDetails, "field 'imgDeviceImage'", ImageView.class);
        // The device name is requested as EditTextCustom, so the layout element with this id must
        // be that class or a subclass, or binding throws.
        target.lblDeviceName = Utils.findRequiredViewAsType(source, R.id.lblDeviceNameDetails, "field 'lblDeviceName'", EditTextCustom.class);
        target.lblLastSeen = Utils.findRequiredViewAsType(source, R.id.lblLastSeen, "field 'lblLastSeen'", TextView.class);
        target.imgEditDevice = Utils.findRequiredViewAsType(source, R.id.imgEditDevice, "field 'imgEditDevice'", ImageView.class);
        target.imgPauseResume = Utils.findRequiredViewAsType(source, R.id.imgPauseResume, "field 'imgPauseResume'", ImageView.class);
        target.imgIp = Utils.findRequiredViewAsType(source, R.id.imgIp, "field 'imgIp'", ImageView.class);
        target.imgPort = Utils.findRequiredViewAsType(source, R.id.imgPort, "field 'imgPort'", ImageView.class);
        target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rvHistory, "field 'rvHistory'", RecyclerView.class);
        target.lblNoHistory = Utils.findRequiredViewAsType(source, R.id.lblNoHistory, "field 'lblNoHistory'", TextView.class);
        target.scrMain = Utils.findRequiredViewAsType(source, R.id.scrMain, "field 'scrMain'", ScrollView.class);
        target.lblDeviceAdmin = Utils.findRequiredViewAsType(source, R.id.lblDeviceAdmin, "field 'lblDeviceAdmin'", TextView.class);
        target.lblDeviceType = Utils.findRequiredViewAsType(source, R.id.lblDeviceType, "field 'lblDeviceType'", TextView.class);
        target.lblUserName = Utils.findRequiredViewAsType(source, R.id.lblUserName, "field 'lblUserName'", TextView.class);
        target.lblVendor = Utils.findRequiredViewAsType(source, R.id.lblVendor, "field 'lblVendor'", TextView.class);
        target.lblIpAddress = Utils.findRequiredViewAsType(source, R.id.lblIpAddress, "field 'lblIpAddress'", TextView.class);
        target.lblMacAddress = Utils.findRequiredViewAsType(source, R.id.lblMacAddress, "field 'lblMacAddress'", TextView.class);
        target.lblStaticIpAddress = Utils.findRequiredViewAsType(source, R.id.lblStaticIpAddress, "field 'lblStaticIpAddress'", TextView.class);
        target.lblPortForwading = Utils.findRequiredViewAsType(source, R.id.lblPortForwading, "field 'lblPortForwading'", TextView.class);
        target.lblIntrusionDetection = Utils.findRequiredViewAsType(source, R.id.lblIntrusionDetection, "field 'lblIntrusionDetection'", TextView.class);
        target.rllDeviceType = Utils.findRequiredViewAsType(source, R.id.rllDeviceType, "field 'rllDeviceType'", RelativeLayout.class);
        target.rllAssignedUser = Utils.findRequiredViewAsType(source, R.id.rllAssignedUser, "field 'rllAssignedUser'", RelativeLayout.class);
        target.rllStaticIP = Utils.findRequiredViewAsType(source, R.id.rllStaticIP, "field 'rllStaticIP'", RelativeLayout.class);
        target.rllPortForwarding = Utils.findRequiredViewAsType(source, R.id.rllPortForwarding, "field 'rllPortForwarding'", RelativeLayout.class);
        target.rllIntrusionDetection = Utils.findRequiredViewAsType(source, R.id.rllIntrusionDetection, "field 'rllIntrusionDetection'", RelativeLayout.class);
        target.lblDeviceDelete = Utils.findRequiredViewAsType(source, R.id.lblDeviceDelete, "field 'lblDeviceDelete'", TextView.class);
        target.ivAssignedUser = Utils.findRequiredViewAsType(source, R.id.ivAssignedUser, "field 'ivAssignedUser'", ImageView.class);
        target.lblStaticIPHeader = Utils.findRequiredViewAsType(source, R.id.lblStaticIPHeader, "field 'lblStaticIPHeader'", TextView.class);
        target.ivPortForwarding = Utils.findRequiredViewAsType(source, R.id.ivPortForwarding, "field 'ivPortForwarding'", ImageView.class);
        target.imgEdit = Utils.findRequiredViewAsType(source, R.id.imgEditDetails, "field 'imgEdit'", ImageView.class);
        // From here, the fields with a New suffix bind the new-device views, which sit under the
        // same source view as the detail views above.
        target.frmBackArrowNew = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrowNew'", FrameLayout.class);
        target.imgDeviceImageNew = Utils.findRequiredViewAsType(source, R.id.imgDeviceImage, "field 'imgDeviceImageNew'", ImageView.class);
        target.lblDeviceNameNew = Utils.findRequiredViewAsType(source, R.id.lblDeviceName, "field 'lblDeviceNameNew'", EditTextCustom.class);
        target.lblDeviceIdNew = Utils.findRequiredViewAsType(source, R.id.lblDeviceId, "field 'lblDeviceIdNew'", TextView.class);
        target.lblManufacturerNew = Utils.findRequiredViewAsType(source, R.id.lblManufacturer, "field 'lblManufacturerNew'", TextView.class);
        // This is a plain findRequiredView with no class check, so any View type is accepted for
        // this id; only its presence is enforced.
        target.layout_new_deviceNew = Utils.findRequiredView(source, R.id.layout_new_device, "field 'layout_new_deviceNew'");
        target.lblChangeUserDevice = Utils.findRequiredViewAsType(source, R.id.lblChangeUserDevice, "field 'lblChangeUserDevice'", TextView.class);
        target.lblSaveNew = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSaveNew'", TextView.class);
        target.lblNoUsers = Utils.findRequiredViewAsType(source, R.id.lblNoUsers, "field 'lblNoUsers'", TextView.class);
        target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
        target.rytUsers = Utils.findRequiredViewAsType(source, R.id.rytUsers, "field 'rytUsers'", RelativeLayout.class);
        target.rytDevices = Utils.findRequiredViewAsType(source, R.id.rytDevices, "field 'rytDevices'", RelativeLayout.class);
        target.rvUsers = Utils.findRequiredViewAsType(source, R.id.rvUsers, "field 'rvUsers'", RecyclerView.class);
        target.rvDevices = Utils.findRequiredViewAsType(source, R.id.rvDevices, "field 'rvDevices'", RecyclerView.class);
        target.frmMACHelp = Utils.findRequiredViewAsType(source, R.id.frmMACHelp, "field 'frmMACHelp'", FrameLayout.class);
        target.lbl_header = Utils.findRequiredViewAsType(source, R.id.lbl_header, "field 'lbl_header'", TextView.class);
        target.imgEditNew = Utils.findRequiredViewAsType(source, R.id.imgEdit, "field 'imgEditNew'", ImageView.class);
    }

    /**
     * Because of CallSuper, a subclass that overrides this must call super.
     */
    @Override
    @CallSuper
    public void unbind() {
        // The target is read into a local and the member is cleared before any fields are nulled.
        // A second call then finds null and throws instead of silently doing nothing.
        DeviceDetailsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the fragment's references to the view tree, so the views can
        // be collected while the fragment instance lives on. Any fragment code that reads these
        // fields after unbind gets null.
        target.frmBackArrowDetails = null;
        target.frmLoading = null;
        target.imgDeviceImage = null;
        target.lblDeviceName = null;
        target.lblLastSeen = null;
        target.imgEditDevice = null;
        target.imgPauseResume = null;
        target.imgIp = null;
        target.imgPort = null;
        target.rvHistory = null;
        target.lblNoHistory = null;
        target.scrMain = null;
        target.lblDeviceAdmin = null;
        target.lblDeviceType = null;
        target.lblUserName = null;
        target.lblVendor = null;
        target.lblIpAddress = null;
        target.lblMacAddress = null;
        target.lblStaticIpAddress = null;
        target.lblPortForwading = null;
        target.lblIntrusionDetection = null;
        target.rllDeviceType = null;
        target.rllAssignedUser = null;
        target.rllStaticIP = null;
        target.rllPortForwarding = null;
        target.rllIntrusionDetection = null;
        target.lblDeviceDelete = null;
        target.ivAssignedUser = null;
        target.lblStaticIPHeader = null;
        target.ivPortForwarding = null;
        target.imgEdit = null;
        target.frmBackArrowNew = null;
        target.imgDeviceImageNew = null;
        target.lblDeviceNameNew = null;
        target.lblDeviceIdNew = null;
        target.lblManufacturerNew = null;
        target.layout_new_deviceNew = null;
        target.lblChangeUserDevice = null;
        target.lblSaveNew = null;
        target.lblNoUsers = null;
        target.lblNoDevices = null;
        target.rytUsers = null;
        target.rytDevices = null;
        target.rvUsers = null;
        target.rvDevices = null;
        target.frmMACHelp = null;
        target.lbl_header = null;
        target.imgEditNew = null;
    }
}
