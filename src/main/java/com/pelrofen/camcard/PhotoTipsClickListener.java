package com.pelrofen.camcard;

import android.content.Intent;
import android.view.View;

/** Closes the settings popup and opens the tips on taking a good card picture. */
class PhotoTipsClickListener implements View.OnClickListener {
    final BcrCaptureActivity activity;

    PhotoTipsClickListener(BcrCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.morePopup != null && activity.morePopup.isShowing()) {
            activity.morePopup.dismiss();
        }
        activity.startActivity(new Intent(activity, CaptureTipsActivity.class));
    }
}
