package com.pelrofen.camcard.chat;

import android.content.Context;

import com.pelrofen.camcard.chat.image.ChatHelper;

class LongIdShareCallback implements ChatHelper.ShareResultListener {
  final long recordId;

  LongIdShareCallback(ChatsDetailFragment fragment, long recordId) {
    this.recordId = recordId;
  }

  @Override
  public void onShareResult(Context activity, boolean shareResult, String shareType) {
    // The message row (by row id) becomes 2 when its file came and 3 when it failed.
    ChatHelper.setMessageState(activity, recordId, shareResult ? 2 : 3);
  }
}
