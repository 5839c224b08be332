/*
 * Resend handler for a chat message: it sets the stored message's status to 1 by session id, then
 * starts a new MessageSendTask with the same type, message and session id.
 */
package com.pelrofen.camcard.chat;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.AbstractMessge;

class ResendClickListener implements DialogInterface.OnClickListener {
  final ChatsDetailFragment fragment;
  final String sessionId;
  final int messageType;
  final AbstractMessge message;

  ResendClickListener(ChatsDetailFragment fragment, String sessionId, int messageType, AbstractMessge message) {
    this.fragment = fragment;
    this.sessionId = sessionId;
    this.messageType = messageType;
    this.message = message;
  }

  @Override
  public void onClick(DialogInterface dlg, int position) {
    ChatHelper.updateMessageStatus(fragment.getActivity(), sessionId, 1);
    // Email-only chats use sendModeDirect; all other chats use the fragment's shared static
    // msgSendMode.
    int sendMode = ChatsDetailFragment.msgSendMode;
    if (fragment.isEmailOnly) {
      sendMode = ChatsDetailFragment.sendModeDirect;
    }
    fragment.new MessageSendTask(fragment.getActivity(), messageType, message, sessionId, sendMode, null).start();
  }
}
