/*
 * Turns the numbered messages posted to the chat detail screen into UI actions on the fragment it
 * holds, so other code can trigger them by sending a code instead of calling the fragment. Codes
 * 300 and 301 move input focus and the soft keyboard, 302 to 306 refresh parts of the screen, and
 * 307 reports the result of an unblock.
 */
package com.pelrofen.camcard.chat;


import com.pelrofen.util.PermissionRequester;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;

import app.util.AppUtils;

class ChatHandler extends Handler {

    final ChatsDetailFragment fragment;

    ChatHandler(ChatsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 300) {
            fragment.inputEditText.requestFocus();
            PermissionRequester.showSoftInput(fragment.getActivity(), fragment.inputEditText);
        } else if (msg.what == 301) {
            fragment.inputEditText.clearFocus();
            PermissionRequester.hideSoftInput(fragment.getActivity(), fragment.inputEditText);
        } else if (msg.what == 302) {
            fragment.pullDownView.restoreHeader();
        } else if (msg.what == 303) {
            fragment.loadPeerCardInfo();
        } else if (msg.what == ChatsDetailFragment.NOTIFY_UI_REFRESH) {
            fragment.updateExchangePanel(msg.arg1);
        } else if (msg.what == ChatsDetailFragment.NOTIFY_LEVE_GROUP) {
            fragment.refreshTitle();
        } else if (msg.what == 306) {
            fragment.refreshInfoFlowCard();
        } else if (msg.what == 307) {
            // For code 307 the result is dropped when the fragment is no longer attached, because
            // the toast needs its activity.
            if (fragment.getActivity() != null) {
                // An arg1 of 0 counts as success: it clears isBlacklisted and shows the unblocked
                // toast. Any other value shows the failure toast and leaves the flag unchanged.
                if (msg.arg1 == 0) {
                    fragment.isBlacklisted = false;
                    AppUtils.showFragmentToast(fragment, R.string.cc_info_1_0_cancel_block_the_person, Toast.LENGTH_SHORT);
                } else {
                    AppUtils.showFragmentToast(fragment, R.string.c_msg_groupchat_msg_action_failed, Toast.LENGTH_SHORT);
                }
            }
        }
        super.handleMessage(msg);
    }

}
