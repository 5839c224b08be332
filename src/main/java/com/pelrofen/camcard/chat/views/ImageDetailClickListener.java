package com.pelrofen.camcard.chat.views;

import com.pelrofen.view.CustomImageView;

/**
 * Forwards a single tap on the image to the reload listener of an {@link ImageMessageDetailView}.
 */
class ImageDetailClickListener implements CustomImageView.SingleTapListener {

    final ImageMessageDetailView detailView;

    ImageDetailClickListener(ImageMessageDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onSingleTap() {
        // With no reload listener set, a tap does nothing.
        if (detailView.reloadListener != null) {
            detailView.reloadListener.onReload();
        }
    }
}
