/*
 * Send-button handler of the join-group dialog: reads the typed application note and starts a
 * JoinGroupTask for the fragment's group id and source type.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.views.LeftInputEditText;

class JoinGroupDialogClickListener implements
        android.content.DialogInterface.OnClickListener {

    final JoinGroupDialogFragment fragment;

    final LeftInputEditText input;

    JoinGroupDialogClickListener(JoinGroupDialogFragment fragment,
                                 LeftInputEditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimmed, so a note of only spaces is sent as an empty string; the task shows its
        // progress dialog as soon as it is built.
        String appliedInfo = input.getText().toString().trim();
        new JoinGroupDialogFragment.JoinGroupTask(fragment.getActivity(), fragment.groupId, fragment.fromType).execute(appliedInfo);
    }
}
