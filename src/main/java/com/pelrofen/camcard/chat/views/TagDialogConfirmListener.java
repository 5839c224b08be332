package com.pelrofen.camcard.chat.views;

import android.content.DialogInterface;

/**
 * Adds the entered text as a tag when the add-tag dialog is confirmed.
 */
class TagDialogConfirmListener implements DialogInterface.OnClickListener {

    final TagFlowManager tagManager;

    final LeftInputEditText editText;

    TagDialogConfirmListener(TagFlowManager tagManager, LeftInputEditText editText) {
        this.tagManager = tagManager;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimmed text goes to addTag. addTag ignores text that is blank after whitespace removal,
        // so confirming an empty box adds nothing.
        final String result = editText.getText().toString().trim();
        tagManager.addTag(result, true);
    }
}
