/*
 * Shows a privacy policy page bundled in the app's assets in a WebView. A progress dialog that the
 * user cannot cancel covers the page until loading reaches 85 percent. The back arrow, the OK
 * label and the hardware back key all pop the fragment back stack. The root view takes focus so
 * that its key listener receives the back key.
 */
package com.fenlalin.fragments.settings_details;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.fragments.ParentFragment;
import com.fenlalin.ui.progress.IntermediateProgressLoading;

public class PrivacyPolicyFragment extends ParentFragment {

    View v;
    private Activity thisActivity;
    WebView viewWeb;
    IntermediateProgressLoading loading;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblPrivacyOk)
    TextView lblPrivacyOk;

    Resources res;
    private Unbinder unbinder;

    public PrivacyPolicyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();

        // The view is bound right after inflation because init reads the bound fields frmBackArrow
        // and lblPrivacyOk to attach their click listeners.
        v = inflater.inflate(R.layout.fragment_privacy_policy, null, false);
        unbinder = ButterKnife.bind(this, v);

        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so the fragment no longer refers to views that have been
        // destroyed.
        unbinder.unbind();
    }

    private void init(View v) {
        loading = new IntermediateProgressLoading();
        loading.setCancelable(false);
        viewWeb = (WebView) v.findViewById(R.id.viewWeb);
        // The software layer makes this WebView draw without hardware acceleration.
        viewWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        viewWeb.setWebChromeClient(new PrivacyPolicyFragment.ChromeClient());
        // The dialog is shown before loadUrl so it is already up when progress callbacks arrive.
        // Because it is not cancelable, only ChromeClient dismisses it.
        loading.show(thisActivity.getFragmentManager(), "IntermediateProgressLoading");
        viewWeb.loadUrl("file:///android_asset/htmls/privacy.html");
        frmBackArrow.setOnClickListener(new OnClick());
        lblPrivacyOk.setOnClickListener(new OnClick());

        // The root view must be focusable and focused, or its OnKeyListener never receives the
        // back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN makes one press give one pop, not one for the down
                // event and one for the up event.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    switch (keyCode){
                        case KeyEvent.KEYCODE_BACK:
                            frmBackArrow.performClick();
                            return true;
                    }
                }
                return false;
            }
        });

    }

    // Hides the loader once the page is mostly loaded
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100. At 70 the dialog stays up; at 85 or 100 it is
            // dismissed.
            if (newProgress >= 85) {
                loading.dismiss();
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class OnClick implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // Both ids fall through to the same back-stack pop.
                case R.id.frmBackArrow:
                case R.id.lblPrivacyOk:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                default:
                    break;
            }
        }
    }
}
