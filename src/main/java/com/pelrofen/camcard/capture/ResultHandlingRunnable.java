/*
 * Handles a recognition result code for a recognize task. A negative code is a failure: nothing
 * happens if the capture was cancelled. When the task marked the image as bad, codes -4 and -6
 * show the task's disable dialog, while -3 and every other code do nothing. A non-negative code
 * checks the result card's items for a usable entry.
 */
package com.pelrofen.camcard.capture;

import android.app.Activity;
import android.text.TextUtils;

import com.pelrofen.nativelib.BCREngine;

class ResultHandlingRunnable implements Runnable {
    final CaptureFragment.RecognizeTask handler;
    final int resultCode;
    final BCREngine.ResultCard resultCard;
    
    ResultHandlingRunnable(
            CaptureFragment.RecognizeTask fragment,
            int resultCode,
            BCREngine.ResultCard resultCard) {
        this.handler = fragment;
        this.resultCode = resultCode;
        this.resultCard = resultCard;
    }


    @Override
    public void run() {

        // Negative codes are failures. Only a bad image with code -4 or -6 leads to a visible
        // dialog.
        if (resultCode < 0) {
            Activity context = handler.activity;
            if (handler.fragment.isCaptureCancelled()) {
                return;
            }

            if (handler.isBadImage) {

                handler.activity.getIntent().getBooleanExtra("add_my_card", false);
                handler.activity.getIntent().getBooleanExtra("verify_my_card", false);

                switch (resultCode) {
                    case -3:
                        break;
                    case -4:
                        if (handler.isBadImage) {
                            handler.showMiDisableDialog();
                        }
                        break;
                    case -6:
                        if (handler.isBadImage) {
                            handler.showMiDisableDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // An item counts only if its type is 0, 1 or 2 and its content is not empty. The loop
            // stops at the first such item.
            boolean hasValidItem = false;
            BCREngine.ResultItem[] items = resultCard.getItems();
            // A null items array leaves hasValidItem false.
            if (items != null) {
                for (BCREngine.ResultItem item : items) {
                    int type = item.getType();
                    if ((type == 0 || type == 1 ||
                            type == 2) &&
                            !TextUtils.isEmpty(item.getContent())) {
                        hasValidItem = true;
                        break;
                    }
                }
            }
            if (!hasValidItem) {
                Activity context = handler.activity;
            }
        }
    }
}
