/*
 * Fills SignupFragment's nine view fields from views found by id under the source view, and nulls
 * the same nine fields on unbind. After that the fragment keeps no references to the old views.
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

import com.fenlalin.R;

public class SignupFragment_ViewBinding implements Unbinder {
    private SignupFragment target;

    /**
     * Each required lookup throws when its id is absent from the layout or the view has another
     * type, so a layout lacking any of these nine views fails at bind time.
     */
    @UiThread
    public SignupFragment_ViewBinding(SignupFragment target, View source) {
        this.target = target;

        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.lblSignUp = Utils.findRequiredViewAsType(source, R.id.lblSignUp, "field 'lblSignUp'", TextView.class);
        target.lblFacebook = Utils.findRequiredViewAsType(source, R.id.lblFacebook, "field 'lblFacebook'", ImageView.class);
        target.lblAlreadyHaveAccount = Utils.findRequiredViewAsType(source, R.id.lblAlreadyHaveAccount, "field 'lblAlreadyHaveAccount'", TextView.class);
        target.lblTemrsPrivacy = Utils.findRequiredViewAsType(source, R.id.lblTemrsPrivacy, "field 'lblTemrsPrivacy'", TextView.class);
        target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", EditText.class);
        target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserName'", EditText.class);
        target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
        target.txtConfirmPassword = Utils.findRequiredViewAsType(source, R.id.txtConfirmPassword, "field 'txtConfirmPassword'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SignupFragment target = this.target;
        // unbind may run only once; clearing target first makes any repeat call throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields are cleared on the fragment itself, so code that touches them after unbind
        // sees null.
        target.frmBackArrow = null;
        target.lblSignUp = null;
        target.lblFacebook = null;
        target.lblAlreadyHaveAccount = null;
        target.lblTemrsPrivacy = null;
        target.txtName = null;
        target.txtUserName = null;
        target.txtPassword = null;
        target.txtConfirmPassword = null;
    }
}
