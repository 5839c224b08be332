/*
 * Forwards every click on its view to the capture activity's simulated-capture opener.
 */
package com.pelrofen.camcard;

import android.view.View;

class BcrCaptureClickListener implements View.OnClickListener {
    final BcrCaptureActivity activity;

    BcrCaptureClickListener(BcrCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openSimulateCapture();
    }
}
