package com.pelrofen.camcard;

import android.app.Activity;
import android.view.View;

/** No card border found: Cancel drops a new card's picture and closes the screen. */
class DetectFailedCancelListener implements View.OnClickListener {
    final DealImage activity;

    DetectFailedCancelListener(DealImage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isNewCard) {
            CardUtils.discardImage(activity.imagePath);
        }
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
