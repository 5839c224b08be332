/*
 * Dialog button handler that retries recognition by passing the fragment and its current
 * scanResult to CaptureFragment.retryWithResult.
 */
package com.pelrofen.camcard.capture;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final CaptureFragment fragment;
    
    RetryClickListener(CaptureFragment fragment) {
        this.fragment = fragment;
    }



    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        CaptureFragment.retryWithResult(fragment, fragment.scanResult);
    }
}
