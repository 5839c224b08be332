/*
 * Closes the image viewer on a single tap by finishing the activity that the held pager adapter
 * refers to.
 */
package com.pelrofen.camcard.infoflow;

import com.pelrofen.view.CustomImageView;

class ImageCloseListener implements CustomImageView.SingleTapListener {

    final ShowInfoFlowImageActivity.ImagePagerAdapter imageActivityHolder;

    ImageCloseListener(ShowInfoFlowImageActivity.ImagePagerAdapter imageActivityHolder) {
        super();
        this.imageActivityHolder = imageActivityHolder;
    }

    @Override
    public void onSingleTap() {
        imageActivityHolder.activity.finish();
    }

}
