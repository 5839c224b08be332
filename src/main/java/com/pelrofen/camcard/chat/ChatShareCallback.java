package com.pelrofen.camcard.chat;

import android.content.Context;

import com.pelrofen.camcard.chat.image.ChatHelper;

class ChatShareCallback implements ChatHelper.ShareResultListener {
  final String sessionId;

  /**
   * The fragment argument is not kept.
   */
  ChatShareCallback(ChatsDetailFragment fragment, String sessionId) {
    this.sessionId = sessionId;
  }

  @Override
  public void onShareResult(Context activity, boolean shareResult, String shareType) {
    // Session share state becomes 2 on success and 3 on failure.
    ChatHelper.updateMessageStatus(activity, sessionId, shareResult ? 2 : 3);
  }
}
