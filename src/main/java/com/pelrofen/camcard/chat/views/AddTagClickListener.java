package com.pelrofen.camcard.chat.views;

import android.view.View;

/**
 * Opens the add-tag dialog of a {@link TagFlowManager}.
 */
class AddTagClickListener implements View.OnClickListener {

    final TagFlowManager tagManager;

    AddTagClickListener(TagFlowManager tagManager) {
        this.tagManager = tagManager;
    }

    @Override
    public void onClick(View v) {
        // The tag is entered in a dialog, not typed into the clicked view.
        tagManager.showAddTagDialog();
    }
}
