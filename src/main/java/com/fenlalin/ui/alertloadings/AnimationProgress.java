package com.fenlalin.ui.alertloadings;

import android.app.Activity;

/**
 * The loader without a message. It is the same single loader as MessageProgress, so ending it
 * ends whichever loader is up; with none up it does nothing.
 */
public class AnimationProgress {

    public static void endLoading(Activity thisActivity) {
        MessageProgress.endLoading(thisActivity);
    }
}
