/*
 * Shows one setup step with back, help and next controls, and moves the flow forward or back
 * through the activity's fragment stack. onCreateView inflates the layout once, binds the three
 * views, colours the system bars on newer platforms and then calls init, which attaches the click
 * and key listeners. Next replaces the container's content with PluginYourMainFenlalinFragment and
 * records that on the back stack. Back, from either the arrow or the hardware key, pops the stack.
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

public class UnplugCurrentModemAndWifiFragment extends Fragment{
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblNext)
    TextView lblNext;
    /**
     * This field lives as long as the fragment, so coming back from the back stack reuses the same
     * inflated layout instead of building a new one.
     */
    View v;
    Unbinder unbinder;
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host must be MainActivity, or this cast throws ClassCastException.
        dbConnect = ((MainActivity) thisActivity).dbConnect;

        if(v == null){
            v = inflater.inflate(R.layout.fragment_unplug_current_wifi_and_modem, container, false);
        }

        // Binding runs on every onCreateView, including when v is reused, so the fields always
        // point at the views of the current v.
        unbinder = ButterKnife.bind(this,v);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to draw the status bar and
        // navigation bar colours set below.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(thisActivity, com.fenlalin.R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);


        return v;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View v){
        lblNext.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());


        // The root must be focusable in touch mode and hold focus, or its key listener never
        // receives the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the key press is handled, so the matching ACTION_UP falls through to return
                // false.
                if(event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        // Routes the hardware back key through the arrow's click handler, so both
                        // paths pop the back stack the same way.
                        frmBackArrow.performClick();
                        return true;
                    }
                }

                return false;
            }
        } );


    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblNext:
                    Bundle b = new Bundle();

                    FragmentTransaction transaction = getFragmentManager()
                            .beginTransaction();
                    PluginYourMainFenlalinFragment pluginYourMainFenlalinFragment = new PluginYourMainFenlalinFragment();
                    pluginYourMainFenlalinFragment.setArguments(b);
                    // The first pair of animators runs for this forward replace, and the reverse
                    // pair runs when the back stack is popped.
                    transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    transaction.replace(R.id.frmRoot, pluginYourMainFenlalinFragment, "PluginYourMainFenlalinFragment");
                    transaction.addToBackStack("PluginYourMainFenlalinFragment");
                    transaction.commit();
                    break;
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
