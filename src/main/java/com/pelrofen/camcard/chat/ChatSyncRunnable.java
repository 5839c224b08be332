/*
 * Sends the peer's contact fields to BlockedIMApi.updateBuddyContact with flag 0 and reports the
 * outcome to the fragment's uiHandler as message 307. arg1 carries the server ret on success, or
 * the BaseException code on failure, so each of these paths posts one 307 message.
 */
package com.pelrofen.camcard.chat;

import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.Stoken;

class ChatSyncRunnable implements Runnable {
  final ChatsDetailFragment fragment;

  ChatSyncRunnable(ChatsDetailFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public void run() {
    try {
      Stoken stoken = BlockedIMApi.updateBuddyContact(fragment.peerInfo.getUserId(), fragment.peerInfo.getName(), fragment.peerInfo.getTitle(), fragment.peerInfo.getCompany(), fragment.peerInfo.getSyncCID(), 0);
      fragment.uiHandler.sendMessage(fragment.uiHandler.obtainMessage(307, stoken.ret, 0));
    } catch (BaseException e) {
      fragment.uiHandler.sendMessage(fragment.uiHandler.obtainMessage(307, e.getCode(), 0));
    }
  }
}
