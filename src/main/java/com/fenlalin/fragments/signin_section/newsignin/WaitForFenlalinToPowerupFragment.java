/*
 * Shows a static instruction screen with no state beyond its views. onCreateView inflates the
 * layout once, binds it, recolours the system bars and calls init. init wires the click targets to
 * one id-dispatching listener and makes the root view catch Back. Navigation replaces the content
 * of frmRoot inside back-stack transactions, so each screen opened from here returns here when
 * popped.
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
 * Sign-in step that asks the user to wait until the device's light blinks. Next opens
 * PairingFenlalinWithThisAppFragment; the no-blinking link opens NotBlinkingFragment; the back
 * arrow and the hardware Back key both pop the back stack; Help has no action.
 */
public class WaitForFenlalinToPowerupFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so popping back from the next screen shows this same view
     * again.
     */
    View v;

    DatabaseConnection dbConnect;

    Activity thisActivity;

    Resources res;

    @BindView(R.id.lblNext) TextView lblNext;

    @BindView(R.id.frmHelp) FrameLayout frmHelp;

    @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;

    @BindView(R.id.lblNextNoBlinking) TextView lblNextNoBlinking;

    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The host must be MainActivity; the cast just below throws ClassCastException otherwise.
        thisActivity = getActivity();
        res = thisActivity.getResources();

        dbConnect = ((MainActivity) thisActivity).dbConnect;
        // The view is inflated once per fragment instance and reused on return from the back
        // stack. Binding still runs on every call.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_wait_for_fenlalin_to_powerup, container, false);
        }

        unbinder = ButterKnife.bind(this, v);

        // These settings apply to the whole window, so the white status bar and black_trans1
        // navigation bar stay on the screens opened from here.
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

        // Each view gets its own OnClick; the listener picks the action from the clicked view's
        // id.
        lblNext.setOnClickListener(new OnClick());
        lblNextNoBlinking.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());

        // The root view must hold focus, or the key listener never receives Back.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press pops once. Back goes through the
                // arrow's click handler.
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

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.lblNext:
                    // A new pairing fragment each time, with its own view, so no earlier pairing
                    // state carries over to it.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    PairingFenlalinWithThisAppFragment pairingFragment = new PairingFenlalinWithThisAppFragment();
                    // The pairing screen is given an empty Bundle as its arguments.
                    pairingFragment.setArguments(new Bundle());
                    // The reverse pair of animations plays when the pairing screen is popped back
                    // to this one.
                    transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
                            R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    // replace takes this screen out of frmRoot, and addToBackStack lets a pop
                    // bring it back.
                    transaction.replace(R.id.frmRoot, pairingFragment, "PairingFenlalinWithThisAppFragment");
                    transaction.addToBackStack("PairingFenlalinWithThisAppFragment");
                    transaction.commit();
                    break;

                case R.id.lblNextNoBlinking:
                    // The info screen's OK and back both pop, returning here.
                    FragmentTransaction transactionNoBlinking = getFragmentManager().beginTransaction();
                    NotBlinkingFragment notBlinkingFragment = new NotBlinkingFragment();
                    transactionNoBlinking.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
                            R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    transactionNoBlinking.replace(R.id.frmRoot, notBlinkingFragment, "NotBlinkingFragment");
                    transactionNoBlinking.addToBackStack("NotBlinkingFragment");
                    transactionNoBlinking.commit();
                    break;

                case R.id.frmBackArrow:
                    // Uses the activity's FragmentManager and returns to whichever screen pushed
                    // this one.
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
