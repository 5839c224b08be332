/*
 * Toggles the preview controls on each single tap: the current flag goes to both the button
 * animation and the system visibility calls, then flips, so successive taps alternate.
 */
package com.pelrofen.camcard.chooseimage;

import com.pelrofen.view.CustomImageView;

class PreviewClickListener implements CustomImageView.SingleTapListener {
    final ImagePreviewActivity.PreviewPagerAdapter owner;

    PreviewClickListener(ImagePreviewActivity.PreviewPagerAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onSingleTap() {
        ImagePreviewActivity activity = this.owner.activity;
        activity.setButtonLayoutAninmate(activity.unused);
        activity.changeSystemVisibility(activity.unused);
        activity.unused = !activity.unused;
    }
}
