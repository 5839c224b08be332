package com.pelrofen.camcard;

import android.view.View;

/** No card border found: Continue opens the editor with the picture as it is, untrimmed. */
class DetectFailedContinueListener implements View.OnClickListener {
    final DealImage activity;

    DetectFailedContinueListener(DealImage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.go2EditContactActivity();
    }
}
