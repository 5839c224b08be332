package com.pelrofen.camcard.chat;

import android.content.Context;

import com.pelrofen.camcard.chat.image.ChatHelper;

class ChatShareCallback implements ChatHelper.ShareResultListener {
  final String messageId;

  /**
   * The fragment argument is not kept.
   */
  ChatShareCallback(ChatsDetailFragment fragment, String messageId) {
    this.messageId = messageId;
  }

  @Override
  public void onShareResult(Context activity, boolean shareResult, String shareType) {
    // The message row (by message id) becomes 2 when its file came and 3 when it failed.
    ChatHelper.updateMessageStatus(activity, messageId, shareResult ? 2 : 3);
  }
}
