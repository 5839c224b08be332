package com.pelrofen.camcard.message.activity;

import android.content.DialogInterface;

/**
 * The assistant's news list: the same timeline as AssistantActivity2 over messages of type "8",
 * marked read and cleared through the news tasks.
 */
public class AssistantNewsActivity extends AssistantActivity2 {

    @Override
    String messageType() {
        return "8";
    }

    @Override
    Runnable newMarkReadTask(String msgId, long rowId) {
        return new MarkReadTaskNews(this, msgId, rowId);
    }

    @Override
    DialogInterface.OnClickListener newClearListener(String key, String title, String cardUpdateId, String altKey, long rowId) {
        return new ClearMsgListenerNews(this, key, title, cardUpdateId, altKey, rowId);
    }
}
