/*
 * Fills SigninFragment's nine view fields, including a LoginButton, from views found by id under
 * the source view, and sets all nine back to null on unbind. After unbind the fragment holds no
 * references to the old views.
 */
package com.fenlalin.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.fenlalin.R;

public class SigninFragment_ViewBinding implements Unbinder {
    private SigninFragment target;

    /**
     * Each lookup throws if its id is missing from the layout or the view has a different type, so
     * the layout must contain all nine views with these exact types.
     */
    @UiThread
    public SigninFragment_ViewBinding(SigninFragment target, View source) {
        this.target = target;

        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.lblSignIn = Utils.findRequiredViewAsType(source, R.id.lblSignIn, "field 'lblSignIn'", TextView.class);
        target.lblDontHaveAnAccount = Utils.findRequiredViewAsType(source, R.id.lblDontHaveAnAccount, "field 'lblDontHaveAnAccount'", TextView.class);
        target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserName'", EditText.class);
        target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
        target.lblSignForgotPassword = Utils.findRequiredViewAsType(source, R.id.lblSignForgotPassword, "field 'lblSignForgotPassword'", TextView.class);
        target.lblAppVersion = Utils.findRequiredViewAsType(source, R.id.lblAppVersion, "field 'lblAppVersion'", TextView.class);
        target.lblFacebook = Utils.findRequiredViewAsType(source, R.id.lblFacebook, "field 'lblFacebook'", ImageView.class);
        target.lblFbLogin = Utils.findRequiredViewAsType(source, R.id.lblFbLogin, "field 'lblFbLogin'", LoginButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SigninFragment target = this.target;
        // A second unbind call throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field lets the old views be garbage-collected once the fragment's view is
        // destroyed.
        target.frmBackArrow = null;
        target.lblSignIn = null;
        target.lblDontHaveAnAccount = null;
        target.txtUserName = null;
        target.txtPassword = null;
        target.lblSignForgotPassword = null;
        target.lblAppVersion = null;
        target.lblFacebook = null;
        target.lblFbLogin = null;
    }
}
