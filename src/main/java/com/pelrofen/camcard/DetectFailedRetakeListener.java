package com.pelrofen.camcard;

import android.view.View;

/** No card border found: Retake leaves as Back does (a new card's picture is dropped, capture opens again). */
class DetectFailedRetakeListener implements View.OnClickListener {
    final DealImage activity;

    DetectFailedRetakeListener(DealImage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
