/*
 * Dialog button that retries image processing by passing the fragment and its featureResult to the
 * static retryWithFeatureResult.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

class ImageProcessRetryClickListener implements DialogInterface.OnClickListener {
    final ImageProcessFragment fragment;

    ImageProcessRetryClickListener(ImageProcessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ImageProcessFragment imageProcessFragment = this.fragment;
        // featureResult is read at click time, so the retry uses whatever the fragment holds when
        // the user taps.
        ImageProcessFragment.retryWithFeatureResult(imageProcessFragment, imageProcessFragment.featureResult);
    }
}
