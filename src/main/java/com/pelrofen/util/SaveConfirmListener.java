/*
 * When the save dialog is confirmed, starts an InitUtil.SyncDataTask with the given callback,
 * turning on card import only if the database file exists.
 */
package com.pelrofen.util;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;

import com.pelrofen.camcard.main.callback.SyncCallback;

import java.io.File;

public final class SaveConfirmListener implements DialogInterface.OnClickListener {
    final SyncCallback cardBinding;
    final Context context;
    final File dbFile;

    public SaveConfirmListener(Context context, SyncCallback cardBinding, File dbFile) {
        this.context = context;
        this.cardBinding = cardBinding;
        this.dbFile = dbFile;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // An SQLiteException from building or starting the task is printed and dropped, so the
        // click itself does not throw.
        try {
            InitUtil.SyncDataTask task = new InitUtil.SyncDataTask(this.context);
            task.setCallback(this.cardBinding);
            // The file is checked at click time, not when the listener is built.
            if (this.dbFile.exists()) {
                task.setImportCards(true);
            }
            task.execute(new Void[0]);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
