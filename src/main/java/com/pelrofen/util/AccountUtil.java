/*
 * Helpers for account and contact screens: a confirmation dialog whose OK button runs
 * AccountDialogListener, and a launcher for the contact editor that picks the editor's mode from
 * the card's states.
 */
package com.pelrofen.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.CardContract;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountUtil {
    /**
     * Holds the accounts AccountDialogListener found checked when the local account is included;
     * each such write clears the list first.
     */
    public static List<AccountData> accounts = new ArrayList<AccountData>();
    public static void showConfirmDialog(final Context context,final Fragment fragment) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.dlg_title);
        builder.setMessage(R.string.c_dialog_msg_confirm_all);

        builder.setNegativeButton(R.string.cancle_button, null);
        AppUtils.showDialogPositive(builder,R.string.ok_button, new AccountDialogListener(context, fragment));
    }

    public static void openEditContact(final long contactId, int isImportant, int usefulExpire,
            final Context context) {
        int editFrom = 1;
        // -1 means the states are read from the card row
        if (isImportant == -1) {
           
            // Queries only the card with this id; if no row comes back, both values stay -1 and
            // are passed on unchanged.
            Uri uri = ContentUris.withAppendedId(CardContract.CardsColumns.CONTENT_URI, contactId);
            Cursor c = context.getContentResolver().query(uri,
                    new String[] { "recognize_state",
                            "cloud_task_display" }, null, null, null);
            if (c != null) {
                if (c.moveToNext()) {
                    isImportant = c.getInt(0);
                    usefulExpire = c.getInt(1);
                }
                c.close();
            }
        }
        Intent intent = AppUtils.intentWithIntExtra(context, EditContactActivity2.class,
                "edit_cloud_display", usefulExpire);
        // States 1003 and 3 open the editor with edit_contact_from 6, and every other value opens
        // it with 1; for example, a row with recognize_state 3 gives 6.
        if (isImportant == 1003
                || isImportant == 3) {
            editFrom = 6;
        }
        intent.putExtra("edit_contact_from", editFrom);
        intent.putExtra("contact_id", contactId);
        context.startActivity(intent);
        // Logs event 110057, stamped with the current time in whole seconds, after the editor has
        // been started.
        CloudUtil.sendUserhaviorEvent(context , System.currentTimeMillis()/1000 , 110057 ,null);
    }

}
