/*
 * Handler that refreshes the like-list fragment's adapter in reply to messages.
 */
package com.pelrofen.camcard.infoflow;

import android.os.Handler;
import android.os.Message;

class LikeHandler extends Handler {
    final InfoFlowLikeListFragment fragment;

    LikeHandler(InfoFlowLikeListFragment infoFlowLikeListFragment) {
        fragment = infoFlowLikeListFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only messages with what 2 whose obj is the Integer 0 refresh the list; other codes and
        // positions are ignored.
        if (msg.what == 2) {
            int position = (Integer) msg.obj;
            if (position == 0) {
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }

}
