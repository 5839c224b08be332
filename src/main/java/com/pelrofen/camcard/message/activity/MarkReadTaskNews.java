/*
 * News-screen twin of MarkReadTask. It removes a card update on a background thread and, only if
 * removeCardUpdate returns true, writes the current time in milliseconds into the message row's
 * user_read_time.
 */
package com.pelrofen.camcard.message.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.main.message.MessageContract;

class MarkReadTaskNews implements Runnable {
    final AssistantNewsActivity activity;
    final String cardUpdateId;
    final long msgRowId;

    MarkReadTaskNews(AssistantNewsActivity assistantNewsActivity, String cardUpdateId, long msgRowId) {
        this.activity = assistantNewsActivity;
        this.cardUpdateId = cardUpdateId;
        this.msgRowId = msgRowId;
    }

    @Override
    public void run() {
        // On a false result the message row keeps its existing read time.
        if (CardUpdateHelper.removeCardUpdate((BcrApplication) this.activity.getApplication(), this.cardUpdateId)) {
            // The row URI is the message content URI with msgRowId appended; for example, id 7
            // yields CONTENT_URI/7.
            Uri withAppendedId = ContentUris.withAppendedId(MessageContract.CONTENT_URI, this.msgRowId);
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_read_time", Long.valueOf(System.currentTimeMillis()));
            this.activity.getContentResolver().update(withAppendedId, contentValues, null, null);
        }
    }
}
