/*
 * When run, selects the last item of the detail fragment's chat list.
 */
package com.pelrofen.camcard.chat;

class ScrollToLastTask implements Runnable {
    /**
     * 所在的 fragment
     */
    final ChatsDetailFragment fragment;

    ScrollToLastTask(ChatsDetailFragment chatsDetailFragment) {
        this.fragment = chatsDetailFragment;
    }
    @Override
    public void run() {
        int count = fragment.chats_list.getCount() - 1;
        // An empty list gives -1 and is skipped.
        if (count >= 0) {
            fragment.chats_list.setSelection(count);
        }
    }
}
