/*
 * Background job that inserts the card message for the assistant through AssistantUtil, using the
 * context it was given.
 */
package com.pelrofen.camcard;

import android.content.Context;

import com.pelrofen.camcard.assistant.AssistantUtil;

class AssistantInitTask implements Runnable
{
    final Context context;

    @Override
    public void run()
    {
        // Priority 10 is THREAD_PRIORITY_BACKGROUND, so this insert does not compete with the UI
        // thread.
        android.os.Process.setThreadPriority(10);
        AssistantUtil.insertCardDpsMsg(context);
        return;
    }

    AssistantInitTask(CardDpsMergeActivity carddpsmergeactivity, Context context1)
    {
        context = context1;
    }
}
