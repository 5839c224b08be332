/*
 * Opens the image chooser for a new info flow post and caps how many pictures it may return at the
 * room left in the activity's selection.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;

import com.pelrofen.camcard.chooseimage.ChooseImageActivity;

class CreatedInfoFlowImagePicker implements CreatedInfoFlowActivity.ChoosePicListener {
    final CreatedInfoFlowActivity activity;

    CreatedInfoFlowImagePicker(CreatedInfoFlowActivity createdInfoFlowActivity) {
        this.activity = createdInfoFlowActivity;
    }

    @Override // com.pelrofen.camcard.infoflow.CreatedInfoFlowActivity.ChoosePicListener
    public void pickImages() {
        Intent data = new Intent(this.activity, ChooseImageActivity.class);
        // at most 9 images in total
        int maxImageCount = 9 - this.activity.selectedImages.size();
        data.putExtra("ChooseImageActivity.EXTRA_CHOOSE_IMAGE_BY_INFO_FLOW", true);
        data.putExtra("ChooseImageActivity.EXTRA_MAX_SIZE", maxImageCount);
        // The chosen images come back to the activity's onActivityResult under request code 501.
        this.activity.startActivityForResult(data, 501);
    }
}
