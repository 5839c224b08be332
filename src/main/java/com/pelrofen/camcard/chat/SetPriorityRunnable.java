/*
 * Deletes the records with the given ids through the chat callbacks. Before doing so it lowers the
 * running thread to background priority, and that priority change applies to whichever thread runs
 * this.
 */
package com.pelrofen.camcard.chat;

import com.pelrofen.camcard.chat.data.ChatCallbackHolder;

class SetPriorityRunnable implements Runnable {

    final String[] ids;

    SetPriorityRunnable(SystemNotificationActivity activity, String[] ids) {
        this.ids = ids;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        ChatCallbackHolder.getInstance().getCallbacks().deleteByIds(ids);
    }
}
