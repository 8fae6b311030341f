/*
 * Connects a CustomerSupportFragment's view fields to the views of an inflated layout and later
 * clears them. The constructor looks up fourteen views by resource id in the given root view,
 * checks each against the expected widget type and stores it on the target. unbind() drops those
 * references and the link to the target, so it belongs after the fragment's views go away.
 * Construction must come first, and unbind() may run only once per instance.
 */
package com.fenlalin.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class CustomerSupportFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind(); the null value is what marks this binding as
     * already cleared.
     */
    private CustomerSupportFragment target;

    /**
     * Must run on the main thread with a root view inflated from a layout that contains all
     * fourteen ids. Each lookup is required: if an id is missing or its view is not the named
     * class, ButterKnife throws, and the quoted field name is what its error message reports.
     */
    @UiThread
    public CustomerSupportFragment_ViewBinding(CustomerSupportFragment target, View source) {
        this.target = target;

        target.lblSubmit = Utils.findRequiredViewAsType(source, R.id.lblSubmit, "field 'lblSubmit'", TextView.class);
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.txtSubject = Utils.findRequiredViewAsType(source, R.id.txtSubject, "field 'txtSubject'", EditText.class);
        target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", EditText.class);
        target.txtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.txtPhoneNumber, "field 'txtPhoneNumber'", EditText.class);
        target.txtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'txtTime'", EditText.class);
        target.llSupportForm = Utils.findRequiredViewAsType(source, R.id.llSupportForm, "field 'llSupportForm'", LinearLayout.class);
        target.llStatus = Utils.findRequiredViewAsType(source, R.id.llStatus, "field 'llStatus'", RelativeLayout.class);
        target.lblStatusMsg = Utils.findRequiredViewAsType(source, R.id.lblStatusMsg, "field 'lblStatusMsg'", TextView.class);
        target.lblStatusOK = Utils.findRequiredViewAsType(source, R.id.lblStatusOK, "field 'lblStatusOK'", TextView.class);
        target.frmTitle = Utils.findRequiredViewAsType(source, R.id.frmTitle, "field 'frmTitle'", FrameLayout.class);
        target.rlCustomerSupprt = Utils.findRequiredViewAsType(source, R.id.rlCustomerSupprt, "field 'rlCustomerSupprt'", ScrollView.class);
        target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject, "field 'lblSubject'", TextView.class);
        target.lblDescription = Utils.findRequiredViewAsType(source, R.id.lblDescription, "field 'lblDescription'", TextView.class);
    }

    /**
     * Subclasses that override this must call it. The target is read into a local and the field
     * set to null before the views are cleared, so a second call finds null and throws instead of
     * silently doing nothing.
     */
    @Override
    @CallSuper
    public void unbind() {
        CustomerSupportFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field lets the fragment stop holding the old view tree once its view is
        // destroyed.
        target.lblSubmit = null;
        target.frmBackArrow = null;
        target.txtSubject = null;
        target.txtDescription = null;
        target.txtPhoneNumber = null;
        target.txtTime = null;
        target.llSupportForm = null;
        target.llStatus = null;
        target.lblStatusMsg = null;
        target.lblStatusOK = null;
        target.frmTitle = null;
        target.rlCustomerSupprt = null;
        target.lblSubject = null;
        target.lblDescription = null;
    }
}
