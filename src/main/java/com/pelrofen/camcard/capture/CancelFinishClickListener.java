/*
 * Dialog button handler that finishes the activity holding the capture fragment, whatever button
 * or item index was clicked.
 */
package com.pelrofen.camcard.capture;

import android.content.DialogInterface;

class CancelFinishClickListener implements DialogInterface.OnClickListener {
    final CaptureFragment fragment;
    
    CancelFinishClickListener(CaptureFragment fragment) {
        this.fragment = fragment;
    }



    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        fragment.getActivity().finish();
    }
}
