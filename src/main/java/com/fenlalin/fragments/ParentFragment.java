/*
 * Base fragment that logs its creation and, on every pause, requests garbage collection and calls
 * its own onTrimMemory at the complete level.
 */
package com.fenlalin.fragments;

import android.app.Fragment;
import android.os.Bundle;

import com.fenlalin.utils.Utilities;

public class ParentFragment extends Fragment {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Utilities.logE("ParentFragment create");

    }

    @Override
    public void onPause() {
        super.onPause();

        Utilities.logE("ParentFragment pause");
        System.gc();
        onTrimMemory(TRIM_MEMORY_COMPLETE);
    }
}
