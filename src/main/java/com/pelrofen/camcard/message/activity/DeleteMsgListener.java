/*
 * Dialog click handler that holds the message key, row id and card-update id that DeleteMsgTask
 * needs, and starts that task on a new thread.
 */
package com.pelrofen.camcard.message.activity;

import android.content.DialogInterface;

class DeleteMsgListener implements DialogInterface.OnClickListener {
    final AssistantActivty activity;
    final String cardUpdateId;
    final String key;
    final long msgRowId;

    DeleteMsgListener(AssistantActivty assistantActivty, String key, long msgRowId, String cardUpdateId) {
        this.activity = assistantActivty;
        this.key = key;
        this.msgRowId = msgRowId;
        this.cardUpdateId = cardUpdateId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The deletion goes through the database, so it is kept off the thread that delivers the
        // click.
        new Thread(new DeleteMsgTask(this)).start();
    }
}
