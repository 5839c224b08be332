/*
 * Opens the soft keyboard for the join dialog's edit field; JoinGroupDialogFragment posts it 300
 * ms after building the dialog, and the activity is read from the fragment only when it runs.
 */
package com.pelrofen.camcard.chat.group;


import com.pelrofen.util.PermissionRequester;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.views.LeftInputEditText;

class OpenKeyboardRunnable implements Runnable {

    final JoinGroupDialogFragment fragment;

    final LeftInputEditText input;

    OpenKeyboardRunnable(JoinGroupDialogFragment fragment,
                         LeftInputEditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void run() {
        PermissionRequester.showSoftInput(fragment.getActivity(),
                input.getEditText());
    }
}
