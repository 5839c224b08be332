package com.pelrofen.camcard;

import android.content.Intent;
import android.view.View;

/** Opens the tips on taking a good card picture. */
class PhotoTipsClickListener implements View.OnClickListener {
    final BcrCaptureActivity activity;

    PhotoTipsClickListener(BcrCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, CaptureTipsActivity.class));
    }
}
