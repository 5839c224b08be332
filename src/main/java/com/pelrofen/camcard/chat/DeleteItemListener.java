/*
 * On a dialog click, deletes one row from the Notify provider by _id, using the stored id. The
 * button pressed is not checked.
 */
package com.pelrofen.camcard.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.pelrofen.camcard.provider.CardContract.Notify;

import app.util.AppUtils;

class DeleteItemListener implements DialogInterface.OnClickListener {

    final SystemNotificationActivity activity;
    final long id;

    DeleteItemListener(SystemNotificationActivity activity, long id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = activity;
        long id = this.id;
        // Ids of 0 or less are skipped. For id 7 the selection is "_id=7".
        if (id > 0) {
            Uri uri = Notify.CONTENT_URI;
            String selection = AppUtils.concatStringLong("_id=", id);
            context.getContentResolver().delete(uri, selection, null);
        }

    }
}
