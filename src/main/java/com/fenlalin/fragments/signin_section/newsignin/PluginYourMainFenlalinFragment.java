/*
 * Runs the plug-in step of the new sign-in flow and moves the user forward or back from it.
 * onCreateView keeps the inflated layout in v, binds the views, tints the system bars and then
 * hands the views to init for listener setup. The shared OnClick handler either pushes the
 * power-up wait screen into frmRoot or pops the back stack. The hardware Back key is routed
 * through the same pop.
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
import com.fenlalin.utils.DatabaseConnection;

/**
 * Sign-in step that asks the user to plug in the device. Next opens
 * WaitForFenlalinToPowerupFragment; the back arrow and the hardware Back key both pop the back
 * stack; Help has no action.
 */
public class PluginYourMainFenlalinFragment extends Fragment {

    /**
     * Root view, kept across onCreateView calls so a fragment instance inflates its layout only
     * once and reuses it when it comes back from the back stack.
     */
    View v;

    DatabaseConnection dbConnect;

    Activity thisActivity;

    Resources res;

    @BindView(R.id.lblNext) TextView lblNext;

    @BindView(R.id.frmHelp) FrameLayout frmHelp;

    @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;

    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater,@Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        res = thisActivity.getResources();

        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        dbConnect = ((MainActivity) thisActivity).dbConnect;
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_plugin_your_main_fenlalin, container, false);
        }

        // Binding has to happen before init, because init sets listeners on the bound fields.
        unbinder = ButterKnife.bind(this, v);

        // The bar colour calls need API 21 and up; older devices keep their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        return v;
    }

    void init (View v) {

        lblNext.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());

        // The root view must hold focus, or the key listener below never receives the Back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean flag = false;

                // Only ACTION_DOWN is handled, so one press pops once instead of once for the down
                // event and again for the up event.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (keyCode) {

                        case KeyEvent.KEYCODE_BACK:
                            // Back reuses the arrow's click, so both ways of leaving this step
                            // share one code path.
                            frmBackArrow.performClick();
                            flag = true;
                            break;

                        default:
                            break;
                    }
                }
                return flag;
            }
        });

    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // Help has no case here, so its clicks fall through to default and do nothing.
                case R.id.lblNext:
                    // The next step receives an empty argument bundle.
                    Bundle b = new Bundle();

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    WaitForFenlalinToPowerupFragment waitForFenlalinToPowerupFragment = new WaitForFenlalinToPowerupFragment();
                    waitForFenlalinToPowerupFragment.setArguments(b);

                    // The last two animators play when this transaction is later popped, such as
                    // from the next screen's back arrow.
                    transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
                            R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    transaction.replace(R.id.frmRoot, waitForFenlalinToPowerupFragment,
                            "WaitForFenlalinToPowerupFragment");
                    // Recording the transaction lets popBackStack on the next screen return to
                    // this fragment.
                    transaction.addToBackStack("WaitForFenlalinToPowerupFragment");
                    transaction.commit();

                    break;

                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onPause () {
        super.onPause();
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();

    }

}
