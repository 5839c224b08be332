/*
 * Background task that removes a card update. Only when that removal returns true does it stamp
 * the matching message row's user_read_time with the current time in milliseconds.
 */
package com.pelrofen.camcard.message.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.main.message.MessageContract;

class MarkReadTask implements Runnable {
    final Activity activity;
    final String cardUpdateId;
    final long msgRowId;

    MarkReadTask(Activity assistantActivty, String cardUpdateId, long msgRowId) {
        this.activity = assistantActivty;
        this.cardUpdateId = cardUpdateId;
        this.msgRowId = msgRowId;
    }

    @Override
    public void run() {
        // When removeCardUpdate returns false the message row is not updated at all.
        if (CardUpdateHelper.removeCardUpdate((BcrApplication) this.activity.getApplication(), this.cardUpdateId)) {
            // Builds the single-row URI by appending msgRowId to the message content URI; for
            // example, id 42 gives CONTENT_URI/42.
            Uri withAppendedId = ContentUris.withAppendedId(MessageContract.CONTENT_URI, this.msgRowId);
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_read_time", Long.valueOf(System.currentTimeMillis()));
            this.activity.getContentResolver().update(withAppendedId, contentValues, null, null);
        }
    }
}
