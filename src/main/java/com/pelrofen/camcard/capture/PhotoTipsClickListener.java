package com.pelrofen.camcard.capture;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.CaptureTipsActivity;

/**
 * Closes the more-options popup and opens the tips on taking a good card picture.
 */
class PhotoTipsClickListener implements View.OnClickListener {
    final CaptureImageFragment scanner;

    PhotoTipsClickListener(CaptureImageFragment scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onClick(View v) {
        if (scanner.morePopup != null && scanner.morePopup.isShowing()) {
            scanner.morePopup.dismiss();
        }
        scanner.startActivity(new Intent(scanner.getContext(), CaptureTipsActivity.class));
    }
}
