/*
 * Shows a modal dialog on top of the application's current activity, telling the user that a
 * relation was broken. The shown name falls back to the account when it is empty, and the
 * message's isSec flag chooses which of two message strings is used. The OK button is wired to
 * BreakRelationDialogListener, which may then close the current screen.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.message.data.SecretaryNotifyMessage;

class BreakRelationDialogRunnable implements Runnable{

    final BcrApplication application;
    final SecretaryNotifyMessage message;

    BreakRelationDialogRunnable(BcrApplication application, SecretaryNotifyMessage message) {
        this.application = application;
        this.message = message;
    }

    @Override
    public void run(){
        String name = message.getName();
        if (TextUtils.isEmpty(name))
            name = message.getAccount();

        String messageStr;
        if (message.isSec())
            messageStr = this.application.getString(R.string.cc_me_1_2_break_relation_message1, new Object[]{name});
        else
            messageStr = this.application.getString(R.string.cc_me_1_2_break_relation_message, new Object[]{name});

        Activity currentActivity = this.application.mCurrentActivity;
        // With no current activity there is nothing to attach the dialog to, so no dialog is
        // shown.
        if (currentActivity == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle(R.string.dlg_title);
        builder.setMessage(messageStr);
        builder.setPositiveButton(R.string.ok_button, new BreakRelationDialogListener(this));
        Dialog dialog = builder.create();
        // Back presses and outside taps cannot dismiss it, so OK is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
