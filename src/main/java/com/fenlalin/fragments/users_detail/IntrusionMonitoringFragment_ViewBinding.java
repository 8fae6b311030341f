/*
 * Binds IntrusionMonitoringFragment's @BindView fields to views in its inflated layout and clears
 * them again. ButterKnife.bind in the fragment's onCreateView creates this object and returns it
 * as the fragment's Unbinder.
 */
package com.fenlalin.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

/**
 * Holds the fragment only between binding and unbind; a null target means the bindings have been
 * released.
 */
public class IntrusionMonitoringFragment_ViewBinding implements Unbinder {
    private IntrusionMonitoringFragment target;

    /**
     * Each of the eighteen fields is looked up by its id under source and checked against its view
     * class. A missing view or a wrong type makes binding fail with an error naming the given
     * field, for example "field 'lblSave'". The constructor must be called on the UI thread.
     */
    @UiThread
    public IntrusionMonitoringFragment_ViewBinding(IntrusionMonitoringFragment target, View source) {
        this.target = target;

        target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.radioButton1 = Utils.findRequiredViewAsType(source, R.id.radioButton1, "field 'radioButton1'", RadioButton.class);
        target.radioButton2 = Utils.findRequiredViewAsType(source, R.id.radioButton2, "field 'radioButton2'", RadioButton.class);
        target.radioButton3 = Utils.findRequiredViewAsType(source, R.id.radioButton3, "field 'radioButton3'", RadioButton.class);
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
        target.radioButtonText1 = Utils.findRequiredViewAsType(source, R.id.radioButtonText1, "field 'radioButtonText1'", TextView.class);
        target.radioButtonText2 = Utils.findRequiredViewAsType(source, R.id.radioButtonText2, "field 'radioButtonText2'", TextView.class);
        target.radioButtonText3 = Utils.findRequiredViewAsType(source, R.id.radioButtonText3, "field 'radioButtonText3'", TextView.class);
        target.lblToolheader = Utils.findRequiredViewAsType(source, R.id.lblToolheader, "field 'lblToolheader'", TextView.class);
        target.lblheader = Utils.findRequiredViewAsType(source, R.id.lblheader, "field 'lblheader'", TextView.class);
        target.ll_intrusion_types = Utils.findRequiredViewAsType(source, R.id.ll_intrusion_types, "field 'll_intrusion_types'", LinearLayout.class);
        target.ll_malware_types = Utils.findRequiredViewAsType(source, R.id.ll_malware_types, "field 'll_malware_types'", LinearLayout.class);
        target.ll_Intrusion_device = Utils.findRequiredViewAsType(source, R.id.ll_Intrusion_device, "field 'll_Intrusion_device'", LinearLayout.class);
        target.lblDeviceType = Utils.findRequiredViewAsType(source, R.id.lblDeviceType, "field 'lblDeviceType'", ImageView.class);
        target.lblDeviceName = Utils.findRequiredViewAsType(source, R.id.lblDeviceName, "field 'lblDeviceName'", TextView.class);
        target.lblDeviceLastSeen = Utils.findRequiredViewAsType(source, R.id.lblDeviceLastSeen, "field 'lblDeviceLastSeen'", TextView.class);
        target.llEset = Utils.findRequiredViewAsType(source, R.id.llEset, "field 'llEset'", LinearLayout.class);
    }

    /**
     * This can succeed only once. target is cleared before the fields, so a second call throws
     * IllegalStateException instead of touching the fragment again. Setting each field to null
     * drops the fragment's references to the old view hierarchy, and any later use of those fields
     * meets null.
     */
    @Override
    @CallSuper
    public void unbind() {
        IntrusionMonitoringFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lblSave = null;
        target.frmBackArrow = null;
        target.radioButton1 = null;
        target.radioButton2 = null;
        target.radioButton3 = null;
        target.radioGroup = null;
        target.radioButtonText1 = null;
        target.radioButtonText2 = null;
        target.radioButtonText3 = null;
        target.lblToolheader = null;
        target.lblheader = null;
        target.ll_intrusion_types = null;
        target.ll_malware_types = null;
        target.ll_Intrusion_device = null;
        target.lblDeviceType = null;
        target.lblDeviceName = null;
        target.lblDeviceLastSeen = null;
        target.llEset = null;
    }
}
