/*
 * Displays the ready layout as a fragment with a single OK label that hands the user on to
 * HomeActivity. onCreateView inflates the layout, binds lblOk through ButterKnife and recolours
 * the system bars on API 23 and up. It then calls init, which reads an optional temp_key argument
 * and attaches the click listener. The host MainActivity's dbConnect and the activity resources
 * are cached in fields.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.activities.MainActivity;
import com.fenlalin.ui.progress.IntermediateProgressLoading;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;

public class FenlalinReadyFragment extends Fragment {
    Activity thisActivity;
    View v;
    Resources res;
    DatabaseConnection dbConnect;
    Unbinder unbinder;
    IntermediateProgressLoading loading;

    @BindView(R.id.lblOk)
    TextView lblOk;

    /**
     * Keeps this empty default unless the fragment arguments carry a temp_key entry.
     */
    String temp_key = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        dbConnect = ((MainActivity) thisActivity).dbConnect;

        // The view is inflated only once per fragment instance; on later calls the stored view is
        // returned and rebound.
        if (v == null)
        {
            v = inflater.inflate(R.layout.fragment_fenlalin_ready, container, false);
        }//if


        unbinder = ButterKnife.bind(this, v);

        if(Build.VERSION.SDK_INT >= 23)
        {
            Window window = thisActivity.getWindow();
            // The bar colour setters below only apply while the window draws the system bar
            // backgrounds itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        return v;
    }//onCreateView

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }//onDestroyView

    void init(View v)
    {
        // getArguments is null when the fragment was created without a Bundle, so both checks
        // guard the read; when either fails, temp_key stays empty.
        if (getArguments() != null && getArguments().containsKey("temp_key")) {
            temp_key = getArguments().getString("temp_key");
        }

        lblOk.setOnClickListener(new OnClick());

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
            switch (v.getId()) {
                case R.id.lblOk:
                    // Passes HomeActivity.class to Utilities.showActivity together with the host
                    // activity.
                    Utilities.showActivity(thisActivity, HomeActivity.class);
                    break;

                default:
                    break;
            }
        }
    }//OnClick

}//FenlalinReadyFragment
