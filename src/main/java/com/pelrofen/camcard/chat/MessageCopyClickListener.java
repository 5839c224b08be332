/*
 * Handles the choice made in the dialog built by MessageLongClickListener: the first item copies
 * the owner's text to the clipboard and confirms with a long toast.
 */
package com.pelrofen.camcard.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;

class MessageCopyClickListener implements DialogInterface.OnClickListener
{
    final MessageLongClickListener owner;

    MessageCopyClickListener(MessageLongClickListener listener)
    {
        owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // item 0 is the "copy" entry
        if (i == 0)
        {
            LogAgent2.logEvent(5518);
            ClipboardManager clipboardmanager = (ClipboardManager)owner.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Without a clipboard service, neither the copy nor the toast happens. Any index other
            // than 0 does nothing at all.
            if (clipboardmanager != null)
            {
                clipboardmanager.setText(owner.text);
                Toast.makeText(owner.activity, R.string.c_msg_copy_sucess, Toast.LENGTH_LONG).show();
            }
        }
    }
}
