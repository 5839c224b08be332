/*
 * Click handler for the trim screen's cancel and done buttons, told apart by comparing the clicked
 * view with the activity's fields; other views are ignored. Cancel logs and closes. Done logs,
 * then dewarps and starts trimming only when an image is loaded and its region changed, and
 * otherwise closes.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.logagent.LogAgent;

class TrimClickListener implements View.OnClickListener {
    final ManualScannerTrimActivity activity;
    
    TrimClickListener(ManualScannerTrimActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == activity.cancelButton) {
            LogAgent.action( "CardCutEdge", "click_quit", null);
            activity.cancelAndFinish();
        } else if (v == activity.doneButton) {
            LogAgent.action( "CardCutEdge", "click_done", null);
            if (activity.imageLoaded) {
                if (activity.regionChanged) {
                    // A failed dewarp keeps the screen open and shows a long error toast.
                    if (activity.imageEditView.dewarpImage(activity.scannerContext)) {
                        ManualScannerTrimActivity.startTrim(activity);
                    } else {
                        Toast.makeText(activity,
                                R.string.cc_base_4_0_trim_error_tip,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    activity.cancelAndFinish();
                }
            } else {
                activity.cancelAndFinish();
            }
        }
    }
}
