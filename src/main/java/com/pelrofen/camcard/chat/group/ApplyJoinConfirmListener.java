/*
 * When the confirm button is pressed, reads the trimmed text from the input field and starts an
 * ApplyJoinTask with the owning dialog's activity, group id and fromType, passing the text as the
 * task argument.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.views.LeftInputEditText;

class ApplyJoinConfirmListener implements DialogInterface.OnClickListener {
    final ApplyJoinGroupDialog dialog;
    private final LeftInputEditText input;

    ApplyJoinConfirmListener(ApplyJoinGroupDialog dialog, LeftInputEditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String message = input.getInputText().toString().trim();
        // this.dialog is needed here because the onClick parameter named dialog shadows the field
        // and is the DialogInterface, not the ApplyJoinGroupDialog.
        new ApplyJoinGroupDialog.ApplyJoinTask(this.dialog.getActivity(), this.dialog.groupId, this.dialog.fromType)
                .execute(message);
    }
}
