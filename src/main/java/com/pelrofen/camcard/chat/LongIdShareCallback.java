package com.pelrofen.camcard.chat;

import android.content.Context;

import com.pelrofen.camcard.chat.image.ChatHelper;

class LongIdShareCallback implements ChatHelper.ShareResultListener {
  final long userId;

  LongIdShareCallback(ChatsDetailFragment fragment, long userId) {
    this.userId = userId;
  }

  @Override
  public void onShareResult(Context activity, boolean shareResult, String shareType) {
    // Message share state for userId becomes 2 on success and 3 on failure.
    ChatHelper.setMessageState(activity, userId, shareResult ? 2 : 3);
  }
}
