/*
 * Runnable that opens the soft keyboard on the fragment's inputEditText, using the fragment's
 * activity, when it runs.
 */
package com.pelrofen.camcard.chat;


import com.pelrofen.util.PermissionRequester;
import com.pelrofen.camcard.chat.image.ChatHelper;

class ChatRefreshRunnable implements Runnable {
  final ChatsDetailFragment fragment;

  ChatRefreshRunnable(ChatsDetailFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    PermissionRequester.showSoftInput(fragment.getActivity(), fragment.inputEditText);
  }
}
