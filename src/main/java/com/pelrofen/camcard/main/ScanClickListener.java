package com.pelrofen.camcard.main;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.BcrCaptureActivity;

/** The guide's scan button opens the capture screen; a saved card closes the guide (request 1). */
class ScanClickListener implements View.OnClickListener {
    final GuideFlowActivity activity;

    ScanClickListener(GuideFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, BcrCaptureActivity.class);
        intent.putExtra("no_card_to_capture", true);
        activity.startActivityForResult(intent, 1);
    }
}
