/*
 * Closes the to-do screen when the dialog's cancel button is pressed, without saving or deleting
 * anything.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

/**
 * 点击取消日历代办按钮
 */
class AddToDoCancelListener implements DialogInterface.OnClickListener {
    final AddToDoActivity activity;


    AddToDoCancelListener(AddToDoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
