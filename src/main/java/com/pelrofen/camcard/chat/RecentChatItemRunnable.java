/*
 * Runnable that passes its fixed int value to the given SendMessageTask's onSendFinished when it
 * runs.
 */
package com.pelrofen.camcard.chat;

class RecentChatItemRunnable implements Runnable {
  final RecentChatList.SendMessageTask listener;
  final int value;

  RecentChatItemRunnable(RecentChatList.SendMessageTask listener, int value) {
    this.listener = listener;
    this.value = value;
  }
  @Override
  public void run() {
    listener.onSendFinished(value);
  }
}
