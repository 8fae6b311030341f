/*
 * Shows the user's stored promo code and lets them share it through any app that accepts plain
 * text. onCreateView inflates the layout once, binds its three views, tints the system bars and
 * calls init. init wires the back arrow, the share label and the hardware back key to one click
 * handler and fills in the code from ApplicationPreferences. The click handler pops the fragment
 * back stack for the arrow and opens an ACTION_SEND chooser for the share label. The hosting
 * activity must be a HomeActivity, since onResume casts to it.
 */
package com.fenlalin.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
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
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.Utilities;

/**
 * Extends the platform android.app.Fragment, so back navigation goes through the activity's
 * getFragmentManager.
 */
public class GiftADiscountFragment extends Fragment {

    /**
     * Kept across view recreations: once inflated, later onCreateView calls reuse it instead of
     * inflating again.
     */
    View rootView;
    /**
     * Set in onCreateView. The click, key and resume paths read it, so they depend on onCreateView
     * having run first.
     */
    Activity thisActivity;
    Resources res;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblPromoCode)
    TextView lblPromoCode;
    @BindView(R.id.lblGiftFriends)
    TextView lblGiftFriends;
    /**
     * Returned by ButterKnife.bind in onCreateView and replaced on every bind.
     */
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // Only the first call inflates; a recreated view reuses rootView along with the views it
        // already holds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gift_discount, container, false);
        }
        // Binds after every onCreateView, even when rootView is reused, so the fields always point
        // at views inside rootView.
        unbinder = ButterKnife.bind(this, rootView);

        // On API levels below 23, the window's bar colours are left unchanged.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            // The window must draw the system bar backgrounds for the two colours set below to
            // take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        // After the super call, hides HomeActivity's bottom bar each time the fragment resumes;
        // nothing in this fragment shows it again.
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Each tap goes through an OnClick instance that dispatches on view id, so the arrow and the
     * key listener share one back path.
     */
    void init(final View v) {
        frmBackArrow.setOnClickListener(new OnClick());
        lblGiftFriends.setOnClickListener(new OnClick());
        // The root must be focusable in touch mode and hold focus, or it would not receive the key
        // events the listener below handles.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only ACTION_DOWN is handled, so one back press pops the stack once; the matching
                // ACTION_UP returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            handled = true;
                            // Routing through the arrow's click reuses OnClick, which pops the
                            // fragment back stack.
                            frmBackArrow.performClick();
                            break;
                    }
                }
                return handled;
            }
        });
        try {
            // If reading the code throws, the error is logged and the label keeps the text from
            // the layout.
            lblPromoCode.setText(ApplicationPreferences.getPromoCode(thisActivity));
        } catch (Exception e) {
            Utilities.logErrors("GiftADiscountFragment : " + e.getLocalizedMessage());
        }
    }

    /**
     * Builds a plain-text share whose body is the shareFenlalinPromoCode string followed directly
     * by the stored code, with no separator added. For a code of AB12, the body ends in AB12 right
     * after the string's last character.
     */
    private void sendGiftCoupon() {
        try {
            String subject = "";
            try {
                // The subject falls back to an empty string if this lookup throws, and the share
                // still goes ahead.
                subject = thisActivity.getResources().getString(R.string.fenlalin_promocode);
            } catch (Exception e) {
            }
            String body = thisActivity.getResources().getString(R.string.shareFenlalinPromoCode) + ApplicationPreferences.getPromoCode(thisActivity);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_EMAIL, "");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
            // Wrapped in a chooser titled with the same string as the subject, so the user picks
            // the target app each time.
            startActivity(Intent.createChooser(sharingIntent, thisActivity.getResources().getString(R.string.fenlalin_promocode)));
        } catch (Exception e) {
            Utilities.logErrors("sendGiftCoupon : " + e.getLocalizedMessage());
        }
    }

    /**
     * Stateless listener; init creates one per view, and ids other than the two cases below are
     * ignored.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblGiftFriends:
                    sendGiftCoupon();
                    break;
            }
        }
    }

}
