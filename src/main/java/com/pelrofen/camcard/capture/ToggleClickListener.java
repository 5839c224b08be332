/*
 * Switches the capture fragment out of secretary mode and clears switchModeSecret. Does nothing if
 * secretary mode is already off.
 */
package com.pelrofen.camcard.capture;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final CaptureFragment fragment;

    ToggleClickListener(CaptureFragment frag) {
        fragment = frag;
    }
    
    @Override
    public void onClick(View v) {
    
        if (!fragment.isSecretaryMode) return;
        
        CaptureFragment.switchSecretaryMode(fragment, false);
        fragment.switchModeSecret = false;
    }

}
