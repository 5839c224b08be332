/*
 * Handles a dialog choice: the clicked index selects an entry of the fragment's phoneNumbers,
 * which is passed with targetId to ChatMediaUtils.resolveContactPhone.
 */
package com.pelrofen.camcard.chat;

import android.content.DialogInterface;

class ReportReasonClickListener implements DialogInterface.OnClickListener {
    final ChatsDetailFragment fragment;
    final String targetId;

    ReportReasonClickListener(ChatsDetailFragment fragment, String targetId) {
        this.fragment = fragment;
        this.targetId = targetId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChatMediaUtils.resolveContactPhone(fragment.getActivity(),  fragment.phoneNumbers[which], targetId);
    }
}
