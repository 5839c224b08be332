/*
 * Dialog click handler that holds what is needed to clear messages: the key, title, card-update
 * id, fallback key and row id. It hands the work to MsgClearTask, which reads these fields from a
 * new background thread.
 */
package com.pelrofen.camcard.message.activity;

import android.content.DialogInterface;

class ClearMsgListener implements DialogInterface.OnClickListener {
    final AssistantActivity2 activity;
    final String altKey;
    final String cardUpdateId;
    final String key;
    final long msgRowId;
    final String title;

    ClearMsgListener(AssistantActivity2 assistantActivity2, String key, String title, String cardUpdateId, String altKey, long msgRowId) {
        this.activity = assistantActivity2;
        this.key = key;
        this.title = title;
        this.cardUpdateId = cardUpdateId;
        this.altKey = altKey;
        this.msgRowId = msgRowId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The clearing queries, deletes and sends feedback, so it runs on a new thread and not on
        // the one delivering the click; the button index is not checked.
        new Thread(new MsgClearTask(this)).start();
    }
}
