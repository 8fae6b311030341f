package com.fenlalin.utils;

import android.os.Bundle;
import android.view.Window;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scanner screen the setup screens open through IntentIntegrator.setCaptureActivity. It is
 * the library's capture screen without a title bar; the scanned text goes back to the calling
 * fragment's onActivityResult.
 */
public class CustomScannerActivity extends CaptureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the content is set, so it stays ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
