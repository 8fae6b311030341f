/*
 * Runs a camera QR scanner screen and moves on to AccountActivatedFragment either when a code is
 * read or three seconds after the first resume. onCreateView inflates the view once and routes the
 * back key to the back arrow, which pops the back stack. onResume starts the camera and onPause
 * stops it each time the screen shows or hides. onPause also marks the arguments with oldInstance,
 * so returning from the next screen restarts the camera without starting another timer.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.zxing.Result;
import com.fenlalin.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class DecoderFragment extends Fragment implements ZXingScannerView.ResultHandler {

    Activity thisActivity;
    @BindView(R.id.qrdecoderview)
    ZXingScannerView qrdecoderview;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    private ZXingScannerView mScannerView;
    Unbinder unbinder;
    View v;
    Resources res;
    /** The three-second wait of the first resume; onDestroyView ends it. */
    Thread timer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The view is created once and kept, so a return from the back stack binds the same view
        // again.
        if (v == null) {
            mScannerView = new ZXingScannerView(getActivity());
            v = inflater.inflate(R.layout.fragment_decoder, container, false);
        }
        unbinder = ButterKnife.bind(this, v);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        /**
         * Click listeners
         */
        frmBackArrow.setOnClickListener(new OnClick());
        /**
         * Root view takes focus so it receives key events
         */
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        /**
         * Handling back button
         */
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    frmBackArrow.performClick();
                    return true;
                }
                return false;
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts, so every decoded frame reaches
        // handleResult.
        qrdecoderview.setResultHandler(this);
        qrdecoderview.startCamera();
        // getArguments() must be non-null here or this line throws NullPointerException. The flag
        // is absent only before the first onPause.
        if(!getArguments().containsKey("oldInstance")) {
            timer = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        /**
                         * Goes to the next page after a 3 second delay
                         */
                        Thread.sleep(3000);
                        openAccountActivatedFragment();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            timer.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Back or a scan within the three seconds takes this screen away, and then the wait ends
        // without opening the next screen.
        if (timer != null) {
            timer.interrupt();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        qrdecoderview.stopCamera();
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }

    /**
     * Logs the decoded text and its format, opens the next screen, then resumes the preview so the
     * scanner keeps delivering results.
     */
    @Override
    public void handleResult(Result rawResult) {
        Log.v("", rawResult.getText()); // Prints scan results
        Log.v("", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)
        openAccountActivatedFragment();
        qrdecoderview.resumeCameraPreview(this);
    }

    /*
   * Opening AccountActivatedFragment
    */
    void openAccountActivatedFragment() {
        // The Bundle is empty but non-null, so AccountActivatedFragment finds no qrcode key, and
        // its onPause can still store oldInstance in it.
        Bundle b = new Bundle();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        AccountActivatedFragment accountActivatedFragment = new AccountActivatedFragment();
        accountActivatedFragment.setArguments(b);
        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
        transaction.replace(R.id.frmRoot, accountActivatedFragment, "AccountActivatedFragment");
        // The transaction is kept on the back stack, so back from the next screen returns here.
        // onResume then restarts the camera and skips the timer.
        transaction.addToBackStack("AccountActivatedFragment");
        transaction.commit();
    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
            }
        }
    }
}
