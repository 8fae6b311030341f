/*
 * Stores the scanned code from the "qrcode" argument in ApplicationPreferences during init. That
 * is the only way MeshPairingFenlalinWithThisAppFragment receives it, since Next passes an empty
 * bundle. onCreateView inflates the layout once and reuses it on later calls, binds the views,
 * tints the system bars and hands off to init. init then stores the code, wires the buttons and
 * routes the hardware Back key to the back arrow's click handler.
 */
package com.fenlalin.fragments.signin_section.meshsetup;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.activities.ParentActivity;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;

/**
 * Mesh setup step that asks the user to plug in the next device. The code scanned on
 * MeshQrCodeSetupFragment arrives as "qrcode" and is stored as the mesh QR code; Next opens
 * MeshPairingFenlalinWithThisAppFragment. The back arrow and the hardware Back key pop the back
 * stack.
 */
public class PluginYourNextFenlalinFragment extends Fragment {

    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblNext)
    TextView lblNext;
    @BindView(R.id.lblPuligInNextHeader)
    TextView lblPuligInNextHeader;
    @BindView(R.id.lblPuligInNextText)
    TextView lblPuligInNextText;
    @BindView(R.id.llPuligInNext)
    LinearLayout llPuligInNext;

    Resources res;
    Unbinder unbinder;
    /**
     * Host activity, captured in onCreateView and used for preferences, the window and the back
     * stack.
     */
    Activity thisActivity;
    DatabaseConnection dbConnect;
    /**
     * Inflated layout, kept across onCreateView calls so the screen comes back from the back stack
     * with the same view.
     */
    View v;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // Opened from sign-in setup (MainActivity) or from Settings (HomeActivity).
        dbConnect = ((ParentActivity) thisActivity).dbConnect;

        // Inflates only once; a fragment reused from the back stack keeps v and binds it again
        // below.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_plugin_your_next_fenlalin, container, false);
        }
        unbinder = ButterKnife.bind(this, v);

        // Bar colors are changed only on API 23 and later; older devices keep the host's colors.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);
        return v;
    }

    /**
     * Only calls super; v stays set, so the next onCreateView skips inflating.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View v) {
        // Without a "qrcode" argument, the stored code is left as it was. Arguments stay with the
        // fragment, so each run of init, such as after returning from the back stack, stores the
        // same code again.
        if (getArguments() != null && getArguments().containsKey("qrcode")) {
            ApplicationPreferences.setMeshQrCode(thisActivity, getArguments().getString("qrcode"));
            Utilities.logI("Mesh QR code : " + ApplicationPreferences.getMeshQrCode(thisActivity));
        }

        lblNext.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());

        // Focus is needed for the key listener to see the Back key. Only ACTION_DOWN is handled,
        // and the event is consumed so the activity does not also handle it.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The bottom bar is hidden only when the host is HomeActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * One listener shared by all the buttons, dispatching on view id; an id without a case does
     * nothing.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lblNext:
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    MeshPairingFenlalinWithThisAppFragment fragment = new MeshPairingFenlalinWithThisAppFragment();
                    // The empty bundle carries nothing; the next screen reads the code from
                    // ApplicationPreferences instead.
                    fragment.setArguments(new Bundle());
                    transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
                            R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    transaction.replace(R.id.frmRoot, fragment, "MeshPairingFenlalinWithThisAppFragment");
                    // The named back stack entry lets Back from the pairing screen return to this
                    // fragment.
                    transaction.addToBackStack("MeshPairingFenlalinWithThisAppFragment");
                    transaction.commit();
                    break;
                case R.id.frmBackArrow:
                    // Pops the top entry of the activity's back stack, the same path the hardware
                    // Back key takes through performClick.
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                default:
                    break;
            }
        }
    }
}
