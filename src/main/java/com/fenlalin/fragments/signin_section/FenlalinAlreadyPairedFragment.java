/*
 * Displays the already-paired layout as a fragment whose only interaction is a back arrow that
 * pops the host's fragment back stack. onCreateView inflates the layout, binds fields through
 * ButterKnife and recolours the system bars on API 23 and up. It then calls init, which attaches
 * the shared click listener.
 */
package com.fenlalin.fragments.signin_section;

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
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.MainActivity;
import com.fenlalin.utils.DatabaseConnection;

public class FenlalinAlreadyPairedFragment extends Fragment {
    Activity thisActivity;
    View v;
    Resources res;
    DatabaseConnection dbConnect;
    Unbinder unbinder;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host activity must be a MainActivity, because any other host makes this cast throw
        // ClassCastException before the view is built.
        dbConnect = ((MainActivity) thisActivity).dbConnect;

        // The inflated view is kept in a field, so a later onCreateView on the same fragment
        // instance reuses it rather than inflating again, and ButterKnife binds to it afresh.
        if (v == null)
        {
            v = inflater.inflate(R.layout.fragment_already_paired, container, false);
        }//if


        unbinder = ButterKnife.bind(this, v);

        if(Build.VERSION.SDK_INT >= 23)
        {
            Window window = thisActivity.getWindow();
            // setStatusBarColor and setNavigationBarColor only take effect while the window draws
            // its own system bar backgrounds, which is why this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // init reads frmBackArrow, so it must run after ButterKnife.bind has filled that field.
        init(v);

        return v;
    }//onCreateView

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }//onDestroyView

    void init(View v)
    {
        frmBackArrow.setOnClickListener(new OnClick());

    }//init

    @Override
    public void onPause() {
        super.onPause();
    }//onPause

    class OnClick implements View.OnClickListener {
        public OnClick() {

        }

        @Override
        public void onClick(View v) {
            // One listener class serves every clickable view and picks the action by view id; an
            // id not listed falls through with no effect.
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                default:
                    break;
            }
        }
    }//OnClick

}//FenlalinAlreadyPairedFragment
