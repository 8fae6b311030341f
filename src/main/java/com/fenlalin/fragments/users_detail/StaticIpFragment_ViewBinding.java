/*
 * Binds twelve views of the static IP fragment's layout into that fragment's fields by resource
 * id, and releases them on unbind. These include four EditText fields named ip_first through
 * ip_fourth. The constructor fills the fields and unbind empties them, and a second unbind on the
 * same instance throws.
 */
package com.fenlalin.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class StaticIpFragment_ViewBinding implements Unbinder {

    /**
     * Holds the fragment only between construction and unbind, and is null afterwards.
     */
    private StaticIpFragment target;

    /**
     * Lookups run in the listed order against the source view. The descriptive string passed with
     * each one names the field in the exception raised when the id is absent or the view has a
     * different type.
     */
    @UiThread
    public StaticIpFragment_ViewBinding(StaticIpFragment target,View source) {
        this.target = target;
        target.rytStaticIpDetails = Utils.findRequiredViewAsType(source,R.id.rytStaticIpDetails,"field 'rytStaticIpDetails'",RelativeLayout.class);
        target.frmBackArrow = Utils.findRequiredViewAsType(source,R.id.frmBackArrow,"field 'frmBackArrow'",FrameLayout.class);
        target.imgEnableStaticIpSwitch = Utils.findRequiredViewAsType(source,R.id.imgEnableStaticIpSwitch,"field 'imgEnableStaticIpSwitch'", ImageView.class);
        // Each of the four EditText lookups must find an EditText or subclass under its own id; a
        // plain TextView there would fail the type check.
        target.ip_first = Utils.findRequiredViewAsType(source,R.id.ip_first,"field 'ip_first'", EditText.class);
        target.ip_second = Utils.findRequiredViewAsType(source,R.id.ip_second,"field 'ip_second'",EditText.class);
        target.ip_third = Utils.findRequiredViewAsType(source,R.id.ip_third,"field 'ip_third'",EditText.class);
        target.ip_fourth = Utils.findRequiredViewAsType(source,R.id.ip_fourth,"field 'ip_fourth'",EditText.class);
        target.lblDeviceName = Utils.findRequiredViewAsType(source,R.id.lblDeviceName,"field 'lblDeviceName'",TextView.class);
        target.lblSave = Utils.findRequiredViewAsType(source,R.id.lblSave,"field 'lblSave'",TextView.class);
        target.lblStaticIpLoading = Utils.findRequiredViewAsType(source,R.id.lblStaticIpLoading,"field 'lblStaticIpLoading'",TextView.class);
        target.layoutStaticIPSaving = Utils.findRequiredViewAsType(source,R.id.layoutStaticIPSaving,"field 'layoutStaticIPSaving'",RelativeLayout.class);
        target.lblStaticIPSaving = Utils.findRequiredViewAsType(source,R.id.lblStaticIPSaving,"field 'lblStaticIPSaving'",TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StaticIpFragment target = this.target;
        // Calling unbind twice throws here, because the first call left the target reference null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Fields are cleared in the same order they were bound, so every view set by the
        // constructor has a matching release.
        target.rytStaticIpDetails = null;
        target.frmBackArrow = null;
        target.imgEnableStaticIpSwitch=null;
        target.ip_first = null;
        target.ip_second = null;
        target.ip_third = null;
        target.ip_fourth = null;
        target.lblDeviceName = null;
        target.lblSave =null;
        target.lblStaticIpLoading = null;
        target.layoutStaticIPSaving = null;
        target.lblStaticIPSaving = null;
    }
}
