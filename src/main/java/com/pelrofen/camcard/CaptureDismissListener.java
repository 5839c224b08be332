package com.pelrofen.camcard;

import com.pelrofen.camcard.scanner.ScannerUtils;

/** When the dialog about a scanned link closes, the camera preview starts again for the next scan. */
class CaptureDismissListener implements ScannerUtils.DismissCallback {
    final BcrCaptureActivity activity;

    CaptureDismissListener(BcrCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.refreshCamera();
    }
}
