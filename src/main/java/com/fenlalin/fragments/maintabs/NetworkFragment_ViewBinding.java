/*
 * Ties NetworkFragment's view fields to views in a given root view, then releases them. The
 * constructor assigns each field from a required lookup by id and type, so a view missing from the
 * layout, or one of the wrong class, stops construction with an IllegalStateException. unbind
 * clears the fragment reference first and then sets every assigned field to null. A second unbind
 * throws instead of running again.
 */
package com.fenlalin.fragments.maintabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class NetworkFragment_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind call. unbind tests it to reject a
     * repeated call.
     */
    private NetworkFragment target;

    /**
     * Runs on the UI thread. The lookups run top to bottom, so if one throws, the fields above it
     * are set and the rest stay as they were.
     */
    @UiThread
    public NetworkFragment_ViewBinding(NetworkFragment target, View source) {
        this.target = target;

        target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
        target.imgRefresh = Utils.findRequiredViewAsType(source, R.id.imgRefresh, "field 'imgRefresh'", ImageView.class);
        target.lblIotPortSafety = Utils.findRequiredViewAsType(source, R.id.lblIotPortSafety, "field 'lblIotPortSafety'", TextView.class);
        // This is the support-library RecyclerView, so the layout must use that class for this id.
        // The framework-independent type check rejects any other class.
        target.rvConnectedDevices = Utils.findRequiredViewAsType(source, R.id.rvConnectedDevices, "field 'rvConnectedDevices'", RecyclerView.class);
        target.lblConnectionStatus = Utils.findRequiredViewAsType(source, R.id.lblConnectionStatus, "field 'lblConnectionStatus'", TextView.class);
        target.lblDownloadSpeedValue = Utils.findRequiredViewAsType(source, R.id.lblDownloadSpeedValue, "field 'lblDownloadSpeedValue'", TextView.class);
        target.lblUploadSpeedValue = Utils.findRequiredViewAsType(source, R.id.lblUploadSpeedValue, "field 'lblUploadSpeedValue'", TextView.class);
        target.lblLastSeenTimeValue = Utils.findRequiredViewAsType(source, R.id.lblLastSeenTimeValue, "field 'lblLastSeenTimeValue'", TextView.class);
        target.lblTestNow = Utils.findRequiredViewAsType(source, R.id.lblTestNow, "field 'lblTestNow'", TextView.class);
        target.lblMeshNetworkLoading = Utils.findRequiredViewAsType(source, R.id.lblMeshNetworkLoading, "field 'lblMeshNetworkLoading'", TextView.class);
        target.lnrMeshNetworkDetails = Utils.findRequiredViewAsType(source, R.id.lnrMeshNetworkDetails, "field 'lnrMeshNetworkDetails'", LinearLayout.class);
        target.frmIotHelp = Utils.findRequiredViewAsType(source, R.id.frmIotHelp, "field 'frmIotHelp'", FrameLayout.class);
        target.frmPrioritizedHelp = Utils.findRequiredViewAsType(source, R.id.frmPrioritizedHelp, "field 'frmPrioritizedHelp'", FrameLayout.class);
        target.lnrInternet = Utils.findRequiredViewAsType(source, R.id.lnrInternet, "field 'lnrInternet'", LinearLayout.class);
        // NestedScrollView and the Spinner below are checked by class like every other field. A
        // view that merely looks similar in the layout still fails the lookup.
        target.nscrNetwork = Utils.findRequiredViewAsType(source, R.id.nscrNetwork, "field 'nscrNetwork'", NestedScrollView.class);
        target.lblPrioritizedDeviceName = Utils.findRequiredViewAsType(source, R.id.lblPrioritizedDeviceName, "field 'lblPrioritizedDeviceName'", TextView.class);
        target.spinPrioritizedDevice = Utils.findRequiredViewAsType(source, R.id.spinPrioritizedDevice, "field 'spinPrioritizedDevice'", Spinner.class);
        target.lblSpeedTestNowAllowed = Utils.findRequiredViewAsType(source, R.id.lblSpeedTestNowAllowed, "field 'lblSpeedTestNowAllowed'", TextView.class);
        target.lblmbps = Utils.findRequiredViewAsType(source, R.id.lblmbps, "field 'lblmbps'", TextView.class);
        target.llLastSpeedTest = Utils.findRequiredViewAsType(source, R.id.llLastSpeedTest, "field 'llLastSpeedTest'", LinearLayout.class);
        // The field name, the resource id and the quoted description all share this exact
        // spelling. Renaming one without the others breaks either compilation or the error
        // message.
        target.llDownloadUpalodValues = Utils.findRequiredViewAsType(source, R.id.llDownloadUpalodValues, "field 'llDownloadUpalodValues'", LinearLayout.class);
        target.ivIotPortSafety = Utils.findRequiredViewAsType(source, R.id.ivIotPortSafety, "field 'ivIotPortSafety'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NetworkFragment target = this.target;
        // Reading the reference into a local and then clearing it means the fragment fields below
        // are still reachable through the local. Meanwhile, any later call finds the field already
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears each field in the same order it was bound. The list must stay in step with the
        // constructor, or an unlisted view stays referenced after unbinding.
        target.lblNoDevices = null;
        target.imgRefresh = null;
        target.lblIotPortSafety = null;
        target.rvConnectedDevices = null;
        target.lblConnectionStatus = null;
        target.lblDownloadSpeedValue = null;
        target.lblUploadSpeedValue = null;
        target.lblLastSeenTimeValue = null;
        target.lblTestNow = null;
        target.lblMeshNetworkLoading = null;
        target.lnrMeshNetworkDetails = null;
        target.frmIotHelp = null;
        target.frmPrioritizedHelp = null;
        target.lnrInternet = null;
        target.nscrNetwork = null;
        target.lblPrioritizedDeviceName = null;
        target.spinPrioritizedDevice = null;
        target.lblSpeedTestNowAllowed = null;
        target.lblmbps = null;
        target.llLastSpeedTest = null;
        target.llDownloadUpalodValues = null;
        // This is the last field assigned in the constructor, so all of the fragment's bound views
        // are released once this line runs.
        target.ivIotPortSafety = null;
    }
}
