/*
 * Binds and releases the five view fields of LandingPageFragment. The constructor looks up each id
 * in the source view and casts it to the field's type, failing if a view is missing or has another
 * type. unbind clears the fields to null.
 */
package com.fenlalin.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class LandingPageFragment_ViewBinding implements Unbinder {
    private LandingPageFragment target;

    @UiThread
    public LandingPageFragment_ViewBinding(LandingPageFragment target, View source) {
        this.target = target;

        target.lblCreateAccount = Utils.findRequiredViewAsType(source, R.id.lblCreateAccount, "field 'lblCreateAccount'", TextView.class);
        target.lblLogIn = Utils.findRequiredViewAsType(source, R.id.lblLogIn, "field 'lblLogIn'", TextView.class);
        target.lblFacebook = Utils.findRequiredViewAsType(source, R.id.lblFacebook, "field 'lblFacebook'", ImageView.class);
        target.lblAppVersion = Utils.findRequiredViewAsType(source, R.id.lblAppVersion, "field 'lblAppVersion'", TextView.class);
        target.lblNeedHelp = Utils.findRequiredViewAsType(source, R.id.lblNeedHelp, "field 'lblNeedHelp'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LandingPageFragment target = this.target;
        // target is nulled on the first call, so a second unbind throws instead of clearing the
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lblCreateAccount = null;
        target.lblLogIn = null;
        target.lblFacebook = null;
        target.lblAppVersion = null;
        target.lblNeedHelp = null;
    }
}
