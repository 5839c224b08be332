package com.pelrofen.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The type Finish on cancel listener.
 */
final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final boolean finishOnBack;
    final boolean finishOnTouchOutside;
    final Activity activity;

    /**
     * Instantiates a new Finish on cancel listener.
     *
     * @param finishOnBack         the finish on back
     * @param finishOnTouchOutside the finish on touch outside
     * @param activity             the activity
     */
    FinishOnCancelListener(boolean finishOnBack, boolean finishOnTouchOutside, Activity activity) {
        this.finishOnBack = finishOnBack;
        this.finishOnTouchOutside = finishOnTouchOutside;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // onCancel cannot tell back from an outside touch, so either flag finishes the activity on
        // any cancel. The finishing check avoids a second finish().
        if (finishOnBack || finishOnTouchOutside) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
