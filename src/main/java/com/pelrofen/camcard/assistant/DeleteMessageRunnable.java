/*
 * Deferred removal of one assistant message: it drops the message from the fragment's list and
 * adapter, deletes its stored row by name or by database id, then lets the fragment react if the
 * list became empty.
 */
package com.pelrofen.camcard.assistant;

import android.text.TextUtils;

import com.pelrofen.tianshu.message.data.AssistantMessage;

class DeleteMessageRunnable implements Runnable {
    final int position;
    final String name;
    final AssistantMessage message;
    final AssistantFragment fragment;

    DeleteMessageRunnable(AssistantFragment fragment, int position, String name, AssistantMessage message) {
        this.fragment = fragment;
        this.position = position;
        this.name = name;
        this.message = message;
    }

    @Override
    public void run() {
        // The position is checked against the current size because the list may have shrunk before
        // this runs; an out-of-range position skips only the list update.
        if (position < fragment.messages.size()) {
            fragment.messages.remove(position);
            fragment.adapter.notifyItemRemoved(position);
        }
        if (fragment.getActivity() != null) {
            try {
                if (!TextUtils.isEmpty(name)) {
                    AssistantUtil.deleteByData2(fragment.getActivity(), name);
                } else {
                    AssistantUtil.deleteAssistantMsgById(fragment.getActivity(), message.getDBId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        fragment.removeIfEmpty();
    }
}
