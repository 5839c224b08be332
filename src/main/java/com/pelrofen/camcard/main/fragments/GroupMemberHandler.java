/*
 * Copies arg1 of MSG_CARD_COUNT messages into the fragment's cardCount field; every other message
 * code is ignored.
 */
package com.pelrofen.camcard.main.fragments;

import android.os.Handler;
import android.os.Message;

class GroupMemberHandler extends Handler {
    private final GroupMemberFragment fragment;

    public GroupMemberHandler(GroupMemberFragment groupMemberFragment) {
        this.fragment = groupMemberFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == GroupMemberFragment.MSG_CARD_COUNT) {
            fragment.cardCount = msg.arg1;
        }
    }
}
