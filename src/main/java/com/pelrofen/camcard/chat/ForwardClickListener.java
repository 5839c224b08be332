/*
 * Carries what the forward dialog settled on until its OK button is pressed. Every field is fixed
 * when the dialog is built, and onClick hands them, together with the fragment's shareUris, to a
 * new SendMessageTask of that RecentChatList.
 */
package com.pelrofen.camcard.chat;

import android.content.DialogInterface;

import com.pelrofen.tianshu.imhttp.AbstractMessge;
import com.pelrofen.tianshu.imhttp.group.GroupInfo;
import com.pelrofen.tianshu.infoflow.ContactInfo;

/** The OK button of the forward dialog: the message (or the shared files) goes to the chosen chat. */
class ForwardClickListener implements DialogInterface.OnClickListener {
    final RecentChatList fragment;
    final AbstractMessge message;
    final int sessionId;
    final int sessionType;
    final ContactInfo contactInfo;
    final GroupInfo.GroupInfoData groupInfo;

    ForwardClickListener(RecentChatList fragment, AbstractMessge message, int sessionId, int sessionType,
            ContactInfo contactInfo, GroupInfo.GroupInfoData groupInfo) {
        this.fragment = fragment;
        this.message = message;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.contactInfo = contactInfo;
        this.groupInfo = groupInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // SendMessageTask is an inner class of RecentChatList, hence fragment.new; shareUris is
        // read at click time, not when the listener was made.
        fragment.new SendMessageTask(fragment.getActivity(), message, sessionId, sessionType, contactInfo, groupInfo,
                fragment.shareUris).start();
    }
}
