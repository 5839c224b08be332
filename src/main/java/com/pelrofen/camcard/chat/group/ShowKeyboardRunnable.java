/*
 * Raises the soft keyboard for the refuse-reason field, using the activity reached through the
 * owning click listener; that listener posts this task with a 300 ms delay.
 */
package com.pelrofen.camcard.chat.group;


import com.pelrofen.util.PermissionRequester;
import com.pelrofen.camcard.chat.views.LeftInputEditText;

class ShowKeyboardRunnable implements Runnable {
    final RefuseJoinClickListener owner;
    private final LeftInputEditText input;

    ShowKeyboardRunnable(RefuseJoinClickListener owner,
            LeftInputEditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void run() {
        PermissionRequester.showSoftInput(owner.activity, input.getEditText());
    }
}
