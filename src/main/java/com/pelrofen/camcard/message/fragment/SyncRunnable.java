/*
 * Runs two tasks in order on the current thread: SendFeedbackTask with the card items, then
 * RemoveCardUpdatesTask with the message items. Both get the application context of the owning
 * NotificationDeleteTask, and the second starts only after the first's run returns.
 */
package com.pelrofen.camcard.message.fragment;

import com.pelrofen.camcard.message.activity.RemoveCardUpdatesTask;
import com.pelrofen.camcard.message.activity.SendFeedbackTask;

import java.util.List;

class SyncRunnable implements Runnable {

    final com.pelrofen.camcard.message.fragment.MessageListFragment.NotificationDeleteTask owner;
    final List cardItems;
    final List messageItems;

    SyncRunnable(com.pelrofen.camcard.message.fragment.MessageListFragment.NotificationDeleteTask task,
                 List cards, List messages) {
        owner = task;
        cardItems = cards;
        messageItems = messages;
    }

    @Override
    public void run() {
        new SendFeedbackTask(owner.context.getApplicationContext(), this.cardItems).run();
        new RemoveCardUpdatesTask(owner.context.getApplicationContext(), this.messageItems).run();
    }
}
