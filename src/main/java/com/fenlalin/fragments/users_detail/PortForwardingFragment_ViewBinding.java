/*
 * Looks up fourteen views of the port-forwarding fragment's layout by resource id and stores them
 * straight into that fragment's fields, then clears the same fields on unbind. Because the fields
 * are written directly from this class, they must not be private to the fragment. One binding
 * instance serves one inflated view, and unbind may succeed only once per instance.
 */
package com.fenlalin.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class PortForwardingFragment_ViewBinding implements Unbinder {

    /**
     * Fragment being bound; unbind sets this to null, which is how a repeated unbind is detected.
     */
    private PortForwardingFragment target;

    /**
     * Each lookup searches the given source view's hierarchy, and a missing id or a view of
     * another class throws. Fields assigned earlier in the list stay set when a later lookup
     * fails.
     */
    @UiThread
    public PortForwardingFragment_ViewBinding(PortForwardingFragment target, View source) {
        this.target = target;
        target.rytStaticIpDetails = Utils.findRequiredViewAsType(source,R.id.rytStaticIpDetails,"field 'rytStaticIpDetails'",RelativeLayout.class);
        target.frmBackArrow = Utils.findRequiredViewAsType(source,R.id.frmBackArrow,"field 'frmBackArrow'",FrameLayout.class);
        target.imgEnablePortForwardSwitch = Utils.findRequiredViewAsType(source,R.id.imgEnablePortForwardSwitch,"field 'imgEnablePortForwardSwitch'",ImageView.class);
        target.lblDeviceName = Utils.findRequiredViewAsType(source,R.id.lblDeviceName,"field 'lblDeviceName'",TextView.class);
        target.lblSave = Utils.findRequiredViewAsType(source,R.id.lblSave,"field 'lblSave'",TextView.class);
        // The view under this id is cast to RelativeLayout, so the layout must declare it as one
        // or as a subclass for binding to succeed.
        target.lblAddRules = Utils.findRequiredViewAsType(source,R.id.lblAddRules,"field 'lblAddRules'",RelativeLayout.class);
        target.ll_portRules = Utils.findRequiredViewAsType(source,R.id.ll_portRules,"field 'll_portRules'",LinearLayout.class);
        target.lblStaticIpLoading = Utils.findRequiredViewAsType(source,R.id.lblStaticIpLoading,"field 'lblStaticIpLoading'",TextView.class);
        target.llPortsHeader = Utils.findRequiredViewAsType(source,R.id.llPortsHeader,"field 'llPortsHeader'",LinearLayout.class);
        target.lblNoRules = Utils.findRequiredViewAsType(source,R.id.lblNoRules,"field 'lblNoRules'",TextView.class);
        target.lblAddRulesSymbol = Utils.findRequiredViewAsType(source,R.id.lblAddRulesSymbol,"field 'lblAddRulesSymbol'",TextView.class);
        target.imgPortInfo = Utils.findRequiredViewAsType(source,R.id.imgPortInfo,"field 'imgPortInfo'",ImageView.class);
        target.scrPortRules = Utils.findRequiredViewAsType(source,R.id.scrPortRules,"field 'scrPortRules'",ScrollView.class);
        target.llPortScreen = Utils.findRequiredViewAsType(source,R.id.llPortScreen,"field 'llPortScreen'",LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PortForwardingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first makes any later unbind hit the check above instead of
        // repeating the work.
        this.target = null;
        // Dropping every view reference lets the detached view tree be garbage-collected while the
        // fragment object itself stays alive.
        target.rytStaticIpDetails = null;
        target.frmBackArrow = null;
        target.imgEnablePortForwardSwitch = null;
        target.lblDeviceName = null;
        target.lblSave = null;
        target.lblAddRules = null;
        target.ll_portRules = null;
        target.lblStaticIpLoading = null;
        target.llPortsHeader = null;
        target.lblNoRules = null;
        target.lblAddRulesSymbol = null;
        target.imgPortInfo = null;
        target.scrPortRules = null;
        target.llPortScreen = null;
    }
}
