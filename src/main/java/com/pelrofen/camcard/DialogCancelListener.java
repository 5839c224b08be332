/*
 * Dialog button handler held by an UploadBossCardTask. It finishes the task's context only when
 * that context is an EditContactActivity2, and leaves any other caller's screen open.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{
    final UploadBossCardTask holder;


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (holder.context instanceof EditContactActivity2) {
            ((Activity)holder.context).finish();
        }
        return;
    }

    DialogCancelListener(UploadBossCardTask uploadbosscardtask)
    {
        holder = uploadbosscardtask;
    }
}
