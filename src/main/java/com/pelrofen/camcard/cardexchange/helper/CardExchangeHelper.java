package com.pelrofen.camcard.cardexchange.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.CardContract;

/**
 * Pieces that the exchange screens share: the dialog of a failed card exchange, and the check that
 * keeps a group's welcome line from being added to its chat twice.
 */
public class CardExchangeHelper {

    /**
     * The "exchange failed" dialog. finishOnClose ends the activity when the dialog is closed,
     * withTitle shows the notice title, cancelable lets back dismiss it.
     */
    public static void showExchangeError(final Activity activity, final boolean finishOnClose,
                                         boolean withTitle, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (withTitle) {
            builder.setTitle(R.string.dlg_title);
        }
        builder.setMessage(R.string.c_exchange_failed);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(R.string.ok_button, null);
        if (finishOnClose) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
        builder.create().show();
    }

    /**
     * Whether the chat session already holds a notice line (a system message, type -1) that names
     * this group.
     */
    public static boolean hasSystemMessage(Context context, long sessionId, String groupName) {
        boolean found = false;
        Cursor c = context.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI,
                new String[]{"content"}, "session_id=? AND type=?",
                new String[]{String.valueOf(sessionId), "-1"}, null);
        if (c != null) {
            while (!found && c.moveToNext()) {
                String content = c.getString(0);
                found = content != null && groupName != null && content.contains(groupName);
            }
            c.close();
        }
        return found;
    }
}
