/*
 * Assigns SettingsFragment's view fields from a root view and later releases them. The constructor
 * looks up each id with a required check on both presence and class, throwing
 * IllegalStateException on the first failure. unbind first clears its own reference, so it can
 * succeed only once, and then sets each field it bound to null.
 */
package com.fenlalin.fragments.maintabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;
import com.fenlalin.ui.expandablelayout.ExpandableLinearLayout;

public class SettingsFragment_ViewBinding implements Unbinder {
    /**
     * Kept from construction until unbind. A null value signals that unbind already ran.
     */
    private SettingsFragment target;

    /**
     * Must be called on the UI thread. If a lookup throws, fields before it are assigned and those
     * after are untouched.
     */
    @UiThread
    public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
        this.target = target;

        // Most of these rows are RelativeLayouts. Turning one into another layout class in the XML
        // needs the class argument here to change with it.
        target.rytWifiSettings = Utils.findRequiredViewAsType(source, R.id.rytWifiSettings, "field 'rytWifiSettings'", RelativeLayout.class);
        target.rytWifiBandSteering = Utils.findRequiredViewAsType(source, R.id.rytWifiBandSteering, "field 'rytWifiBandSteering'", RelativeLayout.class);
        target.rytFenlalinLED = Utils.findRequiredViewAsType(source, R.id.rytFenlalinLED, "field 'rytFenlalinLED'", RelativeLayout.class);
        target.rytFenlalinDNS = Utils.findRequiredViewAsType(source, R.id.rytFenlalinDNS, "field 'rytFenlalinDNS'", RelativeLayout.class);
        target.rytFenlalinSubnetIPAddress = Utils.findRequiredViewAsType(source, R.id.rytFenlalinSubnetIPAddress, "field 'rytFenlalinSubnetIPAddress'", RelativeLayout.class);
        target.rytMalwareProtection = Utils.findRequiredViewAsType(source, R.id.rytMalwareProtection, "field 'rytMalwareProtection'", RelativeLayout.class);
        target.rytConnectWithRepeater = Utils.findRequiredViewAsType(source, R.id.rytConnectWithRepeater, "field 'rytConnectWithRepeater'", RelativeLayout.class);
        target.rytUnpairFenlalin = Utils.findRequiredViewAsType(source, R.id.rytUnpairFenlalin, "field 'rytUnpairFenlalin'", RelativeLayout.class);
        target.rytMyFenlalin = Utils.findRequiredViewAsType(source, R.id.rytMyFenlalin, "field 'rytMyFenlalin'", RelativeLayout.class);
        target.rytChangePassword = Utils.findRequiredViewAsType(source, R.id.rytChangePassword, "field 'rytChangePassword'", RelativeLayout.class);
        target.rytLogout = Utils.findRequiredViewAsType(source, R.id.rytLogout, "field 'rytLogout'", RelativeLayout.class);
        target.rytPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.rytPrivacyPolicy, "field 'rytPrivacyPolicy'", RelativeLayout.class);
        // ExpandableLinearLayout is an app class. The view with this id must be that class or a
        // subclass.
        target.elnrMyFenlalin = Utils.findRequiredViewAsType(source, R.id.elnrMyFenlalin, "field 'elnrMyFenlalin'", ExpandableLinearLayout.class);
        target.rytFAQ = Utils.findRequiredViewAsType(source, R.id.rytFAQ, "field 'rytFAQ'", RelativeLayout.class);
        target.rytGift = Utils.findRequiredViewAsType(source, R.id.rytGift, "field 'rytGift'", RelativeLayout.class);
        target.rytContactSupport = Utils.findRequiredViewAsType(source, R.id.rytContactSupport, "field 'rytContactSupport'", RelativeLayout.class);
        target.rytWatchVideo = Utils.findRequiredViewAsType(source, R.id.rytWatchVideo, "field 'rytWatchVideo'", RelativeLayout.class);
        // The three TextViews bound here are checked as TextView, so a subclass in the layout is
        // accepted but any other class is rejected.
        target.lblDeviceId = Utils.findRequiredViewAsType(source, R.id.lblDeviceId, "field 'lblDeviceId'", TextView.class);
        target.lblSoftwareVersion = Utils.findRequiredViewAsType(source, R.id.lblSoftwareVersion, "field 'lblSoftwareVersion'", TextView.class);
        target.lblAppVersion = Utils.findRequiredViewAsType(source, R.id.lblAppVersion, "field 'lblAppVersion'", TextView.class);
        target.imgMyFenlalinRightArrow = Utils.findRequiredViewAsType(source, R.id.imgMyFenlalinRightArrow, "field 'imgMyFenlalinRightArrow'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls each field bound above, in the same order, so the fragment keeps no references to
        // these views. Every field added to the constructor needs a line here too.
        target.rytWifiSettings = null;
        target.rytWifiBandSteering = null;
        target.rytFenlalinLED = null;
        target.rytFenlalinDNS = null;
        target.rytFenlalinSubnetIPAddress = null;
        target.rytMalwareProtection = null;
        target.rytConnectWithRepeater = null;
        target.rytUnpairFenlalin = null;
        target.rytMyFenlalin = null;
        target.rytChangePassword = null;
        target.rytLogout = null;
        target.rytPrivacyPolicy = null;
        target.elnrMyFenlalin = null;
        target.rytFAQ = null;
        target.rytGift = null;
        target.rytContactSupport = null;
        target.rytWatchVideo = null;
        target.lblDeviceId = null;
        target.lblSoftwareVersion = null;
        target.lblAppVersion = null;
        // With this last field cleared, every view the constructor bound for the fragment has been
        // released.
        target.imgMyFenlalinRightArrow = null;
    }
}
