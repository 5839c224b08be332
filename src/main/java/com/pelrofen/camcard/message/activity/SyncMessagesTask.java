/*
 * Runnable that, on whatever thread runs it, first sends all given feedback entities and then
 * removes all given card updates. It reuses the two list tasks directly instead of starting new
 * threads.
 */
package com.pelrofen.camcard.message.activity;

import java.util.List;

class SyncMessagesTask implements Runnable {
    final AssistantActivity2 activity;
    final List cardUpdateIds;
    final List feedbackEntities;

    SyncMessagesTask(AssistantActivity2 assistantNewsActivity, List feedbackList, List cardUpdateIdList) {
        this.activity = assistantNewsActivity;
        this.feedbackEntities = feedbackList;
        this.cardUpdateIds = cardUpdateIdList;
    }

    @Override
    public void run() {
        // Calling run() directly keeps both steps on the current thread and in this order.
        new SendFeedbackTask(this.activity.getApplicationContext(), this.feedbackEntities).run();
        new RemoveCardUpdatesTask(this.activity.getApplicationContext(), this.cardUpdateIds).run();
    }
}
