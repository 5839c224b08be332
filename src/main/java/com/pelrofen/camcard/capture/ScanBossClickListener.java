/*
 * After logging the click, switches the capture fragment into secretary mode and sets
 * switchModeSecret. If the fragment is already in secretary mode, only the log happens.
 */
package com.pelrofen.camcard.capture;

import android.view.View;

import com.pelrofen.logagent.LogAgent;

class ScanBossClickListener implements View.OnClickListener {
    final CaptureFragment fragment;
    
    ScanBossClickListener(CaptureFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        LogAgent.action("OS_CCCamera", "scan_for_boss_click", null);
        if(fragment.isSecretaryMode) return;
        
        CaptureFragment.switchSecretaryMode(fragment, true);
        fragment.switchModeSecret = true;
    }


}
