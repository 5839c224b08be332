/*
 * Restores the header of the pull-down view in the fragment held by the target callbacks.
 */
package com.pelrofen.camcard.chat;

class RefreshTask implements Runnable {
    final ChatMessageLoaderCallbacks target;

    RefreshTask(ChatMessageLoaderCallbacks t) {
        target = t;
    }

    @Override
    public void run() {
        target.fragment.pullDownView.restoreHeader();
    }
}
