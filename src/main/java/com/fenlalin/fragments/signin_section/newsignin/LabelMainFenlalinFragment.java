/*
 * Shows a labelling step with a Next action, a help button and a back arrow. onCreateView inflates
 * the layout once into the cached v, binds the three views, tints the system bars on API 23 and
 * above, and calls init to wire the clicks and the back key. Next swaps the content of frmRoot for
 * MeshQrCodeSetupFragment using scale and fade animations and records the step on the back stack.
 * The back arrow and the hardware back key both pop the activity's back stack.
 */
package com.fenlalin.fragments.signin_section.newsignin;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.MainActivity;
import com.fenlalin.fragments.signin_section.meshsetup.MeshQrCodeSetupFragment;
import com.fenlalin.utils.DatabaseConnection;

public class LabelMainFenlalinFragment extends Fragment {

    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblNext)
    TextView lblNext;
    Resources res;
    Unbinder unbinder;
    Activity thisActivity;
    DatabaseConnection dbConnect;
    /**
     * Kept between onCreateView calls, so a screen restored from the back stack reuses its first
     * layout.
     */
    View v;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        this.thisActivity = getActivity();
        res = thisActivity.getResources();

        // The host must be MainActivity, or this cast throws ClassCastException.
        dbConnect = ((MainActivity) thisActivity).dbConnect;

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_label_main_fenlalin, container, false);
        }
        // Runs each time the view is created, including when v is reused, so the bound fields
        // refer to the current layout.
        unbinder = ButterKnife.bind(this, v);

        //set StatusBar and NavigationBar Color
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            // The bar colors apply only while this flag is set, so it is added before either
            // color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            // finally change the color
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);
        return v;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View v) {
        lblNext.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());

        //Enable backPress on fragment
        v.setFocusableInTouchMode(true);
        // Focus lets the root's key listener receive the back key.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN means a single press pops once; ACTION_UP returns
                // false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Routes the hardware back key through the back arrow's click listener, so
                        // both take the same path.
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lblNext:
                    FragmentTransaction ft1 = getFragmentManager().beginTransaction();
                    // MeshQrCodeSetupFragment receives an empty Bundle as its arguments, which is
                    // non-null.
                    Bundle b = new Bundle();
                    ft1 = getFragmentManager().beginTransaction();
                    MeshQrCodeSetupFragment fragment = new MeshQrCodeSetupFragment();
                    fragment.setArguments(b);
                    // The last pair of animators plays when this transaction is popped off the
                    // back stack.
                    ft1.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    // The tag and back-stack name are "PluginYourNextFenlalinFragment", not the
                    // class name. Any lookup or pop by name must use that string.
                    ft1.replace(R.id.frmRoot, fragment, "PluginYourNextFenlalinFragment");
                    ft1.addToBackStack("PluginYourNextFenlalinFragment");
                    ft1.commit();
                    break;
                case R.id.frmBackArrow:
                    // Undoes the most recent back-stack transaction, the one that showed this
                    // screen.
                    thisActivity.getFragmentManager().popBackStack();
                    break;
            }
        }
    }
}
