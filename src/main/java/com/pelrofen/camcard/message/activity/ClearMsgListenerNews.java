/*
 * Dialog click handler for the news screen that holds the key, title, card-update id, fallback key
 * and row id. It starts MsgClearTaskNews on a background thread, and that task reads these fields.
 */
package com.pelrofen.camcard.message.activity;

import android.content.DialogInterface;

class ClearMsgListenerNews implements DialogInterface.OnClickListener {
    final AssistantNewsActivity activity;
    final String altKey;
    final String cardUpdateId;
    final String key;
    final long msgRowId;
    final String title;

    ClearMsgListenerNews(AssistantNewsActivity assistantNewsActivity, String key, String title, String cardUpdateId, String altKey, long msgRowId) {
        this.activity = assistantNewsActivity;
        this.key = key;
        this.title = title;
        this.cardUpdateId = cardUpdateId;
        this.altKey = altKey;
        this.msgRowId = msgRowId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The clearing does database and feedback work, so it runs on a separate thread; the
        // button index is not checked.
        new Thread(new MsgClearTaskNews(this)).start();
    }
}
