/*
 * When run, asks PermissionRequester to show the soft keyboard for the fragment's input field,
 * using the activity current at that moment.
 */
package com.pelrofen.camcard.chat;


import com.pelrofen.util.PermissionRequester;
import com.pelrofen.camcard.chat.image.ChatHelper;

class ShowSoftInputTask implements Runnable {
    /**fragment容器*/
    final ChatsDetailFragment fragment;

    ShowSoftInputTask(ChatsDetailFragment f) {
        fragment = f;
    }
    @Override
    public void run() {
        PermissionRequester.showSoftInput(fragment.getActivity(), fragment.inputEditText);
    }
}
