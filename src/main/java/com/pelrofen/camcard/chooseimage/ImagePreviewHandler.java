/*
 * On message 0, hands the loaded album images to the preview pager and refreshes the position
 * views, position state and original-image text for currentPos.
 */
package com.pelrofen.camcard.chooseimage;

import android.os.Handler;
import android.os.Message;

class ImagePreviewHandler extends Handler {

    final ImagePreviewActivity activity;

    ImagePreviewHandler(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // 0 is sent once the album images have been loaded
        if (message.what == 0) {
            this.activity.pagerAdapter.addImages(this.activity.allImages);
            this.activity.updatePositionViews(this.activity.currentPos);
            this.activity.updatePositionState(this.activity.currentPos);
            this.activity.updateOrgImgText(this.activity.currentPos);
            // Runs after addImages so the page at currentPos exists; false jumps there without a
            // scroll animation.
            this.activity.viewPager.setCurrentItem(this.activity.currentPos, false);
        }
    }
}
