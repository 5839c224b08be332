/*
 * On a dialog click, deletes the notification with the stored id through ChatHelper. The method
 * does not check which button was pressed.
 */
package com.pelrofen.camcard.chat;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.image.ChatHelper;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final NotificationFragment fragment;
    final long id;

    ConfirmClickListener(NotificationFragment fragment, long id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChatHelper.deleteNotification(fragment.getActivity(), id);
    }
}
