/*
 * Pull-down action for the chat detail list. It logs event 5832, sets the fragment's scrollPending
 * flag, and restarts the session loader through initSessionLoader.
 */
package com.pelrofen.camcard.chat;

import com.pelrofen.log.LogAgent2;
import com.pelrofen.view.Action;

class ChatsDetailPullDownListener implements Action {

    final ChatsDetailFragment fragment;

    ChatsDetailPullDownListener(ChatsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void perform() {
        fragment.getActivity();
        LogAgent2.logEvent(5832);
        fragment.scrollPending = true;
        fragment.initSessionLoader();
    }

}
