/*
 * Raises the soft keyboard for the input field of the join-request dialog. The dialog's activity
 * is looked up when the task runs, not when the task is created.
 */
package com.pelrofen.camcard.chat.group;


import com.pelrofen.util.PermissionRequester;
import com.pelrofen.camcard.chat.views.LeftInputEditText;

class ShowDialogKeyboardRunnable implements Runnable {
    final ApplyJoinGroupDialog dialog;
    private final LeftInputEditText input;

    ShowDialogKeyboardRunnable(ApplyJoinGroupDialog dialog, LeftInputEditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void run() {
        PermissionRequester.showSoftInput(dialog.getActivity(), input.getEditText());
    }
}
