/*
 * On long press, shows a dialog titled with the message text that offers a single copy item;
 * MessageCopyClickListener handles the choice.
 */
package com.pelrofen.camcard.chat;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

class MessageLongClickListener
    implements View.OnLongClickListener
{

    final ShortCardActivity2 activity;
    final String text;

    MessageLongClickListener(ShortCardActivity2 shortcardactivity2, String text)
    {
        activity = shortcardactivity2;
        this.text = text;
    }

    @Override
    public boolean onLongClick(View view)
    {
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(activity);
        alertdialogbuilder.setTitle(text);
        alertdialogbuilder.setItems(new String[] {
            activity.getString(R.string.c_im_chat_more_copy)
        }, new MessageCopyClickListener(this));
        alertdialogbuilder.create().show();
        // Returning false leaves the long press unconsumed, so the view may still go on to handle
        // it as a click.
        return false;
    }
}
