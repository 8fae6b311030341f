package com.fenlalin.ui.alertloadings;

import android.app.Activity;

import com.fenlalin.ui.progress.IntermediateProgressLoading;
import com.fenlalin.utils.Utilities;

/**
 * The blocking loader with a message, shown over the whole screen while a request runs. It is the
 * IntermediateProgressLoading dialog with its title on. One loader is up at a time: a new start
 * replaces the one showing. Both calls may come from worker threads; they run on the UI thread in
 * the order they were made. endLoading with no loader up does nothing.
 */
public class MessageProgress {

    static final String TAG = "MessageProgress";

    static IntermediateProgressLoading loading = null;

    public static void startLoading(final Activity thisActivity, final String message) {
        if (thisActivity == null) return;
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismiss();
                    if (thisActivity.isFinishing()) return;
                    IntermediateProgressLoading newLoading = new IntermediateProgressLoading();
                    newLoading.setTitle(message);
                    newLoading.setTitleOn(message != null && message.length() > 0);
                    // Only code closes the loader.
                    newLoading.setCancelable(false);
                    thisActivity.getFragmentManager().beginTransaction().add(newLoading, TAG).commitAllowingStateLoss();
                    loading = newLoading;
                } catch (Exception e) {
                    Utilities.logErrors("MessageProgress startLoading : " + e.getLocalizedMessage());
                }
            }
        });
    }

    public static void endLoading(final Activity thisActivity) {
        if (thisActivity == null) return;
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    static void dismiss() {
        if (loading != null) {
            try {
                loading.dismissAllowingStateLoss();
            } catch (Exception e) {
                Utilities.logErrors("MessageProgress endLoading : " + e.getLocalizedMessage());
            }
            loading = null;
        }
    }
}
