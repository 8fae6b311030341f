/*
 * Shows the offline screen inside HomeActivity and lets the user retry. onCreateView inflates the
 * layout, binds the retry label, tints the system bars and calls init, which wires the retry
 * click. A retry made while online hands control back to HomeActivity by clicking its home tab.
 */
package com.fenlalin.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.utils.Utilities;

public class OfflineFragment extends Fragment {

    Activity thisActivity;
    /**
     * Root view kept across view recreations, so the layout is inflated only on the first
     * onCreateView of this instance.
     */
    View v;
    Resources res;
    private Unbinder unbinder;

    @BindView(R.id.lblRetry)
    TextView lblRetry;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater , @Nullable ViewGroup container , Bundle savedInstanceState ) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        if ( v == null ) {
            v = inflater.inflate( R.layout.fragment_offline , container , false );
        }

        // Binding runs on every onCreateView, even when the cached root is reused, so lblRetry
        // points at a view in the current root.
        unbinder = ButterKnife.bind( this , v );

        // System bar colors are set only on Android M (API 23) and above; older devices keep the
        // activity's existing bar colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }


        init( v );

        return v;
    }


    void init( View v ) {
        Utilities.logI( "Showing Device Offline screen" );
        lblRetry.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // While there is no connection a tap does nothing, and the user can tap again
                // later.
                if ( Utilities.haveInternet( thisActivity ) ) {
                    // The bottom bar's tag is cleared first, and any exception is swallowed so
                    // that the home click below still runs.
                    try {
                        ( ( HomeActivity ) thisActivity ).lnrBottomBar.setTag( "" );
                    } catch ( Exception e ) {

                    }
                    ( ( HomeActivity ) thisActivity ).lnrHome.performClick();
                }


            }
        } );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
