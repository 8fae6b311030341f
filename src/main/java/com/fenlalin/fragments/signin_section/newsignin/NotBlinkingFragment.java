/*
 * Shows an information screen whose only exits return to the previous screen. onCreateView
 * inflates the layout once into v, binds four views, tints the system bars on API 23 and above,
 * and then calls init. init relabels lblNext as "OK" and wires the clicks and the back key. The OK
 * label, the back arrow and the hardware back key each pop the activity's fragment back stack.
 */
package com.fenlalin.fragments.signin_section.newsignin;

import android.app.Activity;
import android.app.Fragment;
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

public class NotBlinkingFragment extends Fragment {

    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblNoBlinkingInfo)
    TextView lblNoBlinkingInfo;
    @BindView(R.id.lblNext)
    TextView lblNext;
    Resources res;
    Unbinder unbinder;
    public static final int REQUEST_ENABLE_BT = 1001;
    public static final int LOCATION_ON = 1002;
    Activity thisActivity;
    DatabaseConnection dbConnect;
    /**
     * Cached root view: later onCreateView calls return this view instead of inflating again.
     */
    View v;
    long last_next_pressed_time = 0;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        this.thisActivity = getActivity();
        res = thisActivity.getResources();

        // The host activity must be MainActivity; otherwise this cast throws ClassCastException.
        dbConnect = ((MainActivity) thisActivity).dbConnect;

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_no_blinking_light, container, false);
        }
        // Rebinding on every creation keeps the fields pointed at the views under v.
        unbinder = ButterKnife.bind(this, v);

        //set StatusBar and NavigationBar Color
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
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

        // Replaces the layout's text for lblNext, so this screen's action reads OK whatever the
        // layout sets.
        lblNext.setText("OK");
        lblNext.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());

        //Enable backPress on fragment
        v.setFocusableInTouchMode(true);
        // The root needs focus for the key listener below to receive the back key.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event acts, so one press pops once.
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

    @Override
    public void onPause() {
        super.onPause();
    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // OK and the back arrow do the same thing: both pop the top back-stack entry.
                case R.id.lblNext:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
            }
        }
    }
}
