/*
 * Shows a screen listing the box contents, with each of three labels ending in a count taken from
 * the optional "packCount" argument, and moves the flow forward or back. onCreateView inflates the
 * layout once and caches it in v, binds the views through ButterKnife, tints the system bars, and
 * then calls init, which wires the clicks and the hardware back key. The back key and the back
 * arrow share one path: the key handler calls performClick on frmBackArrow, so both pop the
 * activity's fragment back stack. Pressing lblSetupNewFenlalin replaces the content of frmRoot
 * with UnplugCurrentModemAndWifiFragment and records that step on the back stack.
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

public class InTheBoxFragment extends Fragment {
    @BindView(R.id.lblFenlalinOne)
    TextView lblFenlalinOne;
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblSetupNewFenlalin)
    TextView lblSetupNewFenlalin;
    @BindView(R.id.lblPowerAdapterOne)
    TextView lblPowerAdapterOne;
    @BindView(R.id.lblEthernetCableOne)
    TextView lblEthernetCableOne;
    /**
     * Returned by ButterKnife.bind in onCreateView; calling unbind on it nulls the bound view
     * fields.
     */
    Unbinder unbinder;
    Resources res;
    Activity thisActivity;
    /**
     * Root view kept across onCreateView calls, so when the screen comes back from the back stack
     * the first inflated layout is reused instead of a new one.
     */
    View v;
    DatabaseConnection dbConnect;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        this.thisActivity = getActivity();
        res = thisActivity.getResources();

        // The host activity must be MainActivity; any other host makes this cast throw
        // ClassCastException.
        dbConnect = ((MainActivity) thisActivity).dbConnect;

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_in_the_box, container, false);
        }
        // Binding runs on every onCreateView, even when v was reused, so the annotated fields
        // point at the views under the current root.
        unbinder = ButterKnife.bind(this, v);

        //set StatusBar and NavigationBar Color
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            // The status and navigation bar colors take effect only while the window draws the
            // system bar backgrounds, so this flag is added before either color is set.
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

        lblSetupNewFenlalin.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());

        //Enable backPress on fragment
        v.setFocusableInTouchMode(true);
        // The root view must hold focus for its OnKeyListener to receive the back key; without
        // focus this handler never runs.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press pops once; the matching ACTION_UP
                // falls through to return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        try {
            if (getArguments() != null) {
                // getInt falls back to 1 when the key is absent. For example, a packCount of 3
                // makes the first label read the app name followed by " (3)", and the same count
                // goes on the power adapter and cable labels.
                int pack_cnt = getArguments().getInt("packCount", 1);
                lblFenlalinOne.setText(thisActivity.getResources().getString(R.string.app_name) + " (" + pack_cnt + ")");
                lblPowerAdapterOne.setText(thisActivity.getResources().getString(R.string.power_adapter) + " (" + pack_cnt + ")");
                lblEthernetCableOne.setText(thisActivity.getResources().getString(R.string.ethernet_cable) + " (" + pack_cnt + ")");
            } else {
                // With no arguments at all, each label shows a count of 1.
                lblFenlalinOne.setText(thisActivity.getResources().getString(R.string.app_name) + " (1)");
                lblPowerAdapterOne.setText(thisActivity.getResources().getString(R.string.power_adapter) + " (1)");
                lblEthernetCableOne.setText(thisActivity.getResources().getString(R.string.ethernet_cable) + " (1)");
            }
        } catch (Exception e) {
            // Any exception thrown in the block above lands here, and the labels are reset to the
            // count-of-one text.
            lblFenlalinOne.setText(thisActivity.getResources().getString(R.string.app_name) + " (1)");
            lblPowerAdapterOne.setText(thisActivity.getResources().getString(R.string.power_adapter) + " (1)");
            lblEthernetCableOne.setText(thisActivity.getResources().getString(R.string.ethernet_cable) + " (1)");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * One listener class serves every clickable view, and the branch is chosen by the clicked
     * view's id.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lblSetupNewFenlalin:
                    // The next fragment gets an empty Bundle as its arguments, so getArguments
                    // returns a non-null, empty bundle there.
                    Bundle b = new Bundle();

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    UnplugCurrentModemAndWifiFragment fragment = new UnplugCurrentModemAndWifiFragment();
                    fragment.setArguments(b);
                    // The first two animators play on this commit, and the reverse pair plays when
                    // this step is popped off the back stack.
                    ft.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    ft.replace(R.id.frmRoot, fragment, "UnplugCurrentModemAndWifiFragment");
                    // Recording the replace on the back stack lets a later popBackStack undo it
                    // and show this screen again.
                    ft.addToBackStack("UnplugCurrentModemAndWifiFragment");
                    ft.commit();
                    break;
                case R.id.frmBackArrow:
                    // Pops the top back-stack entry, which is the transaction that brought this
                    // screen up.
                    thisActivity.getFragmentManager().popBackStack();
                    break;
            }
        }
    }
}
