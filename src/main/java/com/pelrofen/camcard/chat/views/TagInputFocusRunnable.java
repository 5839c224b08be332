/*
 * A Runnable that showAddTagDialog posts on the dialog's input 300 ms after showing the dialog, to
 * open the soft keyboard on that input's inner edit text.
 */
package com.pelrofen.camcard.chat.views;


import com.pelrofen.util.PermissionRequester;
import com.pelrofen.camcard.chat.image.ChatHelper;

/**
 * Shows the soft keyboard for the add-tag input.
 */
class TagInputFocusRunnable implements Runnable {

    final TagFlowManager tagManager;

    final LeftInputEditText editText;

    TagInputFocusRunnable(TagFlowManager tagManager, LeftInputEditText editText) {
        this.tagManager = tagManager;
        this.editText = editText;
    }

    @Override
    public void run() {
        PermissionRequester.showSoftInput(tagManager.context, editText.getEditText());
    }
}
